package valderia.android.hanb.com.valderia.Helper;

import b.a.a.k;
import b.a.a.m;
import b.a.a.n;
import b.a.a.p;
import b.a.a.w.g;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends n<JSONObject>{
    private p.b_2<JSONObject> successListener;
    private Map<String, String> headers;

    public JsonRequest(int method, String url, Map<String, String> headers, p.b_2<JSONObject> reponseListener, p.a_2 errorListener) {
        super(method, url, errorListener);
        this.successListener = reponseListener;
        this.headers = headers;
    }

    /**
     * Both decoding and JSON errors are returned wrapped in p.a(new m(...)) rather than thrown.
     */
    @Override
    protected p<JSONObject> a(k response) {
        try{
            String jsonString = new String(response.a, g.a(response.b));
            return p.a(new JSONObject(jsonString), g.a(response));
        } catch (UnsupportedEncodingException e) {
            return p.a(new m(e));
        } catch (JSONException je) {
            return p.a(new m(je));
        }
    }

    @Override
    protected void a(JSONObject response) {
        successListener.a(response);
    }

    /**
     * Returns the map given to the constructor as is, including null.
     */
    @Override
    protected Map<String, String> g() {
        return headers;
    }
}
