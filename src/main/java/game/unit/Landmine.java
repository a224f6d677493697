/*
 * Shows a landmine actor whose state (preparing, working, exploding or dead) changes through the
 * rcv__ message methods. Two sprites use textures chosen by team and state, and updateVisuals
 * shows the front one while the mine is targeted or active and the back one otherwise. update
 * counts the fuse down, drives the fuse bar while working and the blink while preparing, then
 * returns the effects queued by the gun-fire and suicide messages.
 */
package game.unit;

import app.bitmap.Position;
import app.control.Character;
import app.control.GameAssets;
import app.control.GameEffect;
import app.effects.BarStack;
import app.effects.ExplosionEffect;
import app.game.data.ProjectileType;
import app.widget.SpriteImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 地雷
 * 状态：准备、启动、爆炸、残骸
 */
public class Landmine extends Character implements Highlightable {
    // 燃烧计时上限(秒)
    private static final float MAX_FUSE = 60.0f;

    /**
     * 状态：准备、启动、爆炸、残骸
     */
    public enum State {
        preparing("preparing"),
        working("working"),
        exploding("exploding"),
        dead("dead");
        public final String label;
        State(String label) { this.label = label; }
        /**
         * Labels are matched ignoring case, so "WORKING" gives working. An unknown or null name
         * matches nothing and throws IllegalArgumentException.
         */
        public static State parse(String state) {
            for (State candidate : values()) {
                if (candidate.label.equalsIgnoreCase(state)) return candidate;
            }
            throw new IllegalArgumentException();
        }
        @Override
        public String toString() { return label; }
    }

    // 当前状态
    private State state;
    // 倒计时(秒)
    private float countdown;
    // 正面精灵
    private SpriteImage frontSprite;
    // 背面精灵
    private SpriteImage backSprite;
    // 燃雷倒计时指示条
    private final BarStack fuseIndicator;
    // 高亮状态
    private boolean highlighted = false;
    // 挂起的特效，下一次更新时交出
    private final List<GameEffect> pendingEffects = new ArrayList<>();
    // 上一帧卡槽使能状态，跟踪使能变化以切换可见性
    private boolean wasZoomedOut;

    /**
     * 创建地雷并初始化精灵与燃雷指示器
     * @param id         标识
     * @param team       所属队伍，决定纹理颜色
     * @param stateName  初始状态名称，如 "preparing"/"working"
     * @param fuseTimer  初始燃雷倒计时(秒)
     */
    public Landmine(String id, int team, String stateName, float fuseTimer) {
        super(id);
        setLevel(team);
        setName("Landmine");
        // An unknown state name throws here, before any sprite is created.
        state = State.parse(stateName);
        countdown = fuseTimer;
        // 创建正面和背面的精灵图标
        frontSprite = createSprite(textureName(team, state, true));
        backSprite = createSprite(textureName(team, state, false));
        if (state == State.dead) {
            frontSprite.a(0.5f, 0.5f, 0.5f, 1.0f);
            backSprite.a(0.5f, 0.5f, 0.5f, 1.0f);
        }
        this.auraEffects.b(frontSprite);
        this.auraEffects.b(backSprite);
        // 创建燃雷进度指示条
        fuseIndicator = new BarStack();
        fuseIndicator.setRedVisible(false);
        // 仅启动状态可见燃雷指示器
        fuseIndicator.setMaroonVisible(state == State.working);
        // The bar's full value is MAX_FUSE, so a 30-second fuse shows the bar half full.
        fuseIndicator.setMaroonFill(MAX_FUSE);
        fuseIndicator.setMaroonLevel(fuseTimer);
        // 水平居中
        fuseIndicator.c(-fuseIndicator.Q() / 2.0f, 20.0f);
        // 放入部件组
        this.buffEffects.b(fuseIndicator);
    }

