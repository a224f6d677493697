package app.control;

import app.bitmap.Angle;
import app.bitmap.Position;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Turns the touches on a pane's viewport into the pane's gesture hooks.
 * <p>One finger: onTouchDown may claim the touch for the scene, whose moves then go to
 * onTouchDragged and whose release goes to onTouchUp; otherwise it presses the nearest item the
 * scene lets be taken (filterItem). Held still
 * it is a long press; lifted still it is a tap (onItemTapped or onTap, and a second tap soon after
 * is a double tap, which zooms between fit and 1 unless onDoubleTap takes it). Moved past the tap
 * square it drags: a pressed item that onItemDrag does not take has its path drawn on its mover
 * (own units only); elsewhere the content pans unless onDragStart takes the drag.
 * <p>Two fingers pinch-zoom around their middle unless onPinch takes it.
 * <p>Once the pane is started (frozen) the view zooms out to fit, and touches only pan and pinch,
 * and only where the scene can scroll.
 */
class TouchController extends InputListener {
    /** Zoom lost per second while zooming out after the start. */
    private static final float ZOOM_OUT_SPEED = 1.0f;

    private final ZoomScrollPane pane;
    private SceneContext config = new SceneContext();
    private boolean scrollEnabled = true;
    private boolean zoomEnabled = true;
    private boolean zoomingOut = false;

    private int firstPointer = -1;
    private int secondPointer = -1;
    private float downX, downY, lastX, lastY, secondX, secondY;
    private float heldTime;
    private boolean claimed, moved, panning, pinching, stroking, held, longPressed;
    private Character pressed;
    private float pinchDistance, pinchZoom;
    private Position pinchCenter;
    private float sinceTap = Float.MAX_VALUE;
    private float tapX, tapY;

    TouchController(ZoomScrollPane pane) {
        this.pane = pane;
    }

    void applyConfig(SceneContext config) {
        this.config = config;
    }

    void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    boolean isDragging() {
        return panning || pinching;
    }

    Character getPressedActor() {
        return pressed;
    }

    /** A removed or disabled item can no longer be pressed or have its path drawn. */
    void onActorRemoved(Character actor) {
        if (actor == pressed) {
            pressed = null;
            stroking = false;
        }
    }

    /** Ends the gesture in progress; the fingers still down are ignored until they lift. */
    void reset() {
        if (stroking) {
            pressed.getMover().finish(null);
        }
        firstPointer = -1;
        secondPointer = -1;
        pressed = null;
        claimed = moved = panning = pinching = stroking = held = longPressed = false;
    }

    /** The pane is started (frozen): the gesture ends and the view zooms out to fit. */
    void start() {
        reset();
        zoomingOut = true;
    }

    /** Ends the zoom out at once, at the fit zoom. */
    void finishZoomOut() {
        if (zoomingOut) {
            zoomingOut = false;
            pane.zoomAt(pane.getFitZoom(), viewCenter());
        }
    }

