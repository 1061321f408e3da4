/*
 * Robolectric tests that build reports through c, created with the application context and the
 * current time, and read the report's fields by k keys. thrownFrom gives each throwable a made-up
 * stack trace, so a test chooses the classes it seems to come from. Each test then passes that
 * throwable to a and checks the fields, or the null that comes back.
 */
package net.daum.adam.common.report.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class cTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static Throwable thrownFrom(Throwable t, String... classes) {
		StackTraceElement[] trace = new StackTraceElement[classes.length];
		for (int i = 0; i < classes.length; i++)
			trace[i] = new StackTraceElement(classes[i], "run", "X.java", 1);
		t.setStackTrace(trace);
		return t;
	}

	/**
	 * Each call gives a fresh reporter stamped with the current time.
	 */
	private c report() {
		Time start = new Time();
		start.setToNow();
		return new c(context, start);
	}

	@Test
	public void publisherCrashIsReportedWithItsKeyAndDevice() {
		// A device's network info names its type, which Robolectric's default one does not.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		// Sets the type name by reflection, since newInstance takes none.
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		// Makes this the active network of the application's connectivity manager.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		// The only frame is in net.daum.adam.publisher.AdView, so a report is expected back.
		e report = report().a(thrownFrom(new NullPointerException("boom"), "net.daum.adam.publisher.AdView"));
		assertEquals("AND_JAVA_NULL_POINTER_ACCESS", report.get(k.KEY));
		assertTrue(report.get(k.MA_STACK_TRACE).contains("net.daum.adam.publisher.AdView.run"));
		assertEquals("com.calreto.jellybricksaga", report.get(k.ADAM_PACKAGE_NAME));
		// Two separate reports are expected to carry the same installation id.
		assertEquals(report.get(k.MA_INSTALLATION_ID), report().a(thrownFrom(new Error(), "net.daum.adam.publisher.A")).get(k.MA_INSTALLATION_ID));
		assertTrue(report.get(k.MA_ENVIRONMENT).contains("DIRECTORY_DOWNLOADS=Download"));
		// The MOBILE type name is expected in lower case.
		assertEquals("mobile", report.get(k.MA_NETWORK));
	}

	@Test
	public void crashOutsideThePublisherIsNotReported() {
		// A trace that lies only in the game's own package is expected to give null.
		assertNull(report().a(thrownFrom(new IllegalStateException(), "com.calreto.Game")));
	}

	@Test
	public void webViewCrashWithARefererNamesItsHost() {
		c reporter = report();
		reporter.b("http://ads.example.com/page?x=1");
		// The top frame is in android.webkit.WebView, with an adam frame under it.
		e report = reporter.a(thrownFrom(new RuntimeException(), "android.webkit.WebView", "net.daum.adam.publisher.AdWebView"));
		assertEquals("AND_JAVA_WEBVIEW_ERROR", report.get(k.KEY));
		// Only the host of the earlier URL is expected, without its path or query.
		assertEquals("ads.example.com", report.get(k.HOST));
	}

	@Test
	public void linesJoinSkippingEmptyOnes() {
		// The empty string and null are expected to be skipped, and each kept line ends with a
		// newline.
		assertEquals("a\nb\n", report().a(new String[] { "a", "", null, "b" }));
	}
}
