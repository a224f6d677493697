/*
 * Moves a point toward a destination, one update call per frame, in one of three modes chosen by
 * the last call to setState, startGlide or moveTo. The modes are a straight run to a pending
 * target, a Glider arc until the heading nears targetVelocity, or turn-limited steering that leads
 * a moving destination. Each of those calls resets the other modes' state, including lastTarget.
 * Position.ORIGIN, compared by identity, marks that there is no pending target. update returns
 * true only when steering reaches the destination or when no trial turn gets closer.
 */
package app.motion;

import app.bitmap.Angle;
import app.bitmap.Position;

public class Follower {
	public Follower(float maxSpeed,float turnRate) {
		speed=maxSpeed;
		this.turnRate=turnRate;
		position=Position.ORIGIN;
		velocity=Angle.ZERO;
		pendingTarget=Position.ORIGIN;
		glider=null;
		targetVelocity=Angle.ZERO;
	}
	/**
	 * Turns current by at most delta: it snaps to target when target is within delta, otherwise it
	 * steps one delta toward target's side as given by compareSign.
	 */
	private static final Angle selectBest(Angle current,Angle target,Angle delta) {
		if(current.isWithinAngle(target, delta))
			return target;
		else if(target.compareSign(current)>=0)
			return current.plus(delta);
		else
			return current.minus(delta);
	}
	private Position lastTarget;
	// leads a moving target by extrapolating its last movement
	private Position curveTowards(float elapsed,Position target,float scale) {
		if(lastTarget==null||lastTarget.equals(target)) {
			lastTarget=target;
			return target;
		}
		float drift=lastTarget.distanceTo(target);
		// scale is the time left to arrive, so the lead is the target's speed times that time, cut
		// to 80%; e.g. a 2-unit move in 0.1 with scale 2 gives a point 32 units ahead.
		float curvature=drift*scale/elapsed*0.8f;
		Position direction=target.minus(lastTarget);
		lastTarget=target;
		return direction.withLength(curvature).plus(target);
	}
	private float speed;
	private float turnRate;
	private Position position;
	private Angle velocity;
	private Position pendingTarget;
	private Glider glider;
	private Angle targetVelocity;
	public Angle getVelocity() {
		return velocity;
	}
	public void setSpeed(float myspeed) {
		speed=myspeed;
		if(glider!=null)
			glider.setSpeedLimit(myspeed);
	}
	public void setState(Position position,Angle angle) {
		this.position=position;
		this.velocity=angle;
		this.pendingTarget=Position.ORIGIN;
		this.glider=null;
		this.targetVelocity=Angle.ZERO;
		this.lastTarget=null;
	}
	public void startGlide(Position position,
				   Angle velocity,
				   Position destination,
				   float radius,
				   boolean clockwise,
				   Angle destVelocity) {
		this.position=position;
		this.velocity=velocity;
		this.pendingTarget=Position.ORIGIN;
		this.glider=new Glider(speed,turnRate,radius);
		this.glider.reset(position, velocity, destination, clockwise);
		this.targetVelocity=destVelocity;
		this.lastTarget=null;
	}
	public void moveTo(Position position,Position destination) {
		this.position=position;
		this.velocity=Angle.bearingBetween(position, destination);
		this.pendingTarget=destination;
		this.glider=null;
		this.targetVelocity=Angle.ZERO;
		this.lastTarget=null;
	}
	public boolean update(float elapsed,Position destination) {
		if(pendingTarget!=Position.ORIGIN) {
			float travel=speed*elapsed;
			float dist=this.position.distanceTo(pendingTarget);
			if(dist<=travel) {
				this.position=pendingTarget;
				this.pendingTarget=Position.ORIGIN;
				// Spends the leftover time in whichever mode follows; e.g. speed 10, elapsed 1 and
				// dist 4 recurse with 0.6.
				return update(elapsed-dist/speed,destination);
			}
			this.position=pendingTarget
				.minus(position)
				.withLength(travel)
				.plus(position);
			return false;
		}
		if(glider!=null) {
			Angle dir0=velocity;
			glider.step(elapsed);
			position=glider.getPosition();
			velocity=glider.getVelocity();
			// stop gliding once aligned with the target direction or after turning past it
			if(velocity.isWithinWholeDegrees(targetVelocity, 60)
				&&(velocity.isWithinWholeDegrees(targetVelocity, 5)
					||velocity.compareSign(targetVelocity)*dir0.compareSign(targetVelocity)<=0)) {
				this.glider=null;
				this.targetVelocity=Angle.ZERO;
			}
			return false;
		}
		float distance=destination.distanceTo(position);
		float travel=speed*elapsed;
		if(distance<=travel) {
			this.position=destination;
			this.velocity=Angle.bearingBetweenOr(
				position,destination,velocity);
			return true;
		}
		Position intermediate=curveTowards(
			elapsed,destination,
			distance/speed);
		Angle bearing=Angle.bearingBetweenOr(
			position,intermediate,velocity);
		Angle delta,direction;
		int i=1;
		// try increasingly sharp turns until a step gets closer to the destination
		do {
			// The turn allowance grows linearly with i, up to five times turnRate·elapsed. Beyond
			// 30 units the first try is always taken; closer in, a try is kept only if it reduces
			// the distance.
			delta=new Angle(turnRate*elapsed*i);
			direction=selectBest(velocity,bearing,delta);
			Position stepVec=Position.fromPolar(travel,direction);
			Position nextPos=this.position.plus(stepVec);
			if(distance>30||destination.distanceTo(nextPos)<distance) {
				this.position=nextPos;
				this.velocity=direction;
				return false;
			} else
				i++;
		} while(i!=6);
		// None of the five trial turns got closer, so it reports arrival without moving.
		return true;
	}
	public float getSpeed() {
		return speed;
	}
	public boolean isGliding() {
		return glider!=null;
	}
	public boolean hasPendingTarget() {
		return pendingTarget!=Position.ORIGIN;
	}
	public Position getPosition() {
		return position;
	}
}
