/*
 * Stand-in for Daum AdAm's errors (not the real SDK).
 */
package net.daum.adam.publisher.impl;

public enum AdError {
	AD_DOWNLOAD_ERROR_NETWORK
}
