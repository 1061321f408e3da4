/*
 * Stand-in for FMOD's audio device (not the real library): start and stop change its state and
 * log it under the tag "FMOD"; no sound is played.
 */
package org.fmod;

import android.util.Log;

public class FMODAudioDevice {
	private boolean mRunning = false;

	public synchronized void start() {
		mRunning = true;
		Log.i("FMOD", "audio device started");
	}

	public synchronized void stop() {
		if (mRunning)
			Log.i("FMOD", "audio device stopped");
		mRunning = false;
	}
}
