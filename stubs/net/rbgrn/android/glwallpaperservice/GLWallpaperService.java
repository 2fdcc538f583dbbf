// Stand-in for the outside GLWallpaperService library (no registry serves it). It runs the
// renderer plainly on the main looper instead of a GL thread, drawing through a GLRecorder.
package net.rbgrn.android.glwallpaperservice;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		public static final int RENDERMODE_CONTINUOUSLY = 1;
		/** The GL device stand-in that the renderer draws through. */
		public final GLRecorder recorder = new GLRecorder();
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private Renderer mRenderer;
		private int mRenderMode;
		private final Runnable mDrawFrame = new Runnable() {
			public void run() {
				mRenderer.onDrawFrame(recorder.gl);
				mHandler.postDelayed(this, 16);
			}
		};

		public void setRenderer(Renderer renderer) {
			mRenderer = renderer;
		}

		/** RENDERMODE_CONTINUOUSLY draws while visible; any other mode draws no frames here. */
		public void setRenderMode(int renderMode) {
			mRenderMode = renderMode;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mRenderer.onSurfaceCreated(recorder.gl, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mRenderer.onSurfaceChanged(recorder.gl, width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			mHandler.removeCallbacks(mDrawFrame);
			if (visible && mRenderMode == RENDERMODE_CONTINUOUSLY) {
				mHandler.post(mDrawFrame);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mHandler.removeCallbacks(mDrawFrame);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			mHandler.removeCallbacks(mDrawFrame);
			super.onDestroy();
		}
	}
}
