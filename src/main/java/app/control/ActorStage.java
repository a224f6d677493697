/*
 * Keeps actors in two ActorList groups, chosen by each actor's isGroup answer, and effects in four
 * EffectQueue overlay layers, chosen by each effect's getStacks value. Lookups by key, slot id or
 * effect name search group A before group B and layers A through D in order, returning the first
 * hit. Arrays of group A, group B and both groups combined are cached lazily, and every add,
 * remove or group move drops the caches it affects, so a caller must not keep an array across such
 * a change. updateAndCollect is the per-frame step: it expires overlays, updates every actor,
 * gathers the effects they return and moves actors whose isGroup answer flipped to the other
 * group.
 */
package app.control;

import app.bitmap.Position;
import app.track.ClickPoint;
import app.track.ForbidCrossSign;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ActorStage extends b.a.a.q.a.e {
    /**
     * Array from actorGroupA.toArray, built on demand by getGroupAActors or getAllActors and set
     * to null whenever group A changes.
     */
    private Character[] cacheA = null;
    private Character[] cacheB = null;
    /**
     * Group B's array followed by group A's; it is dropped on any change to either group so it
     * never outlives its parts.
     */
    private Character[] cacheAll = null;
    /**
     * hiddenLayer, hiddenLayerB and markerRoot are package-visible because MapView reaches them
     * through content.
     */
    final b.a.a.q.a.e hiddenLayer = new b.a.a.q.a.e();
    /**
     * Layers A to D take effects whose getStacks is below -1, exactly -1, exactly 0 and above 0,
     * in that order.
     */
    private final EffectQueue overlayLayerA;
    private final ActorList actorGroupA;
    private final EffectQueue overlayLayerB;
    final b.a.a.q.a.e hiddenLayerB;
    private final EffectQueue overlayLayerC;
    private final ActorList actorGroupB;
    private final EffectQueue overlayLayerD;
    final b.a.a.q.a.e markerRoot;
    /**
     * clickPoint and forbidSign are passed to markerRoot rather than to the stage itself.
     */
    final ClickPoint clickPoint;
    final ForbidCrossSign forbidSign;

    /**
     * Children are attached in this order. Group A's debuff effects sit after overlayLayerB and its
     * buff effects after hiddenLayerB, while group B's parts are attached together.
     */
    public ActorStage() {
        this.hiddenLayer.d(false);
        this.hiddenLayer.a(b.a.a.q.a.i.disabled);
        this.b(this.hiddenLayer);
        this.overlayLayerA = new EffectQueue();
        this.overlayLayerA.a(b.a.a.q.a.i.disabled);
        this.b(this.overlayLayerA);
        this.actorGroupA = new ActorList();
        this.b(this.actorGroupA.effects);
        this.b(this.actorGroupA.selectedRenderer);
        this.b(this.actorGroupA.auraEffects);
        this.b(this.actorGroupA.passiveEffects);
        this.overlayLayerB = new EffectQueue();
        this.overlayLayerB.a(b.a.a.q.a.i.disabled);
        this.b(this.overlayLayerB);
        this.b(this.actorGroupA.debuffEffects);
        this.hiddenLayerB = new b.a.a.q.a.e();
        this.hiddenLayerB.d(false);
        this.hiddenLayerB.a(b.a.a.q.a.i.disabled);
        this.b(this.hiddenLayerB);
        this.b(this.actorGroupA.buffEffects);
        this.overlayLayerC = new EffectQueue();
        this.overlayLayerC.a(b.a.a.q.a.i.disabled);
        this.b(this.overlayLayerC);
        this.actorGroupB = new ActorList();
        this.b(this.actorGroupB.effects);
        this.b(this.actorGroupB.selectedRenderer);
        this.b(this.actorGroupB.auraEffects);
        this.b(this.actorGroupB.passiveEffects);
        this.b(this.actorGroupB.debuffEffects);
        this.b(this.actorGroupB.buffEffects);
        this.overlayLayerD = new EffectQueue();
        this.overlayLayerD.a(b.a.a.q.a.i.disabled);
        this.b(this.overlayLayerD);
        this.markerRoot = new b.a.a.q.a.e();
        this.markerRoot.d(false);
        this.markerRoot.a(b.a.a.q.a.i.disabled);
        this.b(this.markerRoot);
        this.clickPoint = new ClickPoint();
        this.clickPoint.a(b.a.a.q.a.i.disabled);
        this.markerRoot.b(this.clickPoint);
        this.forbidSign = new ForbidCrossSign();
        this.forbidSign.a(b.a.a.q.a.i.disabled);
        this.markerRoot.b(this.forbidSign);
    }

    /**
     * Returns whatever clickPoint.placeAt returns for the position.
     */
    public int placeClickPoint(Position coord) {
        return this.clickPoint.placeAt(coord);
    }

    /**
     * Group A is searched first, so if both groups held the same key, group A's actor would be
     * returned.
     */
    public Character findActor(String id) {
        Character result = this.actorGroupA.findByKey(id);
        if (result != null) {
            return result;
        } else {
            return this.actorGroupB.findByKey(id);
        }
    }

    /**
     * Returns null only when none of the four layers has a match.
     */
    public GameEffect findOverlay(String name, int kind) {
        GameEffect tmp = this.overlayLayerA.findEffect(name, kind);
        if (tmp != null) {
            return tmp;
        } else {
            tmp = this.overlayLayerB.findEffect(name, kind);
            if (tmp != null) {
                return tmp;
            } else {
                tmp = this.overlayLayerC.findEffect(name, kind);
                if (tmp != null) {
                    return tmp;
                } else {
                    tmp = this.overlayLayerD.findEffect(name, kind);
                    return tmp;
                }
            }
        }
    }

    /**
     * Each actor is removed by its slot id and then told to leave; afterwards all four layers are
     * emptied and all three caches dropped, so the next getter rebuilds them from the now-empty
     * groups.
     */
    public void clearAll() {
        Character[] actors = this.actorGroupA.toArray();

        Character actor;
        for (int index = 0; index < actors.length; ++index) {
            actor = actors[index];
            this.actorGroupA.removeById(actor.getSlotId());
            actor.leave();
        }

        actors = this.actorGroupB.toArray();

        for (int index = 0; index < actors.length; ++index) {
            actor = actors[index];
            this.actorGroupB.removeById(actor.getSlotId());
            actor.leave();
        }

        this.overlayLayerA.removeAll();
        this.overlayLayerB.removeAll();
        this.overlayLayerC.removeAll();
        this.overlayLayerD.removeAll();
        this.cacheA = null;
        this.cacheB = null;
        this.cacheAll = null;
    }

    /**
     * Only the cache of the group that received the actor is dropped, plus the combined cache that
     * includes it.
     */
    public void addActor(Character actor) {
        if (!actor.isGroup()) {
            this.actorGroupA.add(actor);
            this.cacheA = null;
        } else {
            this.actorGroupB.add(actor);
            this.cacheB = null;
        }

        this.cacheAll = null;
    }

    /**
     * getStacks -3 goes to layer A, -1 to B, 0 to C and 2 to D.
     */
    public void addOverlay(GameEffect effect) {
        EffectQueue target;
        int depth = effect.getStacks();
        if (depth < -1) {
            target = this.overlayLayerA;
        } else if (depth == -1) {
            target = this.overlayLayerB;
        } else if (depth == 0) {
            target = this.overlayLayerC;
        } else {
            target = this.overlayLayerD;
        }

        target.addEffect(effect);
    }

    public void showForbidSign(Position position, float tileSize) {
        this.forbidSign.showAt(position, tileSize);
    }

    /**
     * Searches group A by slot id first, then group B; null when neither holds it.
     */
    public Character getActorById(int slotIndex) {
        Character tmp = this.actorGroupA.findById(slotIndex);
        if (tmp != null) {
            return tmp;
        } else {
            tmp = this.actorGroupB.findById(slotIndex);
            return tmp;
        }
    }

    public void removeMarker(int placement) {
        this.clickPoint.resetIfMatch(placement);
    }

    /**
     * Returns the removed actor's key, or null without touching any cache when neither group holds
     * slotIndex. The caches are dropped before removeById so later getters rebuild from the
     * changed group.
     */
    public String removeActor(int slotIndex) {
        ActorList source = this.actorGroupA;
        Character owner = source.findById(slotIndex);
        if (owner != null) {
            this.cacheA = null;
        } else {
            source = this.actorGroupB;
            owner = source.findById(slotIndex);
            if (owner == null) {
                return null;
            }

            this.cacheB = null;
        }

        this.cacheAll = null;
        source.removeById(slotIndex);
        owner.leave();
        return owner.key;
    }

    /**
     * Walks the combined array, so group B's actors get stop and onTick before group A's.
     */
    public void updateAll() {
        Character[] actors = this.getAllActors();

        for (int index = 0; index < actors.length; ++index) {
            Character actor = actors[index];
            actor.stop();
            actor.onTick();
        }

    }

    public Character[] getGroupBActors() {
        if (this.cacheB == null) {
            this.cacheB = this.actorGroupB.toArray();
        }

        return this.cacheB;
    }

    /**
     * The result is sized to the four layers' total, so empty layers add nothing and four empty
     * layers give a zero-length array; each loop stores the item read by next into the next free
     * slot.
     */
    public GameEffect[] getAllOverlays() {
        List tmp1 = this.overlayLayerA.effects;
        List tmp2 = this.overlayLayerB.effects;
        List tmp3 = this.overlayLayerC.effects;
        List tmp4 = this.overlayLayerD.effects;
        GameEffect[] result = new GameEffect[tmp1.size() + tmp2.size() + tmp3.size() + tmp4.size()];
        int idx = 0;

        GameEffect item;
        for (Iterator iteratorA = tmp1.iterator(); iteratorA.hasNext(); result[idx++] = item) {
            item = (GameEffect) iteratorA.next();
        }

        for (Iterator iteratorB = tmp2.iterator(); iteratorB.hasNext(); result[idx++] = item) {
            item = (GameEffect) iteratorB.next();
        }

        for (Iterator iteratorC = tmp3.iterator(); iteratorC.hasNext(); result[idx++] = item) {
            item = (GameEffect) iteratorC.next();
        }

        for (Iterator iteratorD = tmp4.iterator(); iteratorD.hasNext(); result[idx++] = item) {
            item = (GameEffect) iteratorD.next();
        }

        return result;
    }

    /**
     * Both actor arrays are taken before either loop, so an actor moved from A to B in the first
     * loop is not in actorsB and is not updated twice in one call. Each effect returned by update
     * gets the producing actor as owner, which MapView.bindOverlays reads to record the source.
     */
    public List<GameEffect> updateAndCollect(float deltaScale) {
        this.overlayLayerA.removeExpired(deltaScale);
        this.overlayLayerB.removeExpired(deltaScale);
        this.overlayLayerC.removeExpired(deltaScale);
        this.overlayLayerD.removeExpired(deltaScale);
        ArrayList effects = new ArrayList();
        Character[] actorsA = this.getGroupAActors();
        Character[] actorsB = this.getGroupBActors();

        Character actor;
        GameEffect effect;
        for (int i = 0; i < actorsA.length; ++i) {
            actor = actorsA[i];
            Iterator effectIterator = actor.update(deltaScale).iterator();

            while (effectIterator.hasNext()) {
                effect = (GameEffect) effectIterator.next();
                effect.owner = actor;
                effects.add(effect);
            }

            // An actor that now answers isGroup leaves group A for B; all three caches are dropped
            // since both groups changed.
            if (actor.isGroup()) {
                this.actorGroupA.removeById(actor.getSlotId());
                this.actorGroupB.add(actor);
                this.cacheA = null;
                this.cacheB = null;
                this.cacheAll = null;
            }
        }

        for (int j = 0; j < actorsB.length; ++j) {
            actor = actorsB[j];
            Iterator effectIterator = actor.update(deltaScale).iterator();

            while (effectIterator.hasNext()) {
                effect = (GameEffect) effectIterator.next();
                effect.owner = actor;
                effects.add(effect);
            }

            // The mirror case: an actor that no longer answers isGroup moves from group B to A.
            if (!actor.isGroup()) {
                this.actorGroupB.removeById(actor.getSlotId());
                this.actorGroupA.add(actor);
                this.cacheA = null;
                this.cacheB = null;
                this.cacheAll = null;
            }
        }

        // refreshOrder runs only after all moves, so each group is ordered once with its final
        // members.
        this.actorGroupA.refreshOrder();
        this.actorGroupB.refreshOrder();
        return effects;
    }

    public int countActors() {
        return this.actorGroupA.size() + this.actorGroupB.size();
    }

    /**
     * Group B's actors come first: with 2 actors in A and 3 in B, indexes 0 to 2 hold B's and 3 to
     * 4 hold A's.
     */
    public Character[] getAllActors() {
        if (this.cacheAll == null) {
            if (this.cacheB == null) {
                this.cacheB = this.actorGroupB.toArray();
            }

            if (this.cacheA == null) {
                this.cacheA = this.actorGroupA.toArray();
            }

            Character[] ta = this.cacheA;
            Character[] tb = this.cacheB;
            Character[] tmp = new Character[ta.length + tb.length];
            System.arraycopy(tb, 0, tmp, 0, tb.length);
            System.arraycopy(ta, 0, tmp, tb.length, ta.length);
            this.cacheAll = tmp;
        }

        return this.cacheAll;
    }

    public Character[] getGroupAActors() {
        if (this.cacheA == null) {
            this.cacheA = this.actorGroupA.toArray();
        }

        return this.cacheA;
    }
}
