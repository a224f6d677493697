/*
 * Turns incoming text notes into mover and actor changes, runs the per-frame update and decides
 * which actors and effects are drawn around a focused actor. handleNote parses a command and
 * passes it to moveHandler, while the rcv__ methods create and drop movers keyed by slot index and
 * show or remove actors in content. tick has two paths: when isStarted reports true it only
 * applies pending flags and the blocking rules; otherwise it advances movers by delta divided by
 * timeScale, forwards mover updates to actors, applies pending focus flags, collects effects
 * through content and binds them as overlays. init must run once with a non-null network before
 * handle or handleNamed, and stopScrolling clears movers, network and listener again.
 */
package app.control;

import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.Blocker;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.command.CommandParser;
import app.movement.Mover;
import app.movement.MoveEvent;
import app.movement.MoveUpdate;
import app.movement.Waypoint;
import app.track.WallLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map view that owns the movers (keyed by slot index), the focus state and the time scale, and
 * reaches actors and effects through content. Most focus and flag changes only raise dirty flags,
 * and tick applies them on its next call.
 */
public class MapView extends ZoomScrollPane implements EntityLookup {
    /**
     * May be null; every call on it is guarded by a null check.
     */
    private ScriptListener scriptListener;
    /**
     * Returned by getOpaqueTexture only while renderModel is null; setRenderModel sets it to null.
     */
    private com.badlogic.gdx.graphics.g2d.h fallbackTexture;
    private WallLayout renderModel;
    /**
     * Made by updateRoof; its visibility is recomputed on every tick that takes the unstarted
     * path.
     */
    private b.a.a.q.a.b_2 roofOverlay;
    /**
     * When true and an actor is focused, refreshVisibility, bindOverlays and rcv__show hide things
     * by relation to that actor instead of by isActorHidden.
     */
    private boolean focusEnabled = false;
    /**
     * Set by ActorCallback when focusEnabled is true and cleared by tick after refreshVisibility
     * runs.
     */
    private boolean focusDirty = false;
    /**
     * Set when the focused actor calls refresh or markDirty; makes the unstarted tick call
     * setAllFlags even if moveDirty is false.
     */
    private boolean focusChanged = false;
    /**
     * Set when focus moves or the focused actor is removed; tick passes its value to setAllFlags
     * and then clears it.
     */
    private boolean moveDirty = false;
    private Character focusedActor = null;
    private boolean roofVisible = false;
    /**
     * 1.0 means normal speed; other values divide tick's delta and are pushed to new actors and
     * effects. With 0.5, a delta of 0.016 becomes 0.032.
     */
    private float timeScale = 1.0F;
    private final AnchorPair shade;
    /**
     * Passed to setEnabled on each Mover created by rcv__join.
     */
    private boolean moverFlag;
    private Blocker ruleSet;
    /**
     * Records that applyRules last ran with both a rule set and an owner, so the reset loop runs
     * once after either becomes null rather than on every tick.
     */
    private boolean ruleApplied;
    private final ZoomMode mode;
    private MessageFilter network;
    private RemoteReceiver moveHandler;
    /**
     * Added by rcv__join, removed by rcv__drop, cleared by stopScrolling; rcv__show needs an entry
     * for its slot.
     */
    private final Map<Integer, Mover> movers;
    /**
     * Assigned only while null, from the first actor shown onto an empty stage.
     */
    private String masterName;
    /**
     * Returned by getLeader; cleared when that actor is removed.
     */
    private Character lastShownActor;
    private boolean masterShown;

    public MapView() {
        this(ZoomMode.fov);
    }

    public MapView(ZoomMode mode) {
        this.shade = new AnchorPair(new com.badlogic.gdx.math.j(0.4F, 0.4F, 0.4F),
                new com.badlogic.gdx.math.j(0.4F, 0.4F, 0.4F), 0.0F);
        this.moverFlag = true;
        this.ruleSet = null;
        this.ruleApplied = false;
        // The null check comes after shade and the rule fields are set, so a null mode throws
        // before mode, network and movers are assigned.
        if (mode == null) {
            throw new NullPointerException();
        } else {
            this.mode = mode;
            this.network = null;
            this.moveHandler = new RemoteReceiverImpl(this);
            this.movers = new HashMap();
            this.masterName = null;
            this.lastShownActor = null;
            this.masterShown = false;
        }
    }

