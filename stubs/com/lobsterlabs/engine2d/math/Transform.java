// Replacement for the outside 2D engine's transform (no registry serves the engine).
package com.lobsterlabs.engine2d.math;

/** A position and a turn in degrees, counter-clockwise. */
public class Transform {
	public float x, y, rot;

	public Transform() {
	}

	public Transform(float x, float y, float rot) {
		this.x = x;
		this.y = y;
		this.rot = rot;
	}

	public void rotate(float degrees) {
		rot += degrees;
	}

	public void translate(float dx, float dy) {
		x += dx;
		y += dy;
	}
}
