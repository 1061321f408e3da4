/*
 * Stand-in for the Facebook SDK 3 cancel exception (not the real SDK).
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
