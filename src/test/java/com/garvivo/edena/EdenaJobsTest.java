/*
 * Checks each job of the wallpaper end to end by starting a real engine with startEngine, letting
 * the main looper's clock run with run, and reading the recorded GL calls back as quads and
 * textures through lastFrame and textures. The recorded frames carry no names, so sized picks
 * quads out by their drawn size and indices pick them by draw order. Frame coordinates are y-up
 * and touches are y-down, so each touch on the 800-high surface passes 800 minus the quad's y.
 * prefs, sized and decodedSize are shared with EdenaRulesTest.
 */
package com.garvivo.edena;

import static com.garvivo.edena.EdenaStart.lastFrame;
import static com.garvivo.edena.EdenaStart.rgb;
import static com.garvivo.edena.EdenaStart.run;
import static com.garvivo.edena.EdenaStart.startEngine;
import static com.garvivo.edena.EdenaStart.textures;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;

import com.garvivo.edena.EdenaStart.Quad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rbgrn.android.glwallpaperservice.GLRecorder.Call;
import net.rbgrn.android.glwallpaperservice.GLWallpaperService.GLEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One test for each of Edena's jobs, with the host's part done as the start does it. */
@RunWith(RobolectricTestRunner.class)
public class EdenaJobsTest {

	/**
	 * The file that the service reads by SHARED_PREFS_NAME; a commit here reaches the engine's
	 * preference listener, so tests change settings without restarting it.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(GarvivoWallpaperService.SHARED_PREFS_NAME, 0);
	}

	/** The quads of a frame that have this size. */
	static List<Quad> sized(List<Quad> frame, float width, float height) {
		List<Quad> quads = new ArrayList<Quad>();
		for (Quad quad : frame) {
			// Entries 6 and 7 are the top-right vertex, which drawQuad fills with width and
			// height; the 0.01 slack lets scaled sizes such as 9.6 match.
			if (Math.abs(quad.vertices[6] - width) < 0.01f && Math.abs(quad.vertices[7] - height) < 0.01f) {
				quads.add(quad);
			}
		}
		return quads;
	}

