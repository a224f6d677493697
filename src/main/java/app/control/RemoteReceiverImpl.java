package app.control;

import app.bitmap.MethodSpec;
import app.command.ReflectionHelper;
import app.movement.MoveEvent;
import app.movement.Waypoint;

import java.lang.reflect.InvocationTargetException;

/**
 * Applies the notes to a view: movers join, move and drop through its rcv__ methods; an init_show
 * builds the actor named by the scene's type table from the note's arguments; each command of a
 * sync_show is called on the slot's actor as its rcv__ method of that name.
 */
class RemoteReceiverImpl implements RemoteReceiver {
    private final MapView view;

    RemoteReceiverImpl(MapView view) {
        this.view = view;
    }

    @Override
    public void onJoin(int index, MoveEvent move) {
        view.rcv__join(index, move);
    }

    @Override
    public void onSyncMove(int index, MoveEvent move) {
        view.rcv__sync_move(index, move);
    }

    @Override
    public void onSyncPath(int index, Waypoint waypoint) {
        view.rcv__sync_path(index, waypoint);
    }

    @Override
    public void onDrop(int index) {
        view.rcv__drop(index);
    }

    @Override
    public void onShow(int index, MethodSpec init)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Class type = view.getClassByType(init.getName());
        Character actor = (Character) ReflectionHelper.createInstance(type, init.getArgs());
        view.rcv__show(index, actor);
    }

    @Override
    public void onCommands(int index, MethodSpec[] methods)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Character actor = view.getActorById(index);
        if (actor == null) {
            throw new IllegalStateException("id " + index + " not exist");
        }
        for (MethodSpec method : methods) {
            ReflectionHelper.invokeMethod(actor, "rcv__" + method.getName(), method.getArgs());
        }
    }

    @Override
    public void checkActor(int index) throws Exception {
        if (view.removeActor(index) == null) {
            throw new Exception("id " + index + " not shown");
        }
    }

    @Override
    public void onSlowMotion(float scale) {
        view.rcv__slow_motion(scale);
    }
}
