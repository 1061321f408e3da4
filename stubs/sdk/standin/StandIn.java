/*
 * Shared by the stand-ins in stubs/sdk (not a real library): whether the device is online, and
 * posting a callback to the main looper as an SDK delivers it, never inside the call.
 */
package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class StandIn {
	private StandIn() {
	}

	public static boolean online(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void later(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
