/*
 * Moves a position along a route held by a RouteTracker and turns a heading toward the route's
 * direction, easing both on each update. The constructor or synchronize loads route, speeds and
 * heading from a MoveEvent. update(elapsed) is then called each frame: it advances the tracker,
 * drags position after the tracked point and steps velocity through stepToward and nextVelocity,
 * and the getters read the result. synchronize may replace the route or append to it between
 * updates, and the timer/countdown pair switches update into a hold phase.
 */
package app.movement;

import app.bitmap.Angle;
import app.bitmap.Position;

public class MotionTracker
{
  private RouteTracker tracker = null;
  private Position position;
  private Angle prevVelocity;
  private Angle velocity;
  /**
   * maxSpeed takes the event's accel field and maxAccel its decel field; decelRatio caches
   * maxSpeed / maxAccel, or 0 when maxAccel is 0, and is refreshed whenever either changes.
   */
  private float maxSpeed;
  private float maxAccel;
  private float decelRatio;
  /**
   * A positive timer counts down a lead phase in which update still moves normally. A timer of 0
   * is a hold phase that drains countdown; once countdown reaches 0, timer becomes -1 and update
   * moves normally from then on.
   */
  private float timer;
  private float countdown;
  private static final Angle gap = new Angle(30);
  
  public MotionTracker(MoveEvent event)
  {
    tracker = new RouteTracker(event.trackId, event.progress, event.segmentIndex, event.points, event.offset);
    position = tracker.getCurrentPoint();
    maxSpeed = event.accel;
    maxAccel = event.decel;
    decelRatio = (maxAccel == 0) ? 0 : maxSpeed / maxAccel;
    velocity = prevVelocity = event.heading;
    timer = event.leadDistance;
    countdown = event.trailDistance;
  }

  /**
   * Full maxSpeed within 30 whole degrees of the heading ahead, half between 30 and 45, and 0
   * beyond 45 or with no heading ahead; a 0 stops update from advancing the tracker.
   */
  private static float limitFor(RouteTracker tracker, Angle heading, float maxSpeed)
  // maxSpeed must be > 0
  {
    Angle current = tracker.getHeadingAhead();
    if (current == null)
      return 0;
    
    if (!heading.isWithinWholeDegrees(current, 45))
      return 0;
    
    if (!heading.isWithinWholeDegrees(current, 30))
      return maxSpeed / 2;
    
    return maxSpeed;
  }
  
  /**
   * The step is halved when alt (or goal, if alt is null) is within 15 degrees of current, and the
   * result snaps to goal once goal is within reach. With step 4, a goal 20 degrees away turns by
   * 4, while one 10 degrees away turns by 2.
   */
  private static Angle stepToward(Angle current, Angle goal, float step, Angle alt)
  {
    if ((alt != null) ? alt.isWithinWholeDegrees(current, 15) : goal.isWithinWholeDegrees(current, 15))
      step /= 2;
    
    if (current.isWithinDegrees(goal, step))
      return goal;

    return (goal.compareSign(current) >= 0) ? current.plusDegrees(step) : current.plusDegrees(-step);
  }  
  
  /**
   * Steps toward goal by step while alt lies on the same side of goal as goal lies of current, or
   * alt shows no side. Otherwise it keeps current if current already shows no side or the same
   * side of alt, and else jumps to alt.
   */
  private static Angle nextVelocity(Angle current, Angle goal, Angle alt, float step)
  {
    if (current.equals(goal))
      return goal;
    
    int altSign = alt.compareSign(goal);
    int targetSign = goal.compareSign(current);
    if ((altSign == 0) || (altSign > 0  && targetSign > 0) || (altSign < 0 && targetSign < 0))
    {
      if (current.isWithinDegrees(goal, step))
        return goal;
      else
        return current.plusDegrees((targetSign > 0) ? step : -step);
    }
    else
    {
      int curSign = alt.compareSign(current);
      return (curSign == 0 || (altSign > 0 && curSign > 0) || (altSign < 0 && curSign < 0)) ? current : alt;
    }
  }
    
  /**
   * Yields the route's next heading once the distance left to the next node is within a braking
   * distance that grows with the turn; otherwise null. With decelRatio 2, a 10-degree turn
   * triggers at 2*2*10 = 40 units and a 40-degree turn at 2*(15+40) = 110.
   */
  private Angle checkTarget(RouteTracker tracker)
  {
    Angle current = tracker.getHeadingAhead();
    if (maxSpeed <= 0 || maxAccel <= 0)
      return null;
    
    Float coordinate = tracker.getNextNodeProgress();
    if (coordinate == null)
      return null;
    
    Angle heading;
    if ((heading = tracker.getHeading()) == null)
      return null;

    float offset = Math.abs(heading.minus(current).degrees);
    float trigger = (offset > 15) ? (decelRatio * (15 + offset)) : (decelRatio * 2 * offset);
    return ((coordinate - tracker.getProgress()) <= trigger) ? heading : null;
  }

