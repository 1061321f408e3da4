package net.daum.adam.common.a;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The hosting app's package details.
 */
public class g {
	/** The app's version name, or null when it cannot be read. */
	public static String b(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			return null;
		}
	}
}
