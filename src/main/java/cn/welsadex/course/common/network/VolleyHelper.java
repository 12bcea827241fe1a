package cn.welsadex.course.common.network;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.utils.Logger;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every method does nothing when url is null; a non-null tag lets cancelRequests(tag) drop the
 * request later.
 */
public class VolleyHelper {

	public static void cancelRequests(Object tag) {
		// A null tag is ignored rather than passed on.
		if (tag != null) {
			MainApplication.getInstance().cancelPendingRequests(tag);
		}
	}

	public static void deleteRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			Object tag) {
		if (url != null) {
			// Code 3 matches the DELETE case in VolleyHttpStack.createRequest.
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
					3, url, listener, errorListener) {
				};

			if (tag != null) {
				request.setTag(tag);
			}

			request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
			Logger.debug("VolleyHelper", "volley DELETE: " + url);
			MainApplication.getInstance().addToRequestQueue(request);
		}
	}

	public static void postRequest(String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag) {
		if (url != null) {
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1,
					url, listener, errorListener) {
				@Override
				protected Map<String, String> getParams() {
					return params;
				}
			};

			request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));

			if (tag != null) {
				request.setTag(tag);
			}
			// A null params throws NullPointerException here, before the request is queued.
			Logger.debug("VolleyHelper", "volley POST: " + url + "\nparameters: " + params.toString());
			MainApplication.getInstance().addToRequestQueue(request);
		}
	}

	/**
	 * Same as the overload above except that retry replaces the 0 in the second argument.
	 */
	public static void postRequest(String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag, int retry) {
		if (url != null) {
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1,
					url, listener, errorListener) {
				@Override
				protected Map<String, String> getParams() {
					return params;
				}
			};

			request.setRetryPolicy(new DefaultRetryPolicy(30000, retry, 1f));

			if (tag != null) {
				request.setTag(tag);
			}
			Logger.debug("VolleyHelper", "volley POST: " + url + "\nparameters: " + params.toString());
			MainApplication.getInstance().addToRequestQueue(request);
		}
	}

	public static void postMultipart(String url, final Map<String, File> files,
			final Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Object tag) {
		if (url != null) {
			MultipartRequest request = new MultipartRequest(
					1, url, listener, errorListener) {
				@Override
				public Map<String, File> getFiles() {
					return files;
				}

				@Override
				public Map<String, String> getParams() {
					return params;
				}
			};

			if (tag != null) {
				request.setTag(tag);
			}

			// Multipart requests use 50000 here where the other helpers use 30000.
			request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));
			Logger.debug("VolleyHelper", "volley POST: " + url + "\nparameters: " + params.toString());
			MainApplication.getInstance().addToRequestQueue(request);
		}
	}

	public static void getRequest(String url, JSONObject params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag) {
		if (url != null) {
			// Code 0 matches the GET case in VolleyHttpStack.createRequest; params is handed to
			// the request constructor.
			JsonObjectRequest request = new JsonObjectRequest(0, url, params, listener, errorListener);
			if (tag != null) {
				request.setTag(tag);
			}
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
			Logger.debug("VolleyHelper", "volley GET: " + url);
			MainApplication.getInstance().addToRequestQueue(request);
		}
	}

	public static void putRequest(String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag) {
		if (url != null) {
			// Code 2 matches the PUT case in VolleyHttpStack.createRequest.
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(2, url,
					listener, errorListener) {
				@Override
				protected Map<String, String> getParams() {
					return params;
				}
			};

			if (tag != null) {
				request.setTag(tag);
			}
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
			Logger.debug("VolleyHelper", "volley PUT: " + url + "\nparameters: " + params.toString());
			MainApplication.getInstance().addToRequestQueue(request);
		}
	}

	public static void putMultipart(String url, final Map<String, File> files,
			final Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Object tag) {
		if (url != null) {
			MultipartRequest request = new MultipartRequest(
					2, url, listener, errorListener) {
				@Override
				public Map<String, File> getFiles() {
					return files;
				}

				@Override
				public Map<String, String> getParams() {
					return params;
				}
			};

			if (tag != null) {
				request.setTag(tag);
			}

			request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));
			Logger.debug("VolleyHelper", " volley put : uploadFile " + url + "\nparameters: " + params.toString());
			MainApplication.getInstance().addToRequestQueue(request);
		}
	}

}