    /**
     * Returns true whenever the superclass reports started; otherwise the result comes from
     * onBackKey, which is false here.
     */
    public final boolean handleBackKey() {
        if (super.isStarted()) {
            return true;
        } else {
            return this.onBackKey();
        }
    }

    protected boolean onBackKey() {
        return false;
    }

    public int getTeleportCharges() {
        return -1;
    }

    public b.a.a.q.a.e getHiddenLayer() {
        return content.hiddenLayer;
    }

    public TextStyle getWaveStyle() {
        return null;
    }

    public b.a.a.q.a.e getMarkerLayer() {
        return content.markerRoot;
    }

    public AnchorPair getShade() {
        return this.shade;
    }

    public com.badlogic.gdx.graphics.g2d.h getOpaqueTexture() {
        return this.renderModel != null ? this.renderModel.atlas : this.fallbackTexture;
    }

    public WallLayout getRenderModel() {
        return this.renderModel;
    }

    public ZoomMode getMode() {
        return this.mode;
    }

    protected RemoteReceiver getMoveHandler() {
        return this.moveHandler;
    }

    protected MessageFilter getNetwork() {
        return this.network;
    }

    /**
     * -1 when there is no leader, otherwise the leader's getLevel.
     */
    public int getLeaderTeam() {
        return this.lastShownActor == null ? -1 : this.lastShownActor.getLevel();
    }

    public void resetState() {
        super.initialize();
    }

    public boolean isMasterShown() {
        return this.masterShown;
    }

    public boolean isRoofVisible() {
        return this.roofVisible;
    }

    /**
     * Any previous overlay is handed to hiddenLayerB.c before a new one is built from the atlas
     * region named roof-map.
     */
    private void updateRoof(com.badlogic.gdx.graphics.g2d.h atlas, int margin) {
        if (this.roofOverlay != null) {
            content.hiddenLayerB.c(this.roofOverlay);
        }

        com.badlogic.gdx.graphics.g2d.h.b_2 roofRegion = atlas.b("roof-map");
        if (roofRegion != null) {
            this.roofOverlay = new com.badlogic.gdx.scenes.scene2d.ui.d(roofRegion);
            // The overlay is shifted by -margin on both axes. With margin 3 it starts at
            // (-3, -3).
            this.roofOverlay.c((float) (-margin), (float) (-margin));
            this.roofOverlay.a(1.0F, 1.0F, 1.0F, 0.6F);
            content.hiddenLayerB.b(this.roofOverlay);
            Character focus = this.getOwner();
            // Starts visible only when a focused actor exists and is not a group. tick later
            // also requires roofVisible.
            this.roofOverlay.c(focus != null && !focus.isGroup());
        }
    }

    @Override
    public Character findCharacter(String targetId) {
        return content.findActor(targetId);
    }

    @Override
    public GameEffect findEffect(String name, int kind) {
        return content.findOverlay(name, kind);
    }

    /**
     * null when no mover exists for the slot.
     */
    @Override
    public Angle getHeadingAt(int slot) {
        Mover mover = this.movers.get(Integer.valueOf(slot));
        return mover == null ? null : mover.getHeading();
    }

    /**
     * Since network becomes null, init may be called again afterwards.
     */
    @Override
    public void stopScrolling() {
        super.stopScrolling();
        this.movers.clear();
        this.network = null;
        this.scriptListener = null;
    }

    /**
     * Throws IllegalStateException when network is already set and NullPointerException for a null
     * network; network is assigned before applyTouchConfig.
     */
    public void init(int index, MessageFilter network, SceneContext context, ScriptListener scriptListener) {
        if (this.network != null) {
            throw new IllegalStateException("init already");
        } else if (network == null) {
            throw new NullPointerException();
        } else {
            this.network = network;
            super.applyTouchConfig(context);
            this.scriptListener = scriptListener;
        }
    }

    /**
     * Only Freeze is handled; its payload must hold two Strings, two Floats and a String in that
     * order, or the casts fail.
     */
    protected void onActorEvent(Character actor, String eventType, Object... payload) {
        if ("Freeze".equals(eventType)) {
            this.showFreeze((String) payload[0], (String) payload[1],
                    ((Float) payload[2]).floatValue(),
                    ((Float) payload[3]).floatValue(), (String) payload[4]);
        }
    }

