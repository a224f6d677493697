/*
 * Drives one movable object from two sides. start, retarget and finish build a locally drawn path
 * in a PathBuilder, while applyWaypoint, handleEvent and advance bring in remote edits and
 * progress from Waypoint and MoveEvent data through a MotionTracker. pollUpdate drains points from
 * the current PathBuilder into MoveUpdate batches and reports when a finished path has been
 * submitted. The shared state field is 1 between start and finish, 0 after finish until the next
 * poll, and -1 otherwise. track is replaced wholesale on start, on reset and by some waypoints.
 */
package app.movement;

import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.Bounds;
import app.bitmap.Position;

import java.util.Random;

public class Mover {

    private boolean enabled;
    private int state;
    private MotionTracker route;
    /**
     * Source of local track ids: seeded randomly in 0..999 and taken modulo 1000 in start, so
     * locally started tracks have ids 0 to 999, while 999999 marks a track built from a waypoint
     * and -1 one with no id.
     */
    private int nextTrackId;
    private PathBuilder track;
    private float speed;
    /**
     * Track id whose progress route reports for this mover; -1 means none, and it is set from a
     * waypoint's pointIndex.
     */
    private int routeIndex;
    /**
     * Running total of points returned by pollUpdate since the last start; becomes the pointOffset
     * of the next batch.
     */
    private int pointCount;
    /**
     * Lower bound on the pollUpdate cutoff, taken from a matching waypoint's endProgress.
     */
    private float limit;
    /**
     * -1 when unset; a 999999 waypoint sets it to its endProgress.
     */
    private float stopProgress;
    private Angle pendingHeading;
    /**
     * lastPoint is the last point appended while drawing, and targetPoint the latest requested
     * one, which may lie too close to have been appended.
     */
    private Position lastPoint;
    private Position targetPoint;

    public Mover(MoveEvent track) {
        enabled = true;
        route = new MotionTracker(track);
        state = -1;
        lastPoint = null;
        pendingHeading = null;
        targetPoint = null;
        this.track = new PathBuilder(-1);
        nextTrackId = new Random().nextInt(1000);
        // The first PathBuilder's tolerance becomes the speed given to every later PathBuilder
        // through setTolerance.
        speed = this.track.getTolerance();
        routeIndex = -1;
        pointCount = 0;
        limit = 0.0f;
        stopProgress = -1.0f;
    }