	static int[] decodedSize(int drawable) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding unscaled, as Texture does, gives the pixel size that was uploaded rather than
		// one scaled for the device's density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable, options);
		return new int[] { bitmap.getWidth(), bitmap.getHeight() };
	}

	/** A touch at surface coordinates, y down as the host gives them. */
	private static void touch(GLEngine engine, int action, float x, float y) {
		// Arguments are down time, event time, action, x, y and meta state; the 16 ms run that
		// follows lets one frame react to the touch.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		run(16);
	}

	@Test
	public void wallpaperLoadsTheLargeSetAndDrawsTheSceneOverTime() throws Exception {
		GLEngine engine = startEngine(480, 800);
		run(1000);
		List<int[]> textures = textures(engine.recorder.calls);
		// An 800-high portrait surface picks the large set, which loads as two textures.
		assertEquals(2, textures.size());
		// Entry 0 of each texture is its GL name; entries 1 and 2 are its width and height.
		assertArrayEquals(decodedSize(R.drawable.res_large1), Arrays.copyOfRange(textures.get(0), 1, 3));
		assertArrayEquals(decodedSize(R.drawable.res_large2), Arrays.copyOfRange(textures.get(1), 1, 3));
		int frames = 0;
		for (Call call : engine.recorder.calls) {
			// Each frame starts with one glClear, so this counts frames drawn; more than 55 over
			// the first second means drawing runs near 60 a second.
			frames += call.name.equals("glClear") ? 1 : 0;
		}
		assertTrue(frames > 55);
		List<Quad> frame = lastFrame(engine.recorder.calls);
		// Only the sky is drawn as a coloured rectangle, so only its quad has colours.
		assertNotNull(frame.get(0).colors);
		for (int i = 1; i < frame.size(); i++) {
			// Index 0 is the sky; quads 1 to 5 are drawn from the first texture and every later
			// quad from the second.
			assertEquals(i <= 5 ? textures.get(0)[0] : textures.get(1)[0], frame.get(i).texture);
		}
		// Sky, 5 back, 3 front, 3 floating objects, character, 16 particles, perched bird, 3 more.
		assertTrue(frame.size() >= 33);
		Quad character = sized(frame, 160, 220).get(0);
		Quad particle = sized(frame, 16, 16).get(0);
		run(1000);
		List<Quad> later = lastFrame(engine.recorder.calls);
		// The character is the only 160 by 220 quad and the first 16 by 16 quad is a particle;
		// both must have moved one second later.
		assertTrue(character.y != sized(later, 160, 220).get(0).y);
		assertTrue(particle.x != sized(later, 16, 16).get(0).x);
	}

	@Test
	public void scrollingEasesEachLayerByItsOwnFactor() throws Exception {
		GLEngine engine = startEngine(480, 800);
		run(100);
		List<Quad> before = lastFrame(engine.recorder.calls);
		// xOffset 1 with xPixels -942 is the full scroll to the right end; the step of 0.25 means
		// five home screens.
		engine.onOffsetsChanged(1, 0, 0.25f, 0, -942, 0);
		run(16);
		List<Quad> first = lastFrame(engine.recorder.calls);
		run(4000);
		List<Quad> after = lastFrame(engine.recorder.calls);
		// The back and front layers are 1422 wide on a 480 surface: 942 to scroll, at 0.1 and 0.5.
		assertEquals(-0.1f * 942, after.get(4).x - before.get(4).x, 1);
		assertEquals(-0.5f * 942, after.get(6).x - before.get(6).x, 1);
		// Eased: the first frame goes only a little of the way.
		assertTrue(first.get(4).x - before.get(4).x > -0.1f * 942 * 0.2f);
		assertTrue(first.get(6).x - before.get(6).x > -0.5f * 942 * 0.2f);
		assertTrue(first.get(6).x < before.get(6).x);
	}

	@Test
	public void touchDragsAFloatingObjectAndATapPushesParticles() throws Exception {
		GLEngine engine = startEngine(480, 800);
		run(100);
		// The 60 by 60 quads are the floating objects.
		Quad object = sized(lastFrame(engine.recorder.calls), 60, 60).get(0);
		// Touching at the object's centre and moving 40 right and 50 up must move it by exactly
		// that, so the grab keeps its offset.
		touch(engine, MotionEvent.ACTION_DOWN, object.x + 30, 800 - (object.y + 30));
		touch(engine, MotionEvent.ACTION_MOVE, object.x + 70, 800 - (object.y + 80));
		run(500);
		Quad dragged = sized(lastFrame(engine.recorder.calls), 60, 60).get(0);
		assertEquals(object.x + 40, dragged.x, 0.01);
		assertEquals(object.y + 50, dragged.y, 0.01);
		// After the release a move no longer drags: the object stays more than 100 away from the
		// new pointer.
		touch(engine, MotionEvent.ACTION_UP, object.x + 70, 800 - (object.y + 80));
		touch(engine, MotionEvent.ACTION_MOVE, object.x + 270, 800 - (object.y + 80));
		run(500);
		assertTrue(Math.abs(sized(lastFrame(engine.recorder.calls), 60, 60).get(0).x - (object.x + 270)) > 100);

		List<Quad> particles = sized(lastFrame(engine.recorder.calls), 16, 16);
		int index = 0;
		// Picks a particle at least 50 from either side so that a tap 20 left of it stays on the
		// surface.
		while (particles.get(index).x < 50 || particles.get(index).x > 430) {
			index++;
		}
		Quad particle = particles.get(index);
		// The tap starts 20 left and 20 below the particle's corner, hypot(20, 20), about 28.3,
		// away from it.
		float tapX = particle.x - 20, tapY = particle.y - 20;
		touch(engine, MotionEvent.ACTION_DOWN, tapX, 800 - tapY);
		touch(engine, MotionEvent.ACTION_UP, tapX, 800 - tapY);
		run(32);
		// Index lookup relies on particles keeping their draw order from frame to frame.
		Quad pushed = sized(lastFrame(engine.recorder.calls), 16, 16).get(index);
		// Two frames after the tap the particle must be more than 3 further from it than before,
		// so it was pushed away.
		assertTrue(Math.hypot(pushed.x - tapX, pushed.y - tapY) - Math.hypot(20, 20) > 3);

		// A turning particle is drawn from its corner: a touch 10 up and right of that holds it.
		particles = sized(lastFrame(engine.recorder.calls), 16, 16);
		// Takes the last particle with x between 0 and 360 that has no other particle within 16 on
		// both axes, so the touch lands on it alone.
		index = -1;
		for (int i = 0; i < particles.size(); i++) {
			Quad candidate = particles.get(i);
			boolean alone = candidate.x > 0 && candidate.x < 360;
			for (Quad other : particles) {
				alone &= other == candidate || Math.abs(other.x - candidate.x) > 16 || Math.abs(other.y - candidate.y) > 16;
			}
			index = alone ? i : index;
		}
		particle = particles.get(index);
		touch(engine, MotionEvent.ACTION_DOWN, particle.x + 10, 800 - (particle.y + 10));
		touch(engine, MotionEvent.ACTION_MOVE, particle.x + 110, 800 - (particle.y + 60));
		run(500);
		Quad held = sized(lastFrame(engine.recorder.calls), 16, 16).get(index);
		// The held particle follows the 100 right, 50 up move exactly.
		assertEquals(particle.x + 100, held.x, 0.01);
		assertEquals(particle.y + 50, held.y, 0.01);
	}

	/**
	 * Clicks by the preference's position in the root adapter, the same path a tap on the list
	 * takes.
	 */
	private static void click(PreferenceActivity activity, String key) {
		PreferenceScreen screen = activity.getPreferenceScreen();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == activity.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
			}
		}
	}

	@Test
	public void settingsScreenTogglesTheBackgroundListAndOpensTheLinks() throws Exception {
		// The settings activity's class name comes from the wallpaper's metadata, as the picker
		// reads it.
		String settings = EdenaStart.findWallpaper().getSettingsActivity();
		PreferenceActivity activity = (PreferenceActivity) Robolectric.buildActivity(
				Class.forName(settings).asSubclass(Activity.class)).setup().get();
		Preference background = activity.findPreference("bg");
		// Turning auto on disables the background list and stores true; turning it off enables the
		// list again.
		assertTrue(background.isEnabled());
		click(activity, "auto");
		assertFalse(background.isEnabled());
		assertTrue(prefs().getBoolean("auto", false));
		click(activity, "auto");
		assertTrue(background.isEnabled());

		click(activity, "web");
		// Each link preference starts a view intent, taken here in the order started.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.studio.example", web.getDataString());
		click(activity, "gplay");
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:ExampleStudio", more.getDataString());
	}

	@Test
	public void aStoredBackgroundChangesTheSkyOnTheNextFrame() throws Exception {
		GLEngine engine = startEngine(480, 800);
		run(100);
		// Offset 12 is the top-right vertex's colour, offset 0 the bottom-left, four floats per
		// vertex.
		assertEquals("#e7e4dd", rgb(lastFrame(engine.recorder.calls).get(0).colors, 12));
		// A committed background shows on the very next frame, with no surface change.
		prefs().edit().putString("bg", "blue_night").commit();
		run(16);
		float[] sky = lastFrame(engine.recorder.calls).get(0).colors;
		assertEquals("#003741", rgb(sky, 12));
		assertEquals("#436f76", rgb(sky, 0));
	}

	@Test
	public void aNewSizeRebuildsTheSceneTheSameSizeKeepsItAndDestroyReleasesIt() throws Exception {
		GLEngine engine = startEngine(480, 800);
		run(100);
		// Turning the same surface to 800 by 480 keeps the longer side at 800, so the same set
		// stays loaded and no third texture is uploaded.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 800, 480);
		run(100);
		List<Quad> landscape = lastFrame(engine.recorder.calls);
		// Landscape pulls the front layer in to 80% (0.1336 * 853 * 0.8 = 91) and scrolls it at 3.0,
		// which puts it 53 further right at offset 0; portrait would give 113 - 13.25.
		assertEquals(91 + 53, landscape.get(6).x, 0.01);
		assertEquals(2, textures(engine.recorder.calls).size());

		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 800, 480);
		run(16);
		// At 480 high particles draw 9.6 wide, which is 16 times 480 / 800.
		List<Quad> before = sized(landscape, 9.6f, 9.6f), after = sized(lastFrame(engine.recorder.calls), 9.6f, 9.6f);
		assertEquals(16, after.size());
		for (int i = 0; i < 16; i++) {
			// A second identical size must not respawn the scene: each particle stays within 2 of
			// where it was.
			assertEquals(before.get(i).x, after.get(i).x, 2);
		}

		GarvivoWallpaperService.GarvivoWallpaperEngine wallpaperEngine = (GarvivoWallpaperService.GarvivoWallpaperEngine) engine;
		GarvivoWallpaperRenderer renderer = wallpaperEngine.mRenderer;
		engine.onDestroy();
		int recorded = engine.recorder.calls.size();
		run(100);
		// After destroy no further call is recorded, so drawing has stopped.
		assertEquals(recorded, engine.recorder.calls.size());
		assertNull(wallpaperEngine.mRenderer);
		// The detached renderer, called directly, draws no quad because its scene was released.
		renderer.onDrawFrame(engine.recorder.gl);
		for (Call call : engine.recorder.calls.subList(recorded, engine.recorder.calls.size())) {
			assertFalse(call.name.equals("glDrawArrays"));
		}
	}
}
