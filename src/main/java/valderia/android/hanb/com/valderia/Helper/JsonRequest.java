/*
 * Volley request that decodes the response body as a JSON object and hands it to the success
 * listener, while errors reach the error listener through Volley. The body is decoded with the
 * charset named in the response headers, and the cache entry is built from the same headers.
 */
package valderia.android.hanb.com.valderia.Helper;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends Request<JSONObject>{
    private Response.Listener<JSONObject> successListener;
    private Map<String, String> headers;

    public JsonRequest(int method, String url, Map<String, String> headers, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.successListener = reponseListener;
        this.headers = headers;
    }

    /**
     * Both decoding and JSON errors are returned wrapped in Response.error(new ParseError(...)) rather than thrown.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try{
            // parseCharset falls back to Volley's default charset when Content-Type names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Called by Volley with the parsed object, only after parseNetworkResponse returned
        // success.
        successListener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the map given to the constructor as headers; Volley sends what getParams returns
        // as the encoded body of POST and PUT requests.
        return headers;
    }
}
