/*
 * Transforms game data for a width by height area: each point becomes size minus the point and
 * each angle its opposite. Commands, waypoints and move events are rebuilt with their points and
 * angles transformed. The array methods map element by element and pass null through as null.
 */
package app.transform;

import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.movement.MoveEvent;
import app.movement.Waypoint;

/**
 * Transforms points, angles and commands with the given width and height.
 */
public class Transformer {
    /**
     * The width and height, held as a Position so a point can be subtracted from it.
     */
    private final Position size;

    public Transformer(final int width, final int height) { 
        size = new Position(width, height);
    }

    public Angle transformAngle(final Angle a) {
        return a.opposite();
    }

    /**
     * Each argument is written back into the array returned by getArgs before a new MethodSpec
     * with the same name is built from it.
     */
    public MethodSpec transformCommand(final MethodSpec md) {
        final String name = md.getName();
        final Argument[] args = md.getArgs();
        for(int i = 0; i < args.length; ++ i) {
            args[i] = transformArgument(args[i]);
        }
        return new MethodSpec(name, args);
    }

    /**
     * Only the type codes A, P, a and p are transformed. Every other argument is returned as the
     * same object.
     */
    public Argument transformArgument(final Argument arg) {
        // A: angle, P: coordinate, a: angles, p: coordinates
        switch(arg.type) {
        case 'A':
            return new Argument(transformAngle(arg.asAngle()));
        case 'P':
            return new Argument(transformPoint(arg.asCoordinate()));
        case 'a':
            return Argument.of(transformAngles(arg.asAngles()));
        case 'p':
            return Argument.ofCoordinates(transformPoints(arg.asCoordinates()));
        default:
            return arg;
        }
    }

    /**
     * ORIGIN is returned as is. Every other point becomes size minus the point.
     */
    public Position transformPoint(final Position p) {
        if(Position.ORIGIN.equals(p)) return p;
        else return size.minus(p);
    }

    /**
     * Only the point list changes. index, pointIndex, indices and both progress values are copied
     * as they are.
     */
    public Waypoint transformWaypoint(final Waypoint lf) {
        return new Waypoint(lf.index, lf.pointIndex, transformPoints(lf.points), lf.indices,
                lf.startProgress, lf.endProgress);
    }

    /**
     * Points and heading are transformed. offset, accel, decel and the lead and trail distances
     * are kept unchanged.
     */
    public MoveEvent transformMove(final MoveEvent move) {
        return new MoveEvent(move.trackId, move.progress, move.segmentIndex,
                transformPoints(move.points), move.offset, transformAngle(move.heading),
                move.accel, move.decel, move.leadDistance, move.trailDistance);
    }

    /* transform angles */
    public Angle[] transformAngles(final Angle[] angles) {
        if(angles == null) return null;
        final Angle[] tdeg = new Angle[angles.length];
        for(int i = 0; i < angles.length; ++ i) {
            final Angle a = angles[i];
            tdeg[i] = transformAngle(a);
        }
        return tdeg;
    }
    
    public MethodSpec[] transformCommands(final MethodSpec[] ops) {
        if(ops == null) return null;
        final MethodSpec[] tops = new MethodSpec[ops.length];
        for(int i = 0; i < ops.length; ++ i) {
            tops[i] = transformCommand(ops[i]);
        }
        return tops;
    }


    public Position[] transformPoints(final Position[] ps) {
        if(ps == null) return null;
        final Position[] tpoints = new Position[ps.length];
        for(int i = 0; i < ps.length; ++ i) {
            tpoints[i] = transformPoint(ps[i]);
        }
        return tpoints;
    }

}
