package app.motion;

public class Curves {
	private static float cosine(float x) {
		return (float)Math.cos(x);
	}
	private static float sine(float x) {
		return (float)Math.sin(x);
	}
	private static final float halfSqrt3=(float)Math.cos(Math.PI/6);
	private static final float bezierKappa=halfSqrt3*4*(float)Math.tan(Math.PI/3);
	public static float bezierLength(float p,float ux) {
		return ux*bezierKappa/p;
	}
	public static float easeOut(float p,float ux,float a) {
		return a*(1-cosine(((float)(Math.PI*5/6)/(a/ux))*p))/(halfSqrt3+1);
	}
	public static float circleWave(float p) {
		p=(1-p*2f)*halfSqrt3;
		return 2*(float)Math.sqrt(1-p*p)-1;
	}
	public static float solveInverse(float y,float p,float a) {
		float d=(float)(Math.PI*5/6)/(a/p);
		float c=p*((float)(Math.PI*5/6)/(1+halfSqrt3));
		float x=y/c;
		do {
			float r=y-a*(1-cosine(d*x))/(halfSqrt3+1);
			if(r<0.5)
				return x;
			x+=r/c;
		} while(true);
	}
	public static float sineWave(float p,float ux,float a) {
		return ux*((float)(Math.PI*5/6)/(1+halfSqrt3))*sine(((float)(Math.PI*5/6)/(a/ux))*p);
	}
}
