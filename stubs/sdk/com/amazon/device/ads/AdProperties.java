/*
 * Stand-in for Amazon Mobile Ads' ad properties (not the real SDK).
 */
package com.amazon.device.ads;

public class AdProperties {
}
