/*
 * Stand-in for Amazon Mobile Ads' ad type (not the real SDK).
 */
package com.amazon.device.ads;

public interface Ad {
}
