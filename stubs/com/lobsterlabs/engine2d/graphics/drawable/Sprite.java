// Replacement for the outside 2D engine's sprite (no registry serves the engine).
package com.lobsterlabs.engine2d.graphics.drawable;

import com.lobsterlabs.engine2d.graphics.Texture;
import com.lobsterlabs.engine2d.math.Transform;

import javax.microedition.khronos.opengles.GL10;

/**
 * A region of a texture atlas. A rotated region is stored a quarter turn clockwise, so it is
 * height wide and width high in the atlas. The scene binds the texture before drawing.
 */
public class Sprite extends Drawable {
	public String name;
	public Texture texture;
	private float[] mTexCoords;

	public Sprite(String name, Texture texture, int x, int y, int width, int height, boolean rotated) {
		this.name = name;
		this.texture = texture;
		this.width = width;
		this.height = height;
		float left = x / (float) texture.width;
		float top = y / (float) texture.height;
		if (rotated) {
			float right = (x + height) / (float) texture.width;
			float bottom = (y + width) / (float) texture.height;
			mTexCoords = new float[] { left, top, left, bottom, right, top, right, bottom };
		}
		else {
			float right = (x + width) / (float) texture.width;
			float bottom = (y + height) / (float) texture.height;
			mTexCoords = new float[] { left, bottom, right, bottom, left, top, right, top };
		}
	}

	public Sprite(Sprite other) {
		name = other.name;
		texture = other.texture;
		width = other.width;
		height = other.height;
		mTexCoords = other.mTexCoords;
	}

	public void scale(float sx, float sy) {
		width *= sx;
		height *= sy;
	}

	@Override
	public void draw(Transform transform, GL10 gl) {
		sTexCoords.put(mTexCoords).position(0);
		drawQuad(transform, gl);
	}
}
