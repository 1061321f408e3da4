/*
 * Stand-in for Google auth (not the real library; sign-in is not rebuilt): a token is given for a
 * named account when online.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

import standin.StandIn;

public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null)
			throw new GoogleAuthException("no account given");
		if (!StandIn.online(context))
			throw new IOException("network is unavailable");
		return UUID.randomUUID().toString();
	}
}
