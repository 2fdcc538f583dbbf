/*
 * Checks the rules behind the jobs one at a time: how preferences pack into one int, which
 * resource set a surface size picks, how the automatic sky fades by local time, and how speed and
 * the particle setting change the particles. Some tests start a full engine; others swap in a
 * renderer subclass or call a renderer directly with a fresh GLRecorder. The fade test moves the
 * default time zone, which restoreTimeZone puts back after every test.
 */
package com.garvivo.edena;

import static com.garvivo.edena.EdenaJobsTest.decodedSize;
import static com.garvivo.edena.EdenaJobsTest.prefs;
import static com.garvivo.edena.EdenaJobsTest.sized;
import static com.garvivo.edena.EdenaStart.lastFrame;
import static com.garvivo.edena.EdenaStart.run;
import static com.garvivo.edena.EdenaStart.startEngine;
import static com.garvivo.edena.EdenaStart.textures;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvivo.edena.EdenaStart.Quad;

import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import net.rbgrn.android.glwallpaperservice.GLRecorder;
import net.rbgrn.android.glwallpaperservice.GLWallpaperService.GLEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: packed preferences, resource sets, the sky's fade, speed, particles. */
@RunWith(RobolectricTestRunner.class)
public class EdenaRulesTest {
	/**
	 * JUnit builds a new instance for each test, so this holds the zone from before that test.
	 */
	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(mZone);
	}

	@Test
	public void eachPreferenceIsPackedIntoItsField() {
		GarvivoWallpaperService service = Robolectric.setupService(GarvivoWallpaperService.class);
		GarvivoWallpaperService.GarvivoWallpaperEngine engine = (GarvivoWallpaperService.GarvivoWallpaperEngine) service.onCreateEngine();
		final int[] packed = new int[1];
		// The subclass records the packed int instead of applying it, so the engine's packing is
		// seen alone.
		engine.mRenderer = new GarvivoWallpaperRenderer(service) {
			@Override
			public void onPreferencesChanged(int preferences) {
				packed[0] = preferences;
			}
		};
		// A null key still packs every field, giving the defaults 0x59200.
		engine.onSharedPreferenceChanged(prefs(), null);
		assertEquals(0x59200, packed[0]);
		prefs().edit().putBoolean("auto", true).commit();
		// Auto adds 0x10.
		assertEquals(0x59210, packed[0]);
		// Fields as read from these cases: bg 0 to 3 in the low nibble, auto_night 0x20 and 0x40,
		// aurora in steps of 0x200 from 5am, sundown in steps of 0x1000 from 5pm, duration in
		// steps of 0x8000 from 10m, speed in steps of 0x40000 from slow, particles in steps of
		// 0x400000. The last two cases show that an unknown value packs as that field's zero.
		Object[][] cases = {
			{ "bg", "blue_night", 0x59201 }, { "bg", "green_night", 0x59202 }, { "bg", "deep_green_night", 0x59203 },
			{ "auto_night", "green_night", 0x59220 }, { "auto_night", "deep_green_night", 0x59240 },
			{ "aurora", "5am", 0x59000 }, { "aurora", "7am", 0x59400 }, { "aurora", "8am", 0x59600 },
			{ "sundown", "5pm", 0x58200 }, { "sundown", "7pm", 0x5A200 }, { "sundown", "8pm", 0x5B200 },
			{ "duration", "10m", 0x41200 }, { "duration", "30m", 0x49200 }, { "duration", "1h", 0x51200 },
			{ "duration", "3h", 0x61200 }, { "speed", "slow", 0x19200 }, { "speed", "fast", 0x99200 },
			{ "speed", "ultrafast", 0xD9200 }, { "particles", "particle2", 0x459200 }, { "particles", "both", 0x859200 },
			{ "aurora", "9am", 0x59000 }, { "speed", "warp", 0x19200 },
		};
		for (Object[] c : cases) {
			// Clearing first leaves every other field at its default, so each case differs from
			// 0x59200 in its own field alone.
			prefs().edit().clear().putString((String) c[0], (String) c[1]).commit();
			assertEquals(c[0] + "=" + c[1], c[2], packed[0]);
		}
	}

	@Test
	public void theResourceSetIsTheNearestToTheLongerSideWithTiesToTheSmaller() {
		// The set changes between 640 and 641 (normal to large) and between 975 and 976 (large to
		// xlarge) on the longer side; 400 still picks small.
		int[][] cases = {
			{ 240, 320, R.drawable.res_small1 }, { 400, 240, R.drawable.res_small1 }, { 320, 480, R.drawable.res_normal1 },
			{ 640, 360, R.drawable.res_normal1 }, { 641, 360, R.drawable.res_large1 }, { 600, 975, R.drawable.res_large1 },
			{ 976, 600, R.drawable.res_xlarge1 },
		};
		for (int[] c : cases) {
			GLRecorder recorder = new GLRecorder();
			new GarvivoWallpaperRenderer(RuntimeEnvironment.getApplication()).onSurfaceChanged(recorder.gl, c[0], c[1]);
			List<int[]> textures = textures(recorder.calls);
			assertArrayEquals(c[0] + "x" + c[1], decodedSize(c[2]), Arrays.copyOfRange(textures.get(0), 1, 3));
			// The small set loads as one texture, the larger sets as two.
			assertEquals(c[2] == R.drawable.res_small1 ? 1 : 2, textures.size());
		}
	}

	/** Sets the default time zone so that local time is now this many minutes into the day. */
	private static void setLocalTime(int minutes) {
		// Offset is target minus now: for 390 minutes (6:30) at 10:00 UTC it is 23,400,000 -
		// 36,000,000 = -12,600,000 ms, so local time reads 6:30.
		long now = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (minutes * 60000L - now), "local"));
	}

	@Test
	public void theAutomaticSkyFadesBetweenDayAndNightInTheAuroraAndSundownWindows() throws Exception {
		prefs().edit().putBoolean("auto", true).commit();
		// Minutes into the day and the night's share: aurora 6:00-8:00, sundown 18:00-20:00.
		int[][] cases = { { 180, 100 }, { 390, 75 }, { 720, 0 }, { 1110, 25 }, { 1320, 100 } };
		// Day is #e7e4dd and night #003741 as channels, matching the default sky and blue_night's
		// top colour.
		int[] day = { 231, 228, 221 }, night = { 0, 55, 65 };
		for (int[] c : cases) {
			setLocalTime(c[0]);
			GLEngine engine = startEngine(480, 800);
			run(16);
			float[] sky = lastFrame(engine.recorder.calls).get(0).colors;
			for (int channel = 0; channel < 3; channel++) {
				float expected = day[channel] + (night[channel] - day[channel]) * c[1] / 100f;
				// Checks the top-right corner, each channel within 1 of the linear blend.
				assertEquals(c[0] + " min", expected, sky[12 + channel] * 255, 1);
			}
			engine.onDestroy();
		}
	}

	/** The median distance that the drawn particles of this size move in a second. */
	private static float particleSpeed(GLEngine engine, float size) {
		List<Quad> before = sized(lastFrame(engine.recorder.calls), size, size);
		run(1000);
		List<Quad> after = sized(lastFrame(engine.recorder.calls), size, size);
		float[] moved = new float[before.size()];
		for (int i = 0; i < moved.length; i++) {
			moved[i] = (float) Math.hypot(after.get(i).x - before.get(i).x, after.get(i).y - before.get(i).y);
		}
		Arrays.sort(moved);
		// The median keeps a few odd particles from moving the result; with 16 particles it is the
		// ninth smallest.
		return moved[moved.length / 2];
	}

	@Test
	public void theSpeedScalesTheParticlesAndTheParticleFieldPicksTheirLayers() throws Exception {
		// Particles drift at 12 to 18 pixels a second at 800 high, times 0.5, 1, 2 or 4.
		String[] speeds = { "slow", "normal", "fast", "ultrafast" };
		float[] factors = { 0.5f, 1, 2, 4 };
		for (int i = 0; i < speeds.length; i++) {
			prefs().edit().putString("speed", speeds[i]).commit();
			GLEngine engine = startEngine(480, 800);
			run(100);
			float speed = particleSpeed(engine, 16);
			// Three percent of slack on each end of the 12 to 18 range, times the factor.
			assertTrue(speeds[i] + " " + speed, speed >= 12 * factors[i] * 0.97f && speed <= 18 * factors[i] * 1.03f);
			engine.onDestroy();
		}
		String[] particles = { "particle1", "particle2", "both" };
		// particle1 draws at 16 by 16 and particle2 at 24 by 24, 16 of each.
		int[][] drawn = { { 16, 0 }, { 0, 16 }, { 16, 16 } };
		for (int i = 0; i < particles.length; i++) {
			prefs().edit().putString("particles", particles[i]).commit();
			GLEngine engine = startEngine(480, 800);
			run(100);
			List<Quad> frame = lastFrame(engine.recorder.calls);
			assertEquals(particles[i], drawn[i][0], sized(frame, 16, 16).size());
			assertEquals(particles[i], drawn[i][1], sized(frame, 24, 24).size());
			engine.onDestroy();
		}
	}
}
