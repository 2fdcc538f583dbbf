/*
 * Holds one horizontally scrolling layer: fixed drawables, some of them draggable, and particles
 * that drift from a start point toward an end point and may spin. setScrollPosition turns a 0..1
 * scroll value into a pixel target, and update eases the shared layer transform toward it each
 * frame. update also moves a dragged item under the finger, pushes particles away from a tap and
 * advances particle motion. draw then renders everything offset by that transform. release must
 * come last, since it leaves the lists null.
 */
package com.garvivo.edena;

import android.util.FloatMath;

import com.lobsterlabs.engine2d.graphics.drawable.Drawable;
import com.lobsterlabs.engine2d.math.Transform;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ParallaxLayer {

	public float width;
	public float height;
	
	private float pixelMinX;
	private float pixelMaxX;
	private float mSpeedScale;
	/**
	 * Shared by all non-rotating items: x holds the current scroll offset, and draw adds each
	 * item's position to it for that item and subtracts it again.
	 */
	private Transform transform;
	private float mTargetPosX;
	private List<ParallaxDrawable> drawables;
	private List<ParallaxParticle> particles;
	private boolean mTap;
	private float mTapX, mTapY, mTapForce;
	private float mDragOffsetX, mDragOffsetY;
	private float mDragX, mDragY;
	/**
	 * -1 means nothing is dragged; at most one drawable or one particle is dragged at a time.
	 */
	private int mDraggedParticleIndex;
	private int mDraggedDrawableIndex;
	
	public ParallaxLayer(float pLayerWidth, int pSurfaceWidth, int pSurfaceHeight) {
		width = pLayerWidth;
        height = pSurfaceHeight;
        
        // Scroll limits in pixels. For a 1440-wide layer on a 480-wide surface, min is -720 and
        // max is 240, a span of 960, the layer width minus the surface width. A layer narrower
        // than the surface gets a zero span and so does not scroll.
        pixelMinX = -0.5F * pLayerWidth;
        pixelMaxX = 0.5F * pLayerWidth - pSurfaceWidth;
        
        if (pixelMaxX < pixelMinX) {
        	pixelMaxX = pixelMinX;
        }
        
        mSpeedScale = 1.0F;
        transform = new Transform();
        mTargetPosX = 0;
        drawables = new ArrayList<ParallaxDrawable>();
        particles = new ArrayList<ParallaxParticle>();
        mTap = false;
        mDraggedParticleIndex = -1;
        mDraggedDrawableIndex = -1;
	}
	
	public void addDrawable(Drawable pDrawable, int pPositionX, int pPositionY) {
		ParallaxDrawable pd = new ParallaxDrawable();
		pd.drawable = pDrawable;
		pd.posX = pPositionX;
		pd.posY = pPositionY;
		pd.isDraggable = false;
		drawables.add(pd);
	}
	
	public void addDrawable(Drawable pDrawable, int pPositionX, int pPositionY, boolean pIsDraggable) {
		ParallaxDrawable pd = new ParallaxDrawable();
		pd.drawable = pDrawable;
		pd.posX = pPositionX;
		pd.posY = pPositionY;
		pd.isDraggable = pIsDraggable;
		drawables.add(pd);
	}
	
	public void addParticle(
		Drawable pDrawable,
		float pStartX, float pStartY,
		float pEndX, float pEndY,
		float pLinearSpeedMagnitude,
		float pAnimationStartPercentage,
		float pAnchorX, float pAnchorY,
		float pAngularSpeed,
		float pMinAngle, float pMaxAngle,
		float pEasingDistance, float pAngleStartPercentage) {
		
		ParallaxParticle pp = new ParallaxParticle();
		
		pp.drawable = pDrawable;
		pp.startX = pStartX;
		pp.startY = pStartY;
		pp.endX = pEndX;
		pp.endY = pEndY;
		
		// Velocity points from start to end, scaled to the given speed. Start (0,0), end (300,400)
		// and speed 50 give length 500, scale 0.1 and velocity (30,40) per unit of delta time. A
		// zero-length path leaves the particle still.
		pp.velocityX = pEndX - pStartX;
		pp.velocityY = pEndY - pStartY;
		float magnitude = FloatMath.sqrt(pp.velocityX * pp.velocityX + pp.velocityY * pp.velocityY);
		if (magnitude > Float.MIN_VALUE) {
			float speedScale = pLinearSpeedMagnitude / magnitude;
			pp.velocityX *= speedScale;
			pp.velocityY *= speedScale;
		}
		else {
			pp.velocityX = 0;
			pp.velocityY = 0;
		}
		
		pp.posX = com.lobsterlabs.math.Math.Lerp(pp.startX, pp.endX, pAnimationStartPercentage);
		pp.posY = com.lobsterlabs.math.Math.Lerp(pp.startY, pp.endY, pAnimationStartPercentage);
		
		pp.anchorX = pAnchorX;
		pp.anchorY = pAnchorY;
		
		// Zero angular speed means no own transform: the particle is drawn through the shared
		// layer transform and does not rotate.
		if (pAngularSpeed == 0) {
			pp.transform = null;
		}
		else {
			pp.transform = new Transform(-pp.anchorX, -pp.anchorY, 0);
			pp.angularVelocity = pAngularSpeed;
			
			// Equal limits give an endless spin starting at that fraction of a full turn, so 0.25
			// gives 90. Different limits give a swing between them, starting at the interpolated
			// angle and heading in the direction of the speed's sign.
			if (pMaxAngle == pMinAngle) {
				pp.pingpongRotation = false;
				pp.transform.rotate(360 * pAngleStartPercentage);
			}
			else {
				pp.pingpongRotation = true;
				pp.maxAngle = pMaxAngle;
				pp.minAngle = pMinAngle;
				pp.easeAngle = pEasingDistance;
				
				float initialAngle = com.lobsterlabs.math.Math.Lerp(pMinAngle, pMaxAngle, pAngleStartPercentage);
				pp.transform.rotate(initialAngle);
				
				if (pAngularSpeed > 0) {
					pp.rotatingUpwards = true;
				}
				else {
					pp.rotatingUpwards = false;
				}
			}
		}
		
		particles.add(pp);
	}
	
	public void setScrollSpeedFactor(float pScrollSpeedFactor) {
		mSpeedScale=pScrollSpeedFactor;
	}
	
	public void setScrollPosition(float pPositionX, boolean pAnimated) {
		// With the 1440/480 layer and factor 1, position 0 gives target 0 and position 1 gives
		// -960. With factor 0.5 the range shrinks to -240..-720 around the centre. Without
		// animation the offset jumps at once; otherwise update eases toward it.
		float ratio=(pPositionX - 0.5F) * mSpeedScale + 0.5F;
		mTargetPosX = (pixelMinX - (pixelMaxX - pixelMinX) * ratio + (width * 0.5F));
		if (!pAnimated) {
			transform.x=mTargetPosX;
		}
	}
	
	public float getScrollAbsolutePosition() {
		return transform.x;
	}
	
	public void onTouchDown(float pPositionX, float pPositionY) {
		mTap = true;
		// Touch points become layer coordinates by removing the scroll offset. The tap strength
		// starts at 40 and applyTouchForce decays it.
		mTapX = -transform.x + pPositionX;
		mTapY = pPositionY;
		mTapForce = 40;
		
		mDraggedParticleIndex = -1;
		mDraggedDrawableIndex = -1;
		
		mDragX = -transform.x + pPositionX;
		mDragY = pPositionY;
		
		int count;
		float offsetX, offsetY;
		
		// Draggable drawables are checked before particles and the first hit wins, so a drawable
		// over a particle takes the drag. The stored offset keeps the grabbed point under the
		// finger.
		count = drawables.size();
		for (int i = 0; i < count; ++i) {
			ParallaxDrawable pd = drawables.get(i);
			if (pd.isDraggable) {
				offsetX = pd.posX;
				offsetY = pd.posY;
				if (mDragX >= offsetX && mDragX < (offsetX + pd.drawable.width) &&
					mDragY >= offsetY && mDragY < (offsetY + pd.drawable.height)) {
					mDraggedDrawableIndex = i;
					mDragOffsetX = mDragX - pd.posX;
					mDragOffsetY = mDragY - pd.posY;
					return;
				}
			}
		}
		
		count = particles.size();
		for (int i = 0; i < count; ++i) {
			ParallaxParticle pp = particles.get(i);
			// The box starts where draw puts the particle: at position plus anchor, or at position
			// when it turns.
			offsetX = pp.transform == null ? pp.posX + pp.anchorX : pp.posX;
			offsetY = pp.transform == null ? pp.posY + pp.anchorY : pp.posY;
			if (mDragX >= offsetX && mDragX < (offsetX + pp.drawable.width) &&
				mDragY >= offsetY && mDragY < (offsetY + pp.drawable.height)) {
				mDraggedParticleIndex = i;
				mDragOffsetX = mDragX - pp.posX;
				mDragOffsetY = mDragY - pp.posY;
				return;
			}
		}
	}
	
	public void onTouchMove(float pPositionX, float pPositionY) {
		// Only records the finger; update moves the dragged item on the next frame.
		mDragX = -transform.x + pPositionX;
		mDragY = pPositionY;
	}
	
	public void onTouchUp(float pPositionX, float pPositionY) {
		mDraggedParticleIndex = -1;
		mDraggedDrawableIndex = -1;
	}
	
	public void onTouchCancel() {
		mDraggedParticleIndex = -1;
		mDraggedDrawableIndex = -1;
	}
	
	public void update(float pDeltaTime) {
		// Eases the scroll offset toward the target with factor pDeltaTime * 3 instead of jumping.
		transform.x = com.lobsterlabs.math.Math.LerpNoClamp(transform.x, mTargetPosX, pDeltaTime * 3);
		
		if (mDraggedDrawableIndex >= 0) {
			ParallaxDrawable pd = drawables.get(mDraggedDrawableIndex);
			pd.posX = mDragX - mDragOffsetX;
			pd.posY = mDragY - mDragOffsetY;
		}
		
		if (mTap) {
			applyTouchForce(pDeltaTime);
		}
		
		int count = particles.size();
		for (int i = 0; i < count; ++i) {
			ParallaxParticle pp = particles.get(i);
			// A dragged particle follows the finger and neither drifts, restarts nor rotates this
			// frame.
			if (i == mDraggedParticleIndex) {
				pp.posX = mDragX - mDragOffsetX;
				pp.posY = mDragY - mDragOffsetY;
			}
			else {
				pp.posX += pp.velocityX * pDeltaTime;
				pp.posY += pp.velocityY * pDeltaTime;
				
				float posX = pp.posX + pp.anchorX;
				float posY = pp.posY + pp.anchorY;
				
				// Start and end are compared with position plus anchor. A particle is sent back
				// only after passing its end on a moving axis and once its box lies fully outside
				// the layer, so it is not reset while any of it is inside.
				if ((pp.velocityX > 0 && posX > pp.endX) ||
					(pp.velocityY > 0 && posY > pp.endY) ||
					(pp.velocityX < 0 && posX < pp.endX) ||
					(pp.velocityY < 0 && posY < pp.endY)) {
					
					// Past its end point: restart once it is off the layer
					if (posX + pp.drawable.width < 0 || posX > width || posY + pp.drawable.height < 0 || posY > height) {
						pp.posX = pp.startX - pp.anchorX;
						pp.posY = pp.startY - pp.anchorY;
					}
				}
				
				if (pp.transform != null) {
					if (pp.pingpongRotation) {
						// A swinging particle flips direction on reaching a limit. Within
						// easeAngle of a limit its speed is scaled by the angle left: max 30,
						// easeAngle 10 and rot 25 give 0.5. The floor of 0.1 keeps it from
						// stalling before the limit.
						float easingMultiplier = 1;
						
						if (pp.rotatingUpwards) {
							if (pp.transform.rot >= pp.maxAngle) {
								pp.angularVelocity = -pp.angularVelocity;
								pp.rotatingUpwards = false;
							}
						}
						else if (pp.transform.rot <= pp.minAngle) {
							pp.angularVelocity = -pp.angularVelocity;
							pp.rotatingUpwards = true;
						}
						
						if (pp.easeAngle > Float.MIN_VALUE) {
							if (pp.maxAngle - pp.transform.rot < pp.easeAngle) {
								easingMultiplier *= (pp.maxAngle - pp.transform.rot) / pp.easeAngle;
							}
							
							if (pp.transform.rot - pp.minAngle < pp.easeAngle) {
								easingMultiplier *= (pp.transform.rot - pp.minAngle) / pp.easeAngle;
							}
							
							if (easingMultiplier < 0.1F) {
								easingMultiplier = 0.1F;
							}
						}
						
						pp.transform.rotate(pp.angularVelocity * pDeltaTime * easingMultiplier);
					} 
					else {
						pp.transform.rotate(pp.angularVelocity * pDeltaTime);
					}
				}
			}
		}
	}
	
	public void draw(GL10 gl, float pOffsetY) {
		int count = drawables.size();
		for (int i = 0; i < count; ++i) {
			ParallaxDrawable ps = drawables.get(i);
			
			// x is shifted by the item position only for this draw and shifted back, so it still
			// holds the scroll offset for the next item and for update. y is overwritten each
			// time.
			transform.x += ps.posX;
			transform.y = ps.posY + pOffsetY;
			
			ps.drawable.draw(transform, gl);
			
			transform.x -= ps.posX;
		}
		
		count = particles.size();
		for (int i = 0; i < count; ++i) {
			ParallaxParticle pp = particles.get(i);
			
			// A rotating particle moves its own transform to the screen spot, draws, then moves
			// back, so between frames that transform keeps only its rotation and the anchor offset
			// set in addParticle.
			if (pp.transform != null) {
				pp.transform.translate(
					pp.posX + transform.x + pp.anchorX,
					pp.posY + pp.anchorY);
				
				pp.drawable.draw(pp.transform, gl);
				
				pp.transform.translate(-(pp.posX + transform.x + pp.anchorX), -(pp.posY + pp.anchorY));
			}
			else {
				transform.x += pp.posX + pp.anchorX;
				transform.y = pp.posY + pp.anchorY;
				
				pp.drawable.draw(transform, gl);
				
				transform.x -= pp.posX + pp.anchorX;
			}
		}
	}
	
	public void release() {
		int count = particles.size();
		for (int i = 0; i < count; ++i) {
			ParallaxParticle pp = particles.get(i);
			pp.drawable.release();
			pp.drawable = null;
			if (pp.transform != null) {
				pp.transform = null;
			}
		}
		particles.clear();
		particles = null;
		
		count = drawables.size();
		for (int i = 0; i < count; ++i) {
			ParallaxDrawable ps = drawables.get(i);
			ps.drawable.release();
			ps.drawable = null;
		}
		drawables.clear();
		drawables = null;
		
		transform = null;
	}
	
	private void applyTouchForce(float pDeltaTime) {
		// Only particles within a quarter of the layer width of the tap are pushed (360 px for
		// width 1440). Each axis moves force/distance away from the tap: at distance 20 with force
		// 40 that is 2 px per frame. Squared distances under 1 are skipped, which avoids a huge
		// push.
		float maxDistanceSquared = width * 0.25F * (width * 0.25F);
		
		int count = particles.size();
			for (int i = 0; i < count; ++i) {
			ParallaxParticle pp = particles.get(i);
			float vX = pp.posX - mTapX;
			float vY = pp.posY - mTapY;
			float dist = vX * vX + vY * vY;
			
			if (dist >= 1 && dist <= maxDistanceSquared) {
				dist = FloatMath.sqrt(dist);
				if (vX > 0) {
					pp.posX += mTapForce / dist;
				}
				else {
					pp.posX -= mTapForce / dist;
				}
				if (vY >= 0) {
					pp.posY += mTapForce / dist;
				}
				else {
					pp.posY -= mTapForce / dist;
				}
			}
		}
		
		// The force decays toward zero with factor pDeltaTime * 0.5, and the tap ends once it
		// falls below 1.
		mTapForce = com.lobsterlabs.math.Math.LerpNoClamp(mTapForce, 0, pDeltaTime * 0.5F);
		if (mTapForce < 1) {
			mTap = false;
		}
	}
	
	private final static class ParallaxDrawable {
		public Drawable drawable;
		public float posX, posY;
		public boolean isDraggable;
	}
	
	/**
	 * Per-particle state; the angle fields are used only when pingpongRotation is set.
	 */
	private final static class ParallaxParticle {
		public Drawable drawable;
		public float velocityX, velocityY;
		public float startX, startY;
		public float endX, endY;
		public float posX, posY;
		public float anchorX, anchorY;
		public boolean pingpongRotation;
		Transform transform;
		public float angularVelocity, easeAngle;
		public boolean rotatingUpwards;
		public float maxAngle, minAngle;
	}
}
