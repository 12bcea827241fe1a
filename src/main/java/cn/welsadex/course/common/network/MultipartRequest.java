package cn.welsadex.course.common.network;

import com.b.a.i;
import com.b.a.l;
import com.b.a.n;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The two maps are returned as-is and read by VolleyHttpStack when it builds the multipart body;
 * callers fill them before queuing.
 */
public class MultipartRequest extends l<String> implements MultipartParams {
	private Map<String, File> fileParts = new HashMap<String, File>();

	private Map<String, String> stringParts = new HashMap<String, String>();

	private final n.b_2<String> listener;

	public MultipartRequest(int method, String url, n.b_2<String> listener, n.a_2 errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected n<String> a(i response) {
		String parsed;
		try {
			// Charset comes from the response headers; if Java does not support it, the platform
			// default charset is used.
			parsed = new String(response.b, com.b.a.a.e.a(response.c));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.b);
		}
		return n.a(parsed, com.b.a.a.e.a(response));
	}

	@Override
	public Map<String, File> getFiles() {
		return fileParts;
	}

	@Override
	protected void a(String response) {
		// With a null listener the parsed response is dropped.
		if (listener != null) {
			listener.a(response);
		}
	}

	@Override
	public Map<String, String> getParams() {
		return stringParts;
	}

	@Override
	public String c() {
		return null;
	}
}
