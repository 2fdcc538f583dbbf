/*
 * Builds and runs a layered 2D scene for an OpenGL ES 1.x renderer: a sky gradient behind eight
 * parallax layers that hold sprites, moving particles, two birds, a dragonfly and a frame
 * animation. The constructor picks a portrait or landscape layout from the surface size. Each
 * frame, update advances the scene and draw paints the sky and then each layer from back to front.
 * Scroll offsets and touch events are sent to the layers, and touch x is shifted into layer
 * coordinates for the moving creatures. One packed int of preference bits, read by update, draw
 * and onPreferencesChanged, sets the animation speed, which particle layers run and the sky
 * colours; release tears the scene down in reverse order.
 */
package com.garvivo.edena;

import android.util.FloatMath;

import com.lobsterlabs.engine2d.graphics.Color;
import com.lobsterlabs.engine2d.graphics.drawable.Animation;
import com.lobsterlabs.engine2d.graphics.drawable.Sprite;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class EdenaScene
{
	private SkyGradient mSky;

	private ParallaxLayer mLayer1;
	/**
	 * GL texture name taken from the Layer1A sprite during setup and bound just before layer 1 is
	 * drawn; mTextureId2 plays the same role for Layer2A and layer 2.
	 */
	private int mTextureId1;

	private ParallaxLayer mLayer2;
	private int mTextureId2;

	private ParallaxLayer mLayer3;
	private Bird mFlyingBird1;
	private Bird mFlyingBird2;

	private ParallaxLayer mLayer4;
	/**
	 * Vertical sway amplitude for the character layer, set to 3.5% of the surface height: at
	 * height 800 it is 28, so draw offsets layer 4 by between -28 and 28.
	 */
	private float mCharacterOffset;
	/**
	 * Accumulates the unscaled delta in update; draw feeds it to cos(time * 0.35), giving one full
	 * sway every 2π/0.35 ≈ 17.95 units of delta, whatever the speed preference.
	 */
	private float mCharacterTime;

	private ParallaxLayer mLayer5;
	private Dragonfly mDragonfly;

	private ParallaxLayer mLayer6A;

	private ParallaxLayer mLayer6B;

	private ParallaxLayer mLayer7;
	private Animation mStaticBird;

	/**
	 * Packed preference bits, decoded with masks and shifts: bits 18-20 set the speed, bits 22-25
	 * choose the particle layers, and bits 0-17 hold sky settings that only onPreferencesChanged
	 * reads.
	 */
	private int mPreferencesValue;

	/**
	 * A square surface (height == width) takes the portrait path. The preference value is stored
	 * before setup, but the sky is not recoloured here; it keeps the day gradient until
	 * onPreferencesChanged is called.
	 */
	public EdenaScene(List<Sprite> sprites, GL10 gl, int resBaseHeight, int width, int height, int preferencesValue)
	{
		mPreferencesValue = preferencesValue;
		if (height >= width)
		{
			initPortraitScene(sprites, gl, resBaseHeight, width, height);
		}
		else
		{
			initLandscapeScene(sprites, gl, resBaseHeight, width, height);
		}
	}

	/**
	 * Releases the layers in reverse order of creation, then the sky. Each field is set to null,
	 * so any later update, draw, scroll or touch call throws NullPointerException; release must be
	 * the last call on the scene.
	 */
	public void release()
	{
		mLayer7.release();
		mLayer7 = null;

		mLayer6B.release();
		mLayer6B = null;
	
		mLayer6A.release();
		mLayer6A = null;
	
		mLayer5.release();
		mLayer5 = null;
	
		mLayer4.release();
		mLayer4 = null;
	
		mLayer3.release();
		mLayer3 = null;

		mLayer2.release();
		mLayer2 = null;
	
		mLayer1.release();
		mLayer1 = null;

		mSky.release();
		mSky = null;
	}

	/**
	 * Speed factor from bits 18-20: 0 gives 0.5, 1 gives 1, 2 gives 2, and any value from 3 to 7
	 * gives 4. For example, a preference of 0x00080000 masks to 0x80000 and shifts to 2, which
	 * doubles the motion of the scaled layers.
	 */
	public void update(final float delta)
	{
		float mSpeedFactor;
		switch ((mPreferencesValue & 0x001C0000) >> 18)
		{
			case 0:
				mSpeedFactor = 0.5f;
				break;

			case 1:
				mSpeedFactor = 1.f;
				break;

			case 2:
				mSpeedFactor = 2.f;
				break;

			default:
				mSpeedFactor = 4.f;
				break;
		}

		mSky.update(delta);

		// The backdrop layers 1, 2, 4 and 7 get the raw delta; only the object layers 3 and 5 and
		// the particle layers are scaled by the speed factor.
		mLayer1.update(delta);

		mLayer2.update(delta);

		mLayer3.update(delta * mSpeedFactor);

		mCharacterTime += delta;
		mLayer4.update(delta);

		mLayer5.update(delta * mSpeedFactor);

		// Bits 22-25 pick the particle layers: 0 runs only 6A, 1 runs only 6B, and 2-15 run both.
		// draw uses the same switch, so the two must change together or a layer would be drawn
		// without being updated.
		switch ((mPreferencesValue & 0x03C00000) >> 22)
		{
			case 0:
				mLayer6A.update(delta * mSpeedFactor);
				break;

			case 1:
				mLayer6B.update(delta * mSpeedFactor);
				break;

			default:
				mLayer6A.update(delta * mSpeedFactor);
				mLayer6B.update(delta * mSpeedFactor);
				break;
		}

		mLayer7.update(delta);

		// The static bird and the three moving creatures are advanced here directly; the creatures
		// take the speed factor as a separate argument rather than as a scaled delta.
		mStaticBird.update(delta);
		mFlyingBird1.update(delta, mSpeedFactor);
		mFlyingBird2.update(delta, mSpeedFactor);
		mDragonfly.update(delta, mSpeedFactor);
	}

	/**
	 * The sky is painted opaque with blending off. Every layer after it is blended with (GL_ONE,
	 * GL_ONE_MINUS_SRC_ALPHA), the premultiplied-alpha form, so layer textures are expected to
	 * carry premultiplied colour. Blending is left enabled on return.
	 */
	public void draw(GL10 gl)
	{
		gl.glDisable(GL10.GL_BLEND);

		// Draw sky layer.
		mSky.draw(gl);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Draw back layers.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId1);
		// Only layers 1 and 2 get a texture bound by this method; the layers after them are drawn
		// with no binding made here.
		mLayer1.draw(gl, 0.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId2);
		mLayer2.draw(gl, 0.0f);

		// Draw bird layer.
		mLayer3.draw(gl, 0.0f);

		// Draw character layer.
		mLayer4.draw(gl, mCharacterOffset * FloatMath.cos(mCharacterTime * 0.35f));

		// Draw dragonfly layer.
		mLayer5.draw(gl, 0.0f);

		// Draw particle layers.
		switch ((mPreferencesValue & 0x03C00000) >> 22)
		{
			case 0:
				mLayer6A.draw(gl, 0.0f);
				break;
	
			case 1:
				mLayer6B.draw(gl, 0.0f);
				break;
	
			default:
				mLayer6A.draw(gl, 0.0f);
				mLayer6B.draw(gl, 0.0f);
				break;
		}

		// Draw static bird layer.
		mLayer7.draw(gl, 0.0f);
	}

	/**
	 * Sets every layer, including both particle layers whichever one is active, to the same scroll
	 * position. It passes false where onOffsetsChanged passes true; the effect of the flag lies in
	 * ParallaxLayer.setScrollPosition.
	 */
	public void setOffsetsPosition(float position)
	{
		mLayer1.setScrollPosition(position, false);
		mLayer2.setScrollPosition(position, false);
		mLayer3.setScrollPosition(position, false);
		mLayer4.setScrollPosition(position, false);
		mLayer5.setScrollPosition(position, false);
		mLayer6A.setScrollPosition(position, false);
		mLayer6B.setScrollPosition(position, false);
		mLayer7.setScrollPosition(position, false);
	}

	public void onOffsetsChanged(float position)
	{
		mLayer1.setScrollPosition(position, true);
		mLayer2.setScrollPosition(position, true);
		mLayer3.setScrollPosition(position, true);
		mLayer4.setScrollPosition(position, true);
		mLayer5.setScrollPosition(position, true);
		mLayer6A.setScrollPosition(position, true);
		mLayer6B.setScrollPosition(position, true);
		mLayer7.setScrollPosition(position, true);
	}

	/**
	 * Layers receive screen coordinates, while the birds and the dragonfly receive x minus their
	 * layer's absolute scroll position, which converts it into layer space. For example, with
	 * layer 3 scrolled to -100, a touch at x = 50 reaches the birds as x = 150. Both particle
	 * layers get the touch whatever bits 22-25 select.
	 */
	public void onTouchDown(float x, float y)
	{
		mLayer3.onTouchDown(x, y);
		mLayer5.onTouchDown(x, y);

		mLayer6A.onTouchDown(x, y);
		mLayer6B.onTouchDown(x, y);
	
		mFlyingBird1.onTouchDown(-mLayer3.getScrollAbsolutePosition() + x, y);
		mFlyingBird2.onTouchDown(-mLayer3.getScrollAbsolutePosition() + x, y);
		mDragonfly.onTouchDown(-mLayer5.getScrollAbsolutePosition() + x, y);
	}

	/**
	 * Same coordinate conversion as onTouchDown: the birds use layer 3's scroll and the dragonfly
	 * uses layer 5's.
	 */
	public void onTouchMove(float x, float y)
	{
		mLayer3.onTouchMove(x, y);
		mLayer5.onTouchMove(x, y);

		mLayer6A.onTouchMove(x, y);
		mLayer6B.onTouchMove(x, y);
	
		mFlyingBird1.onTouchMove(-mLayer3.getScrollAbsolutePosition() + x, y);
		mFlyingBird2.onTouchMove(-mLayer3.getScrollAbsolutePosition() + x, y);
		mDragonfly.onTouchMove(-mLayer5.getScrollAbsolutePosition() + x, y);
	}

	public void onTouchUp(float x, float y)
	{
		mLayer3.onTouchUp(x, y);
		mLayer5.onTouchUp(x, y);

		mLayer6A.onTouchUp(x, y);
		mLayer6B.onTouchUp(x, y);
	
		mFlyingBird1.onTouchUp(-mLayer3.getScrollAbsolutePosition() + x, y);
		mFlyingBird2.onTouchUp(-mLayer3.getScrollAbsolutePosition() + x, y);
		mDragonfly.onTouchUp(-mLayer5.getScrollAbsolutePosition() + x, y);
	}

	/**
	 * A cancel carries no position, so every touch receiver is notified without any conversion.
	 */
	public void onTouchCancel()
	{
		mLayer3.onTouchCancel();
		mLayer5.onTouchCancel();

		mLayer6A.onTouchCancel();
		mLayer6B.onTouchCancel();
	
		mFlyingBird1.onTouchCancel();
		mFlyingBird2.onTouchCancel();
		mDragonfly.onTouchCancel();
	}

	/**
	 * Stores the new bits and reconfigures only the sky; the speed and particle choices take
	 * effect on the next update and draw. Bit 4 chooses between an animated day/night gradient and
	 * one fixed gradient picked by bits 0-3; each branch ignores the other branch's bits.
	 */
	public void onPreferencesChanged(int preferencesValue)
	{
		float mAuroraStart;
		float mSundownStart;
		float mAuroraDuration;
		float mSundownDuration;
	
		mPreferencesValue = preferencesValue;
	
		if ((mPreferencesValue & 0x00000010) >> 4 == 1)
		{
			// Auto day/night enabled.
			int mDayTopColor = Color.Argb(255, 231, 228, 221);
			// These day colours repeat the ones used at construction and in the static day case,
			// so keep the copies equal if they change.
			int mDayBottomColor = Color.Argb(255, 209, 201, 189);
			int mNightTopColor;
			int mNightBottomColor;
			// Bits 5-8 choose the night palette: values 0 and 1 have their own colours, and 2-15
			// all share the third palette.
			switch ((mPreferencesValue & 0x000001E0) >> 5)
			{
				case 0:
					mNightTopColor = Color.Argb(255, 0, 55, 65);
					mNightBottomColor = Color.Argb(255, 67, 111, 118);
					break;
	
				case 1:
					mNightTopColor = Color.Argb(255, 22, 55, 50);
					mNightBottomColor = Color.Argb(255, 52, 106, 98);
					break;
	
				default:
					mNightTopColor = Color.Argb(255, 27, 31, 13);
					mNightBottomColor = Color.Argb(255, 60, 69, 32);
					break;
			}
	
			mSky.setDynamicGradientColor(mDayTopColor, mDayBottomColor, mNightTopColor, mNightBottomColor);
	
			// Bits 9-11, 12-14 and 15-17 give the aurora start (5 to 8), the sundown start (17 to
			// 20) and one shared transition length. Example: 0x00011210 sets bit 4, aurora field 1
			// giving 6.0, sundown field 1 giving 18.0 and duration field 2 giving 1.0.
			switch ((mPreferencesValue & 0x00000E00) >> 9)
			{
				case 0:
					mAuroraStart = 5.0f;
					break;
					
				case 1:
					mAuroraStart = 6.0f;
					break;
					
				case 2:
					mAuroraStart = 7.0f;
					break;
					
				default:
					mAuroraStart = 8.0f;
					break;
			}
	
			switch ((mPreferencesValue & 0x00007000) >> 12)
			{
				case 0:
					mSundownStart = 17.0f;
					break;
					
				case 1:
					mSundownStart = 18.0f;
					break;
					
				case 2:
					mSundownStart = 19.0f;
					break;
					
				default:
					mSundownStart = 20.0f;
					break;
			}
			
			// Field values 0-3 map to 0.166667, 0.5, 1 and 2, and values 4-7 all map to 3. Aurora
			// and sundown always receive the same duration.
			switch ((mPreferencesValue & 0x00038000) >> 15)
			{
				case 0:
					mAuroraDuration = mSundownDuration = 0.166667f;
					break;

				case 1:
					mAuroraDuration = mSundownDuration = 0.5f;
					break;
	
				case 2:
					mAuroraDuration = mSundownDuration = 1.0f;
					break;
	
				case 3:
					mAuroraDuration = mSundownDuration = 2.0f;
					break;
	
				default:
					mAuroraDuration = mSundownDuration = 3.0f;
					break;
			}
	
			mSky.setAuroraPeriod(mAuroraStart, mAuroraDuration);
			mSky.setSundownPeriod(mSundownStart, mSundownDuration);
		}
		else
		{
			// Auto day/night disabled.
			switch (mPreferencesValue & 0x0000000F)
			{
				// Bits 0-3: 0 is the day gradient, 1 and 2 reuse the first two night palettes of
				// the automatic branch, and 3-15 use the third.
				case 0:
					// Day.
					int mDayTopColor = Color.Argb(255, 231, 228, 221);
					int mDayBottomColor = Color.Argb(255, 209, 201, 189);
					mSky.setStaticGradientColor(mDayTopColor, mDayBottomColor);
					break;
	
				// The braces scope the repeated local names so that each case can declare its own
				// pair.
				case 1:
					{
						int mLateTopColor = Color.Argb(255, 0, 55, 65);
						int mLateBottomColor = Color.Argb(255, 67, 111, 118);
						mSky.setStaticGradientColor(mLateTopColor, mLateBottomColor);
					}
					break;
	
				case 2:
					{
						int mLateTopColor = Color.Argb(255, 22, 55, 50);
						int mLateBottomColor = Color.Argb(255, 52, 106, 98);
						mSky.setStaticGradientColor(mLateTopColor, mLateBottomColor);
					}
					break;
	
				default:
					{
						int mMarineTopColor = Color.Argb(255, 27, 31, 13);
						int mMarineBottomColor = Color.Argb(255, 60, 69, 32);
						mSky.setStaticGradientColor(mMarineTopColor, mMarineBottomColor);
					}
					break;
			}
		}
	}

	/**
	 * Loads frames BirdA1 to BirdA17, scaled like the other sprites, into a 17-slot array. The
	 * 206-entry sequence holds values 0-16, matching the 17 slots, and entries that are not
	 * assigned keep Java's default of 0. Two ramps, at indices 1-31 and 114-144, climb from 1 to
	 * 16 and back down to 1, so the sequence holds two identical up-and-down runs separated by
	 * long stretches of 0.
	 */
	private Animation initStaticBird(List<Sprite> sprites, float mTextureScaleFactor)
	{
		Sprite[] frames = new Sprite[17];
		for (int i = 0; i < 17; i++)
		{
			frames[i] = cloneAndScaleSprite("BirdA" + (i + 1), sprites, mTextureScaleFactor);
		}

		int[] sequence = new int[206];
		sequence[ 1] =  1;
		sequence[ 2] =  2;
		sequence[ 3] =  3;
		sequence[ 4] =  4;
		sequence[ 5] =  5;
		sequence[ 6] =  6;
		sequence[ 7] =  7;
		sequence[ 8] =  8;
		sequence[ 9] =  9;
		sequence[10] = 10;
		sequence[11] = 11;
		sequence[12] = 12;
		sequence[13] = 13;
		sequence[14] = 14;
		sequence[15] = 15;
		sequence[16] = 16;
		sequence[17] = 15;
		sequence[18] = 14;
		sequence[19] = 13;
		sequence[20] = 12;
		sequence[21] = 11;
		sequence[22] = 10;
		sequence[23] = 9;
		sequence[24] = 8;
		sequence[25] = 7;
		sequence[26] = 6;
		sequence[27] = 5;
		sequence[28] = 4;
		sequence[29] = 3;
		sequence[30] = 2;
		sequence[31] = 1;

		sequence[114] =  1;
		sequence[115] =  2;
		sequence[116] =  3;
		sequence[117] =  4;
		sequence[118] =  5;
		sequence[119] =  6;
		sequence[120] =  7;
		sequence[121] =  8;
		sequence[122] =  9;
		sequence[123] = 10;
		sequence[124] = 11;
		sequence[125] = 12;
		sequence[126] = 13;
		sequence[127] = 14;
		sequence[128] = 15;
		sequence[129] = 16;
		sequence[130] = 15;
		sequence[131] = 14;
		sequence[132] = 13;
		sequence[133] = 12;
		sequence[134] = 11;
		sequence[135] = 10;
		sequence[136] = 9;
		sequence[137] = 8;
		sequence[138] = 7;
		sequence[139] = 6;
		sequence[140] = 5;
		sequence[141] = 4;
		sequence[142] = 3;
		sequence[143] = 2;
		sequence[144] = 1;

		return new Animation(frames, sequence, 20.0f);
	}

	private void initParticle(ParallaxLayer layer, Sprite particle, Random rnd, float mDistanceScaleFactor)
	{
		// Init particle path.
		float startX = layer.width + particle.width;
		// The path runs from one sprite width past the right edge to fully past the left edge, so
		// each particle enters and leaves off screen. Start and end heights are drawn
		// independently from 37.5% to 75% of the layer height, so the path can slant.
		float endX = -particle.width;
		float minY = (0.50f - 0.125f) * layer.height;
		float maxY = (0.50f + 0.25f) * layer.height;
		float startY = com.lobsterlabs.math.Math.Lerp(minY, maxY, rnd.nextFloat());
		float endY = com.lobsterlabs.math.Math.Lerp(minY, maxY, rnd.nextFloat());

		// Init particle animation.
		float speed = (12.0f + 6.0f * rnd.nextFloat()) * mDistanceScaleFactor;
		// Speed is 12 to 18 scaled by the distance factor (height / 800), so at height 1600 it is
		// 24 to 36. Start time and angle start percentage are random for each particle, while the
		// half size comes from the sprite and the rotation values (30, -40 to 40, easing 2) are
		// the same for every particle.
		float startTime = rnd.nextFloat();
		float halfWidth = particle.width * 0.5f;
		float halfHeight = particle.height * 0.5f;
		float angularSpeed = 30.0f;
		float minAngle = -40.0f;
		float maxAngle = 40.0f;
		float easingDistance = 2.0f;
		float angleStartPercentage = rnd.nextFloat();

		layer.addParticle(particle, startX, startY, endX, endY, speed, startTime, halfWidth, halfHeight, angularSpeed, minAngle, maxAngle, easingDistance, angleStartPercentage);
	}

	private void initObject(ParallaxLayer layer, Sprite particle, Random rnd, float mDistanceScaleFactor)
	{
		// Init particle path.
		float startX = layer.width;
		// Unlike particles, objects start exactly at the right edge and range over about 8.3% to
		// 79.2% of the layer height. Their speed is 6 to 12 times the distance factor, and all
		// rotation arguments are zero.
		float endX = -particle.width;
		float minY = 0.083333336f * layer.height;
		float maxY = 0.7916667f * layer.height;
		float startY = com.lobsterlabs.math.Math.Lerp(minY, maxY, rnd.nextFloat());
		float endY = com.lobsterlabs.math.Math.Lerp(minY, maxY, rnd.nextFloat());

		// Init particle animation.
		float speed = (6.0f + 6.0f * rnd.nextFloat()) * mDistanceScaleFactor;

		// The parity of a random int picks the direction. A negative odd value gives a remainder
		// of -1, which is also not 0, so it falls into the left-to-right case. That case swaps the
		// endpoints, starting at -width and ending at the layer width.
		int direction = rnd.nextInt();
		float startTime = rnd.nextFloat();
		if (direction % 2 == 0)
		{
			// Direction from right to left.
			layer.addParticle(particle, startX, startY, endX, endY, speed, startTime, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		}
		else
		{
			// Direction from left to right.
			layer.addParticle(particle, endX, endY, startX, startY, speed, startTime, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		}
	}

	/**
	 * Builds a new Sprite from the named entry and scales the new one uniformly by the texture
	 * scale factor. Callers that need several instances, such as the 16 particles per layer, call
	 * this once per instance.
	 */
	private Sprite cloneAndScaleSprite(String name, List<Sprite> sprites, float mTextureScaleFactor)
	{
		Sprite spr = new Sprite(findSprite(name, sprites));
		spr.scale(mTextureScaleFactor, mTextureScaleFactor);
		return spr;
	}

	/**
	 * Linear search by exact name: with duplicate names the first in list order wins, and an
	 * absent name returns null.
	 */
	private Sprite findSprite(String name, List<Sprite> sprites)
	{
		Sprite spr = null;

		Iterator<Sprite> iterator = sprites.iterator();
		while (iterator.hasNext())
		{
			spr = iterator.next();
			if (name.equals(spr.name))
			{
				return spr;
			}
		}

		return null;
	}

	/**
	 * Scene width is the base height at 16:9, scaled to the surface height. Example: resBaseHeight
	 * 720 and height 1280 give a scale of 1280/720 ≈ 1.778, a base width of 1280 and a scene width
	 * of (int) 2275.6 = 2275, which is wider than a portrait screen; the distance factor is
	 * 1280/800 = 1.6.
	 */
	private void initPortraitScene(List<Sprite> sprites, GL10 gl, int resBaseHeight, int width, int height)
	{
		float mBaseSceneHeight = resBaseHeight;
		float mBaseSceneWidth = mBaseSceneHeight * (16.f / 9.f);
		float mTextureScaleFactor = height / mBaseSceneHeight;
		float mDistanceScaleFactor = height / 800.f;
	
		int mSceneWidth = (int) (mBaseSceneWidth * mTextureScaleFactor);
		int mSceneHeight = height;
	
		Sprite spr;
	
		// Sky layer.
		int mDayTopColor = Color.Argb(255, 231, 228, 221);
		int mDayBottomColor = Color.Argb(255, 209, 201, 189);
		mSky = new SkyGradient(width, height, mDayTopColor, mDayBottomColor);
	
		// Back layer.
		mLayer1 = new ParallaxLayer(mSceneWidth, width, height);
	
		// Offsets are fractions of the scene width and height, so placement follows the scale.
		// Layer1E is aligned to the right end: its x is the scene width minus its own width.
		spr = cloneAndScaleSprite("Layer1A", sprites, mTextureScaleFactor);
		mTextureId1 = spr.texture.glTextureId;
		mLayer1.addDrawable(spr, (int) (0.031311154f * mSceneWidth), (int) (0.42434782f * mSceneHeight));

		spr = cloneAndScaleSprite("Layer1B", sprites, mTextureScaleFactor);
		mLayer1.addDrawable(spr, (int) (0.17318982f * mSceneWidth), 0);

		spr = cloneAndScaleSprite("Layer1C", sprites, mTextureScaleFactor);
		mLayer1.addDrawable(spr, (int) (0.54990214f * mSceneWidth), 0);

		spr = cloneAndScaleSprite("Layer1D", sprites, mTextureScaleFactor);
		mLayer1.addDrawable(spr, 0, 0);

		spr = cloneAndScaleSprite("Layer1E", sprites, mTextureScaleFactor);
		mLayer1.addDrawable(spr, mSceneWidth - (int) spr.width, (int) (0.27217394f * mSceneHeight));	
		// Portrait scroll factors are 0.10, 0.50, 1, 0.286, 1, 1, 1 and 1 for layers 1 to 7;
		// landscape uses different values for layers 1, 2, 4 and 7.
		mLayer1.setScrollSpeedFactor(0.10f);
	
		// Front layer.
		mLayer2 = new ParallaxLayer(mSceneWidth, width, height);
	
		spr = cloneAndScaleSprite("Layer2A", sprites, mTextureScaleFactor);
		mTextureId2 = spr.texture.glTextureId;
		mLayer2.addDrawable(spr, (int) (0.13356164f * mSceneWidth), 0);

		spr = cloneAndScaleSprite("Layer2B", sprites, mTextureScaleFactor);
		mLayer2.addDrawable(spr, (int) (0.72798437f * mSceneWidth), 0);

		spr = cloneAndScaleSprite("Layer2C", sprites, mTextureScaleFactor);
		mLayer2.addDrawable(spr, (int) (0.3683953f * mSceneWidth), mSceneHeight - (int) spr.height);	
		mLayer2.setScrollSpeedFactor(0.50f);
	
		// One unseeded Random serves all object and particle setup, so positions, speeds and
		// directions differ on each construction.
		Random mRandom = new Random();
	
		// Bird layer.
		mLayer3 = new ParallaxLayer(width * 1.2f, width, height);
	
		// The creature layers are 1.2 times the screen width, and the particle layers are exactly
		// the screen width, instead of the scene width used by the backdrop layers.
		spr = cloneAndScaleSprite("Layer3A", sprites, mTextureScaleFactor);
		initObject(mLayer3, spr, mRandom, mDistanceScaleFactor);

		spr = cloneAndScaleSprite("Layer3B", sprites, mTextureScaleFactor);
		initObject(mLayer3, spr, mRandom, mDistanceScaleFactor);

		// The last two arguments, 0.60 and 0.85 of the layer height, are the only Bird arguments
		// that differ from landscape, which passes 0.30 and 0.75; the second bird and the
		// dragonfly get the same values in both layouts.
		mFlyingBird1 = new Bird(sprites, mTextureScaleFactor, mDistanceScaleFactor, 0.0f, mLayer3.width, 0.60f * mLayer3.height, 0.85f * mLayer3.height);
		mLayer3.addDrawable(mFlyingBird1, 0, 0); 

		mFlyingBird2 = new Bird(sprites, mTextureScaleFactor, mDistanceScaleFactor, 0.0f, mLayer3.width, 0.35f * mLayer3.height, 0.55f * mLayer3.height);
		mLayer3.addDrawable(mFlyingBird2, 0, 0);

		mLayer3.setScrollSpeedFactor(1.00f);

		// Character layer.
		mCharacterOffset = height * 0.035f;
		// Character time restarts at zero on each construction, so the sway begins at its largest
		// positive offset, since cos(0) = 1.
		mCharacterTime = 0.0f;
		mLayer4 = new ParallaxLayer(mSceneWidth, width, height);
	
		spr = cloneAndScaleSprite("Layer4", sprites, mTextureScaleFactor);
		mLayer4.addDrawable(spr, (int) (0.31947163f * mSceneWidth), (int) (0.05130434f * mSceneHeight));
		mLayer4.setScrollSpeedFactor(0.286f);
	
		// Dragonfly layer.
		mLayer5 = new ParallaxLayer(width * 1.2f, width, height);
	
		spr = cloneAndScaleSprite("Layer5", sprites, mTextureScaleFactor);
		initObject(mLayer5, spr, mRandom, mDistanceScaleFactor);

		mDragonfly = new Dragonfly(sprites, mTextureScaleFactor, mDistanceScaleFactor, 0.0f, mLayer5.width, 0.01f * mLayer5.height, 0.50f * mLayer5.height);
		mLayer5.addDrawable(mDragonfly, 0, 0); 

		mLayer5.setScrollSpeedFactor(1.0f);
	
		// Particle layers.
		mLayer6A = new ParallaxLayer(width, width, height);
		// Each of the 16 particles gets its own scaled sprite instance made from the same Layer6A
		// image.
		for (int i = 0; i < 16; i++)
		{
			spr = cloneAndScaleSprite("Layer6A", sprites, mTextureScaleFactor);
			initParticle(mLayer6A, spr, mRandom, mDistanceScaleFactor);
		}
		mLayer6A.setScrollSpeedFactor(1.0f);
	
		mLayer6B = new ParallaxLayer(width, width, height);
		for (int i = 0; i < 16; i++)
		{
			spr = cloneAndScaleSprite("Layer6B", sprites, mTextureScaleFactor);
			initParticle(mLayer6B, spr, mRandom, mDistanceScaleFactor);
		}
		mLayer6B.setScrollSpeedFactor(1.0f);
	
		// Static bird layer.
		mLayer7 = new ParallaxLayer(mSceneWidth, width, height);
	
		// Also kept in mStaticBird so that update can advance the animation directly.
		mStaticBird = initStaticBird(sprites, mTextureScaleFactor);
		mLayer7.addDrawable(mStaticBird, (int) (0.44667318f * mSceneWidth), (int) (0.5678261f * mSceneHeight));

		spr = cloneAndScaleSprite("Layer7A", sprites, mTextureScaleFactor);
		mLayer7.addDrawable(spr, (int) (0.24412915f * mSceneWidth), 0);

		spr = cloneAndScaleSprite("Layer7B", sprites, mTextureScaleFactor);
		mLayer7.addDrawable(spr, (int) (0.8170254f * mSceneWidth), 0);

		spr = cloneAndScaleSprite("Layer7C", sprites, mTextureScaleFactor);
		mLayer7.addDrawable(spr, (int) (0.12573385f * mSceneWidth), (int) (0.7817391f * mSceneHeight));

		mLayer7.setScrollSpeedFactor(1.00f);
	}

	/**
	 * Same steps and sprite names as initPortraitScene, with these differences: layer 2 x offsets
	 * are multiplied by 0.80, the first bird gets 0.30 and 0.75 of the layer height, and the
	 * scroll factors are 1, 3, 1, 2.5, 1, 1, 1 and 6 for layers 1 to 7. Placement changes shared
	 * by both layouts must be made in both methods.
	 */
	private void initLandscapeScene(List<Sprite> sprites, GL10 gl, int resBaseHeight, int width, int height)
	{
		float mBaseSceneHeight = resBaseHeight;
		float mBaseSceneWidth = mBaseSceneHeight * (16.f / 9.f);
		float mTextureScaleFactor = height / mBaseSceneHeight;
		float mDistanceScaleFactor = height / 800.f;
	
		int mSceneWidth = (int) (mBaseSceneWidth * mTextureScaleFactor);
		int mSceneHeight = height;
	
		Sprite spr;
	
		// Sky layer.
		int mDayTopColor = Color.Argb(255, 231, 228, 221);
		int mDayBottomColor = Color.Argb(255, 209, 201, 189);
		mSky = new SkyGradient(width, height, mDayTopColor, mDayBottomColor);
	
		// Back layer.
		mLayer1 = new ParallaxLayer(mSceneWidth, width, height);
	
		spr = cloneAndScaleSprite("Layer1A", sprites, mTextureScaleFactor);
		mTextureId1 = spr.texture.glTextureId;
		mLayer1.addDrawable(spr, (int) (0.031311154f * mSceneWidth), (int) (0.42434782f * mSceneHeight));
	
		spr = cloneAndScaleSprite("Layer1B", sprites, mTextureScaleFactor);
		mLayer1.addDrawable(spr, (int) (0.17318982f * mSceneWidth), 0);
	
		spr = cloneAndScaleSprite("Layer1C", sprites, mTextureScaleFactor);
		mLayer1.addDrawable(spr, (int) (0.54990214f * mSceneWidth), 0);
	
		spr = cloneAndScaleSprite("Layer1D", sprites, mTextureScaleFactor);
		mLayer1.addDrawable(spr, 0, 0);
	
		spr = cloneAndScaleSprite("Layer1E", sprites, mTextureScaleFactor);
		mLayer1.addDrawable(spr, mSceneWidth - (int) spr.width, (int) (0.27217394f * mSceneHeight));	
		mLayer1.setScrollSpeedFactor(1.00f);
	
		// Front layer.
		mLayer2 = new ParallaxLayer(mSceneWidth, width, height);
	
		spr = cloneAndScaleSprite("Layer2A", sprites, mTextureScaleFactor);
		mTextureId2 = spr.texture.glTextureId;
		// The extra 0.80 pulls the three front sprites toward the left end: at a scene width of
		// 2000, Layer2A moves from x 267 to x 213.
		mLayer2.addDrawable(spr, (int) (0.13356164f * mSceneWidth * 0.80f), 0);
	
		spr = cloneAndScaleSprite("Layer2B", sprites, mTextureScaleFactor);
		mLayer2.addDrawable(spr, (int) (0.72798437f * mSceneWidth * 0.80f), 0);
	
		spr = cloneAndScaleSprite("Layer2C", sprites, mTextureScaleFactor);
		mLayer2.addDrawable(spr, (int) (0.3683953f * mSceneWidth * 0.80f), mSceneHeight - (int) spr.height);	
		mLayer2.setScrollSpeedFactor(3.00f);
	
		Random mRandom = new Random();
	
		// Bird layer.
		mLayer3 = new ParallaxLayer(width * 1.2f, width, height);
	
		spr = cloneAndScaleSprite("Layer3A", sprites, mTextureScaleFactor);
		initObject(mLayer3, spr, mRandom, mDistanceScaleFactor);
	
		spr = cloneAndScaleSprite("Layer3B", sprites, mTextureScaleFactor);
		initObject(mLayer3, spr, mRandom, mDistanceScaleFactor);
	
		mFlyingBird1 = new Bird(sprites, mTextureScaleFactor, mDistanceScaleFactor, 0.0f, mLayer3.width, 0.30f * mLayer3.height, 0.75f * mLayer3.height);
		mLayer3.addDrawable(mFlyingBird1, 0, 0); 
	
		mFlyingBird2 = new Bird(sprites, mTextureScaleFactor, mDistanceScaleFactor, 0.0f, mLayer3.width, 0.35f * mLayer3.height, 0.55f * mLayer3.height);
		mLayer3.addDrawable(mFlyingBird2, 0, 0);
	
		mLayer3.setScrollSpeedFactor(1.00f);
	
		// Character layer.
		mCharacterOffset = height * 0.035f;
		mCharacterTime = 0.0f;
		mLayer4 = new ParallaxLayer(mSceneWidth, width, height);
	
		spr = cloneAndScaleSprite("Layer4", sprites, mTextureScaleFactor);
		mLayer4.addDrawable(spr, (int) (0.31947163f * mSceneWidth), (int) (0.05130434f * mSceneHeight));
		mLayer4.setScrollSpeedFactor(2.5f);
	
		// Dragonfly layer.
		mLayer5 = new ParallaxLayer(width * 1.2f, width, height);
	
		spr = cloneAndScaleSprite("Layer5", sprites, mTextureScaleFactor);
		initObject(mLayer5, spr, mRandom, mDistanceScaleFactor);
	
		mDragonfly = new Dragonfly(sprites, mTextureScaleFactor, mDistanceScaleFactor, 0.0f, mLayer5.width, 0.01f * mLayer5.height, 0.50f * mLayer5.height);
		mLayer5.addDrawable(mDragonfly, 0, 0); 
	
		mLayer5.setScrollSpeedFactor(1.00f);
	
		// Particle layers.
		mLayer6A = new ParallaxLayer(width, width, height);
		for (int i = 0; i < 16; i++)
		{
			spr = cloneAndScaleSprite("Layer6A", sprites, mTextureScaleFactor);
			initParticle(mLayer6A, spr, mRandom, mDistanceScaleFactor);
		}
		mLayer6A.setScrollSpeedFactor(1.0f);
	
		mLayer6B = new ParallaxLayer(width, width, height);
		for (int i = 0; i < 16; i++)
		{
			spr = cloneAndScaleSprite("Layer6B", sprites, mTextureScaleFactor);
			initParticle(mLayer6B, spr, mRandom, mDistanceScaleFactor);
		}
		mLayer6B.setScrollSpeedFactor(1.0f);
	
		// Static bird layer.
		mLayer7 = new ParallaxLayer(mSceneWidth, width, height);
	
		mStaticBird = initStaticBird(sprites, mTextureScaleFactor);
		mLayer7.addDrawable(mStaticBird, (int) (0.44667318f * mSceneWidth), (int) (0.5678261f * mSceneHeight));
	
		spr = cloneAndScaleSprite("Layer7A", sprites, mTextureScaleFactor);
		mLayer7.addDrawable(spr, (int) (0.24412915f * mSceneWidth), 0);
	
		spr = cloneAndScaleSprite("Layer7B", sprites, mTextureScaleFactor);
		mLayer7.addDrawable(spr, (int) (0.8170254f * mSceneWidth), 0);
	
		spr = cloneAndScaleSprite("Layer7C", sprites, mTextureScaleFactor);
		mLayer7.addDrawable(spr, (int) (0.12573385f * mSceneWidth), (int) (0.7817391f * mSceneHeight));
	
		mLayer7.setScrollSpeedFactor(6.00f);
	}
}
