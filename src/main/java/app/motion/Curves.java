/*
 * Closed-form motion curves. easeOut gives the distance covered by time t along a cosine ramp,
 * sineWave is its time derivative, and solveInverse iterates to find the time for a given
 * distance.
 */
package app.motion;

public class Curves {
	private static float cosine(float x) {
		return (float)Math.cos(x);
	}
	private static float sine(float x) {
		return (float)Math.sin(x);
	}
	private static final float halfSqrt3=(float)Math.cos(Math.PI/6);
	/**
	 * This equals 6, since (√3/2)·4·√3 = 6.
	 */
	private static final float bezierKappa=halfSqrt3*4*(float)Math.tan(Math.PI/3);
	public static float bezierLength(float distance,float spacing) {
		return spacing*bezierKappa/distance;
	}
	public static float easeOut(float t,float pathStart,float totalLength) {
		// The cosine's argument reaches 5π/6 at t = totalLength/pathStart, where cos is
		// −halfSqrt3, so the result there is exactly totalLength; at t = 0 it is 0.
		return totalLength*(1-cosine(((float)(Math.PI*5/6)/(totalLength/pathStart))*t))/(halfSqrt3+1);
	}
	public static float circleWave(float fraction) {
		fraction=(1-fraction*2f)*halfSqrt3;
		return 2*(float)Math.sqrt(1-fraction*fraction)-1;
	}
	public static float solveInverse(float distance,float pathStart,float totalLength) {
		float d=(float)(Math.PI*5/6)/(totalLength/pathStart);
		// c is sineWave's peak, the steepest slope of easeOut, so each step x += r/c lands at or
		// below the answer.
		float c=pathStart*((float)(Math.PI*5/6)/(1+halfSqrt3));
		float x=distance/c;
		do {
			float r=distance-totalLength*(1-cosine(d*x))/(halfSqrt3+1);
			if(r<0.5)
				return x;
			x+=r/c;
		} while(true);
	}
	public static float sineWave(float t,float pathStart,float totalLength) {
		return pathStart*((float)(Math.PI*5/6)/(1+halfSqrt3))*sine(((float)(Math.PI*5/6)/(totalLength/pathStart))*t);
	}
}
