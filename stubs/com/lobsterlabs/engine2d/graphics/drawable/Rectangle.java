// Replacement for the outside 2D engine's coloured rectangle (no registry serves the engine).
package com.lobsterlabs.engine2d.graphics.drawable;

import com.lobsterlabs.engine2d.math.Transform;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/** An untextured quad with one colour per corner: top-left, top-right, bottom-right, bottom-left. */
public class Rectangle extends Drawable {
	private FloatBuffer mColors = newFloatBuffer(16);

	public Rectangle(String name, int width, int height, int c1, int c2, int c3, int c4) {
		this.width = width;
		this.height = height;
		setColor(c1, c2, c3, c4);
	}

	public void setColor(int c1, int c2, int c3, int c4) {
		// In the quad's vertex order: bottom-left, bottom-right, top-left, top-right.
		int[] corners = { c4, c3, c1, c2 };
		for (int i = 0; i < 4; i++) {
			mColors.put(4 * i, ((corners[i] >> 16) & 0xFF) / 255.0F);
			mColors.put(4 * i + 1, ((corners[i] >> 8) & 0xFF) / 255.0F);
			mColors.put(4 * i + 2, (corners[i] & 0xFF) / 255.0F);
			mColors.put(4 * i + 3, ((corners[i] >>> 24) & 0xFF) / 255.0F);
		}
	}

	@Override
	public void draw(Transform transform, GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColors);
		drawQuad(transform, gl);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public void release() {
		mColors = null;
	}
}
