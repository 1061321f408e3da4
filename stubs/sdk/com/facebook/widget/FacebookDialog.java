/*
 * Stand-in for the Facebook SDK 3 native share dialog (not the real SDK). It can be presented only
 * when the Facebook app is installed, which is never the case here.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class FacebookDialog {
	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
	}

	public static class ShareDialogBuilder {
		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setLink(String link) { return this; }
		public ShareDialogBuilder setName(String name) { return this; }
		public ShareDialogBuilder setCaption(String caption) { return this; }
		public ShareDialogBuilder setDescription(String description) { return this; }
		public ShareDialogBuilder setPicture(String picture) { return this; }

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public PendingCall present() {
		throw new UnsupportedOperationException("the Facebook app is not installed");
	}
}
