/*
 * Scales a view in x and y from a start scale toward a target by summing per-call steps, leaving z
 * at 1.
 */
package com.jalvarix.viewcore.animation;

public class GLScaleAnimation extends GLAnimation {
	private float targetX = 0;// x方向目标值
	private float targetY = 0;// y方向目标值

	private float startX = 1;// x方向起始值
	private float startY = 1;// y方向起始值

	private float deltaX = 0;
	private float deltaY = 0;

	/**
	 * Starts from the field default of 1 in both directions.
	 */
	public GLScaleAnimation(float targetX, float targetY) {
		this.targetX = targetX;
		this.targetY = targetY;
	}

	public GLScaleAnimation(float startX, float startY, float targetX,
			float targetY) {
		super();
		this.targetX = targetX;
		this.targetY = targetY;
		this.startX = startX;
		this.startY = startY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, GLTransformation t) {
		float stepX = (targetX - startX) * interpolatedTime;
		float stepY = (targetY - startY) * interpolatedTime;

		deltaX += stepX;
		deltaY += stepY;
		// The applied scale is the start plus the summed steps; for example, start 1, target 2 and
		// interpolatedTime 0.5 give 1.5.
		t.setXYZ(startX + deltaX, startY + deltaY, 1f);
	}
}
