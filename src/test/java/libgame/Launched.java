package libgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calreto.jellybricksaga.JellyBrickSaga;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Tests run against JellyBrickSaga started as Android starts it, and destroyed afterwards. */
@RunWith(RobolectricTestRunner.class)
public abstract class Launched {
	protected ActivityController<JellyBrickSaga> controller;
	protected JellyBrickSaga activity;

	@Before
	public void launchGame() {
		Game.clear();
		controller = StartGame.launch(null);
		activity = controller.get();
	}

	@After
	public void closeGame() {
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		idle();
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
