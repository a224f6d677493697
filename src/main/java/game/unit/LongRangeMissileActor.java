/*
 * Animates a long-range missile whose motion comes from one of three sources, chosen by its mode:
 * the character's own position and heading in launch and cruise, a Glider in hover, or a Follower
 * in chase, lost and hit. The constructor and rcv__change_state set the mode and seed the matching
 * path. Each update steps that path toward the slot looked up by targetId (hover) or trackId
 * (chase), and keeps three effects in step with it: a LongRangeMissile trail, a RadioWaveWeapon
 * plume used only for NPCs, and a one-shot explosion. updateDive derives the trail's phase from
 * the mode and the chase speed, so it runs after every mode or speed change.
 */
package game.unit;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.motion.Follower;
import app.motion.Glider;
import app.control.Character;
import app.control.GameEffect;
import app.game.data.ProjectileType;
import app.effects.ExplosionEffect;
import app.effects.LongRangeMissile;
import app.effects.RadioWaveWeapon;

import java.util.List;

public class LongRangeMissileActor extends Character implements Upgradable {
    /**
     * Slot id the Glider steers toward while hovering; trackId is the slot id chased in chase mode
     * and can be replaced by rcv__change_state.
     */
    private int targetId;
    private int trackId;
    private Glider hoverPath;
    private Follower chasePath;//追踪
    private boolean guided;
    private MissileMode mode;
    /**
     * Created lazily by the first update that runs in a mode other than lost or hit, so it stays
     * null until then.
     */
    private LongRangeMissile trail = null;
    private RadioWaveWeapon plume = null;
    private Position launchPoint;
    private boolean highlighted = false;
    /**
     * Set when the mode turns to lost and cleared by the next update, which emits exactly one
     * explosion.
     */
    private boolean burstPending = false;

    public LongRangeMissileActor(String owner, int team, String state, int targetId, int trackId,
                                 Position from, Angle heading, boolean isGuided, Position launch,
                                 Position toward, Angle angle) {
        super(owner);
        setLevel(team);
        setName("LongRangeMissile");
        this.targetId = targetId;
        this.trackId = trackId;
        // The value 300 is repeated as a literal in updateDive and update to tell normal flight
        // from the slowed dive, so changing SPEED here alone would break that check.
        final float SPEED = 300, TURN_RATE = 180,
                RADIUS = 114.64968f;
        this.hoverPath = new Glider(SPEED, TURN_RATE, RADIUS);
        this.chasePath = new Follower(SPEED, TURN_RATE);
        this.guided = isGuided;
        // Matching ignores case, and an unknown label throws IllegalArgumentException before any
        // path is seeded.
        mode = MissileMode.fromLabel(state);
        // launchPoint is kept only for launch mode and otherwise stays null when it is copied to
        // the trail.
        if (MissileMode.launch == mode) {
            launchPoint = launch;
        }
        if (MissileMode.hover == mode) {
            hoverPath.reset(from, heading, toward, isGuided);
        }
        if (MissileMode.chase == mode) {
            // A toward of ORIGIN means no glide target: the Follower heads for launch if launch is
            // set and more than 5 units away, otherwise it just holds the current point and
            // heading.
            if (toward.equals(Position.ORIGIN)) {
                if (!launch.equals(Position.ORIGIN)
                        && !launch.isWithinUnits(from, 5)) {
                    chasePath.moveTo(from, launch);
                } else {
                    chasePath.setState(from, heading);
                }
            } else {
                chasePath.startGlide(from, heading, toward, RADIUS, isGuided, angle);
            }
        } // end if
    }

    /**
     * Launch and cruise read the inherited heading, hover reads the Glider, and every other mode
     * falls through to the Follower; currentPosition uses the same split.
     */
    private Angle currentHeading() {
        Angle a;
        switch (mode) {
            case launch:
            case cruise:
                a = getHeading();
                break;
            case hover:
                a = hoverPath.getVelocity();
                break;
            default:
                a = chasePath.getVelocity();
                break;
        } // end switch
        return a;
    }

    private Position currentPosition() {
        Position p;
        switch (mode) {
            case launch:
            case cruise:
                p = getPosition();
                break;
            case hover:
                p = hoverPath.getPosition();
                break;
            default:
                p = chasePath.getPosition();
                break;
        } // end switch
        return p;
    }

    /**
     * Chase is a dive once update has cut the speed below 300, for example to 75; lost and hit
     * reach the final branch and end the trail.
     */
    private void updateDive() {
        if (null != trail) {
            LongRangeMissile.MissilePhase phase;
            if (MissileMode.chase == mode) {
                if (chasePath.getSpeed() != 300) {
                    phase = LongRangeMissile.MissilePhase.dive;
                } else {
                    phase = LongRangeMissile.MissilePhase.fly;
                }
            } else if (MissileMode.hover == mode || MissileMode.cruise == mode) {
                phase = LongRangeMissile.MissilePhase.fly;
            } else if (MissileMode.launch == mode) {
                phase = LongRangeMissile.MissilePhase.rise;
            } else {
                phase = LongRangeMissile.MissilePhase.end;
            }
            trail.setPhase(phase);
        }
    }