  /**
   * Jumps straight to second when the gap is under one step or over five times maxSpeed. With
   * maxSpeed 10 and elapsed 0.1, a gap of 3 moves by 1, while a gap of 60 snaps.
   */
  private static Position interpolate(Position first, Position second, float maxSpeed, float elapsed)
  {
    if (first.equals(second))
      return second;

    Position delta = second.minus(first);
    float offset = delta.length();
    if (offset > maxSpeed * 5 || offset < elapsed * maxSpeed)
      return second;
    
    return first.plus(delta.withLength(elapsed * maxSpeed));
  }
  
  public Angle getVelocity()
  {
    return velocity;
  }

  public void update(float elapsed)
  {
    Angle destination;
    Position posNow;
    // In the hold phase the tracker is not advanced: position only eases onto the tracked point
    // and velocity eases toward prevVelocity by 1 degree.
    if (timer == 0)
    {
      countdown -= elapsed;
      if (countdown <= 0)
      {
        countdown = 0;
        timer = -1;
      }
      
      position = interpolate(position, tracker.getCurrentPoint(), (maxSpeed * 0.3f), elapsed);
      velocity = nextVelocity(velocity, prevVelocity, prevVelocity, 1);

      return;
    }
    else if (timer > 0)
    {
      timer -= elapsed;
      if (timer < 0)
        timer = 0;
    }

    Angle deflect = null;
    Angle current = prevVelocity;
    float adjustedSpeed;
    if (maxSpeed <= 0)
    {
      position = interpolate(position, tracker.getCurrentPoint(), 5f, elapsed); // move towards the tracked position
      destination = tracker.getHeadingAhead();
    }
    else
    {
      // The advance is skipped when the turn-limited speed is 0 or the tracker has reached the
      // route's total length.
      adjustedSpeed = (maxAccel > 0) ? limitFor(tracker, current, maxSpeed) : maxSpeed;
      if (adjustedSpeed > 0 && tracker.getProgress() < tracker.getTotalLength()) // not yet at the end
      {
        posNow = tracker.getCurrentPoint();
        tracker.advanceTo(tracker.getProgress() + adjustedSpeed * elapsed);
        // Position follows the tracker's displacement rather than its point, so an earlier offset
        // is kept and only worn down by the interpolate below.
        position = position.plus(tracker.getCurrentPoint().minus(posNow));
        
        // Near a turn, destination becomes the upcoming heading and deflect the heading ahead,
        // which stepToward uses to decide whether to halve its step.
        if ((destination = checkTarget(tracker)) != null)
          deflect = tracker.getHeadingAhead();
        else
          destination = tracker.getHeadingAhead();
      }
      else
        destination = tracker.getHeadingAhead();

      position = interpolate(position, tracker.getCurrentPoint(), (maxSpeed * 0.3f), elapsed);
    }
    
    // prevVelocity turns toward destination by maxAccel * elapsed degrees, and velocity follows it
    // with a step 20% larger; without acceleration, velocity only eases toward prevVelocity by 1
    // degree.
    velocity = (maxAccel > 0) ? nextVelocity(velocity, 
                                            (prevVelocity = stepToward(current, destination, 
                                                                       adjustedSpeed = (maxAccel * elapsed), deflect)), 
                                             destination,
                                             adjustedSpeed * 1.2f)
                              : nextVelocity(velocity, prevVelocity, prevVelocity, 1);
  }

  public final void synchronize(MoveEvent event)
  {
    int trackId = event.trackId;
    float progress = event.progress;
    int segment = event.segmentIndex;
    Position[] points = event.points;
    float offset = event.offset;
    Angle heading = event.heading;
    float accel = event.accel;
    float decel = event.decel;
    timer = event.leadDistance;
    countdown = event.trailDistance;

    System.out.println("synchronize: " + trackId + " " + progress + " " + segment + " [" + points.length + "] " + offset + " " + accel);
    // A non-negative progress replaces the route. A negative one keeps the tracker when its id
    // matches and splices the points in at offset, logging when offset strays from the tracked
    // progress by more than a tenth of maxSpeed.
    if (progress >= 0)
      tracker = new RouteTracker(trackId, progress, segment, points, offset);
    else
    {
      if (tracker == null || tracker.trackId != trackId)
        tracker = new RouteTracker(trackId);
      else
      {
        float prevProgress = tracker.getProgress();
        float diff = offset - prevProgress;
        if (Math.abs(diff) > maxSpeed / 10f)
          System.out.println("  ~~~~~~~progress " + diff);
      }
      tracker.cutAndAppend(segment, points, offset);
    }

    // A value at or below -500 has 1000 added back, so -992 becomes 8. Velocity, or for accel the
    // position, is then snapped rather than eased.
    if (decel <= -500)
    {
      decel = (decel + 1000);
      velocity = heading;
    }
    prevVelocity = heading;
    if (accel <= -500)
    {
      accel += 1000;
      position = tracker.getCurrentPoint();
    }
    if (maxSpeed != accel || maxAccel != decel)
    {
      maxSpeed = accel;
      maxAccel = decel;
      decelRatio = (maxAccel == 0) ? 0 : maxSpeed / maxAccel;
    }
  }
  
  public boolean isDone()
  {
    return tracker.isAtEnd();
  }
    
  public int getId()
  {
    return tracker.trackId;
  }

  public float getProgress()
  {
    return tracker.getProgress();
  }

  public float getMaxSpeed()
  {
    return maxSpeed;
  }
  
  public Position getPosition()
  {
    return position;
  }
}
