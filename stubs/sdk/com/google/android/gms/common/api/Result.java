/*
 * Stand-in for Google Play services' API result (not the real library).
 */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
