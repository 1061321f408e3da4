package libgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calreto.jellybricksaga.JellyBrickSaga;
import com.calreto.util.NetworkStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Tests run against JellyBrickSaga started as Android starts it, and destroyed afterwards. */
@RunWith(RobolectricTestRunner.class)
public abstract class Launched {
	private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});
	protected ActivityController<JellyBrickSaga> controller;
	protected JellyBrickSaga activity;

	@Before
	public void launchGame() {
		Game.clear();
		// Robolectric drops every receiver between tests; the listener must not think it still listens.
		ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mListening", false);
		// Background work of AsyncTasks runs at once on a worker thread, so a test needs only to
		// idle the main looper.
		ShadowPausedAsyncTask.overrideExecutor(r -> inBackground(Executors.callable(r)));
		beforeLaunch();
		controller = StartGame.launch(null);
		activity = controller.get();
	}

	/** Resets what a test relies on from an earlier test: statics live as long as the sandbox. */
	protected void beforeLaunch() {
	}

	/** Switches the device's network off or back on. */
	public static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@After
	public void closeGame() {
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		idle();
	}

	/** Runs work on a worker thread, off the main looper, and waits for its answer. */
	public static <T> T inBackground(Callable<T> work) {
		try {
			return WORKER.submit(work).get();
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game's calls named name, oldest first. */
	public static List<String> calls(String name) {
		List<String> found = new ArrayList<String>();
		for (String call : Game.calls())
			if (call.startsWith("game <- " + name + "("))
				found.add(call.substring("game <- ".length()));
		return found;
	}
}