    protected void onActorFocus(Character actor, boolean selected) {
    }

    /**
     * Clears owner and sources and sets harmful true and stackable false, so the unfocused branch
     * of refreshVisibility passes its visual c(true); a timeScale other than 1 is reapplied before
     * it joins content.
     */
    public void recycleOverlay(GameEffect overlay) {
        overlay.owner = null;
        overlay.sourceIds.clear();
        overlay.harmful = true;
        overlay.stackable = false;
        if (this.timeScale != 1.0F) {
            overlay.onUpdate(this.timeScale);
        }

        content.addOverlay(overlay);
    }

    protected void setMoveHandler(RemoteReceiver handler) {
        this.moveHandler = handler;
    }

    protected void setNetwork(MessageFilter network) {
        this.network = network;
    }

    /**
     * zone mode is refused. The virtual size is set only while content is 0 by 0: a track of 10
     * rows and 12 columns gives 20 and 24 plus the model's margin.
     */
    public void setRenderModel(WallLayout model) {
        if (this.mode == ZoomMode.zone) {
            throw new IllegalArgumentException("MapRenderModel.zone don't need opaqueMatrix");
        } else {
            this.renderModel = model;
            this.fallbackTexture = null;
            if (this.getContentWidth() == 0.0F && this.getContentHeight() == 0.0F) {
                this.setVirtualSize(
                        model.track.rows() * 2,
                        model.track.columns() * 2,
                        model.margin);
            }

            this.updateRoof(model.atlas, model.margin);
        }
    }

    public void setRuleSet(Blocker ruleSet) {
        this.ruleSet = ruleSet;
    }

    /**
     * Goes through rcv__slow_motion rather than setting timeScale, so every actor and overlay also
     * gets scale 1 before the listener hears of the freeze.
     */
    public void showFreeze(String caption, String script, float timeout1, float timeout2, String extra) {
        super.initialize();
        if (this.timeScale != 1.0F) {
            this.rcv__slow_motion(1.0F);
        }

        if (this.scriptListener != null) {
            this.scriptListener.onFreeze(caption, script, timeout1, timeout2, extra);
        }
    }

    /**
     * With focus, each actor's flags are true only for the focused actor or a slot id it accepts
     * through hasId. Overlays whose getVisual().U() is false get c(true) when any source id is the
     * focused slot or passes hasId, stopping at the first match. No overlay is passed false here.
     */
    private void refreshVisibility() {
        int index;
        int count;
        if (this.focusEnabled && this.focusedActor != null) {
            Character[] actors = content.getAllActors();
            count = actors.length;

            Character actor;
            for (index = 0; index < count; ++index) {
                actor = actors[index];
                this.setActorFlags(actor,
                        actor == this.focusedActor ||
                                this.focusedActor.hasId(actor.getSlotId()));
            }

            GameEffect[] overlays = content.getAllOverlays();
            count = overlays.length;

            for (index = 0; index < count; ++index) {
                GameEffect overlay = overlays[index];
                if (!overlay.getVisual().U()) {
                    Iterator sourceIterator = overlay.sourceIds.iterator();

                    while (sourceIterator.hasNext()) {
                        Integer sourceId = (Integer) sourceIterator.next();
                        if (this.focusedActor.getSlotId() == sourceId.intValue() ||
                                this.focusedActor.hasId(sourceId.intValue())) {
                            overlay.getVisual().c(true);
                            break;
                        }
                    }
                }
            }
        } else {
            Character[] actors = content.getAllActors();
            count = actors.length;

            for (index = 0; index < count; ++index) {
                Character actor = actors[index];
                // Without focus, an actor is hidden exactly when isActorHidden returns true for
                // its name and level.
                this.setActorFlags(actor,
                        !this.isActorHidden(actor.getName(),
                                actor.getLevel()));
            }

            GameEffect[] overlays = content.getAllOverlays();
            count = overlays.length;

            for (index = 0; index < count; ++index) {
                GameEffect overlay = overlays[index];
                // Without focus, overlays that are harmful or not stackable are passed c(true);
                // the rest are left as they are.
                if (overlay.harmful ||
                        !overlay.stackable) {
                    overlay.getVisual().c(true);
                }
            }
        }
    }

