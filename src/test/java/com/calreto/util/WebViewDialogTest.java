/*
 * Tests WebViewDialog opened over the launched game. It loads the URL given to SetUrl and closes
 * by its close button or by the back key, and each close is reported to the game. The activity's
 * pause and resume reach its WebView, and a file picked through an activity result goes back to
 * the page's chooser callback.
 */
package com.calreto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.calreto.jellybricksaga.R;

import java.util.ArrayList;
import java.util.List;

import libgame.Launched;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class WebViewDialogTest extends Launched {
	/**
	 * Sets the URL first so the dialog opens on it, then returns the dialog from the static
	 * WebViewDialog.mDialog.
	 */
	private WebViewDialog open() {
		WebViewDialog.SetUrl("http://127.0.0.1/news", false);
		WebViewDialog.start(activity, 0, 0, 720, 1280);
		return WebViewDialog.mDialog;
	}

	@Test
	public void dialogLoadsTheUrlAndClosesByButtonOrBackKey() {
		WebViewDialog dialog = open();
		assertTrue(dialog.isShowing());
		assertEquals("http://127.0.0.1/news", shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());
		dialog.findViewById(R.id.btnclose).performClick();
		assertFalse(dialog.isShowing());
		// A second dialog is opened and closed by the back key; after that, the static holds null.
		open().onBackPressed();
		assertNull(WebViewDialog.mDialog);
		// Each of the two closes is expected to report once to the game.
		assertEquals(2, calls("nativeWebViewClosed").size());
	}

	@Test
	public void pauseAndResumeReachTheBrowser() {
		ShadowWebView web = shadowOf((WebView) open().findViewById(R.id.webview));
		// Pausing the activity through the controller is expected to pause the WebView, and
		// resuming to resume it.
		controller.pause();
		assertTrue(web.wasOnPauseCalled());
		controller.resume();
		assertTrue(web.wasOnResumeCalled());
	}

	@Test
	public void chosenFileReachesTheOpenPage() {
		WebView web = open().findViewById(R.id.webview);
		List<Uri> received = new ArrayList<Uri>();
		ValueCallback<Uri> callback = received::add;
		Object chrome = shadowOf(web).getWebChromeClient();
		// Calls the chrome client's openFileChooser by reflection, choosing the overload that
		// takes one ValueCallback.
		ReflectionHelpers.callInstanceMethod(chrome, "openFileChooser", ReflectionHelpers.ClassParameter.from(ValueCallback.class, callback));
		// The chooser is started for a result under FILECHOOSER_RESULTCODE, the code
		// onActivityResult is later given.
		assertEquals(WebViewDialog.FILECHOOSER_RESULTCODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		Uri file = Uri.parse("content://files/1");
		// An OK result with that code is expected to hand the intent's data URI to the callback
		// exactly once.
		activity.onActivityResult(WebViewDialog.FILECHOOSER_RESULTCODE, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(java.util.Collections.singletonList(file), received);
	}
}
