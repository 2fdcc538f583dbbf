// Replacement for the outside 2D engine's texture (no registry serves the engine).
package com.lobsterlabs.engine2d.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/** A drawable resource decoded at its own pixel size and uploaded into a GL texture. */
public class Texture {
	public int glTextureId;
	public int width, height;

	public Texture(GL10 gl, Context context, int drawableId, String name) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		bitmap.recycle();

		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		glTextureId = names[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, glTextureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
	}
}
