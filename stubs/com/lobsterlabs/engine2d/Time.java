// Replacement for the outside 2D engine's frame clock (no registry serves the engine).
package com.lobsterlabs.engine2d;

import android.os.SystemClock;

public final class Time {
	private static long sFrameStart = SystemClock.uptimeMillis();

	/** Returns the seconds since the previous StartFrame or Reset. */
	public static float StartFrame() {
		long now = SystemClock.uptimeMillis();
		float delta = (now - sFrameStart) / 1000.0F;
		sFrameStart = now;
		return delta;
	}

	public static void Reset() {
		sFrameStart = SystemClock.uptimeMillis();
	}
}
