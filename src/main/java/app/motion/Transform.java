/*
 * Rotates a bearing's (sin, cos) pair by the fixed unit vector (−1, 3)/√10, scales it, shifts x by
 * one, and converts it back to an angle.
 */
package app.motion;

import app.bitmap.Angle;

public class Transform {
	public static final float rotCos=-1/(float)Math.hypot(-1,3);
	public static final float rotSin= 3/(float)Math.hypot(-1,3);
	public static Angle rotateScale(float scale, Angle bearing) {
		float x=bearing.sin();
		float y=bearing.cos();
		float x_=(rotCos*x+rotSin*y);
		float y_=scale*(rotSin*x-rotCos*y);
		x_*=scale;
		x_+=1;
		return Angle.fromVector(x_, y_);
	}
}
