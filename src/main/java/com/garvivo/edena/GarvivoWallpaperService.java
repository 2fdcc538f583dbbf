/*
 * Runs an OpenGL live wallpaper. Each engine builds a GarvivoWallpaperRenderer that draws
 * continuously and receives every home-screen offset change and touch the engine sees. Each engine
 * also listens to the "edenapreferences" store. When any value changes, it reads every setting
 * again and packs them into one int for the renderer's onPreferencesChanged. The constructor runs
 * that handler once itself so the renderer starts from the stored values. onDestroy stops
 * listening and releases the renderer.
 */
package com.garvivo.edena;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class GarvivoWallpaperService extends GLWallpaperService {
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new GarvivoWallpaperEngine();
	}
	
	public static final String SHARED_PREFS_NAME="edenapreferences";
	
	class GarvivoWallpaperEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
		GarvivoWallpaperRenderer mRenderer;
		private SharedPreferences mPrefs;
		
	    public GarvivoWallpaperEngine() {
			super();
			setTouchEventsEnabled(true);
			mRenderer = new GarvivoWallpaperRenderer(GarvivoWallpaperService.this);
			setRenderer(mRenderer);
			setRenderMode(RENDERMODE_CONTINUOUSLY);
			
			mPrefs = GarvivoWallpaperService.this.getSharedPreferences(
				SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			
			// Apply the stored preferences once at startup
			onSharedPreferenceChanged(mPrefs, null);
		}
	    
	    @Override
	    public void onDestroy(){
	    	super.onDestroy();
	    	// Unregistered so that a later preference change no longer calls
	    	// onSharedPreferenceChanged on this engine, whose renderer is released and nulled just
	    	// below.
	    	mPrefs.unregisterOnSharedPreferenceChangeListener(this);
	    	if(mRenderer!=null){
	    		mRenderer.release();
	    	}
	    	mRenderer = null;
	    	
	    }

	    @Override
	    public void onOffsetsChanged(float xOffset, float yOffset,
	        float xOffsetStep, float yOffsetStep, int xPixelOffset,
	        int yPixelOffset) {
	    	super.onOffsetsChanged(xOffset,yOffset,xOffsetStep,yOffsetStep,xPixelOffset,yPixelOffset);
	    	mRenderer.onOffsetsChanged(xOffset,yOffset,xOffsetStep,yOffsetStep,xPixelOffset,yPixelOffset);
	    }

	    @Override
	    public void onTouchEvent(MotionEvent event) {
	    	super.onTouchEvent(event);
	    	mRenderer.onTouchEvent(event);
	    }
	    
	    @Override
	    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	    	// Every setting is rebuilt from scratch whatever key changed; key is ignored and is
	    	// null on the startup call. Layout: bits 0-1 background, bit 4 auto, bits 5-6 auto
	    	// night, bits 9-10 aurora, bits 12-13 sundown, bits 15-17 duration, bits 18-19 speed,
	    	// bits 22-23 particles. An unrecognised string leaves its field 0. For background,
	    	// auto night and particles that equals the first option, but for aurora, sundown,
	    	// duration and speed no listed option gives 0.
	    	int preferencesValue=0;
			String bg=prefs.getString("bg", "warm_day");
			if (bg.equals("blue_night")) {
				preferencesValue|=1;
			}
			else if (bg.equals("green_night")) {
				preferencesValue|=2;
			}
			else if (bg.equals("deep_green_night")) {
				preferencesValue|=3;
			}
			
			boolean auto = prefs.getBoolean("auto", false);
			if (auto) {
				preferencesValue|=16;
			}
			
			String auto_night = prefs.getString("auto_night", "blue_night");
			if (auto_night.equals("green_night")) {
				preferencesValue|=32;
			}
			else if (auto_night.equals("deep_green_night")) {
				preferencesValue|=64;
			}
			
			String aurora = prefs.getString("aurora", "6am");
			if (aurora.equals("6am")) {
				preferencesValue|=(0x200);
			}
			else if (aurora.equals("7am")) {
				preferencesValue|=(0x400);
			}
			else if (aurora.equals("8am")) {
				preferencesValue|=(0x600);
			}
			
			String sundown = prefs.getString("sundown", "6pm");
			if (sundown.equals("6pm")) {
				preferencesValue|=(0x1000);
			}
			else if (sundown.equals("7pm")) {
				preferencesValue|=(0x2000);
			}
			else if (sundown.equals("8pm")) {
				preferencesValue|=(0x3000);
			}
			
			String duration = prefs.getString("duration", "2h");
			// Duration needs three bits because it has four codes, 1 to 4 shifted left by 15, and
			// 0x20000 is 4 << 15.
			if (duration.equals("30m")) {
				preferencesValue|=(0x8000);
			}
			else if (duration.equals("1h")) {
				preferencesValue|=(0x10000);
			}
			else if (duration.equals("2h")) {
				preferencesValue|=(0x18000);
			}
			else if (duration.equals("3h")) {
				preferencesValue|=(0x20000);
			}
			
			String speed = prefs.getString("speed", "normal");
			if (speed.equals("normal")) {
				preferencesValue|=(0x40000);
			}
			else if (speed.equals("fast")) {
				preferencesValue|=(0x80000);
			}
			else if (speed.equals("ultrafast")) {
				preferencesValue|=(0xC0000);
			}
			
			String particles = prefs.getString("particles", "particle1");
			if (particles.equals("particle2")) {
				preferencesValue|=(0x400000);
			}
			else if (particles.equals("both")) {
				preferencesValue|=(0x800000);
			}
			
			// With every key at its default (warm_day, auto off, blue_night, 6am, 6pm, 2h, normal,
			// particle1) the value is 0x200 | 0x1000 | 0x18000 | 0x40000 = 0x59200.
			mRenderer.onPreferencesChanged(preferencesValue);
		}
	}
}
