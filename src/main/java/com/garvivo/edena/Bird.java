/*
 * A flying sprite that waits for a while, then crosses once from just past the right bound to the
 * left bound at a random height, and can be dragged by touch while it flies. update runs an
 * idle/flying state machine and moves the position, and draw renders only while flying. The touch
 * callbacks store a drag flag and the latest finger point, and the next update applies them.
 * onTouchDown must come before onTouchMove, because it sets the grab offsets that update
 * subtracts.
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

public class Bird extends Drawable {

	private static final int STATE_IDLE = 0;
	private static final int STATE_FLYING = 1;
	
	private static final float IDLE_TIME = 2.0f; // in seconds
	private static final float FLYING_SPEED = 140.0f; // in pixels per second
	
	private Random mRnd = new Random();
	private Animation mBirdAnim;
	private int mState;
	private float mRemainingIdleTime;
	private Transform mLocalTr;
	private float mMinX, mMaxX, mMinY, mMaxY;
	private float mDeltaX, mDeltaY;
	private float mScaledSpeed;
	private boolean mIsBeingDragged;
	private float mDragX, mDragY;
	private float mDragOffsetX, mDragOffsetY;
	
	public Bird(List<Sprite> spriteList, float pixelScaleFactor, float refScreenScaleFactor, float minX, float maxX, float minY, float maxY) {
		// Nine sprite frames are looked up by name, and each copy is scaled to the screen's pixel
		// scale.
		Sprite[] spriteSet = new Sprite[9];
		for (int i=0; i < 9 ; i++) {
			spriteSet[i] = new Sprite(findSprite("BirdB"+(i+1), spriteList));
			spriteSet[i].scale(pixelScaleFactor, pixelScaleFactor);
		}
		// A ping-pong sequence: frames 0 to 8, then back down through 7 to 1. The ends are not
		// repeated, so the 16-step loop wraps without a stall.
		int frameIndex[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 7, 6, 5, 4, 3, 2, 1 };
		mBirdAnim = new Animation(spriteSet, frameIndex, 20);
		width = mBirdAnim.width;
		height = mBirdAnim.height;
		mState = STATE_IDLE;
		// The first idle lasts a random 0 to 2 seconds. Every later idle lasts the full 2 seconds.
		mRemainingIdleTime = IDLE_TIME * mRnd.nextFloat();
		mLocalTr = new Transform();
		mMinX = minX;
		mMaxX = maxX;
		mMinY = minY;
		mMaxY = maxY;
		
		mScaledSpeed = FLYING_SPEED * refScreenScaleFactor;
		mIsBeingDragged = false;
	}
	
	public void release() {		
		mLocalTr = null;
		mBirdAnim.release();
		mBirdAnim = null;
		mRnd = null;
	}
	
	public void update(float delta, float speedFactor) {
		if (mState == STATE_IDLE) {
			mRemainingIdleTime -= delta;
			if (mRemainingIdleTime <= 0.0f) {
				mState = STATE_FLYING;
				// The flight starts one full width beyond the right bound, so the sprite enters
				// from outside that bound.
				mLocalTr.x = mMaxX + width;
				mLocalTr.y = Math.Lerp(mMinY, mMaxY, mRnd.nextFloat());
				float targetX = mMinX;
				float targetY = Math.Lerp(mMinY, mMaxY, mRnd.nextFloat());
				mDeltaX = targetX - mLocalTr.x;
				mDeltaY = targetY - mLocalTr.y;
				// The direction is normalised to a unit vector and then scaled to a speed. For
				// example, a start at (500,100) and a target at (0,100) give (-500,0) and a
				// magnitude of 500, so the unit vector is (-1,0).
				float mag = FloatMath.sqrt(mDeltaX*mDeltaX + mDeltaY*mDeltaY);
				mDeltaX /= mag; // deltaX = (deltaX / mag) * speed
				mDeltaY /= mag; // deltaY = (deltaY / mag) * speed
				// The speed is 1.0 to 1.3 times the scaled speed. With a reference scale of 1,
				// that is 140 to 182 pixels per second.
				float speed = mScaledSpeed + mScaledSpeed * 0.3f * mRnd.nextFloat();
				mDeltaX *= speed;
				mDeltaY *= speed;
			}
		}
		else {
			mBirdAnim.update(delta);
			// While dragged, the velocity is ignored and the grabbed point stays under the finger.
			// After release, the flight resumes from the drop point with the same velocity.
			if (mIsBeingDragged) {
				mLocalTr.x = mDragX - mDragOffsetX;
				mLocalTr.y = mDragY - mDragOffsetY;
			}
			else {				
				mLocalTr.x +=  mDeltaX * delta * speedFactor;
				mLocalTr.y += mDeltaY * delta * speedFactor;
				// The flight ends only once the right edge has passed the left bound.
				if (mLocalTr.x + width < mMinX) {
					mState = STATE_IDLE;
					mRemainingIdleTime = IDLE_TIME;
				}
			}
		}
	}
	
	public void draw(Transform parentTr, GL10 gl) {
		if (mState == STATE_FLYING) {			
			// The parent offset is added only for this draw and subtracted afterwards, so mLocalTr
			// keeps local coordinates for update and hit testing.
			mLocalTr.x += parentTr.x;
			mLocalTr.y += parentTr.y;
			mBirdAnim.draw(mLocalTr, gl);
			mLocalTr.x -= parentTr.x;
			mLocalTr.y -= parentTr.y;
		}
	}
	
	public void onTouchDown(float x, float y) {
		mIsBeingDragged = false;
		mDragX = x;
		mDragY = y;
		float minX = mLocalTr.x;
		float maxX = mLocalTr.x + width;
		float minY = mLocalTr.y;
		float maxY = mLocalTr.y + height;
		// The hit box is half-open and in local coordinates. For example, with the sprite at
		// (100,50), a touch at (110,60) gives an offset of (10,10). Moving the finger to (200,80)
		// then places the sprite at (190,70).
		if (mDragX >= minX && mDragX < maxX && mDragY >= minY && mDragY < maxY) {
			mIsBeingDragged = true;
			mDragOffsetX = mDragX - minX;
			mDragOffsetY = mDragY - minY;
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
	 * A linear search by name that returns the first match, or null if nothing matches.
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
