package com.garvivo.edena;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.List;

import net.rbgrn.android.glwallpaperservice.GLRecorder.Call;
import net.rbgrn.android.glwallpaperservice.GLWallpaperService.GLEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does Android's wallpaper host's part under Robolectric and prints what the last
 * frame drew. The README's start command runs it; a plain test run skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class EdenaStart {

	/** Finds the wallpaper through the manifest and its wallpaper.xml, as the picker does. */
	static WallpaperInfo findWallpaper() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
	}

	/** Binds the service, takes its engine and gives it a visible surface of this size. */
	static GLEngine startEngine(int width, int height) throws Exception {
		WallpaperInfo info = findWallpaper();
		Class<? extends WallpaperService> service = Class.forName(info.getServiceName()).asSubclass(WallpaperService.class);
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(info.getComponent());
		GLEngine engine = (GLEngine) Robolectric.buildService(service, intent).create().bind().get().onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Lets the main looper's clock run, so that the engine draws its frames. */
	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void start() throws Exception {
		String[] size = System.getProperty("size", "480x800").split("x");
		GLEngine engine = startEngine(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		run(3000);
		List<Call> calls = engine.recorder.calls;
		System.out.println("Edena on a " + size[0] + "x" + size[1] + " surface");
		int bound = 0;
		float x = 0, y = 0, turn = 0;
		int lastFrame = 0;
		for (int i = 0; i < calls.size(); i++) {
			Call call = calls.get(i);
			if (call.name.equals("glBindTexture")) {
				bound = (Integer) call.args[1];
			}
			else if (call.name.equals("glTexImage2D")) {
				System.out.println("texture " + bound + ": " + call.args[3] + "x" + call.args[4] + " pixels");
			}
			else if (call.name.equals("glClear")) {
				lastFrame = i;
			}
		}
		System.out.println("last frame:");
		for (Call call : calls.subList(lastFrame, calls.size())) {
			if (call.name.equals("glBindTexture")) {
				bound = (Integer) call.args[1];
			}
			else if (call.name.equals("glTranslatef")) {
				x = (Float) call.args[0];
				y = (Float) call.args[1];
			}
			else if (call.name.equals("glRotatef")) {
				turn = (Float) call.args[0];
			}
			else if (call.name.equals("glDrawArrays")) {
				float[] vertices = (float[]) call.args[3];
				float[] colors = (float[]) call.args[5];
				String what = colors == null ? "quad, texture " + bound
						: "sky, top " + rgb(colors, 12) + ", sides " + rgb(colors, 8) + " " + rgb(colors, 4) + ", bottom " + rgb(colors, 0);
				System.out.printf("%s: %.0fx%.0f at (%.1f, %.1f), turned %.1f%n", what, vertices[6], vertices[7], x, y, turn);
			}
		}
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}

	private static String rgb(float[] colors, int at) {
		return String.format("#%02x%02x%02x", Math.round(colors[at] * 255), Math.round(colors[at + 1] * 255), Math.round(colors[at + 2] * 255));
	}
}
