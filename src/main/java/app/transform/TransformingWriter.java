/*
 * Wraps a RemoteReceiver so that incoming calls are replayed with coordinates transformed for the
 * given width and height.
 */
package app.transform;

import app.bitmap.MethodSpec;
import app.movement.MoveEvent;
import app.movement.Waypoint;
import app.control.RemoteReceiver;

import java.lang.reflect.InvocationTargetException;

/**
 * Passes every call on to the wrapped receiver after transforming its coordinates.
 */
public class TransformingWriter implements RemoteReceiver {
    private final Transformer transformer; 
    private final RemoteReceiver target;

    public TransformingWriter(final RemoteReceiver target, final int width, final int height) {
        this.target = target;
        transformer = new Transformer(width, height); 
    }

    /**
     * Calls that carry no coordinates, here slow motion, actor checks and drops, reach the target
     * unchanged.
     */
    @Override
    public void onSlowMotion(final float slow) {
        target.onSlowMotion(slow);
    }

    @Override
    public void checkActor(final int index) throws Exception  {
        target.checkActor(index);
    }

    /**
     * The init command is transformed with all its angle and coordinate arguments. Exceptions from
     * the target propagate unchanged.
     */
    @Override
    public void onShow(final int index, final MethodSpec init) 
    throws IllegalAccessException, InstantiationException, InvocationTargetException {
        target.onShow(index, transformer.transformCommand(init));
    }

    @Override
    public void onSyncPath(final int index,  final Waypoint lf) {
        // Only the waypoint's points are transformed.
        target.onSyncPath(index,  transformer.transformWaypoint(lf));
    }

    @Override
    public void onJoin(final int index, final MoveEvent md) {
        // Join and sync-move events both reach the target with transformed points and heading.
        target.onJoin(index, transformer.transformMove(md));
    }

    @Override
    public void onCommands(final int index,  final MethodSpec[] methods)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A null command array stays null, because transformCommands passes null through.
        target.onCommands(index, transformer.transformCommands(methods));
    }

    @Override
    public void onDrop(final int index) {
        target.onDrop(index);
    }

    @Override
    public void onSyncMove(final int index, final MoveEvent md) {
        target.onSyncMove(index, transformer.transformMove(md));
    }

}
