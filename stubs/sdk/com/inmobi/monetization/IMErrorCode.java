/*
 * Stand-in for InMobi's error codes (not the real SDK).
 */
package com.inmobi.monetization;

public enum IMErrorCode {
	NETWORK_UNREACHABLE
}
