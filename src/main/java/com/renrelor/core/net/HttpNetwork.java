/*
 * Sends HTTP requests through one shared Apache HttpClient, either queued on a thread pool
 * (enqueue hands a RequestTask to the executor, and results arrive through the Request's
 * callbacks) or synchronously (execute2 returns the parsed result or throws). Both paths build the
 * HttpUriRequest from the Request and check that the active network is connected. They then pick
 * proxy and timeout parameters, ask for gzip, execute, and parse the body with parse or parseGzip.
 * Afterwards they release the pooled connection and close idle connections. pendingRequests maps
 * call ids to queued tasks and is guarded by synchronizing on the map itself.
 */
package com.renrelor.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.renrelor.core.task.PriorityTask;
import com.renrelor.core.exception.ApiException;
import com.renrelor.core.exception.FailureException;
import com.renrelor.core.exception.HttpStatusException;
import com.renrelor.core.exception.RequestBuildException;
import com.renrelor.core.exception.WrappedException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.BasicPooledConnAdapter;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpNetwork implements Network {
	/**
	 * Shared pool that runs every RequestTask; enqueue also reads its queue length and rejection
	 * handler.
	 */
	ThreadPoolExecutor executor;
	/**
	 * Shared by every task and by execute2; the thread-safe connection manager built in the
	 * constructor is what lets several pool threads call it at once.
	 */
	DefaultHttpClient httpClient;
	/**
	 * Entries are added by enqueue and removed when the task finishes, whether by success or
	 * failure, so a call id is only present while its task is queued or running.
	 */
	Map<Integer, RequestTask<?>> pendingRequests = new HashMap<Integer, HttpNetwork.RequestTask<?>>();

	Context context;

	/**
	 * Registers http on port 80 and https on port 443. It caps the pool at 5 connections in total
	 * and 5 per route, uses 8192-byte socket buffers and turns Nagle off. Redirecting is set
	 * twice; the later call to true is the one the params keep.
	 */
	public HttpNetwork(Context context, ThreadPoolExecutor executor) {
		this.executor = executor;
		this.context = context;

		SchemeRegistry registry = new SchemeRegistry();
		PlainSocketFactory plain = PlainSocketFactory.getSocketFactory();
		registry.register(new Scheme("http", plain, 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		HttpParams params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, false);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		ConnManagerParams.setMaxTotalConnections(params, 5);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setTcpNoDelay(params, true);
		
		HttpClientParams.setRedirecting(params, true);
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, registry);
		httpClient = new DefaultHttpClient(cm, params);
	}


	@Override
	public <T> int enqueue(Request<T> request) {
		// The task is registered before it is handed to the executor, so the call id is findable
		// even if the pool starts it at once.
		RequestTask<T> requestTask = new RequestTask<T>(request);
		synchronized (pendingRequests) {
			pendingRequests.put(request.getCallId(), requestTask);
		}
		// With 25 or more tasks already waiting, the task goes straight to the pool's rejection
		// handler instead of execute; the call id is returned either way.
		if (executor.getQueue().size() >= 25) {
			executor.getRejectedExecutionHandler().rejectedExecution(requestTask, executor);
		} else {
			executor.execute(requestTask);
		}
		return request.getCallId();
	}

	/**
	 * Runnable wrapper for one Request, ordered by the Request's priority through PriorityTask;
	 * run reports every outcome through onComplete or onFailure instead of throwing.
	 */
	public class RequestTask<T> extends PriorityTask {

		private Request<T> request;
		private HttpUriRequest httpRequest;
		/**
		 * Counts redirects followed by this task; it survives the recursive run calls because they
		 * run on the same object.
		 */
		private int redirectCount;

		public Request<T> getRequest() {
			return request;
		}

		public RequestTask(Request<T> request) {
			super(request.getPriority());
			this.request = request;
		}

		@Override
		public void run() {
			try {
				// Build failures are reported at once and the call id is dropped; no network check
				// or connection happens for them.
				httpRequest = request.obtainRequest();
			} catch (HttpStatusException e) {
				request.onFailure(e);
				synchronized (pendingRequests) {
					pendingRequests.remove(request.getCallId());
				}
				return;
			} catch (RequestBuildException e) {
				request.onFailure(e);
				synchronized (pendingRequests) {
					pendingRequests.remove(request.getCallId());
				}
				return;
			}
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// No active network, or one that is not CONNECTED, skips the request and fails with
			// code 3001.
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
				// Takes the first proxy whose address is an InetSocketAddress; a direct entry has
				// a null address and is skipped, leaving host null and port 0.
				List<Proxy> proxies = ProxySelector.getDefault().select(httpRequest.getURI());
				String strProxyHost = null;
				int nProxyPort = 0;
				if (proxies != null && proxies.size() > 0) {
					for (Proxy proxy : proxies) {
						if (proxy.address() != null && proxy.address() instanceof InetSocketAddress) {
							InetSocketAddress socketAddress = (InetSocketAddress) proxy.address();
							strProxyHost = socketAddress.getHostName();
							nProxyPort = socketAddress.getPort();
							break;
						}
					}
				}

				int nApnType = info.getType();
				// The proxy is applied only on mobile networks and only with a non-empty host and
				// a positive port; otherwise plain params with no proxy are set.
				if (nApnType == ConnectivityManager.TYPE_MOBILE && strProxyHost != null && strProxyHost.length() > 0
						&& nProxyPort > 0) {
					httpRequest.setParams(createProxyParams(nApnType, strProxyHost, nProxyPort));
				} else {
					httpRequest.setParams(createParams(nApnType));
				}
				if (request.getResStream() != null && nApnType == ConnectivityManager.TYPE_MOBILE) {
					// 设备为3G，同时为下载功能。这时修改socket读取超时时间。
					httpRequest.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 40000);
				}

				// Because gzip is offered here, the response's Content-Encoding header decides
				// below between parse and parseGzip.
				httpRequest.addHeader("Accept-Encoding", "gzip");

				HttpContext httpContext = new BasicHttpContext();
				BasicPooledConnAdapter p = null;

				try {
					// Copies the client's auth schemes, cookie specs, cookie store and credentials
					// into a per-request context, so that after execute the connection used can be
					// read back from the same context.
					httpContext.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, httpClient.getAuthSchemes());
					httpContext.setAttribute(ClientContext.COOKIESPEC_REGISTRY, httpClient.getCookieSpecs());
					httpContext.setAttribute(ClientContext.COOKIE_STORE, httpClient.getCookieStore());
					httpContext.setAttribute(ClientContext.CREDS_PROVIDER, httpClient.getCredentialsProvider());
					HttpResponse httpResponse = httpClient.execute(httpRequest, httpContext);
					// Kept so the read timeout can be changed for large bodies and the connection
					// released in finally.
					p = (BasicPooledConnAdapter) httpContext.getAttribute(ExecutionContext.HTTP_CONNECTION);
					
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Header length = httpResponse.getFirstHeader("Content-Length");
						if (length != null) {
							long len = Long.parseLong(length.getValue());

							// The instanceof test also guards against a null adapter. Example: a
							// 100000-byte body on mobile gives 100000/2 = 50000 ms. On wifi it
							// gives 100000/10 = 10000, raised to the 20000 ms floor. A 300000-byte
							// body on wifi gives 30000 ms.
							if (len > 20000 && p instanceof BasicPooledConnAdapter) {
								// Scale the read timeout with the content length
								int timeout = Long.valueOf(len / 2).intValue();
								if (nApnType == ConnectivityManager.TYPE_WIFI) {
									timeout = Long.valueOf(len / 10).intValue();
									if (timeout <= 20000) {
										timeout = 20000;
									}
								} else {
									if (timeout <= 20000) {
										timeout = 20000;
									}
								}
								p.setSocketTimeout(timeout);
							}
						}
						T obj = null;
						Header head = httpResponse.getFirstHeader("Content-Encoding");
						if (head != null && head.getValue().equalsIgnoreCase("gzip")) {
							obj = request.getParser().parseGzip(httpResponse.getEntity(), request.getStatusCallback());
						} else {
							obj = request.getParser().parse(httpResponse.getEntity(), request.getStatusCallback());
						}
						// The parsed object is passed on even when it is null.
						request.onComplete(obj);

					}else if ((httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) ||
							(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY)) {
						
						// A 301 or 302 with no Location header is reported as an
						// HttpStatusException carrying the status code and request line.
						Header locationHeader = httpResponse.getFirstHeader("location");
						if (locationHeader==null) {
							System.err.println("Location field value is null.");
							Log.e("HTTP",EntityUtils.toString(httpResponse.getEntity()));
							httpResponse.getEntity().consumeContent();
							HttpStatusException ex=new HttpStatusException(httpResponse.getStatusLine().getStatusCode(),httpRequest.getRequestLine().toString());
							int status=httpResponse.getStatusLine().getStatusCode();
							request.onFailure(ex);
							return;
						}
						else{
							// Follow the redirect by re-running this task with the new URI
							int maxRedirects = httpClient.getParams().getIntParameter(ClientPNames.MAX_REDIRECTS, 100);
							// With the default of 100, the 101st redirect for the same task fails
							// with the redirect's status code instead of being followed.
							if (redirectCount >= maxRedirects) {
								httpResponse.getEntity().consumeContent();
								request.onFailure(new HttpStatusException(httpResponse.getStatusLine().getStatusCode(), httpRequest.getRequestLine().toString()));
								return;
							}
							redirectCount++;
							String location=locationHeader.getValue();
							System.out.println("The page was redirected to:"+location);
							if (httpResponse.getEntity() != null)
								httpResponse.getEntity().consumeContent();
							if (p != null) {
								// Nulling p keeps the finally of this frame from releasing the
								// same connection a second time after the nested run returns.
								p.releaseConnection();
								p = null;
							}
							try {
								// Changing the Request's URI makes the re-run build a fresh
								// HttpUriRequest through obtainRequest. The nested run does its
								// own cleanup, and this frame releases its connection before
								// the nested attempt starts.
								request.setUri(httpRequest.getURI().resolve(new URI(location)));
								run();
								return;
							} catch (URISyntaxException e) {
								request.onFailure(new WrappedException(e));
								return;
							}
						}
					}else {
						if (httpResponse.getEntity() != null) {
							Log.e("HTTP",EntityUtils.toString(httpResponse.getEntity()));
							httpResponse.getEntity().consumeContent();
						}
						HttpStatusException ex=new HttpStatusException(httpResponse.getStatusLine().getStatusCode(),httpRequest.getRequestLine().toString());
						int status=httpResponse.getStatusLine().getStatusCode();
						request.onFailure(ex);
					}
				} catch (ClientProtocolException e) {
					request.onFailure(new WrappedException(e));
				} catch (ConnectTimeoutException e) {
					request.onFailure(new WrappedException(e));
				} catch (ConnectException e) {
					request.onFailure(new WrappedException(e));
				} catch (SocketTimeoutException e) {
					request.onFailure(new WrappedException(e));
				} catch (SocketException e) {
					request.onFailure(new WrappedException(e));
				} catch (IOException e) {
					request.onFailure(new WrappedException(e));
				} catch (FailureException e) {
					request.onFailure(e);
				} catch (HttpStatusException e) {
					e.logError();
					request.onFailure(e);
				} catch (NullPointerException e) {
					e.printStackTrace();
					request.onFailure(new HttpStatusException(3001, "NullPointerException"));
				} catch (IllegalStateException e) {
					request.onFailure(new WrappedException(e));
				} finally{
					// Runs on every exit from the try, including the early returns in the redirect
					// branch.
					synchronized (pendingRequests) {
						pendingRequests.remove(request.getCallId());
					}
					if(p!=null)
						p.releaseConnection();
					// A zero idle time closes every pooled connection that is idle right now, so
					// kept-alive connections are not reused by later requests.
					httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
				}
			} else {
				// The failure message is the HttpUriRequest's toString, not its URI.
				request.onFailure(new HttpStatusException(3001, httpRequest.toString()));
				synchronized (pendingRequests) {
					pendingRequests.remove(request.getCallId());
				}
			}
		}

	}

	/**
	 * Returns fresh params that replace whatever the HttpUriRequest carried. Every network type
	 * currently gets a 20000 ms connect timeout and a 20000 ms read timeout.
	 */
	protected final HttpParams createParams(int nNetType) {

		HttpParams params = new BasicHttpParams();
		switch (nNetType) {
		case ConnectivityManager.TYPE_MOBILE:
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			break;
		case ConnectivityManager.TYPE_WIFI:
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			break;
		default:
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			break;
		}
		return params;
	}

	/**
	 * Same timeouts as createParams, plus DEFAULT_PROXY so HttpClient routes the request through
	 * the given host and port.
	 */
	protected final HttpParams createProxyParams(int nNetType, String strProxyHost, int nProxyPort) {
		HttpParams params = new BasicHttpParams();
		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(strProxyHost, nProxyPort));
		switch (nNetType) {
		case ConnectivityManager.TYPE_MOBILE:
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			break;
		case ConnectivityManager.TYPE_WIFI:
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			break;
		default:
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			break;
		}
		return params;
	}

	@Override
	public <T> T execute2(Request<T> request) throws ApiException {
		HttpUriRequest httpRequest;
		try {
			// Build exceptions propagate unchanged to the caller.
			httpRequest = request.obtainRequest();
		} catch (HttpStatusException e) {
			throw e;
		} catch (RequestBuildException e) {
			throw e;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			// Proxy choice, timeouts and the gzip header follow the same rules as in
			// RequestTask.run.
			List<Proxy> proxies = ProxySelector.getDefault().select(httpRequest.getURI());
			String strProxyHost = null;
			int nProxyPort = 0;
			if (proxies != null && proxies.size() > 0) {
				for (Proxy proxy : proxies) {
					if (proxy.address() != null && proxy.address() instanceof InetSocketAddress) {
						InetSocketAddress socketAddress = (InetSocketAddress) proxy.address();
						strProxyHost = socketAddress.getHostName();
						nProxyPort = socketAddress.getPort();
						break;
					}
				}
			}

			int nApnType = info.getType();
			if (nApnType == ConnectivityManager.TYPE_MOBILE && strProxyHost != null && strProxyHost.length() > 0
					&& nProxyPort > 0) {
				httpRequest.setParams(createProxyParams(nApnType, strProxyHost, nProxyPort));
			} else {
				httpRequest.setParams(createParams(nApnType));
			}
			if (request.getResStream() != null && nApnType == ConnectivityManager.TYPE_MOBILE) {
				// 设备为3G，同时为下载功能。这时修改socket读取超时时间。
				httpRequest.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 40000);
			}

			httpRequest.addHeader("Accept-Encoding", "gzip");

			HttpContext httpContext = new BasicHttpContext();			
			BasicPooledConnAdapter p = null;
			
			try {
				httpContext.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, httpClient.getAuthSchemes());
				httpContext.setAttribute(ClientContext.COOKIESPEC_REGISTRY, httpClient.getCookieSpecs());
				httpContext.setAttribute(ClientContext.COOKIE_STORE, httpClient.getCookieStore());
				httpContext.setAttribute(ClientContext.CREDS_PROVIDER, httpClient.getCredentialsProvider());				
				HttpResponse httpResponse = (HttpResponse) httpClient.execute(httpRequest, httpContext);
				p = (BasicPooledConnAdapter) httpContext.getAttribute(ExecutionContext.HTTP_CONNECTION);
				
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header length = httpResponse.getFirstHeader("Content-Length");
					if (length != null) {
						long len = Long.parseLong(length.getValue());

						// Same scaling as in run: half the content length in milliseconds on
						// mobile and a tenth on wifi, never below 20000.
						if (len > 20000 && p instanceof BasicPooledConnAdapter) {
							// Scale the read timeout with the content length
							int timeout = Long.valueOf(len / 2).intValue();
							if (nApnType == ConnectivityManager.TYPE_WIFI) {
								timeout = Long.valueOf(len / 10).intValue();
								if (timeout <= 20000) {
									timeout = 20000;
								}
							} else {
								if (timeout <= 20000) {
									timeout = 20000;
								}
							}
							p.setSocketTimeout(timeout);
						}
					}
					T obj = null;
					Header head = httpResponse.getFirstHeader("Content-Encoding");
					// A gzip Content-Encoding selects parseGzip; any other encoding, or none, goes
					// to parse.
					if (head != null && head.getValue().equalsIgnoreCase("gzip")) {
						obj = request.getParser().parseGzip(httpResponse.getEntity(), request.getStatusCallback());
					} else {
						obj = request.getParser().parse(httpResponse.getEntity(), request.getStatusCallback());
					}		
					return obj;
				} else {
					// The body is read to its end before throwing, which frees the connection for
					// release in finally.
					httpResponse.getEntity().consumeContent();
					HttpStatusException ex=new HttpStatusException(httpResponse.getStatusLine().getStatusCode(),httpRequest.getRequestLine().toString());
					int status=httpResponse.getStatusLine().getStatusCode();
					throw ex;
				}
			} catch (ClientProtocolException e) {
				throw new WrappedException(e);
			} catch (ConnectTimeoutException e) {
				throw new WrappedException(e);
			} catch (ConnectException e) {
				throw new WrappedException(e);
			} catch (SocketTimeoutException e) {
				throw new WrappedException(e);
			} catch (SocketException e) {
				throw new WrappedException(e);
			} catch (IOException e) {
				throw new WrappedException(e);
			} catch (FailureException e) {
				throw e;
			} catch (HttpStatusException e) {
				throw e;
			} catch (NullPointerException e) {
				// The stack trace is printed and the caller gets code 3001 instead of the raw
				// exception.
				e.printStackTrace();
				throw new HttpStatusException(3001, "NullPointerException");
			} catch (IllegalStateException e) {
				// This exception is wrapped and thrown like the I/O failures above.
				throw new WrappedException(e);
			} finally{
				// execute2 never adds to pendingRequests, so this only removes an entry if the
				// same call id was also enqueued.
				synchronized (pendingRequests) {
					pendingRequests.remove(request.getCallId());
				}
				if(p!=null)
					p.releaseConnection();
				// As in run, all currently idle pooled connections are closed after each
				// synchronous call.
				httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
			}
		} else {
			// Thrown before any connection is made when the device has no connected active
			// network.
			throw new HttpStatusException(3001, httpRequest.toString());
		}
	}
}
