/*
 * Stand-in for the Facebook SDK 3 HTTP methods (not the real SDK).
 */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
