/*
 * Builds a URL-encoded query from name/value pairs, sends it with HttpURLConnection either in the
 * address or as the request body, reads the whole reply and parses it as one JSON object. Every
 * failure along the way is folded into an object of the same shape, so callers test "success"
 * instead of catching.
 */
package es.syritia.radiomarca.jsonparser;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pide una url por HTTP y devuelve la respuesta como JSONObject.
 */
public class JSONParser {

	/**
	 * GET sends params as the query string, POST as a form body. A server that can't be reached,
	 * or a reply that is not JSON, gives {"success":0,"message":...}.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// Each name and value is encoded as UTF-8 and pairs are joined by &, so name "a b"
				// with value "x&y" gives a+b=x%26y; an empty list gives an empty query, and no '?'
				// is added.
				query.append(query.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// Any method other than exactly "POST", including null or "post", is sent as GET.
			boolean post = "POST".equals(method);
			if (!post && query.length() > 0) {
				url += "?" + query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Either timeout throws an IOException after 10 seconds and ends in the fallback
			// object.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (post) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads to end of stream in 4096-byte chunks, so a reply of any length is collected
			// before parsing.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			// The reply must be a single JSON object; an array or an empty body throws
			// JSONException and goes to the fallback.
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			Log.e("JSONParser", "Error en la petición a " + url, e);
			Map<String, Object> fallo = new HashMap<String, Object>();
			fallo.put("success", 0);
			fallo.put("message", e.toString());
			return new JSONObject(fallo);
		}
	}
}
