/*
 * Runs HTTP GET and POST requests, including multipart uploads, on four daemon threads and
 * delivers each outcome to callbacks on the main thread. The public methods only choose GET or
 * POST, caching and file parts, and all of them call request. request first offers a stored reply
 * to the CacheListener when a cache file exists, then always goes to the network. A 200 reply goes
 * through parse, which turns any status other than 1 into a VolleyError, and only then is the raw
 * text written over the cache file. Any exception in the worker reaches the ErrorListener as a
 * VolleyError.
 */
package com.evvovio.framework.cachefoundation.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvovio.framework.volley.Response.CacheListener;
import com.evvovio.framework.volley.Response.ErrorListener;
import com.evvovio.framework.volley.Response.Listener;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.framework.vo.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the app: requests run on a small thread pool, the JSON answer
 * ({"status":1,"msg":..,...}) is parsed with Gson and delivered on the main looper.
 */
public class VolleyHttpClient {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * multipart writes this separator before each part and again with a trailing -- at the end,
	 * and the Content-Type header repeats it.
	 */
	private static final String BOUNDARY = "----VolleyHttpClientBoundary7d4a6d158c";

	private final Context context;
	/**
	 * Bound to the main looper, so every listener runs on the UI thread, whichever pool thread
	 * produced the result.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();
	/**
	 * At most four requests run at once and later ones queue; daemon threads do not keep the
	 * process alive.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "VolleyHttpClient");
		t.setDaemon(true);
		return t;
	});

	public VolleyHttpClient(Context context) {
		this.context = context;
	}

	/**
	 * shouldCache decides both whether a stored reply is offered first and whether the new reply
	 * is stored.
	 */
	public void post(String url, Class<?> clazz, Map<String, String> headers, Map<String, String> params,
			Listener<Object> listener, CacheListener<Object> cacheListener, ErrorListener errorListener,
			boolean shouldCache) {
		request(true, url, clazz, headers, params, null, listener, cacheListener, errorListener, shouldCache);
	}

	/**
	 * Always cached; params go into the query string and also into the cache key.
	 */
	public void get(String url, Class<?> clazz, Listener<Object> listener, CacheListener<Object> cacheListener,
			ErrorListener errorListener, Map<String, String> params) {
		request(false, url, clazz, null, params, null, listener, cacheListener, errorListener, true);
	}

	/**
	 * No cache file is chosen, so cacheListener is never called here.
	 */
	public void getWithoutCache(String url, Class<?> clazz, Map<String, String> headers, Listener<Object> listener,
			CacheListener<Object> cacheListener, ErrorListener errorListener, Map<String, String> params) {
		request(false, url, clazz, headers, params, null, listener, cacheListener, errorListener, false);
	}

	/**
	 * The reply is parsed as BaseResponse, so it must still carry status 1, and it is never
	 * cached.
	 */
	public void uploadFile(String url, Map<String, String> params, Map<String, File> files,
			Listener<BaseResponse> listener, ErrorListener errorListener) {
		request(true, url, BaseResponse.class, null, params, files, listener, null, errorListener, false);
	}

	private <T> void request(final boolean post, final String url, final Class<T> clazz,
			final Map<String, String> headers, final Map<String, String> params, final Map<String, File> files,
			final Listener<? super T> listener, final CacheListener<? super T> cacheListener,
			final ErrorListener errorListener, final boolean useCache) {
		pool.execute(() -> {
			try {
				// The file name depends on url plus params, so one url with different params uses
				// separate files.
				File cache = useCache ? cacheFile(url, params) : null;
				// 先把缓存交给 CacheListener，再请求网络
				if (cache != null && cacheListener != null && cache.exists()) {
					try {
						final T cached = parse(new String(read(new FileInputStream(cache)), UTF8), clazz);
						// Posted before the network result, and the handler runs posts in order,
						// so the CacheListener always fires before the Listener or ErrorListener
						// of the same call.
						handler.post(() -> cacheListener.onCacheResponse(cached));
					} catch (Exception e) {
						// A cache file that cannot be read or that fails parse is deleted so it is
						// not offered again; the network request still follows.
						cache.delete();
					}
				}
				String query = encode(params);
				String target = post || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
				HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
				// Connect timeout 15 s and read timeout 30 s; hitting either throws and ends in
				// the ErrorListener.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (headers != null) {
					for (Map.Entry<String, String> h : headers.entrySet())
						conn.setRequestProperty(h.getKey(), h.getValue());
				}
				if (post) {
					byte[] body;
					// With files present, params travel as multipart fields instead of the
					// url-encoded body.
					if (files != null) {
						body = multipart(params, files);
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					} else {
						body = query.getBytes(UTF8);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					}
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
					}
				}
				int code = conn.getResponseCode();
				// Only exactly 200 passes; any other code, other 2xx codes included, becomes
				// status -1 with the code and target in the message.
				if (code != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					throw new VolleyError(-1, "HTTP " + code + " " + target);
				}
				String text = new String(read(conn.getInputStream()), UTF8);
				conn.disconnect();
				// Parsing comes before caching, so a reply with bad JSON or a status other than 1
				// is never stored.
				final T result = parse(text, clazz);
				if (cache != null) {
					// The raw text is stored, so a later cache read goes through parse again.
					try (OutputStream out = new FileOutputStream(cache)) {
						out.write(text.getBytes(UTF8));
					}
				}
				handler.post(() -> {
					if (listener != null)
						listener.onResponse(result);
				});
			} catch (Exception e) {
				// Server errors keep the server's status; other exceptions get status -1 and their
				// toString as message.
				final VolleyError error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(-1, e.toString());
				handler.post(() -> {
					if (errorListener != null)
						errorListener.onErrorResponse(error);
				});
			}
		});
	}

	/** status != 1 -> VolleyError(status, msg); anything unreadable throws a runtime exception. */
	private <T> T parse(String text, Class<T> clazz) throws VolleyError {
		// Throws when the text is not a JSON object, such as an array or an HTML page; request
		// reports that as status -1.
		JsonObject o = JsonParser.parseString(text).getAsJsonObject();
		// A reply without a status key counts as -1 and so always fails.
		int status = o.has("status") ? o.get("status").getAsInt() : -1;
		if (status != 1) {
			JsonElement msg = o.get("msg");
			throw new VolleyError(status, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
		}
		return gson.fromJson(o, clazz);
	}

	private File cacheFile(String url, Map<String, String> params) throws Exception {
		// TreeMap orders params by key, so {b=2, a=1} and {a=1, b=2} both give the key url{a=1,
		// b=2}.
		String key = url + (params == null ? "" : new TreeMap<>(params).toString());
		byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
		// The digest is read as an unsigned number in hex, so leading zero digits are dropped and
		// names can be shorter than 32 hex characters.
		return new File(context.getCacheDir(), "http_" + new BigInteger(1, md5).toString(16));
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// Both parts are form-encoded in UTF-8; a null value becomes an empty one, giving
				// k=.
				sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static byte[] multipart(Map<String, String> params, Map<String, File> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				// Each text field is its own part: boundary line, Content-Disposition with the
				// name, blank line, value, CRLF.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
						+ "\"\r\n\r\n" + (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes(UTF8));
			}
		}
		for (Map.Entry<String, File> f : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
					+ "\"; filename=\"" + f.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
			// The whole file is read into memory, so the body grows with the file sizes.
			out.write(read(new FileInputStream(f.getValue())));
			out.write("\r\n".getBytes(UTF8));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF8));
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws IOException {
		// Closes the given stream when done, so callers hand over a fresh stream they do not
		// reuse.
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
