// Replacement for the outside 2D engine's colour helpers (no registry serves the engine).
package com.lobsterlabs.engine2d.graphics;

import com.lobsterlabs.math.Math;

/** Colours are ints packed as 0xAARRGGBB. */
public final class Color {

	public static int Argb(int a, int r, int g, int b) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/** Blends channel by channel, t held to 0..1. */
	public static int Lerp(int c1, int c2, float t) {
		int color = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			float channel = Math.Lerp((c1 >>> shift) & 0xFF, (c2 >>> shift) & 0xFF, t);
			color |= java.lang.Math.round(channel) << shift;
		}
		return color;
	}
}