    /**
     * 按障碍规则更新各角色的激活状态。
     */
    private void applyRules() {
        // Runs on every tick call. The owner itself is always active. For any other actor, a
        // non-null isBlockedBy answer wins, and the rule set's position test is consulted only
        // when that answer is null.
        Character self = this.getOwner();
        // With no rule set or no owner, every actor is set inactive once, and ruleApplied then
        // stays false so later ticks skip the loop.
        if (this.ruleSet == null || self == null) {
            if (this.ruleApplied) {
                this.ruleApplied = false;
                Character[] actors = content.getAllActors();
                int count = actors.length;

                for (int i = 0; i < count; ++i) {
                    Character actor = actors[i];
                    actor.setActive(false);
                }
            }
        } else {
            this.ruleApplied = true;
            Character[] actors = content.getAllActors();
            int count = actors.length;

            for (int i = 0; i < count; ++i) {
                Character actor = actors[i];
                boolean active = true;
                if (actor != self) {
                    Boolean override = self.isBlockedBy(actor);
                    if (override != null) {
                        active = override.booleanValue();
                    } else if (this.ruleSet.isBlocked(self.getPosition(), actor.getPosition())) {
                        active = false;
                    }
                }

                actor.setActive(active);
            }

        }
    }

    @Override
    public boolean handle(MethodSpec serviceSpec) {
        // Needs init first, since network is read without a check.
        return this.network.handle(serviceSpec);
    }

    @Override
    public boolean handleNamed(String targetId, MethodSpec serviceSpec) {
        // targetId must start with a space and contain no '@' after index 0: " guard" passes,
        // while " guard@2" and "guard" throw.
        if (!targetId.startsWith(" ")) {
            throw new IllegalArgumentException("not NPC \'" + targetId + "\'");
        } else if (targetId.indexOf('@') > 0) {
            throw new IllegalArgumentException("denote slave-NPC by first-name");
        } else {
            return this.network.handleNamed(targetId, serviceSpec);
        }
    }

    @Override
    public Position getSlotAt(int slotIndex) {
        // null when no mover exists for the slot.
        Mover mover = movers.get(slotIndex);
        return mover == null ?
                null : mover.getRoutePoint();
    }

    protected void onActorVisible(Character actor, boolean reused) {
    }

    public void showForbidSign(Position position, float tileSize) {
        content.showForbidSign(position, tileSize);
    }

    protected boolean isActorHidden(String name, int team) {
        return false;
    }

    public Character getActorById(int slotIndex) {
        return content.getActorById(slotIndex);
    }

    public Class getClassByType(String type) {
        // Throws for every type.
        throw new IllegalArgumentException("Unknown gactor type: " + type);
    }

    protected void onActorRemoved(Character actor) {
    }

    public void removeMarker(int placement) {
        content.removeMarker(placement);
    }

    protected void onNameChanged(String name) {
    }

    public int placeClickPoint(Position position) {
        return content.placeClickPoint(position);
    }

    public String removeActor(int slotIndex) {
        Character actor = content.getActorById(slotIndex);
        if (actor == null) {
            return null;
        }

        // 移除前收集角色剩余的效果
        List<GameEffect> effects = actor.update(1e-06F);
        // Each effect gets the removed actor as owner because bindOverlays reads owner to record
        // the source slot and then clears it.
        Iterator<GameEffect> iterator = effects.iterator();
        while (iterator.hasNext()) {
            iterator.next().owner = actor;
        }
        this.bindOverlays(effects);
        this.onActorRemoved(actor);
        // releaseActor and the focus and leader checks run before content.removeActor, so the
        // actor is still in content while these steps run.
        this.releaseActor(actor);
        if (actor == this.focusedActor) {
            actor.setSelected(false);
            this.focusedActor = null;
            // Selection flags are refreshed on the next tick because the focused actor went
            // away.
            this.moveDirty = true;
        }

        if (actor == this.lastShownActor) {
            this.lastShownActor = null;
        }

        return content.removeActor(slotIndex);
    }

