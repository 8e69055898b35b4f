package app.sprite;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;

/**
 * Sprites are animated drawables that fly around the screen and are easy to
 * throw.
 */
public abstract class Sprite {

    /**
     * Tells advance to start the clock at its next call. onTouchUp sets this on release.
     */
    public static final long UNSET_TIME = -1;
    public static final int MAX_ALPHA = 255;

    public long startTime;
    public float startX, startY;
    public float startVelocityX, startVelocityY;
    public float accelerationX = 0f, accelerationY = 0f;
    /**
     * A null limit means unbounded. The matching stop time is non-null only when its limit is,
     * because timeUntil returns null for a null goal.
     */
    public Float maxVelocityX, maxVelocityY;
    public Long stopTimeX, stopTimeY;
    public float startRotation, startAngularVelocity;
    public float angularAcceleration = 0f;
    public Float maxAngularVelocity;
    public Long stopTimeRotation;
    
    public long timeLimit;
    public float totalDuration;
    public float progress;
    public Interpolator interpolator;
    
    public float currentX;
    public float currentY;
    public float rotation;
    public float velocityX;
    public float velocityY;
    public float angularVelocity;
    
    public float touchX;
    public float touchY;
    public float grabOffsetX;
    public float grabOffsetY;
    public VelocityTracker velocityTracker;
    public float flingVelocityX, flingVelocityY;
    
    public int alpha;
    public boolean started;
    public boolean finished;
    public boolean dragging;
    
    /**
     * Scratch pair reused by computePosition: [0] is position and [1] is velocity.
     */
    public final float[] position = new float[2];
    public Rect bounds;
    
    public final Matrix matrix = new Matrix();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * We assume range is positive.
     */
    public static long timeToReach(float position, float velocity,
            float acceleration, Long stopTime, Float maxVelocity,
            int low, int high) {
        // Time until the position leaves [low, high], in the unit of velocity. Stays
        // Long.MAX_VALUE if that edge is never reached.
        long elapsedTime = Long.MAX_VALUE;
        
        if (acceleration != 0) {
            // Trying to work out when we reach whichever extreme we're heading
            // towards, assuming acceleration is in that direction.
            int extreme = (acceleration > 0) ? high : low;
            
            if ((stopTime != null) && (stopTime >= 0)
                    && ((extreme - position - (velocity * stopTime)
                    - (0.5d * acceleration * stopTime * stopTime)) * acceleration > 0)) {
                // Position at stopTime, plus maxVelocity after that, set equal to extreme. Solved,
                // this gives (extreme - positionAtStop) / maxVelocity + stopTime.
                double time = (extreme - position - (velocity * stopTime)
                        - (0.5d * acceleration * stopTime * stopTime)
                        + maxVelocity * stopTime)
                        / maxVelocity;
                if (time > 0) {
                    elapsedTime = (long)time;
                }
            } else {
                // Requires quadratic.
                // D = sqrt(vi^2 + 2*a*(xf - xi))
                double discriminant = Math.sqrt(extreme * (2f * acceleration)
                        - (2f * acceleration) * position + velocity * velocity);

                // t = (-vi - D)/a
                double time = (-velocity - discriminant) / acceleration;
                // A negative square-root argument gives NaN, which fails both > 0 tests and leaves
                // MAX_VALUE. Example: position 0, velocity 0, acceleration 2, high 100 gives D 20
                // and roots -10 and 10, so the result is 10.
                if (time > 0) {
                    elapsedTime = (long)time;
                } else {
                    // t = (-vi + D)/a
                    time = (-velocity + discriminant) / acceleration;
                    if (time > 0) {
                        elapsedTime = (long)time;
                    }
                }
            }
        } else {
            if (stopTime != null) {
            // If we are stopping early, the max velocity is relevant.
                velocity = maxVelocity;
            }
            // Head for the edge in the direction of travel; if we never
            // reach it, the time stays really big.
            int target = (velocity > 0) ? high : low;

            // If we're at a standstill, never get to the end.
            if (velocity != 0) {
                // For example, position 50, velocity -2, low -10 gives 30.
                double time = (target - position) / velocity;
                if (time > 0) {
                    elapsedTime = (long)time;
                }
            }
        }
        
        return elapsedTime;
    }
    
