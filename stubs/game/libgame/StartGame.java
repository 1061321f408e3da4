/*
 * Launcher for the Robolectric host (not part of the app): starts JellyBrickSaga from the launcher
 * intent as Android would (-Duri=... becomes the intent's data), lets the main looper run until
 * idle, prints the calls the game received and what the screen holds, then pauses, stops and
 * destroys the activity. Run it with: mvn -q test -Dtest=StartGame
 */
package libgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calreto.jellybricksaga.JellyBrickSaga;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
	/** Starts JellyBrickSaga as the launcher does, with data as the intent's URI when not null. */
	public static ActivityController<JellyBrickSaga> launch(String data) {
		JellyBrickSaga.mAngryBlock = null;
		// An installed app is signed; Robolectric's package has no certificate until given one.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
				new Signature[] { new Signature(pkg.getBytes()) };
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (data != null)
			intent.setData(Uri.parse(data));
		ActivityController<JellyBrickSaga> controller = Robolectric.buildActivity(JellyBrickSaga.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() {
		ActivityController<JellyBrickSaga> controller = launch(System.getProperty("uri"));
		System.out.println("game received " + Game.calls().size() + " calls");
		System.out.println("content view:");
		print(controller.get().getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			System.out.println("dialog: " + dialog + (dialog.isShowing() ? " (showing)" : ""));
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("paused, stopped and destroyed");
	}

	private static void print(View view, String indent) {
		String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
		String name = view.getClass().getName().startsWith("android.") ? view.getClass().getSimpleName() : view.toString();
		System.out.println(indent + name + visibility);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
