/*
 * An OpenGL renderer for the live wallpaper. Other threads post scroll offset, touch and
 * preference changes into volatile fields, and onDrawFrame applies them on the GL thread before
 * updating and drawing the scene. onSurfaceChanged picks a resource set by the longer screen side
 * and loads textures and sprite data the first time it runs. It also rebuilds the scene whenever
 * the size changes, so it must run before frames can draw anything. release frees the scene,
 * sprites and texture list.
 */
package com.garvivo.edena;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.MotionEvent;

import com.lobsterlabs.engine2d.Time;
import com.lobsterlabs.engine2d.graphics.Texture;
import com.lobsterlabs.engine2d.graphics.drawable.Drawable;
import com.lobsterlabs.engine2d.graphics.drawable.Sprite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.xmlpull.v1.XmlPullParser;

public class GarvivoWallpaperRenderer
				implements GLWallpaperService.Renderer {
	// Main variables
	private Context mContext;
	/**
	 * The reference side length of the chosen resource set (320, 480, 800 or 1150), which is
	 * passed to the scene.
	 */
	private int mResBaseHeight;
	/**
	 * Resource ids, where 0 means none. mResXML1 staying 0 means resources are not loaded yet.
	 */
	private int mResPNG1, mResPNG2, mResXML1, mResXML2;
	private List<Texture> mTexture;
	private List<Sprite> mSprite;
	private int mSurfaceWidth, mSurfaceHeight;	
	private float mCurrentOffset;
	/**
	 * Written on the wallpaper thread and read on the GL thread. Comparing each new value with the
	 * current one notifies the scene only on change.
	 */
	private volatile float mNewOffset;
	private int mCurrentPreferencesValue;
	private volatile int mNewPreferencesValue;
	private EdenaScene mScene;
	// Touch data: we need it to be thread-safe
	private volatile float mTouchX, mTouchY;
	/**
	 * Only the latest touch is kept. Events that arrive between two frames overwrite each other,
	 * so only the last is delivered.
	 */
	private volatile int mTouchAction;
	private volatile boolean mTouching;
		
	public GarvivoWallpaperRenderer (Context context) {		
		mContext = context;		
		mResXML1 = mResXML2 = 0;
		mResPNG1 = mResPNG2 = 0;
		mTexture = new ArrayList<Texture>();
		mSprite = new ArrayList<Sprite>();
		mSurfaceWidth = mSurfaceHeight = 0;
		mCurrentOffset = mNewOffset = 0.0f;
		mCurrentPreferencesValue = mNewPreferencesValue = 0;
		mScene = null;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		float frameDeltaSecs = Time.StartFrame();
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);		
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		Drawable.SetGLArrays(gl);

		if (mScene != null) {
			// Each frame applies changes in a fixed order: preferences, then offset, then touch,
			// before the scene updates and draws.
			if (mNewPreferencesValue != mCurrentPreferencesValue) {
				mCurrentPreferencesValue = mNewPreferencesValue;
				mScene.onPreferencesChanged(mCurrentPreferencesValue);
			}
			if (mNewOffset != mCurrentOffset) {
				mCurrentOffset = mNewOffset;
				mScene.onOffsetsChanged(mCurrentOffset);
			}
			
			if (mTouching) {
				switch (mTouchAction) {
				case MotionEvent.ACTION_DOWN:	mScene.onTouchDown(mTouchX, mTouchY);
												break;
				case MotionEvent.ACTION_UP: 	mScene.onTouchUp(mTouchX, mTouchY);
												break;
				case MotionEvent.ACTION_MOVE: 	mScene.onTouchMove(mTouchX, mTouchY);
												break;
				case MotionEvent.ACTION_CANCEL:
					mScene.onTouchCancel();
					break;
				}
				// The flag is cleared even for actions outside these four, so those are dropped.
				mTouching = false;
			}
			
			mScene.update(frameDeltaSecs);
			mScene.draw(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glLoadIdentity();	    
	    // The projection puts the origin at the bottom left, with y up and one unit per pixel.
	    // This is why touch y is flipped.
	    gl.glOrthof(0, width, 0, height, 0.0f, 1.0f);

	    // Resources are loaded only once, for the first size. A later size change rebuilds the
	    // scene but keeps the first resource set.
	    if ((width != mSurfaceWidth) || (height != mSurfaceHeight)) {
	    	if (mResXML1 == 0) {
	    		// resources have not been loaded yet
	    		loadResources(gl, width, height);
	    	}
	    	if (mScene != null)
	    		mScene.release();
	    	mScene = new EdenaScene(mSprite, gl, mResBaseHeight, width, height, mNewPreferencesValue);
		    mScene.setOffsetsPosition(mCurrentOffset);
		    mSurfaceHeight = height;
		    mSurfaceWidth = width;
	    }
		// Time is reset and preferences are re-sent on every surface change, even when the size is
		// unchanged.
		Time.Reset();
		mScene.onPreferencesChanged(mNewPreferencesValue);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A 2D setup: no depth test, flat shading and standard alpha blending.
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);		
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	public void onOffsetsChanged (
				float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
		// We cannot access the GL context from this thread, we must wait until the next onDrawFrame to scroll the screen
		mNewOffset = xOffset;
	}
	
	public void onTouchEvent(MotionEvent event) {
		mTouching = true;		
		mTouchAction = event.getAction();
		mTouchX = event.getX();
		// Converts touch y from a top-left origin to GL's bottom-left origin. For example, with
		// height 800, an event y of 100 becomes 700.
		mTouchY = mSurfaceHeight - event.getY();
	}
	
	public void onPreferencesChanged(int preferences) {
		mNewPreferencesValue = preferences;
	}
	
	public void release() {
		mContext = null;
		if (mScene != null) {
			mScene.release();
			mScene = null;
		}
		unloadResources();
	}

	private void loadSpriteData (int xmlRes, Texture texture) {
		XmlResourceParser parser = null;
		try {
			parser = mContext.getResources().getXml(xmlRes);
			// Advances past the document start so the loop sees the first real event.
			parser.next();
			int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("sprite")) {
                	Sprite sprData;
                	// When boolean attribute 5 is true, attributes 3 and 4 are passed in swapped
                	// order and the last argument is true. Attribute 0 is the sprite name.
                	if (parser.getAttributeBooleanValue(5, false)) {
                		sprData = new Sprite(
		            			parser.getAttributeValue(0),
		            			texture,
		            			parser.getAttributeIntValue(1,0),
		            			parser.getAttributeIntValue(2,0),
		            			parser.getAttributeIntValue(4,0),
		            			parser.getAttributeIntValue(3,0),
		            			true);
                	}
                	else {
                		sprData = new Sprite(
		            			parser.getAttributeValue(0),
		            			texture,
		            			parser.getAttributeIntValue(1,0),
		            			parser.getAttributeIntValue(2,0),
		            			parser.getAttributeIntValue(3,0),
		            			parser.getAttributeIntValue(4,0),
		            			false);                		
                	}
                	mSprite.add(sprData);
                }
                eventType = parser.next();
			}
		}
		catch (Exception e) {
			// On any error, the sprites read so far stay in the list, and the parser is still
			// closed below.
			e.printStackTrace();
		}		
		finally {
			if (parser != null) {
				parser.close();
			}
		}
	}
	
	private void loadResources(GL10 gl, int width, int height) {
		selectBestMatchingResourcesPackage(width, height);
		Texture mainTexture = null;
		if (mResPNG1 != 0) {
			mainTexture = new Texture(gl, mContext, mResPNG1, "main_texture");
			mTexture.add(mainTexture);
		}
		Texture secondTexture = null;
		// The small set has no second texture, because its ids are 0.
		if (mResPNG2 != 0) {
			secondTexture = new Texture(gl, mContext, mResPNG2, "secondary_texture");
			mTexture.add(secondTexture);
		}
		// Sprites from both sheets go into one shared list, which the scene searches by name.
		if (mainTexture != null)
			loadSpriteData(mResXML1, mainTexture);
		if (secondTexture != null)
			loadSpriteData(mResXML2, secondTexture);		
		Runtime.getRuntime().gc();
	}
	
	private void unloadResources() {
		if (mSprite != null) {
			Iterator<Sprite> sprIter = mSprite.iterator();
			while (sprIter.hasNext()) {
				Sprite spr = sprIter.next();
				spr.release();
			}
			// The lists are cleared and set to null, so loadResources cannot run after release.
			mSprite.clear();
			mSprite = null;
		}
		if (mTexture != null) {
			mTexture.clear();
			mTexture = null;
		}
	}
	
	// This is really our lazy-man solution: select only the one best-matching asset
	private void selectBestMatchingResourcesPackage(int width, int height) {
		int longerSide = height >= width ? height : width;
		int index = 0;
		int[] resPNG1 = {R.drawable.res_small1, R.drawable.res_normal1, R.drawable.res_large1, R.drawable.res_xlarge1};
		int[] resXML1 = {R.xml.res_small1, R.xml.res_normal1, R.xml.res_large1, R.xml.res_xlarge1};
		int[] resPNG2 = {0,                R.drawable.res_normal2, R.drawable.res_large2, R.drawable.res_xlarge2};
		int[] resXML2 = {0,                R.xml.res_normal2, R.xml.res_large2, R.xml.res_xlarge2};
		int[] resTag = {320, 480, 800, 1150};
		// The loop picks the tag with the smallest squared distance to the longer side. For
		// example, 854 is nearest 800 (2916 against 87616 for 1150), giving index 2. Ties keep the
		// earlier tag because the comparison is strict: 640 is 160 from both 480 and 800, so 480
		// is chosen.
		int best = (longerSide - resTag[0])*(longerSide - resTag[0]);
		int current;
		for (int i=1; i<resTag.length; i++) {
			current = (longerSide - resTag[i])*(longerSide - resTag[i]);
			if (current < best) {
				index = i;
				best = current;
			}
		}
		// Set the resources
		mResBaseHeight = resTag[index];
		mResPNG1 = resPNG1[index];
		mResPNG2 = resPNG2[index];
		mResXML1 = resXML1[index];
		mResXML2 = resXML2[index];
	}
	
}