    void update(float delta) {
        if (sinceTap < Float.MAX_VALUE) {
            sinceTap += delta;
        }
        if (zoomingOut) {
            float fit = pane.getFitZoom();
            float zoom = Math.max(fit, pane.getZoom() - ZOOM_OUT_SPEED * delta);
            pane.zoomAt(zoom, viewCenter());
            zoomingOut = zoom > fit;
        }
        if (firstPointer >= 0 && !moved && !claimed && !pinching && !held && !pane.isStarted()) {
            heldTime += delta;
            if (heldTime >= config.longPressSeconds) {
                held = true;
                longPressed = pane.onItemLongPress(toContent(downX, downY), pressed);
            }
        }
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        boolean frozen = pane.isStarted();
        if (frozen && !pane.canScroll()) {
            return false;
        }
        if (firstPointer < 0) {
            firstPointer = pointer;
            downX = lastX = x;
            downY = lastY = y;
            heldTime = 0;
            if (!frozen) {
                Position touch = toContent(x, y);
                claimed = pane.onTouchDown(touch);
                if (!claimed) {
                    pressed = itemAt(touch);
                }
            }
            return true;
        }
        if (secondPointer < 0 && !claimed && !stroking && zoomEnabled) {
            secondPointer = pointer;
            secondX = x;
            secondY = y;
            pinching = true;
            panning = false;
            pressed = null;
            pinchDistance = distance(lastX, lastY, secondX, secondY);
            pinchZoom = pane.getZoom();
            pinchCenter = toContent((lastX + secondX) / 2, (lastY + secondY) / 2);
            return true;
        }
        return false;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (pointer == secondPointer) {
            secondX = x;
            secondY = y;
            pinch();
            return;
        }
        if (pointer != firstPointer) {
            return;
        }
        float dx = x - lastX;
        float dy = y - lastY;
        lastX = x;
        lastY = y;
        if (pinching) {
            pinch();
            return;
        }
        Position touch = toContent(x, y);
        if (claimed) {
            pane.onTouchDragged(touch);
            return;
        }
        if (!moved) {
            if (distance(downX, downY, x, y) <= config.tapSquareSize) {
                return;
            }
            moved = true;
            dx = x - downX;
            dy = y - downY;
            Position from = toContent(downX, downY);
            Angle walk = Angle.bearingBetween(from, touch);
            if (pane.isStarted()) {
                panning = scrollEnabled;
            } else if (pressed != null) {
                if (!pane.onItemDrag(pressed, from, walk) && (pressed.isSelf() || pressed.isNpc())) {
                    stroking = true;
                    pressed.getMover().start(from);
                }
            } else if (!pane.onDragStart(from, walk)) {
                panning = scrollEnabled;
            }
        }
        if (stroking) {
            pressed.getMover().retarget(touch);
        } else if (panning) {
            pane.scrollBy(dx, dy);
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer == secondPointer) {
            // The finger left down goes on panning.
            secondPointer = -1;
            pinching = false;
            moved = true;
            panning = scrollEnabled;
            return;
        }
        if (pointer != firstPointer) {
            return;
        }
        Position touch = toContent(x, y);
        if (stroking) {
            pressed.getMover().finish(touch);
            stroking = false;
        } else if (!panning && !pinching && !pane.isStarted()) {
            if (!pane.onTouchUp(touch) && !claimed && !moved && !longPressed) {
                tap(x, y, touch);
            }
        }
        reset();
    }

    private void tap(float x, float y, Position touch) {
        if (sinceTap <= config.doubleTapSeconds && distance(tapX, tapY, x, y) <= config.tapSquareSize) {
            sinceTap = Float.MAX_VALUE;
            if (!pane.onDoubleTap(touch) && zoomEnabled) {
                pane.zoomAt(pane.getZoom() < 1 ? 1 : pane.getFitZoom(), touch);
            }
            return;
        }
        sinceTap = 0;
        tapX = x;
        tapY = y;
        if (pressed != null) {
            pane.onItemTapped(pressed, touch);
        } else {
            pane.onTap(touch);
        }
    }

    /** Keeps the content point first under the fingers' middle under their middle now. */
    private void pinch() {
        if (secondPointer < 0 || pinchDistance <= 0) {
            return;
        }
        float scale = distance(lastX, lastY, secondX, secondY) / pinchDistance;
        if (pane.onPinch(pinchCenter, scale)) {
            return;
        }
        float zoom = Math.min(1f, Math.max(pane.getFitZoom(), pinchZoom * scale));
        float middleX = (lastX + secondX) / 2;
        float middleY = (lastY + secondY) / 2;
        pane.setZoomScroll(zoom, middleX - pinchCenter.floatX * zoom, middleY - pinchCenter.floatY * zoom);
    }

    private Character itemAt(Position touch) {
        Character nearest = null;
        float nearestDistance = config.itemRadius / pane.getZoom();
        for (Character item : pane.getChildren()) {
            if (!pane.filterItem(item)) {
                continue;
            }
            float d = item.getPosition().distanceTo(touch);
            if (d <= nearestDistance) {
                nearest = item;
                nearestDistance = d;
            }
        }
        return nearest;
    }

    private Position toContent(float x, float y) {
        return pane.toContentCoords(new com.badlogic.gdx.math.i(x, y));
    }

    private Position viewCenter() {
        return toContent(pane.getViewportWidth() / 2, pane.getViewportHeight() / 2);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
