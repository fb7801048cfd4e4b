/*
 * JsonRequest for calls that carry no parameters: it passes null for them and forwards the method,
 * URL and listeners unchanged.
 */
package valderia.android.hanb.com.valderia.json;

import com.android.volley.Response;

import org.json.JSONObject;

import valderia.android.hanb.com.valderia.Helper.JsonRequest;

public class JsonResponseRequest extends JsonRequest {

    public JsonResponseRequest(int method, String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(method, url, null, responseListener, errorListener);
    }
}
