// Replacement for the outside 2D engine's drawable base (no registry serves the engine).
package com.lobsterlabs.engine2d.graphics.drawable;

import com.lobsterlabs.engine2d.math.Transform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something of a size that draws itself at a transform. Quads share one vertex and one
 * texture-coordinate array, in the order bottom-left, bottom-right, top-left, top-right.
 */
public abstract class Drawable {
	protected static final FloatBuffer sVertices = newFloatBuffer(8);
	protected static final FloatBuffer sTexCoords = newFloatBuffer(8);

	public float width, height;

	/** Points GL's vertex and texture-coordinate arrays at the buffers that the draws fill. */
	public static void SetGLArrays(GL10 gl) {
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, sVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sTexCoords);
	}

	protected static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public abstract void draw(Transform transform, GL10 gl);

	public void release() {
	}

	/** Draws a width x height quad with its bottom-left corner at the transform, turned by rot. */
	protected void drawQuad(Transform transform, GL10 gl) {
		sVertices.put(0, 0).put(1, 0).put(2, width).put(3, 0).put(4, 0).put(5, height).put(6, width).put(7, height);
		gl.glPushMatrix();
		gl.glTranslatef(transform.x, transform.y, 0);
		gl.glRotatef(transform.rot, 0, 0, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
}
