// Replacement for the outside 2D engine's math helpers (no registry serves the engine).
package com.lobsterlabs.math;

public final class Math {

	/** Blends from a to b, with t held to 0..1. */
	public static float Lerp(float a, float b, float t) {
		return LerpNoClamp(a, b, Clamp(0.0F, 1.0F, t));
	}

	public static float LerpNoClamp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	/** Where v lies between a and b: 0 at a, 1 at b. */
	public static float InverseLerp(float a, float b, float v) {
		return (v - a) / (b - a);
	}

	public static float Clamp(float min, float max, float v) {
		return v < min ? min : (v > max ? max : v);
	}
}