    public void handleNote(String jsonStr) throws Exception {
        // The command word is read first; all commands except slow_motion then read a slot index,
        // and unknown words throw.
        CommandParser parser = new CommandParser(jsonStr);
        String cmd = parser.parseText();
        int slotIndex;
        if ("init_move".equals(cmd)) {
            slotIndex = parser.parseInt();
            MoveEvent moveTogether = parser.parseMove();
            this.moveHandler.onJoin(slotIndex, moveTogether);
        } else if ("sync_move".equals(cmd)) {
            slotIndex = parser.parseInt();
            MoveEvent moveOne = parser.parseMove();
            this.moveHandler.onSyncMove(slotIndex, moveOne);
        } else if ("sync_path".equals(cmd)) {
            slotIndex = parser.parseInt();
            Waypoint waypoint = parser.parseFeedback();
            this.moveHandler.onSyncPath(slotIndex, waypoint);
        } else if ("drop".equals(cmd)) {
            slotIndex = parser.parseInt();
            this.moveHandler.onDrop(slotIndex);
        } else if ("init_show".equals(cmd)) {
            slotIndex = parser.parseInt();
            MethodSpec serviceSpec = parser.parseCommand();
            this.moveHandler.onShow(slotIndex, serviceSpec);
        } else if ("sync_show".equals(cmd)) {
            slotIndex = parser.parseInt();
            MethodSpec[] serviceSpecs = parser.parseCommands();
            this.moveHandler.onCommands(slotIndex, serviceSpecs);
        } else if ("hide".equals(cmd)) {
            slotIndex = parser.parseInt();
            this.moveHandler.checkActor(slotIndex);
        } else if ("slow_motion".equals(cmd)) {
            float scale = parser.parseFloat();
            this.moveHandler.onSlowMotion(scale);
        } else {
            throw new Exception("unknown note-type: " + cmd);
        }

    }

    public void sendEvent(String event) {
        if (this.scriptListener != null) {
            this.scriptListener.onEvent(event);
        }

    }

    protected void onFlagChanged(boolean flag) {
    }

    public void setRoofVisible(boolean flag) {
        this.roofVisible = flag;
    }

    public void tick(float delta) {
        // The started path never advances movers, collects effects or updates the roof; it only
        // applies pending flags and rules.
        if (super.isStarted()) {
            if (this.moveDirty) {
                this.setAllFlags(this.moveDirty);
                this.moveDirty = false;
            }

            if (this.focusDirty) {
                this.refreshVisibility();
                this.focusDirty = false;
            }

            this.applyRules();
        } else {
            // Dividing by timeScale below 1 makes movers advance further per frame: delta 0.02
            // with scale 0.5 gives 0.04.
            float scaledDelta = delta / this.timeScale;

            for (Mover mover : this.movers.values()) {
                mover.advance(scaledDelta);
            }

            for (Character actor : content.getAllActors()) {
                MoveUpdate update = actor.getMover().pollUpdate();
                // A null pollUpdate means the mover has nothing new; otherwise the update goes to
                // the actor as a direct_path MethodSpec with mover id, point offset, points and
                // arrival flag.
                if (update != null) {
                    actor.checkTarget(new MethodSpec("direct_path",
                            new Argument(update.moverId),
                            new Argument(update.pointOffset),
                            Argument.ofCoordinates(update.points),
                            new Argument(update.arrived)));
                }

                Position position = actor.getPosition();
                // The four effect holders are each given the actor's current position after its
                // mover has advanced.
                actor.debuffEffects.c(position.floatX, position.floatY);
                actor.passiveEffects.c(position.floatX, position.floatY);
                actor.buffEffects.c(position.floatX, position.floatY);
                actor.auraEffects.c(position.floatX, position.floatY);
            }

            // If only focusChanged is set, setAllFlags receives false because moveDirty is false.
            if (this.moveDirty || this.focusChanged) {
                this.setAllFlags(this.moveDirty);
                this.moveDirty = false;
                this.focusChanged = false;
            }

            if (this.focusDirty) {
                this.refreshVisibility();
                this.focusDirty = false;
            }

            // New effects are bound before applyRules, and the roof shows only when roofVisible is
            // on and the owner exists and is not a group.
            List<GameEffect> collected = content.updateAndCollect(scaledDelta);
            this.bindOverlays(collected);
            this.applyRules();
            if (this.roofOverlay != null) {
                Character owner = this.getOwner();
                this.roofOverlay
                        .c(this.roofVisible &&
                                owner != null && !owner.isGroup());
            }

        }
    }

