/*
 * Stand-in for Google auth's recoverable exception (not the real library).
 */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