    /**
     * Time for velocity to reach goal, clamped at 0. Returns null when goal is null, or when
     * acceleration is zero and velocity is not above goal. Example: goal 5, velocity 1,
     * acceleration 0.5 gives 8.
     */
    public static Long timeUntil(Float goal, float velocity,
            float acceleration) {
        Long time;
        
        // If we can actually reach this, we'll get there eventually.
        // Otherwise we'll just approach it.
        // If we're already past it, the limit applies right away.
        if ((goal != null) && (acceleration != 0)) {
            // T = (vf - vi)/a
            time = (long)( (goal - velocity) / acceleration );
            if (time < 0L) {
                time = 0L;
            }
        } else if ((goal != null) && goal < velocity) {
            time = 0L;
        } else {
            time = null;
        }
        
        return time;
    }
	
	public abstract int getHeight();
	public abstract int getWidth();
	
	public abstract void onDraw(Canvas canvas, Matrix matrix, Paint paint,
			float x, float y, float rotation, float progress);
	
	public void preparePaint(Paint paint) {
	    paint.setAlpha(alpha);
	}
	
	/**
	 * Gets whether this is a target of a drag at a given point.
	 */
	public final boolean contains(float x, float y) {
	    // Edges are inclusive. This tests the animated position, not the drag position.
	    return (currentX <= x) && (x <= currentX + getWidth())
	            && (currentY <= y) && (y <= currentY + getHeight());
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public void setStartX(float startX) {
	    this.startX = startX;
	}
	
	public void setStartY(float startY) {
	    this.startY = startY;
	}
	
	public void setStartVelocityX(float startVelocityX) {
	    this.startVelocityX = startVelocityX;
	}
	
	public void setStartVelocityY(float startVelocityY) {
	    this.startVelocityY = startVelocityY;
	}
	
	public void setAccelerationX(float accelerationX) {
	    this.accelerationX = accelerationX;
	}
	
	public void setAccelerationY(float accelerationY) {
	    this.accelerationY = accelerationY;
	}
	
	public void setMaxVelocityX(Float maxVelocityX) {
	    this.maxVelocityX = maxVelocityX;
	}
	
	public void setMaxVelocityY(Float maxVelocityY) {
	    this.maxVelocityY = maxVelocityY;
	}
	
	/**
	 * Sets the interpolator to use to fade the sprite in. Start and end
	 * values must be 0 and 1, respectively. If not set, no fade-in takes place.
	 */
	public void setInterpolator(Interpolator interpolator) {
	    this.interpolator = interpolator;
	}
	
	public void setStartRotation(float startRotation) {
	    this.startRotation = startRotation;
	}
	
	public void setStartAngularVelocity(float startAngularVelocity) {
	    this.startAngularVelocity = startAngularVelocity;
	}
	
	public void setAngularAcceleration(float angularAcceleration) {
	    this.angularAcceleration = angularAcceleration;
	}
	
	public void setMaxAngularVelocity(Float maxAngularVelocity) {
	    this.maxAngularVelocity = maxAngularVelocity;
	}
	
	/**
	 * Sets the time limit to put on the length of the sprite.
	 */
	public void setTimeLimit(long timeLimit) {
		this.timeLimit = timeLimit;
	}
	
	/**
	 * Updates the sprite's state for the animation frame at a given time.
	 * The elapsed animation time is time - {@link #setStartTime(long)}.
	 * 
	 * @return true if the sprite is still displaying
	 */
	public boolean advance(long time) {
	    if (startTime == UNSET_TIME) {
	        startTime = time;
	    }

	    long duration = time - startTime;
	    // Before startTime nothing moves or draws.
	    started = (duration >= 0L);
	    
	    // Once finished, state stays frozen until reset clears the flag.
	    if (started && !finished) {
	        computePosition(position, duration, startX, startVelocityX,
	                accelerationX, stopTimeX, maxVelocityX);
	        // Each result is copied out before the next call overwrites position.
	        currentX = position[0];
	        velocityX = position[1];

	        computePosition(position, duration, startY, startVelocityY,
	                accelerationY, stopTimeY, maxVelocityY);
	        currentY = position[0];
	        velocityY = position[1];
	        
	        computePosition(position, duration, startRotation,
	                startAngularVelocity, angularAcceleration,
	                stopTimeRotation, maxAngularVelocity);
	        rotation = position[0];
	        angularVelocity = position[1];
	        
	        if (interpolator != null) {
	            // For example, an interpolation of 0.5 gives alpha 127.
	            alpha = (int)(interpolator.getInterpolation(duration
	                    / totalDuration)
	                    * MAX_ALPHA);
	        } else {
	            alpha = MAX_ALPHA;
	        }
	        
	        // A sprite being dragged never finishes, however long it is held.
	        finished = !dragging && (duration >= totalDuration);
	        
	        // Capped at 1 so frames past the duration report full progress.
	        progress = Math.min(1f, duration / totalDuration);
	    }
	    
		return !finished;
	}
	
	/**
	 * maxVelocity must be non-null whenever stopTime is, or unboxing throws.
	 */
	public final void computePosition(float[] result, long time, float startX,
			float startVelocity, float acceleration, Long stopTime,
			Float maxVelocity) {
	    // vf = vi + a*t
	    float velocity = startVelocity + (acceleration * time);
	    result[1] = velocity;
	    
	    if ((stopTime != null) && (time >= stopTime)) {
	        // Past the stop time, continue at max speed.
	        float timeToStop = stopTime;
	        float positionAtStop  = startX + (startVelocity * timeToStop)
	                +   (0.5f * acceleration * timeToStop * timeToStop);
	        float timeToApplyMaxSpeed = time - stopTime;
	        result[1] = maxVelocity;
	        // Example: start 0, velocity 0, acceleration 1, stopTime 4, maxVelocity 4, time 6.
	        // That is 8 by the stop plus 4 * 2, giving 16.
	        result[0] = positionAtStop + (maxVelocity * timeToApplyMaxSpeed);
	    } else {
	        // In the normal case, apply distance = 1/2*a*t^2 + vi*t.
	        result[0] = startX + (startVelocity * time)
	                + (0.5f * acceleration * time * time);
	    }
	}
	
	/**
	 * startTime becomes 0, not UNSET_TIME. Dragging, bounds, touch and fling fields are kept.
	 */
	public void reset() {
	    // Any per-animation, or otherwise interesting state that
	    // should not immediately be the same for the next run must be
	    // reset here.
	    
	    startTime = 0;
	    startX = startY = startVelocityX = startVelocityY = 0;
	    accelerationX = accelerationY = 0f;
	    maxVelocityX = maxVelocityY = null;
	    stopTimeX = stopTimeY = null;
	    startRotation = startAngularVelocity = angularAcceleration
	            = totalDuration = progress = 0f;
	    timeLimit = 0L;
	    maxAngularVelocity = null;
	    stopTimeRotation = null;
	    interpolator = null;
	    currentX = currentY = velocityX = velocityY
	            = rotation = 0f;
	    // Full opacity, so a reused sprite does not start faded.
	    alpha = MAX_ALPHA;
	    started = finished = false;
	}
	
	public void draw(Canvas canvas) {
	    // While held, the sprite is drawn under the finger whether or not the animation has
	    // started or finished. Velocity mirrors the fling.
	    if (dragging) {
	        velocityX = flingVelocityX;
	        velocityY = flingVelocityY;
	        
	        drawAt(canvas, touchX + grabOffsetX, touchY + grabOffsetY, rotation,
	                progress);
	    } else if (started && !finished) {
			drawAt(canvas, currentX, currentY, rotation, progress);
	    }
	}
	
	public final void drawAt(Canvas canvas, float x, float y, float rotation,
	        float progress) {
	    canvas.save();
	    // bounds must already be set by updateBounds. save/restore keeps this clip from reaching
	    // later draws.
	    canvas.clipRect(bounds);
	    // Subclasses pre-concatenate onto this shared matrix, so it is cleared every frame.
	    matrix.reset();
    
	    // Re-applied each frame because advance changes alpha.
	    paint.setAlpha(alpha);
	    
	    onDraw(canvas, matrix, paint, x, y, rotation, progress);

	    canvas.restore();
	}
	
	public boolean onTouchDown(MotionEvent event) {
	    float x = event.getX();
	    float y = event.getY();
	    
	    if (contains(x, y)) {
	        dragging = true;
	        touchX = x;
	        touchY = y;
	        
	        // The offset keeps the grabbed point under the finger while moving.
	        grabOffsetX = currentX - x;
	        grabOffsetY = currentY - y;
	        
	        // Obtained here and recycled in onTouchUp. onTouchMove and onTouchUp need a prior
	        // onTouchDown that returned true.
	        velocityTracker = VelocityTracker.obtain();
	        velocityTracker.addMovement(event);
	        return true;
	    } else {
	        return false;
	    }
	}
	
	public void onTouchMove(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        velocityTracker.addMovement(event);
        // Units of 1 give pixels per millisecond, matching the millisecond times used by advance.
        velocityTracker.computeCurrentVelocity(1);
        flingVelocityX = velocityTracker.getXVelocity();
        flingVelocityY = velocityTracker.getYVelocity();
	}
	
	public void onTouchUp(MotionEvent event) {
	    velocityTracker.addMovement(event);
	    velocityTracker.computeCurrentVelocity(1);
	    
	    // The throw restarts the motion from the release point at the next advance.
	    startTime = UNSET_TIME;
	    startX = event.getX() + grabOffsetX;
	    startY = event.getY() + grabOffsetY;
	    startVelocityX = velocityTracker.getXVelocity();
	    startVelocityY = velocityTracker.getYVelocity();
	    startRotation = rotation;
	    
	    velocityTracker.recycle();
	    velocityTracker = null;
	    
        // Recomputes stop times and duration for the release velocity while dragging is still set.
        updateBounds(bounds);
        
        dragging = false;
	}
	
	public void updateBounds(Rect bounds) {
		this.bounds = bounds;

		// Stop times must be set before timeToReach reads them below.
		stopTimeX = timeUntil(maxVelocityX, startVelocityX, accelerationX);
		stopTimeY = timeUntil(maxVelocityY, startVelocityY, accelerationY);
		stopTimeRotation = timeUntil(maxAngularVelocity, startAngularVelocity,
				angularAcceleration);

		// A negative limit means no limit.
		totalDuration = (timeLimit >= 0L) ? timeLimit : Long.MAX_VALUE;

		// We're done as soon as we hit the outside of either the
		// horizontal or vertical bounds, factoring in the size of the
		// sprite.
		totalDuration = Math.min(
				timeToReach(startX, startVelocityX, accelerationX, stopTimeX,
						maxVelocityX, bounds.left - getWidth(), bounds.right),
				totalDuration);
		// The low edges are shifted by the sprite size, so the animation ends only once the sprite
		// is fully outside. The earliest edge wins.
		totalDuration = Math.min(
				timeToReach(startY, startVelocityY, accelerationY, stopTimeY,
						maxVelocityY, bounds.top - getHeight(), bounds.bottom),
				totalDuration);

		// Applies alpha and any subclass paint setup after the new bounds.
		preparePaint(paint);
	}

}