    /**
     * Each actor gets onSelectedChanged with the same flag, then the onFlagChanged hook runs once.
     */
    private void setAllFlags(boolean flag) {
        Character[] actors = content.getAllActors();

        for (int i = 0; i < actors.length; ++i) {
            Character actor = actors[i];
            actor.onSelectedChanged(flag);
        }

        this.onFlagChanged(flag);
    }

    /**
     * The same flag goes to all four effect holders and to drawable, so an actor and its attached
     * effects stay in step.
     */
    private void setActorFlags(Character actor, boolean flag) {
        actor.buffEffects.c(flag);
        actor.debuffEffects.c(flag);
        actor.passiveEffects.c(flag);
        actor.auraEffects.c(flag);
        actor.drawable = flag;
    }

    @Override
    public Character getOwner() {
        return this.focusedActor;
    }

    /**
     * The actor is removed first; a missing mover then throws even though the actor is already
     * gone.
     */
    public void rcv__drop(int slotIndex) {
        this.removeActor(slotIndex);
        if (this.movers.remove(Integer.valueOf(slotIndex)) == null) {
            throw new IllegalStateException("id " + slotIndex + " not exist");
        }
    }

    /**
     * put replaces any existing mover for the slot.
     */
    public void rcv__join(int slotIndex, MoveEvent moveData) {
        Mover mover = new Mover(moveData);
        mover.setEnabled(this.moverFlag);
        this.movers.put(slotIndex, mover);
    }

    /**
     * On an empty stage the actor becomes leader and, on the first such show, its key becomes
     * masterName. Otherwise any actor in the same slot is removed and must have the same key. A
     * missing mover throws only after that removal. The new actor is entered, hidden by focus or
     * isActorHidden, given the current scale and added to content.
     */
    public void rcv__show(int slotIndex, Character actor) {
        boolean reused = false;
        if (content.countActors() == 0) {
            this.lastShownActor = actor;
            if (this.masterName == null) {
                this.masterName = actor.key;
                this.onNameChanged(this.masterName);
                this.masterShown = true;
                if (this.scriptListener != null) {
                    this.scriptListener.onMasterNamed(this.masterName);
                }
            }
        } else {
            String mappedName = this.removeActor(slotIndex);
            if (mappedName != null) {
                reused = true;
                if (!mappedName.equals(actor.key)) {
                    throw new IllegalStateException("reappear gactor.name differ");
                }

                if (mappedName.equals(this.masterName)) {
                    this.lastShownActor = actor;
                }
            }
        }

        Mover mover = this.movers.get(slotIndex);
        if (mover == null) {
            throw new IllegalStateException("no mover for " + slotIndex);
        } else {
            actor.enter(slotIndex, mover, this, new MapView.ActorCallback(actor));
            if (super.getZoom() != 1.0F) {
                actor.setMoveSpeed(super.getZoom());
            }

            if (this.focusEnabled && this.focusedActor != null) {
                if (!this.focusedActor.hasId(actor.getSlotId())) {
                    this.setActorFlags(actor, false);
                }
            } else if (this.isActorHidden(actor.getName(), actor.getLevel())) {
                this.setActorFlags(actor, false);
            }

            if (this.timeScale != 1.0F) {
                actor.onScaleChanged(this.timeScale);
            }

            content.addActor(actor);
            this.onActorVisible(actor, reused);
        }
    }

    /**
     * timeScale is stored first so actors and effects added later pick it up; current ones receive
     * it here.
     */
    public void rcv__slow_motion(float scale) {
        this.timeScale = scale;
        Character[] actors = content.getAllActors();
        int count = actors.length;

        int index;
        Character actor;
        for (index = 0; index < count; ++index) {
            actor = actors[index];
            actor.onScaleChanged(scale);
        }

        GameEffect[] overlays = content.getAllOverlays();
        count = overlays.length;

        for (index = 0; index < count; ++index) {
            GameEffect overlay = overlays[index];
            overlay.onUpdate(scale);
        }

    }

    public void rcv__sync_move(int slotIndex, MoveEvent moveData) {
        Mover mover = this.movers.get(slotIndex);
        if (mover == null) {
            throw new IllegalStateException("id " + slotIndex + " not exist");
        } else {
            mover.handleEvent(moveData);
        }
    }