    /**
     * 根据瞄准或激活状态切换正反面精灵的可见性
     */
    private void updateVisuals() {
        // Exactly one of the two sprites is visible at a time. The bar mode is 2 while the front
        // sprite shows and 1 otherwise.
        boolean show = isTargeted() || isActive();
        frontSprite.c(show);
        backSprite.c(!show);
        fuseIndicator.setMode(show ? 2 : 1);
    }

    /**
     * 返回对应状态和面数的纹理名称
     * 队伍 0 为红色，其余为蓝色
     * @param team    队伍编号
     * @param state   当前状态
     * @param isFront true=正面，false=背面
     * @return        纹理图集名称
     */
    private static String textureName(int team, State state, boolean isFront) {
        // Preparing ignores the team, and working and dead share textures, differing only in the
        // grey tint. Exploding has no back variant, so both sprites use the explode texture. For
        // example, team 1 working gives "landmine-blue" and "landmine-blue-v". The Error is
        // reached only for a null state, because the branches cover all four values.
        if (state == State.preparing) {
            return "landmine-prepare" + (isFront ? "" : "-v");
        }
        if (state == State.working || state == State.dead) {
            String name = team == 0 ? "red" : "blue";
            return "landmine-" + name + (isFront ? "" : "-v");
        }
        if (state == State.exploding) {
            String name = team == 0 ? "red" : "blue";
            return "landmine-" + name + "-explode";
        }
        throw new Error();
    }

    /**
     * 状态变更时更新精灵纹理和颜色
     * 进入启动态后重置为正常颜色，进入残骸态后设为暗灰色
     * @param state 新状态
     */
    private void setState(State state) {
        this.state = state;
        // 仅启动状态可见燃雷指示器
        fuseIndicator.setMaroonVisible(this.state == State.working);
        frontSprite.setRegion(GameAssets.atlas.b(textureName(getLevel(), state, true)));
        backSprite.setRegion(GameAssets.atlas.b(textureName(getLevel(), state, false)));

        // Only working restores full colour and only dead greys the sprites. Preparing and
        // exploding keep the last colour set, such as a blink alpha.
        if (state == State.working) {
            frontSprite.a(1, 1, 1, 1);
            backSprite.a(1, 1, 1, 1);
        }

        if (state == State.dead) {
            frontSprite.a(0.5f, 0.5f, 0.5f, 1.0f);
            backSprite.a(0.5f, 0.5f, 0.5f, 1.0f);
        }
    }

    /**
     * 根据纹理名创建并配置精灵图标（35 × 35 的方形，以中心为原点）
     * @param textureName 纹理图集名称
     * @return           配置好的精灵
     */
    private static SpriteImage createSprite(String textureName) {
        com.badlogic.gdx.graphics.g2d.h.b_2 texture = GameAssets.atlas.b(textureName);
        SpriteImage sprite = new SpriteImage(texture);
        sprite.d(35.0f, 35.0f);
        sprite.c(-17.5f, -17.5f);
        sprite.b(17.5f, 17.5f);
        return sprite;
    }

    /**
     * 每帧更新：倒计时、更新指示条、准备状态闪烁、交出挂起的特效
     * @param delta 时间差(秒)
     * @return      特效列表
     */
    @Override
    public List<GameEffect> update(float delta) {
        List<GameEffect> effects = super.update(delta);
        // 倒计时
        countdown = Math.max(0.0f, countdown - delta);
        // 更新燃雷指示条
        if (state == State.working) {
            fuseIndicator.setMaroonLevel(countdown);
        }
        // 准备状态以 0.75 秒为周期闪烁
        if (state == State.preparing) {
            // For example, a countdown of 2.0 leaves 2.0 − 2 × 0.75 = 0.5, which is above 0.3, so
            // the sprites are opaque. At 1.7 the remainder is 0.2 and alpha drops to 0.3. At a
            // countdown of 0 the remainder stays 0, so the sprites stay faded.
            float timer = countdown;
            timer -= ((int) (timer / 0.75f)) * 0.75f;
            if (timer > 0.3f) {
                frontSprite.a(1, 1, 1, 1);
                backSprite.a(1, 1, 1, 1);
            } else {
                frontSprite.a(1, 1, 1, 0.3f);
                backSprite.a(1, 1, 1, 0.3f);
            }
        }
        // 交出挂起的特效，高亮时一并高亮
        for (GameEffect effect : pendingEffects) {
            if (highlighted && effect instanceof Highlightable) {
                ((Highlightable) effect).setHighlighted(true);
            }
            effects.add(effect);
        }
        pendingEffects.clear();
        return effects;
    }

