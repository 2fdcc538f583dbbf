/*
 * Draws the sky as one square gradient rectangle turned 45 degrees, with either fixed colours or,
 * in dynamic mode, colours that follow the wall clock. In dynamic mode update adds up delta time
 * and, after more than 20 seconds, reads the current time. It then blends between day and night
 * colours: day between the end of the aurora window and the start of sundown, night outside them,
 * a mix inside each window. Each setter calls forceRefresh so the next update recomputes at once.
 * In static mode update does nothing and colours are set directly.
 */
package com.garvivo.edena;

import android.util.FloatMath;

import com.lobsterlabs.engine2d.graphics.Color;
import com.lobsterlabs.engine2d.graphics.drawable.Rectangle;
import com.lobsterlabs.engine2d.math.Transform;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class SkyGradient extends Rectangle {
	private Transform mGradientTr;
	private int mDayTopColor;
	private int mDayBottomColor;
	private int mNightTopColor;
	private int mNightBottomColor;
	private float mAuroraStart;
	private float mAuroraDuration;
	private float mSundownStart;
	private float mSundownDuration;
	private float mElapsedTime;
	private boolean mIsDynamic;
	
	public SkyGradient(int pSurfaceWidth, int pSurfaceHeight, int pActualTopColor, int pActualBottomColor) {
		// The side is 1.25 times the larger surface side, so 1280x720 gives 1600. The four colours
		// are the top-bottom midpoint, top, midpoint and bottom.
		super("Sky Gradient", (int)(((pSurfaceWidth > pSurfaceHeight) ? pSurfaceWidth : pSurfaceHeight) * 1.25F), (int)(((pSurfaceWidth > pSurfaceHeight) ? pSurfaceWidth : pSurfaceHeight) * 1.25F), Color.Lerp(pActualTopColor, pActualBottomColor, 0.5F), pActualTopColor, Color.Lerp(pActualTopColor, pActualBottomColor, 0.5F), pActualBottomColor);
		// For side 1600 the diagonal is 2262, so the transform sits at x 640 and y 360 - 1131 =
		// -771, turned 45 degrees.
		int actualGradientSize = (int)FloatMath.sqrt(width * width * 2);
		mGradientTr = new Transform(pSurfaceWidth >> 1, (pSurfaceHeight >> 1) - (actualGradientSize >> 1), 45);
		mDayTopColor = pActualTopColor;
		mDayBottomColor = pActualBottomColor;
		mNightTopColor = pActualTopColor;
		mNightBottomColor = pActualBottomColor;
		mAuroraStart = 6;
		mAuroraDuration = 2;
		mSundownStart = 18;
		mSundownDuration = 2;
		mIsDynamic = false;
		forceRefresh();
	}
	
	public SkyGradient(int pSurfaceWidth, int pSurfaceHeight, int pDayTopColor, int pDayBottomColor, int pNightTopColor, int pNightBottomColor) {
		// Colours start at 0; the forced refresh makes the first update set them from the clock.
		super("Sky Gradient", (int)(((pSurfaceWidth > pSurfaceHeight) ? pSurfaceWidth : pSurfaceHeight) * 1.25F), (int)(((pSurfaceWidth > pSurfaceHeight) ? pSurfaceWidth : pSurfaceHeight) * 1.25F), 0, 0, 0, 0);
		int actualGradientSize = (int)FloatMath.sqrt(width * width * 2);
		mGradientTr = new Transform(pSurfaceWidth >> 1, (pSurfaceHeight >> 1) - (actualGradientSize >> 1), 45);
		mDayTopColor = pDayTopColor;
		mDayBottomColor = pDayBottomColor;
		mNightTopColor = pNightTopColor;
		mNightBottomColor = pNightBottomColor;
		mAuroraStart = 6;
		mAuroraDuration = 2;
		mSundownStart = 18;
		mSundownDuration = 2;
		mIsDynamic = true;
		forceRefresh();
	}
	
	@Override
	public void release() {
		mGradientTr = null;
		super.release();
	}
	
	public void update(float pDeltaTime) {
		if (mIsDynamic) {
			mElapsedTime += pDeltaTime;
			if (mElapsedTime > 20.0F) {
				mElapsedTime = 0;
				
				Calendar calendar = Calendar.getInstance();
			    int hours = calendar.get(Calendar.HOUR_OF_DAY);
				int minutes = calendar.get(Calendar.MINUTE);
			    int seconds = calendar.get(Calendar.SECOND);
			    // The hour as a fraction: 7:30:00 gives 7.5.
			    float currentTime = hours + (minutes / 60.0F) + (seconds / 3600.0F);
			    // 0 is full day and 1 full night. With aurora at 6 for 2 hours, 6:30 is a quarter
			    // into the window and gives 0.75. With sundown at 18 for 2 hours, 19:30 gives
			    // 0.75. 22:00 gives 1 and noon keeps 0.
			    float lerpValue = 0;
			    float auroraEnd = mAuroraStart + mAuroraDuration;
			    float sundownEnd = mSundownStart + mSundownDuration;
			    
			    if ((currentTime >= mAuroraStart) && (currentTime < auroraEnd)) {
			    	lerpValue = 1 - com.lobsterlabs.math.Math.InverseLerp(mAuroraStart, auroraEnd, currentTime);
			    }
			    else if ((currentTime >= mSundownStart) && (currentTime < sundownEnd)) {
			    	lerpValue = com.lobsterlabs.math.Math.InverseLerp(mSundownStart, sundownEnd, currentTime);
			    }
			    else if ((currentTime >= sundownEnd) || (currentTime < mAuroraStart)) {
			    	lerpValue = 1;
			    }
			    
			    int topColor = Color.Lerp(mDayTopColor, mNightTopColor, lerpValue);
			    int bottomColor = Color.Lerp(mDayBottomColor, mNightBottomColor, lerpValue);
			    
				super.setColor(Color.Lerp(topColor, bottomColor, 0.5F), topColor, Color.Lerp(topColor, bottomColor, 0.5F), bottomColor);
			}
		}
	}
	
	public void draw(GL10 gl) {
		super.draw(mGradientTr, gl);
	}
	
	public void forceRefresh() {
		// Float.MAX_VALUE is above the 20 second threshold, so the next update in dynamic mode
		// recomputes the colours.
		mElapsedTime = Float.MAX_VALUE;
	}
	
	public void setStaticGradientColor(int pActualTopColor, int pActualBottomColor) {
		super.setColor(Color.Lerp(pActualTopColor, pActualBottomColor, 0.5F), pActualTopColor, Color.Lerp(pActualTopColor, pActualBottomColor, 0.5F), pActualBottomColor);
		mDayTopColor = pActualTopColor;
		mDayBottomColor = pActualBottomColor;
		mNightTopColor = pActualTopColor;
		mNightBottomColor = pActualBottomColor;
		mIsDynamic = false;
		forceRefresh();
	}
	
	public void setDynamicGradientColor(int pDayTopColor, int pDayBottomColor, int pNightTopColor, int pNightBottomColor) {
		mDayTopColor = pDayTopColor;
		mDayBottomColor = pDayBottomColor;
		mNightTopColor = pNightTopColor;
		mNightBottomColor = pNightBottomColor;
		mIsDynamic = true;
		forceRefresh();
	}
	
	/**
	 * Start is an hour of the day and duration is in hours, matching the clock value that update
	 * compares them with.
	 */
	public void setAuroraPeriod(float pAuroraStart, float pAuroraDuration) {
		mAuroraStart = pAuroraStart;
		mAuroraDuration = pAuroraDuration;
		forceRefresh();
	}
	
	public void setSundownPeriod(float pSundownStart, float pSundownDuration) {
		mSundownStart = pSundownStart;
		mSundownDuration = pSundownDuration;
		forceRefresh();
	}
}
