package com.evvovio.framework.volley;

/** mStatus < 0: network or HTTP failure; otherwise the server's status, with its msg. */
public class VolleyError extends Exception {
	public int mStatus;
	public String message;

	public VolleyError(int status, String message) {
		super(message);
		this.mStatus = status;
		this.message = message;
	}
}
