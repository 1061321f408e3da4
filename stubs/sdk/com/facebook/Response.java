/*
 * Stand-in for the Facebook SDK 3 response (not the real SDK): an error, or the graph data the
 * request answered with.
 */
package com.facebook;

public class Response {
	private final FacebookRequestError mError;
	final Object mData;

	Response(FacebookRequestError error, Object data) {
		mError = error;
		mData = data;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