    /**
     * 设置高亮状态并调整精灵缩放
     * @param value true 时缩放为 2，false 时恢复为 1
     */
    @Override
    public void setHighlighted(boolean value) {
        if (highlighted != value) {
            highlighted = value;
            float factor = highlighted ? 2 : 1;
            frontSprite.e(factor);
            backSprite.e(factor);
        }
    }

    /**
     * 同步更新精灵可见性
     * @param updated 新状态
     */
    @Override
    protected void onDrawableChanged(boolean updated) {
        super.onDrawableChanged(updated);
        updateVisuals();
    }

    @Override
    protected void setMoveSpeed(float moveSpeed) {
        super.setMoveSpeed(moveSpeed);
        // 卡槽使能变化时切换可见性
        if (wasZoomedOut != getSlot().isZoomedOut()) {
            wasZoomedOut = !wasZoomedOut;
            updateVisuals();
        }
    }

    /**
     * 选中状态变化回调：同步更新精灵可见性
     * @param active 是否被选中
     */
    @Override
    protected void onSelectedChanged(boolean active) {
        super.onSelectedChanged(active);
        updateVisuals();
    }

    /**
     * @return 非启动状态返回 true，启动状态返回 false
     */
    @Override
    public boolean isGroup() {
        return state != State.working;
    }

    /**
     * 转入启动状态，倒计时重置为满值
     */
    public void rcv__activate() {
        setState(State.working);
        // The countdown is reset after the state change, and the fuse bar shows the new full value
        // from the next update.
        countdown = MAX_FUSE;
    }

    /**
     * 转入残骸状态
     */
    public void rcv__die() {
        setState(State.dead);
    }

    /**
     * 转入爆炸状态
     */
    public void rcv__explode() {
        setState(State.exploding);
    }

    /**
     * 收到射击消息：创建弹道特效并添加到挂起列表
     * @param type     弹药类型名称
     * @param ownerId  所有者编号
     * @param target   目标位置
     * @param range    射程
     */
    public void rcv__gun_fire(String type, int ownerId, Position target, float range) {
        // The shot starts at the mine's own position. Its trail and impact are each queued only if
        // created, and the next update returns them.
        ShotPlan plan = new ShotPlan(ProjectileType.fromName(type), ownerId, getPosition(), target, range);
        GameEffect effect = plan.createTrail();
        if (effect != null) {
            pendingEffects.add(effect);
        }
        // 添加特效
        effect = plan.createImpact();
        if (effect != null) {
            pendingEffects.add(effect);
        }
    }

    /**
     * 收到自爆消息：地雷转入残骸状态并创建范围爆炸特效
     */
    public void rcv__suicide() {
        setState(State.dead);
        ProjectileType type = ProjectileType.jumpMine;
        // The blast takes half the jumpMine mass and twice its scale and is placed at the mine's
        // position.
        ExplosionEffect effect = new ExplosionEffect(-1,
                0.0f, type.mass / 2.0f, type.scale * 2.0f, new Position[]{getPosition()});
        effect.setPriority(1);
        pendingEffects.add(effect);
    }

    /**
     * 进入游戏时：记录初始卡槽使能状态并更新精灵可见性
     */
    @Override
    protected void onEnter() {
        super.onEnter();
        // Records the slot's current value so that setMoveSpeed reacts only to later changes.
        wasZoomedOut = getSlot().isZoomedOut();
        updateVisuals();
    }
}