    /**
     * When applyWaypoint returns true, onActorFocus is told selected exactly when the waypoint
     * index is -1.
     */
    public void rcv__sync_path(int slotIndex, Waypoint feedbackData) {
        Mover mover = this.movers.get(slotIndex);
        if (mover == null) {
            throw new IllegalStateException("id " + slotIndex + " not exist");
        } else {
            boolean attackTarget = mover.applyWaypoint(feedbackData);
            if (attackTarget) {
                Character target = this.getActorById(slotIndex);
                if (target != null) {
                    this.onActorFocus(target, feedbackData.index == -1);
                }
            }

        }
    }

    /**
     * Expects owner set by updateAndCollect or removeActor; it moves that actor's slot into
     * sourceIds and sets stackable from isActorHidden. A non-harmful effect is hidden when an
     * enabled focus neither is nor accepts the source, or without focus when stackable; harmful
     * effects are not hidden here.
     */
    private void bindOverlays(List<GameEffect> effectList) {
        Iterator iterator = effectList.iterator();

        while (iterator.hasNext()) {
            GameEffect effect = (GameEffect) iterator.next();
            Character source = effect.owner;
            effect.owner = null;
            int slotIndex = source.getSlotId();
            effect.sourceIds.add(Integer.valueOf(slotIndex));
            effect.stackable = this.isActorHidden(source.getName(), source.getLevel());
            if (!effect.harmful) {
                if (this.focusEnabled && this.focusedActor != null) {
                    if (this.focusedActor.getSlotId() != slotIndex && !this.focusedActor.hasId(slotIndex)) {
                        effect.getVisual().c(false);
                    }
                } else if (effect.stackable) {
                    effect.getVisual().c(false);
                }
            }

            if (this.timeScale != 1.0F) {
                effect.onUpdate(this.timeScale);
            }

            content.addOverlay(effect);
        }

    }


    @Override
    public Character getLeader() {
        return lastShownActor;
    }

    public interface ScriptListener {
        void onMasterNamed(String name);

        void onFreeze(String caption, String script, float x1, float y1, String extra);

        void onEvent(String event);
    }

    /**
     * Per-actor host. Apart from focusedActor, its callbacks only set flags, and MapView applies
     * them on the next tick.
     */
    private class ActorCallback implements Character.CharacterHost {
        private final Character actor;

        public ActorCallback(Character actor) {
            this.actor = actor;
        }

        /**
         * Ignored unless this actor is focused; focusDirty is also raised only when focusEnabled
         * is true.
         */
        @Override
        public void refresh() {
            if (MapView.this.focusedActor == this.actor) {
                MapView.this.focusChanged = true;
                if (MapView.this.focusEnabled) {
                    MapView.this.focusDirty = true;
                }
            }

        }

        @Override
        public void sendEvent(String event, Object... data) {
            MapView.this.onActorEvent(this.actor, event, data);
        }

        /**
         * focusedActor is switched before previous.setSelected(false), so any onSelected(false)
         * that comes back for previous finds it no longer focused and returns. Deselecting an
         * actor that is not focused does nothing.
         */
        @Override
        public void onSelected(boolean selected) {
            Character previous;
            if (selected) {
                if (MapView.this.focusedActor == this.actor) {
                    return;
                }

                previous = MapView.this.focusedActor;
                if (previous != null) {
                    MapView.this.focusedActor = this.actor;
                    previous.setSelected(false);
                } else {
                    MapView.this.focusedActor = this.actor;
                }

                MapView.this.moveDirty = true;
                if (!MapView.this.focusEnabled) {
                    return;
                }
            } else {
                if (MapView.this.focusedActor != this.actor) {
                    return;
                }

                MapView.this.focusedActor = null;
                MapView.this.moveDirty = true;
                if (!MapView.this.focusEnabled) {
                    return;
                }
            }

            MapView.this.focusDirty = true;
        }

        /**
         * Raises only focusChanged, so tick calls setAllFlags without refreshVisibility.
         */
        @Override
        public void markDirty() {
            if (MapView.this.focusedActor == this.actor) {
                MapView.this.focusChanged = true;
            }

        }

        @Override
        public void onEnabled(boolean enabled) {
            // A disabled actor is passed to releaseActor and then stopped. Enabling it again does
            // nothing here.
            if (!enabled) {
                MapView.super.releaseActor(this.actor);
                this.actor.stop();
            }
        }
    }
}