    @Override
    public List<GameEffect> update(float delta) {
        List<GameEffect> effects = super.update(delta);
        if (MissileMode.hover == mode) {
            // A null slot position lets the Glider keep stepping along its current course instead
            // of turning toward a point.
            Position p = getSlot().getSlotAt(targetId);
            if (null == p) {
                hoverPath.step(delta);
            } else {
                hoverPath.stepTowards(delta, p);
            }
        }
        if (MissileMode.chase == mode) {
            Position pos = getSlot().getSlotAt(trackId);
            if (null != pos) {
                if (null != trail) {
                    trail.targetPoint = pos;
                }
                // A true result from the Follower means it arrived, so the mode becomes hit and
                // the trail ends.
                if (chasePath.update(delta, pos)) {
                    mode = MissileMode.hit;
                    updateDive();
                } else if (!chasePath.hasPendingTarget()
                        && !chasePath.isGliding()
                        && 300 == chasePath.getSpeed()
                        && chasePath.getPosition().isWithinUnits(pos, 100)) {
                    chasePath.setSpeed(75);
                    updateDive();
                }
            }
            if (isNpc()) {
                // The plume is built once; at zoom 0.25 its wave width becomes sqrt(1/0.25) = 2,
                // and at zoom 1 or more the width is left unchanged.
                if (null == plume) {
                    plume = new RadioWaveWeapon();
                    float scale = getSlot().getZoom();
                    if (scale < 1) {
                        plume.setWaveWidth((float) Math.sqrt(1 / scale));
                    }
                    effects.add(plume);
                }
                plume.setEndpoints(pos, chasePath.getPosition());
            }
        } else if (isNpc() && null != plume) {
            plume.setEndpoints(null, null);
        }
        Position pos = currentPosition();
        if (null == trail) {
            if (MissileMode.lost != mode && MissileMode.hit != mode) {
                trail = new LongRangeMissile(getLevel(), pos);
                trail.launchPoint = launchPoint;
                updateDive();
                if (highlighted) {
                    trail.setHighlighted(true);
                }
                effects.add(trail);
            }
        } else {
            trail.setTarget(pos);
        }
        // The explosion sits at the current position and uses a fifth of the projectile type's
        // mass and two thirds of its scale.
        if (burstPending) {
            burstPending = false;
            ProjectileType type = ProjectileType.longRangeMissile;
            ExplosionEffect e = new ExplosionEffect(-1, 0,
                    type.mass / 5f, type.scale / 1.5f, new Position[]{pos});
            if (highlighted) {
                e.setHighlighted(true);
            }
            effects.add(e);
        }
        return effects;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    protected void setMoveSpeed(float s) {
        super.setMoveSpeed(s);
        if (null != plume) {
            float graphScale;
            if (1 <= s) {
                graphScale = 1;
            } else {
                graphScale = (float) Math.sqrt(1 / s);
            }
            plume.setWaveWidth(graphScale);
        }
    }

    @Override
    public void setHighlighted(boolean value) {
        if (highlighted != value) {
            highlighted = value;
            if (null != trail) {
                trail.setHighlighted(value);
            }
        }
    }

    /**
     * Position and heading are captured from the old mode's source before the switch, so the new
     * path starts where the missile was drawn; the snap distance to launch is 10 units here,
     * against 5 in the constructor.
     */
    public void rcv__change_state(String nextState,
                                  int trackId, Position launch,
                                  Position toward, Angle angle) {
        Position pos = currentPosition();
        Angle orientation = currentHeading();
        mode = MissileMode.fromLabel(nextState);
        if (MissileMode.hover == mode) {
            hoverPath.reset(pos, orientation, toward, guided);
        } else if (MissileMode.chase == mode) {
            if (toward.equals(Position.ORIGIN)) {
                if (!launch.equals(Position.ORIGIN)
                        && !launch.isWithinUnits(pos, 10)) {
                    chasePath.moveTo(pos, launch);
                } else {
                    chasePath.setState(pos, orientation);
                }
            } else {
                final float RADIUS = 114.64968f;
                chasePath.startGlide(pos, orientation, toward, RADIUS, guided, angle);
            }
        } else if (MissileMode.lost == mode) {
            // Lost freezes the Follower at the current point and queues the explosion for the next
            // update.
            chasePath.setState(pos, orientation);
            burstPending = true;
        }
        this.trackId = trackId;
        // Runs after the mode and trackId are set so the trail phase matches the new mode.
        updateDive();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        if (null != trail) {
            trail.setPhase(LongRangeMissile.MissilePhase.end);
        }
        if (null != plume) {
            plume.stop();
        }
    }

    public enum MissileMode {
        launch("launch"),
        cruise("cruise"),
        hover("hover"),
        chase("chase"),
        lost("lost"),
        hit("hit");

        public final String label;

        MissileMode(String v) {
            label = v;
        }

        /**
         * equalsIgnoreCase returns false for null, so a null label also ends in the exception.
         */
        public static MissileMode fromLabel(String s) {
            MissileMode[] values = values();
            for (MissileMode e : values) {
                if (!e.label.equalsIgnoreCase(s)) {
                    continue;
                }
                return e;
            }
            throw new IllegalArgumentException();
        }

        @Override
        public java.lang.String toString() {
            return label;
        }
    }
}
