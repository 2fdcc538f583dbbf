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
import java.util.ArrayList;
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

	/** A quad that a frame drew, read from the GL stand-in's record. */
	static final class Quad {
		int texture;
		float x, y, turn;
		float[] vertices, colors;
	}

	/** Each texture loaded: its GL name, width and height. */
	static List<int[]> textures(List<Call> calls) {
		List<int[]> textures = new ArrayList<int[]>();
		int bound = 0;
		for (Call call : calls) {
			if (call.name.equals("glBindTexture")) {
				bound = (Integer) call.args[1];
			}
			else if (call.name.equals("glTexImage2D")) {
				textures.add(new int[] { bound, (Integer) call.args[3], (Integer) call.args[4] });
			}
		}
		return textures;
	}

	/** The quads of the last frame, the sky first; a frame starts with glClear. */
	static List<Quad> lastFrame(List<Call> calls) {
		int start = 0;
		for (int i = 0; i < calls.size(); i++) {
			if (calls.get(i).name.equals("glClear")) {
				start = i;
			}
		}
		List<Quad> quads = new ArrayList<Quad>();
		Quad next = new Quad();
		for (Call call : calls.subList(start, calls.size())) {
			if (call.name.equals("glBindTexture")) {
				next.texture = (Integer) call.args[1];
			}
			else if (call.name.equals("glTranslatef")) {
				next.x = (Float) call.args[0];
				next.y = (Float) call.args[1];
			}
			else if (call.name.equals("glRotatef")) {
				next.turn = (Float) call.args[0];
			}
			else if (call.name.equals("glDrawArrays")) {
				next.vertices = (float[]) call.args[3];
				next.colors = (float[]) call.args[5];
				quads.add(next);
				int texture = next.texture;
				next = new Quad();
				next.texture = texture;
			}
		}
		return quads;
	}

	@Test
	public void start() throws Exception {
		String[] size = System.getProperty("size", "480x800").split("x");
		GLEngine engine = startEngine(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		run(3000);
		System.out.println("Edena on a " + size[0] + "x" + size[1] + " surface");
		for (int[] texture : textures(engine.recorder.calls)) {
			System.out.println("texture " + texture[0] + ": " + texture[1] + "x" + texture[2] + " pixels");
		}
		System.out.println("last frame:");
		for (Quad quad : lastFrame(engine.recorder.calls)) {
			String what = quad.colors == null ? "quad, texture " + quad.texture : "sky, top " + rgb(quad.colors, 12)
					+ ", sides " + rgb(quad.colors, 8) + " " + rgb(quad.colors, 4) + ", bottom " + rgb(quad.colors, 0);
			System.out.printf("%s: %.0fx%.0f at (%.1f, %.1f), turned %.1f%n", what, quad.vertices[6], quad.vertices[7], quad.x, quad.y, quad.turn);
		}
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}

	/** The colour at this offset of a colour array, as #rrggbb. */
	static String rgb(float[] colors, int at) {
		return String.format("#%02x%02x%02x", Math.round(colors[at] * 255), Math.round(colors[at + 1] * 255), Math.round(colors[at + 2] * 255));
	}
}
