/*
 * Stand-in for the native game (libgame, not here): every native call the Java layer makes is
 * printed as "game <- name(arg, ...)" and kept in one record that tests read.
 */
package libgame;

import java.util.ArrayList;
import java.util.List;

public final class Game {
	private static final List<String> sCalls = new ArrayList<String>();

	private Game() {
	}

	static void call(String name, Object... args) {
		StringBuilder line = new StringBuilder("game <- ").append(name).append('(');
		for (int i = 0; i < args.length; i++)
			line.append(i == 0 ? "" : ", ").append(args[i]);
		String call = line.append(')').toString();
		System.out.println(call);
		synchronized (sCalls) {
			sCalls.add(call);
		}
	}

	/** The calls received so far, oldest first. */
	public static List<String> calls() {
		synchronized (sCalls) {
			return new ArrayList<String>(sCalls);
		}
	}

	public static void clear() {
		synchronized (sCalls) {
			sCalls.clear();
		}
	}
}
