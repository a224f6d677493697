/*
 * Receives each parsed scene note as one call, keyed by actor slot index where the note has one;
 * RemoteReceiverImpl forwards these calls to a MapView.
 */
package app.control;

import app.bitmap.MethodSpec;
import app.movement.MoveEvent;
import app.movement.Waypoint;

import java.lang.reflect.InvocationTargetException;

/**
 * Takes the scene notes that MapView.handleNote has parsed, one call per note type.
 */
public interface RemoteReceiver {
    void onJoin(int index, MoveEvent move);

    void onSyncMove(int index, MoveEvent move);

    void onSyncPath(int index, Waypoint waypoint);

    void onDrop(int index);

    /**
     * The spec names the actor's type and carries its constructor arguments.
     */
    void onShow(int index, MethodSpec init)
            throws IllegalAccessException, InstantiationException, InvocationTargetException;

    void onCommands(int index, MethodSpec[] methods)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    /**
     * In RemoteReceiverImpl, removes the slot's actor and throws when none was shown.
     */
    void checkActor(int index) throws Exception;

    void onSlowMotion(float scale);
}
