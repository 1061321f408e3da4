/*
 * Stand-in for Google auth's exception (not the real library).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
