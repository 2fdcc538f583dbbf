/*
 * A dragonfly sprite that waits, then flies at constant speed from beyond the right bound toward
 * the left bound, bobbing vertically on a cosine wave. It can be dragged by touch while it flies.
 * update advances the idle/flying states and keeps the straight-line position in mLocalTr, with
 * the bob held separately in mOscillationDelta. Only draw and the hit test add the bob. Touch
 * callbacks record the finger, and update applies the drag on the next frame.
 */
package com.garvivo.edena;

import android.util.FloatMath;

import com.lobsterlabs.engine2d.graphics.drawable.Animation;
import com.lobsterlabs.engine2d.graphics.drawable.Drawable;
import com.lobsterlabs.engine2d.graphics.drawable.Sprite;
import com.lobsterlabs.engine2d.math.Transform;
import com.lobsterlabs.math.Math;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Dragonfly extends Drawable {
	
	private static final float OSCILLATION_AMPLITUDE = 80.0f;
	/**
	 * This is the angular rate passed to cos in update. At speedFactor 1 the bob period is about
	 * 2π/0.66666 ≈ 9.4 seconds.
	 */
	private static final float OSCILLATION_FREQUENCY = 0.66666f;
	private static final int STATE_IDLE = 0;
	private static final int STATE_FLYING = 1;
	private static final float FLYING_SPEED = 50.0f; // in pixels per second
	
	private Random mRnd = new Random();
	private Animation mDragonflyAnim;
	private int mState;
	private float mRemainingIdleTime;
	private static final float IDLE_TIME = 2.0f; // in seconds, that we won't be flying
	private Transform mLocalTr;
	private float mMinX, mMaxX, mMinY, mMaxY;
	private float mDeltaX, mDeltaY;
	private float mScaledSpeed;
	private float mOscillationDelta,mFlyingElapsedTime, mScaledOscillation;
	private boolean mIsBeingDragged;
	private float mDragX, mDragY;
	private float mDragOffsetX, mDragOffsetY;
	
	public Dragonfly(List<Sprite> spriteList, float pixelScaleFactor, float refScreenScaleFactor, float minX, float maxX, float minY, float maxY) {
		Sprite[] spriteSet = new Sprite[4];
		for (int i=0; i < 4 ; i++) {
			spriteSet[i] = new Sprite(findSprite("Dragonfly"+(i+1), spriteList));
			spriteSet[i].scale(pixelScaleFactor, pixelScaleFactor);
		}
		// A four-frame ping-pong loop: 0,1,2,3, then back through 2 to 1.
		int frameIndex[] = { 0, 1, 2, 3, 2, 1 };
		mDragonflyAnim = new Animation(spriteSet, frameIndex, 30);
		width = mDragonflyAnim.width;
		height = mDragonflyAnim.height;
		mState = STATE_IDLE;
		mRemainingIdleTime = IDLE_TIME * mRnd.nextFloat();
		mLocalTr = new Transform();
		mMinX = minX;
		mMaxX = maxX;
		mMinY = minY;
		mMaxY = maxY;
		
		mScaledSpeed = FLYING_SPEED * refScreenScaleFactor;
		mScaledOscillation = OSCILLATION_AMPLITUDE * refScreenScaleFactor;
		mIsBeingDragged = false;
	}
	
	public void release() {		
		mLocalTr = null;
		mDragonflyAnim.release();
		mDragonflyAnim = null;
		mRnd = null;
	}
	
	public void update(float delta, float speedFactor) {
		if (mState == STATE_IDLE) {
			mRemainingIdleTime -= delta;
			if (mRemainingIdleTime <= 0.0f) {
				mState = STATE_FLYING;
				mLocalTr.x = mMaxX + width;
				mLocalTr.y = Math.Lerp(mMinY, mMaxY, mRnd.nextFloat());
				float targetX = mMinX;
				float targetY = Math.Lerp(mMinY, mMaxY, mRnd.nextFloat());
				mDeltaX = targetX - mLocalTr.x;
				mDeltaY = targetY - mLocalTr.y;
				float mag = FloatMath.sqrt(mDeltaX*mDeltaX + mDeltaY*mDeltaY);
				mDeltaX /= mag; // deltaX = (deltaX / mag) * mScaledSpeed
				mDeltaY /= mag; // deltaY = (deltaY / mag) * mScaledSpeed
				mDeltaX *= mScaledSpeed;
				mDeltaY *= mScaledSpeed;
				// The bob starts at full amplitude, which matches cos(0) = 1 at elapsed time zero.
				mOscillationDelta = mScaledOscillation;
				mFlyingElapsedTime = 0.0f;
			}
		}
		else {
			mDragonflyAnim.update(delta);
			if (mIsBeingDragged) {
				mLocalTr.x = mDragX - mDragOffsetX;
				mLocalTr.y = mDragY - mDragOffsetY;
			}
			else {
				// Elapsed time advances only when not dragged. During a drag, the bob offset stays
				// frozen at its last value.
				mFlyingElapsedTime += delta;
				mLocalTr.x +=  mDeltaX * delta * speedFactor;
				mLocalTr.y += mDeltaY * delta * speedFactor;
				// The bob is stored apart from mLocalTr.y, so the straight-line path is
				// unaffected. Only the drawn position oscillates.
				mOscillationDelta = mScaledOscillation * FloatMath.cos(mFlyingElapsedTime * speedFactor * OSCILLATION_FREQUENCY);
				// The flight ends once the right edge passes the left bound, and the next idle is
				// the full 2 seconds.
				if (mLocalTr.x + width < mMinX) {
					mState = STATE_IDLE;
					mRemainingIdleTime = IDLE_TIME;
				}
			}
		}
	}
	
	public void draw(Transform parentTr, GL10 gl) {
		if (mState == STATE_FLYING) {			
			mLocalTr.x += parentTr.x;
			// y is saved and restored rather than subtracted, because the clamp below cannot be
			// undone by subtraction.
			float saveY = mLocalTr.y;
			// The drawn y is the base y plus the parent offset plus the bob, bounded below by
			// mMinY.
			mLocalTr.y = Math.Clamp(mMinY, Float.MAX_VALUE, mLocalTr.y + parentTr.y + mOscillationDelta);
			mDragonflyAnim.draw(mLocalTr, gl);
			mLocalTr.x -= parentTr.x;
			mLocalTr.y = saveY;
		}
	}
	
	public void onTouchDown(float x, float y) {
		mIsBeingDragged = false;
		mDragX = x;
		mDragY = y;
		float minX = mLocalTr.x;
		float maxX = mLocalTr.x + width;
		// The hit box uses the same bobbed and clamped y that is drawn, so touches land on the
		// visible sprite.
		float minY = Math.Clamp(mMinY, Float.MAX_VALUE, mLocalTr.y + mOscillationDelta);
		float maxY = minY + height;
		if (mDragX >= minX && mDragX < maxX && mDragY >= minY && mDragY < maxY) {
			mIsBeingDragged = true;
			mDragOffsetX = mDragX - minX;
			// The bob is added back so that update's base y follows the finger. For example, base
			// 100 and bob 20 give minY 120. A touch at 125 gives offset 25. Dragging to 175 sets
			// the base to 150 and draws the sprite at 170, keeping the grab point 5 above its
			// bottom.
			mDragOffsetY = mDragY - minY + mOscillationDelta;
		}
	}
	
	public void onTouchMove(float x, float y) {
		mDragX = x;
		mDragY = y;
	}
	
	public void onTouchUp(float x, float y) {
		mIsBeingDragged = false;
	}
	
	public void onTouchCancel() {
		mIsBeingDragged = false;
	}
	
	/**
	 * A linear search by name that returns the first match, or null.
	 */
	private Sprite findSprite(String spriteName, List<Sprite> spriteList) {
		Sprite spr = null;
		Iterator<Sprite> iter = spriteList.iterator();
		while (iter.hasNext()) {
			spr = iter.next();
			if (spriteName.equals(spr.name)) break;
			spr = null;
		}
		return spr;
	}

}
