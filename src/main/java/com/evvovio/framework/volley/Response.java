/*
 * Groups the three single-method callbacks VolleyHttpClient calls on the main looper: result,
 * stored result, error.
 */
package com.evvovio.framework.volley;

/** Callback types of VolleyHttpClient. */
public class Response {
	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	public interface CacheListener<T> {
		void onCacheResponse(T response);
	}
}
