// Replacement for the outside 2D engine's frame animation (no registry serves the engine).
package com.lobsterlabs.engine2d.graphics.drawable;

import com.lobsterlabs.engine2d.math.Transform;

import javax.microedition.khronos.opengles.GL10;

/** Steps through a sequence of frame indices at a fixed rate, looping. */
public class Animation extends Drawable {
	private Sprite[] mFrames;
	private int[] mSequence;
	private float mFramesPerSecond;
	private float mElapsed;

	public Animation(Sprite[] frames, int[] sequence, float framesPerSecond) {
		mFrames = frames;
		mSequence = sequence;
		mFramesPerSecond = framesPerSecond;
		width = frames[0].width;
		height = frames[0].height;
	}

	public void update(float delta) {
		mElapsed = (mElapsed + delta) % (mSequence.length / mFramesPerSecond);
	}

	@Override
	public void draw(Transform transform, GL10 gl) {
		mFrames[mSequence[(int) (mElapsed * mFramesPerSecond) % mSequence.length]].draw(transform, gl);
	}

	@Override
	public void release() {
		for (Sprite frame : mFrames) {
			frame.release();
		}
		mFrames = null;
	}
}
