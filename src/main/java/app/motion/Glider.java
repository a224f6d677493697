/*
 * Steers a point onto a circle of given radius around a target, then orbits it clockwise or
 * counterclockwise. Each step's length is capped by speedLimit·elapsed and its heading change by
 * turnRate·elapsed. reset must set position, heading and target before step. Each step aims at
 * circleIntersect's point until within one step of it, then advances around the circle.
 */
package app.motion;

import app.bitmap.Angle;
import app.bitmap.Position;

public class Glider {
	public Glider(float speedLimit,float turnRate,float radius) {
		this.speedLimit=speedLimit;
		this.turnRate=turnRate;
		this.radius=radius;
		// Gives degrees per unit time when moving at speedLimit along the circle, since half a
		// turn is π·radius long; e.g. radius 50 and speed 100 give about 114.6.
		this.angleStep=180.0f/(radius*(float)Math.PI/speedLimit);
		this.position=Position.ORIGIN;
		this.velocity=Angle.ZERO;
		this.target=Position.ORIGIN;
		this.clockwise=false;
	}
	/**
	 * Returns null when dir is within limit of velocity, meaning dir may be taken as is; otherwise
	 * returns velocity turned by limit toward dir.
	 */
	private static final Angle clampVelocity(Angle velocity,Angle dir,float limit) {
		Angle diff=dir.minus(velocity);
		if(-limit<=diff.degrees&&diff.degrees<=limit)
			return null;
		else
			return velocity.plus(new Angle(diff.degrees<0?-limit:limit));
	}
	public static final Position circleIntersect(Position center,float radius,Position start,boolean clockwise) {
		float d=start.distanceTo(center);
		if(d==0)
			return center.plus(new Position(radius,0));
		if(Math.abs(d-radius)<=1)
			return start;
		Position vec2;
		if(d<radius) {
			float ycoord=(float)Math.sqrt(radius*radius-d*d);
			vec2=new Position(d,clockwise?-ycoord:ycoord);
		} else {
			// For an outside start, vec2's angle has cosine radius/d, which is the angle at the
			// center between start and a tangent point; in the inside case its cosine is d/radius.
			float tan2=(float)Math.sqrt(d*d-radius*radius);
			vec2=new Position(radius,clockwise?-tan2:tan2);
		}
		return start.minus(center).withLength(radius).complexMultiply(vec2).plus(center);
	}
	private float speedLimit;
	private float turnRate;
	private float radius;
	private float angleStep;
	private Position position;
	private Angle velocity;
	private Position target;
	private boolean clockwise;
	public Angle getVelocity() {
		return velocity;
	}
	public void step(float elapsed) {
		Position intersection=circleIntersect(target,radius,position,clockwise);
		float maxStep=speedLimit*elapsed;
		float accelStep=turnRate*elapsed;
		Angle newVelocity;
		Position floatStep,reference;
		if(intersection.distanceTo(position)>=maxStep) {
			floatStep=intersection.minus(position);
			Angle candidate=floatStep.bearing();
			newVelocity=clampVelocity(velocity,candidate,accelStep);
			if(newVelocity==null) {
				velocity=candidate;
				floatStep=floatStep.withLength(maxStep);
			} else {
				velocity=newVelocity;
				floatStep=Position.fromPolar(maxStep,velocity);
			}
			reference=this.position;
		} else {
			Angle deltaTheta=new Angle(angleStep*elapsed*(clockwise?-1:1));
			Position relative=this.position.minus(target).convert(deltaTheta);
			// The tangent heading is the radial bearing plus a quarter turn, or plus three
			// quarters when clockwise.
			Angle candidate=relative.bearing().plus(
				clockwise?Angle.THREE_QUARTER_TURN:Angle.QUARTER_TURN
			);
			newVelocity=clampVelocity(velocity, candidate, accelStep);
			if(newVelocity==null) {
				velocity=candidate;
				// Measured from target at exactly radius, so the point lands on the circle.
				floatStep=relative.withLength(radius);
				reference=target;
			} else {
				velocity=newVelocity;
				floatStep=Position.fromPolar(maxStep,velocity);
				reference=this.position;
			}
		}
		this.position=floatStep.plus(reference);
	}
	public void stepTowards(float elapsed,Position dest) {
		this.target=dest;
		this.step(elapsed);
	}
	public void reset(Position position,Angle velocity,Position dest,boolean clockwise) {
		this.position=position;
		this.velocity=velocity;
		this.target=dest;
		this.clockwise=clockwise;
	}
	public Position getPosition() {
		return position;
	}
	public void setSpeedLimit(float speed) {
		this.speedLimit=speed;
		this.angleStep=180.0f/(radius*(float)Math.PI/speed);
	}
}
