/*
 * Keeps a FIFO queue of shots for one turret and turns its heading toward each queued direction at
 * a fixed rate. queueShot adds rotate-only entries, while fire adds an entry with an id and
 * duration and builds the trail, laser and explosion effects from three gun positions. update
 * counts down every entry but acts only on the head. markDone flags entries by id and
 * removeFinished drops the flagged ones. setOrigin and setAngle must run before fire, since fire
 * reads both.
 */
package game.unit;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameEffect;
import app.game.data.ProjectileType;
import app.effects.ExplosionEffect;
import app.effects.LaserWeapon;
import app.effects.RocketTrail;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

class LaserTurret
{
	/**
	 * id is -1 for a rotate-only entry from queueShot. Otherwise it holds the id passed to fire,
	 * which markDone matches against.
	 */
	private static class Shot
	{
		private int id;
		private float timeLeft;
		private Angle direction;
		private float durationLeft;
		private boolean done = false;
	}

	/**
	 * World position set through setOrigin; fire uses it for gun positions and bearings.
	 */
	private Position origin;
	/**
	 * Base rotation from setAngle. It rotates the gun offsets and is subtracted from target
	 * bearings, so heading is kept relative to the base.
	 */
	private Angle angle;
	private final Queue<Shot> shots = new LinkedList<Shot>();
	private final Position[] guns;
	private final float speed;//in degrees per second
	private Angle heading;//current direction

	public LaserTurret(int side, float degreesPerSecond, Angle bearing)
	{
		guns = new Position[3];

		for(int i = 0; i < 3; ++i)
		{
			// Side 1 gives 0, 120 and 240 degrees; any other side gives 60, 180 and 300.
			int angle = i * 120 + (side == 1 ? 0 : 60);

			guns[i] = new Position(16, 0).convert(new Angle(angle));
		}

		speed = degreesPerSecond;
		heading = bearing;
	}

	public void update(float seconds)
	{
		// Every entry counts down, not just the head. A delay queued behind a long shot may
		// already be spent when that entry reaches the front.
		for(Shot shot : shots)
		{
			shot.timeLeft -= seconds;
			shot.durationLeft -= seconds;
		}

		Shot shot = shots.peek();

		if(shot == null)
			return;

		float timeLeft = shot.timeLeft;
		Angle direction = shot.direction;
		float durationLeft = shot.durationLeft;

		// A rotate-only head waits out its delay, then turns and is dequeued only once the heading
		// equals its direction.
		if(shot.id < 0)
		{
			if(timeLeft <= 0f)
			{
				heading = rotateToward(heading, direction, speed, seconds);

				if(!heading.equals(direction))
					return;
			}
			else
				return;
		}
		else if(durationLeft <= 0f)
		{
			heading = direction;
		}
		else
		{
			// A fired shot that is still active turns once its delay has passed and stays at the
			// head.
			if(timeLeft <= 0f && !heading.equals(direction))
				heading = rotateToward(heading, direction, speed, seconds);

			return;
		}

		shots.remove();
	}

	public void removeFinished()
	{
		for(Iterator<Shot> it = shots.iterator(); it.hasNext();)
		{
			Shot shot = it.next();

			if(shot.done)
				it.remove();
		}
	}

	public void queueShot(float timeLeft, Angle direction)
	{
		Shot shot = new Shot();

		shot.id = -1;
		shot.timeLeft = timeLeft;
		shot.direction = direction;
		shot.done = false;

		shots.add(shot);
	}

	public void markDone(int id)
	{
		// Rotate-only entries all carry id -1, so markDone(-1) flags every one of them.
		for(Shot shot : shots)
			if(shot.id == id)
				shot.done = true;
	}

	public void setAngle(Angle a)
	{
		angle = a;
	}

	public void setOrigin(Position pos)
	{
		origin = pos;
	}

	public GameEffect[] fire(String type, int id, Position origin, Position target, float time, float duration, Position survivor)
	{
		Shot shot = new Shot();
		GameEffect[] result;

		shot.id = id;
		shot.timeLeft = time;
		shot.durationLeft = duration;
		shot.done = false;
		
		shots.add(shot);

		ProjectileType ptype = ProjectileType.fromName(type);
		ShotPlan plan = new ShotPlan(ptype, id, origin, target, -1f);
		RocketTrail trail = (RocketTrail) plan.createTrail();
		Position[] start = new Position[guns.length];//turret rotation center
		Position[] end;//turret laser position
		Angle direction;//turret target rotation

		trail.refreshable = false;

		//gun positions in world space
		for(int i = 0; i < guns.length; ++i)
		{
			// Each gun offset is rotated by the base angle, then moved to the turret origin.
			start[i] = guns[i].convert(angle).plus(this.origin);
		}

		end = trail.placeTurrets(start, survivor);
		// Bearing from the origin to the average laser end, with heading plus angle as the
		// alternative. The base angle is then subtracted so the stored direction is relative.
		direction = Angle.bearingBetweenOr(this.origin, Position.average(end), heading.plus(angle));
		direction = direction.minus(angle);
		shot.direction = direction;

		//laser beam
		ProjectileType laser = ProjectileType.laser;
		// Duration minus distance to the survivor divided by hitPoints, floored at 0.0001.
		// Duration 2, distance 100 and hitPoints 200 give 1.5.
		float deactivateAt = Math.max(0.0001f, duration - this.origin.distanceTo(survivor) / laser.hitPoints);
		LaserWeapon wideLaser = new LaserWeapon(id, deactivateAt, 10f, start, end, laser.hitPoints, laser.maxRange, laser.damage);

		wideLaser.deactivate();

		wideLaser.harmful = true;
		wideLaser.refreshable = true;

		float expireAt = Math.max(0.0001f, duration);

		//explosion at the laser ends
		ExplosionEffect laserBoom = new ExplosionEffect(id * 10, expireAt, laser.mass,
			laser.scale, end);

		laserBoom.deactivate();
		laserBoom.harmful = true;
		laserBoom.refreshable = true;

		// The order is trail, laser, explosion; the caller passes all three to the weapon
		// controller.
		result = new GameEffect[3];
		result[0] = trail;
		result[1] = wideLaser;
		result[2] = laserBoom;

		return result;
	}

	public Angle getHeading()
	{
		return heading;
	}

	public boolean hasExpired()
	{
		// An empty queue counts as not expired.
		Shot shot = shots.peek();

		if(shot == null)
			return false;

		return (shot.timeLeft < 0.0f);
	}

	private static Angle rotateToward(Angle from, Angle to, float degreesPerSecond, float seconds)
	{
		// The step is rate times elapsed time: 90 degrees per second over 0.1 s gives 9 degrees.
		// Within one step the heading snaps to the target, so it never overshoots.
		Angle step = new Angle(degreesPerSecond * seconds);

		if(from.isWithinAngle(to, step))//end the rotation
		{
			return to;
		}

		boolean clockwise = to.compareSign(from) < 0;

		return(clockwise ? from.minus(step) : from.plus(step));
	}
}
