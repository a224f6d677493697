/*
 * Models a ballistic arc over distance under a fixed acceleration of 400, hence the 200·t² term.
 * pickProfile picks the launch angle: 45° when distance exceeds referenceDistance, about 83° below
 * a tenth of it, and sliding between the two otherwise. Launch speed is √(400·distance/sin 2a), so
 * displacement returns to zero at duration; e.g. distance 100 at 45° gives speed 200, spanX ≈
 * 141.4 and duration ≈ 0.707. damping is static and scales the vertical part for every instance.
 */
package app.motion;

import app.bitmap.Angle;

public class Spring {
	public static float damping=0.5F;
	private final float spanX,spanY,duration;
	private static Angle pickProfile(float distance, float referenceDistance) {
		if(distance>referenceDistance)
			return fastProfile;
		else if(distance<(referenceDistance/10))
			return slowProfile;
		else {
			float theta=(distance*((float)Math.PI/2)/referenceDistance);
			float myfactor=45*(2-(float)Math.sin(theta));
			return new Angle(myfactor);
		}
	}
	private static final Angle fastProfile=new Angle(45);
	private static final Angle slowProfile=new Angle(45f*(2-(float)Math.sin((float)Math.PI/20)));
	public Spring(float distance,float referenceDistance) {
		Angle aim=pickProfile(distance, referenceDistance);
		float pathLength=distance*200*2/(aim.sin()*2*aim.cos());
		pathLength=(float)Math.sqrt(pathLength);
		this.spanX=pathLength*aim.sin();
		this.spanY=pathLength*aim.cos();
		this.duration=distance/this.spanX;
		aim.tan();
	}
	public float getDuration() {
		return duration;
	}
	public Angle headingAt(float t) {
		float dyt=spanY-200*t*2;
		return Angle.fromVector(-dyt, spanX*damping);
	}
	public float displacement(float t) {
		return (spanY*t-200*t*t)*damping;
	}
	public float spanAt(float t) {
		return t*spanX;
	}
	public float amplitudeAt(float t) {
		float dy=(spanY-200*t*2)*damping;
		return (float)Math.sqrt(spanX*spanX+dy*dy);
	}
}
