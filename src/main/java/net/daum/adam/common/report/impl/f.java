package net.daum.adam.common.report.impl;

import android.content.Context;
import android.content.pm.FeatureInfo;

/**
 * The device's features, one per line; OpenGL ES versions are named by version.
 */
public class f {
	public static String a(Context context) {
		StringBuilder result = new StringBuilder();
		FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
		if (features == null)
			return "";
		for (FeatureInfo feature : features) {
			result.append(feature.name != null ? feature.name : "glEsVersion = " + feature.getGlEsVersion());
			result.append('\n');
		}
		return result.toString();
	}
}