    public void advance(float progress) {
        route.update(progress);
        // Only progress from the route this mover follows is copied into the track's start.
        if (route.getId() == routeIndex) {
            progress = route.getProgress();
            track.setStart(progress);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void reset() {
        // A zero-length track is kept as is, together with its id and stopProgress; pointCount and
        // limit are not cleared here.
        if (0 < track.getLength()) {
            track = new PathBuilder(-1);
            track.setTolerance(speed);
            stopProgress = -1.0f;
        }
        routeIndex = -1;
        state = -1;
        lastPoint = null;
        targetPoint = null;
    }

    public boolean applyWaypoint(Waypoint way) {
        stopProgress = -1.0f;
        // Waypoint index 999999 with indices replaces the track with one built from its points;
        // without indices it falls through to the ordinary handling below.
        if (999999 == way.index) {
            if (null != way.indices) {
                int oldId = way.indices[0];
                // indices[0] names the track being replaced: a different live local track, neither
                // -1 nor 999999, is left alone and the route link is dropped.
                if ((track.id != oldId) && (0 <= track.id) &&
                    (999999 != track.id)) {
                    routeIndex = -1;
                    return false;
                }
                if (enabled) {
                    track = new PathBuilder(999999);
                    track.setTolerance(speed);
                    for (Position point : way.points)
                        track.append(point);
                    // Negative progress values mean "not given" throughout, matching the Waypoint
                    // defaults.
                    if (0.0f <= way.startProgress)
                        track.confirm(way.startProgress);
                    routeIndex = way.pointIndex;
                    state = -1;
                    lastPoint = null;
                    targetPoint = null;
                    stopProgress = way.endProgress;
                }
                else reset();
                return true;
            }
        }
        // A negative index cancels: the track is reset only when its id equals indices[0].
        if (0 > way.index) {
            int oldId = way.indices[0];
            if (track.id == oldId) {
                reset();
                return true;
            }
            return false;
        }
        // A waypoint for another track drops the route link and discards a waypoint-built track.
        if (way.index != track.id) {
            if (999999 == track.id)
                reset();
            routeIndex = -1;
            return false;
        }
        // From here the waypoint edits the current track in place with new head points, removed
        // indices, a confirmed start and a new cutoff floor; this path always returns false.
        if (0 <= way.pointIndex)
            routeIndex = way.pointIndex;
        if (null != way.points)
            track.replaceHead(way.points);
        if (null != way.indices)
            for (int index : way.indices)
                track.removePoint(index);
        if (0.0f <= way.startProgress)
            track.confirm(way.startProgress);
        if (0.0f <= way.endProgress)
            limit = way.endProgress;
        return false;
    }

    public Angle getHeading() {
        return route.getVelocity();
    }

    public MoveUpdate pollUpdate() {
        PathBuilder upcoming = track;
        // A waypoint-built track is drained with very large limits, and its points are never
        // reported.
        if (999999 == upcoming.id) {
            upcoming.takeStale(999999.0f, 999);
            return null;
        }
        if (0.0f == upcoming.getLength())
            return null;
        Position[] added;
        if (-1 != routeIndex) {
            float step = route.getMaxSpeed();
            if (0.0f == step)
                added = new Position[0];
            else {
                // The cutoff reaches at least 100 beyond the track start, or twice the route's
                // maximum speed when that is larger, and never below limit: step 30 and start 250
                // give max(limit, 350).
                float advance = step*2.0f;
                if (100.0f > advance)
                    advance = 100.0f;
                float cutoff = Math.max(limit, upcoming.getStart() + advance);
                added = upcoming.takeStale(cutoff, 50);
            }
        }
        else
            added = upcoming.takeStale(30.0f, 50);
        int offset = pointCount;
        pointCount += added.length;
        // The poll right after finish clears state and, once the track is submitted, reports
        // arrival even if no new points came.
        if (0 == state) {
            state = -1;
            if (upcoming.isSubmitted())
                return new MoveUpdate(upcoming.id, offset, added, true);
        }
        if (0 >= added.length)
            return null;
        // After the post-finish poll state is -1, so arrived follows isSubmitted; while drawing it
        // stays false.
        boolean arrived = (1 != state) && upcoming.isSubmitted();
        return new MoveUpdate(upcoming.id, offset, added, arrived);
    }

    public Bounds[] getSamples() {
        return track.buildPath();
    }

    public Bounds[] samplesFrom(float start) {
        return track.buildPathFrom(start);
    }

    public Bounds[] samplesAt(float limit) {
        return track.buildPathUntil(limit);
    }

    public float getRouteMaxSpeed() {
        return route.getMaxSpeed();
    }

    public Position getRoutePoint() {
        return route.getPosition();
    }

    public boolean isReady() {
        if (1 == state) return false;
        // Readiness needs a track without a local id or one linked to a route, plus a track at its
        // end and a finished route; never during drawing.
        if ((0 > track.id) || (0 <= routeIndex)) {
            if (track.isAtEnd() && route.isDone())
                return true;
        }
        return false;
    }

    public void handleEvent(MoveEvent event) {
        // Events for the followed route confirm the event's offset on the track; the progress
        // check only prints a mismatch and changes nothing. Every event still syncs route.
        if (event.trackId == routeIndex) {
            if (0.0f <= event.progress) {
                float closeProgress = Argument.roundTenth(track.timeAt(event.segmentIndex));
                if (event.progress != closeProgress) {
                    System.out.println("ERROR: Mover progress[" + event.segmentIndex + "] " + event.progress + " != " + closeProgress);
                }
            }
            track.confirm(event.offset);
        }
        route.synchronize(event);
    }

    public void start(Position point) {
        // Starting while still drawing first finishes the old path with its latest target.
        if (1 == state)
            finish(null);
        state = 1;
        // Ids wrap: with nextTrackId 999 this track gets 999 and the next start gets 0.
        track = new PathBuilder((nextTrackId++)%1000);
        track.setTolerance(speed);
        routeIndex = -1;
        pointCount = 0;
        limit = 0.0f;
        stopProgress = -1.0f;
        lastPoint = point;
        pendingHeading = null;
        track.append(point);
        targetPoint = point;
    }

    public void retarget(Position point) {
        if (1 == state) {
            // Points more than 20 away are always appended. Points 5 to 20 away are appended only
            // when the bearing turns past the 30 tolerance of isWithinWholeDegrees. Closer points only
            // move targetPoint. pendingHeading is null after start, so the first nearby point
            // never splits.
            float distance = point.distanceTo(lastPoint);
            if (20.0f < distance) {
                pendingHeading = Angle.bearingBetween(lastPoint, point);
                lastPoint = point;
                track.append(point);
            }
            else if (5.0f < distance) {
                if (null != pendingHeading) {
                    Angle newAngle = Angle.bearingBetween(lastPoint, point);
                    Angle oldAngle = pendingHeading;
                    boolean split = !newAngle.isWithinWholeDegrees(oldAngle, 30);
                    if (split) {
                        pendingHeading = newAngle;
                        lastPoint = point;
                        track.append(point);
                    }
                }
            }
            targetPoint = point;
        }
    }

    public void finish(Position point) {
        // Ignored unless drawing; setting state to 0 makes the next pollUpdate report arrival.
        if (1 == state) {
            state = 0;
            if (null != point)
                targetPoint = point;
            // The target is appended only if retarget did not already append it; a null point uses
            // the latest target from retarget.
            if (!targetPoint.equals(lastPoint))
                track.append(targetPoint);
        }
    }

    public float getStopProgress() {
        return stopProgress;
    }

    public void setSpeed(float speed) {
        // Stored for future PathBuilders and applied to the current one.
        this.speed = speed;
        track.setTolerance(speed);
    }

    /**
     * True both before start and after finish.
     */
    public boolean isIdle() {
        return 1 != state;
    }
}
