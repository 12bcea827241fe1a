package cn.welsadex.course.common.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The two maps are returned as-is and read by VolleyHttpStack when it builds the multipart body;
 * callers fill them before queuing.
 */
public class MultipartRequest extends Request<String> implements MultipartParams {
	private Map<String, File> fileParts = new HashMap<String, File>();

	private Map<String, String> stringParts = new HashMap<String, String>();

	private final Response.Listener<String> listener;

	public MultipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Charset comes from the response headers; if Java does not support it, the platform
			// default charset is used.
			parsed = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public Map<String, File> getFiles() {
		return fileParts;
	}

	@Override
	protected void deliverResponse(String response) {
		// With a null listener the parsed response is dropped.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getParams() {
		return stringParts;
	}

	@Override
	public String getBodyContentType() {
		return null;
	}
}
