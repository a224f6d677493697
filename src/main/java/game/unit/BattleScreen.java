/*
 * Runs a two-sided battle map view that maps server type names to client unit classes and builds a
 * BattleController for Player1v1 units as they become visible. Actor events go to the controller
 * whose team equals the sending unit's level. ownUnitId, set in onNameChanged, picks the mode. At
 * -1 the primary panel takes touch down, drag and up input. At a non-negative value, the
 * followed-player mode, a long press on another player unit swaps the primary and secondary
 * panels. tick advances both panels, the fire-support ground marker and the flashbang flash, while
 * f0 lays out the bottom strip and the panel widgets.
 */
package game.unit;

import app.control.AnchorPair;
import app.control.Character;
import app.control.GameAssets;
import app.control.TextStyle;
import app.control.ZoomMode;
import app.bitmap.Angle;
import app.bitmap.Grid;
import app.bitmap.Position;
import app.effects.PulseImage;
import app.effects.ReminderTip;
import app.effects.TargetRings;
import app.effects.ToggleImageButton;
import app.game.data.VehicleType;
import app.track.WallLayout;
import app.transform.ImageData;
import app.transform.TransformingMatcher;
import app.transform.TransformingWriter;
import app.control.MapView;
import pathing.hex.cache.RouterFactory;

import com.badlogic.gdx.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * 多类型单位战斗画面
 * 负责创建控制面板、管理缩放、按钮事件
 */
public class BattleScreen extends MapView {
    /**
     * Shared with BuildingBase; defaultTint is built from it and getShade returns that pair
     * whenever the screen has no owner.
     */
    protected static final com.badlogic.gdx.math.j DEFAULT_TINT = BuildingBase.DEFAULT_TINT;
    // 类名映射表：服务器类型名 → 客户端 Actor 类
    private static Map<String, Class> unitClasses = new HashMap<>();
    static {
        // getClassByType consults this table first, and a type missing from it falls through to
        // the superclass lookup. Several keys differ from their class names, for example
        // "Launcher" gives SiloActor.
        unitClasses.put("GameMaster", Character.class);
        unitClasses.put("Player1v1", Player1v1.class);
        unitClasses.put("Trove", Trove.class);
        unitClasses.put("Tank", TankUnit.class);
        unitClasses.put("Ghost", Ghost.class);
        unitClasses.put("Wizard", WizardUnit.class);
        unitClasses.put("Specter", SpecterUnit.class);
        unitClasses.put("LongRangeMissile", LongRangeMissileActor.class);
        unitClasses.put("Landmine", Landmine.class);
        unitClasses.put("Flashbang", Flashbang.class);
        unitClasses.put("Snapshot", Snapshot.class);
        unitClasses.put("LongRangeRocket", LongRangeRocket.class);
        unitClasses.put("LaserShield", LaserShieldTower.class);
        unitClasses.put("Fortress", Fortress.class);
        unitClasses.put("Cannon", CannonUnit.class);
        unitClasses.put("Plant", Plant.class);
        unitClasses.put("Launcher", SiloActor.class);
        unitClasses.put("Roadblock", Roadblock.class);
        unitClasses.put("TeslaCoil", TeslaCoil.class);
        unitClasses.put("SentryPost", SentryPost.class);
        unitClasses.put("Placeholder", PlaceholderEmplacement.class);
        unitClasses.put("Emplacement", Emplacement.class);
        unitClasses.put("RollingGrenade", RollingGrenade.class);
        unitClasses.put("FireSupportRocket", FireSupportRocket.class);
    }
    // 是否单人模式(True:单人; False:多人)
    private boolean singlePlayer;
    /**
     * Both grid and routerFactory come from the BattleLayout built in onNameChanged and stay null
     * until that runs.
     */
    private Grid grid;
    private RouterFactory routerFactory;
    // 选中的单位编号（小于 0 时由本方面板操作）
    private int ownUnitId;
    // 占位边界
    private final AnchorPair defaultTint = new AnchorPair(new com.badlogic.gdx.math.j(DEFAULT_TINT), new com.badlogic.gdx.math.j(DEFAULT_TINT), 0.0F);
    // 支援火力的卡槽索引 (-1:未使用)
    private int fireSupportSlot = -1;
    // 传送次数 (初始为 -1)
    private int teleportCharges = -1;
    // 主控制面板
    private BattleController primaryPanel = null;
    // 另一方的控制面板
    private BattleController secondaryPanel = null;
    // 战场地图名
    private String mapName;
    // 空中目标指示器
    private final TargetRings airMarker;
    // 地面目标指示器
    private final PulseImage groundMarker;
    // 深灰色背景
    private final com.badlogic.gdx.scenes.scene2d.ui.d background;
    // 照明弹爆炸时的白色特效
    private final TextStyle flashEffect;
    // 控制面板
    private b.a.a.q.a.e cardGroup;

    /**
     * Zoom and scrolling are disabled, and both fire-support markers start hidden. They are shown
     * only from the FireSupportAim event or from tick.
     */
    public BattleScreen(String mapName) {
        super(ZoomMode.fov);
        setRoofVisible(true);
        setZoomEnabled(false);
        setScrollEnabled(false);
        this.mapName = mapName;

        // 支援火力指示器
        airMarker = new TargetRings();
        airMarker.setActive(false); // 初始不可见
        getMarkerLayer().b(airMarker);
        groundMarker = new PulseImage();
        groundMarker.setPulsing(false); // 初始不可见
        getMarkerLayer().b(groundMarker);

        // 添加深灰色背景
        com.badlogic.gdx.graphics.g2d.h.b_2 texture = GameAssets.atlas.b("dark-gray-background");
        background = new com.badlogic.gdx.scenes.scene2d.ui.d(texture);
        addActor(background);

        // The flash is inactive while offset is null, and getWaveStyle then returns null. spacing,
        // radius and layer only feed the end test in tick, and padding is reset to 0 each time a
        // flash starts.
        flashEffect = new TextStyle();
        flashEffect.fillColor = new Color(1, 1, 1, 1.0f);
        flashEffect.strokeColor = new Color(0, 0, 0, 0.8f);
        flashEffect.offset = null;
        flashEffect.spacing = 500.0F;
        flashEffect.padding = -1;
        flashEffect.radius = 60.0F;
        flashEffect.layer = 24;

        // 部件容器
        cardGroup = new b.a.a.q.a.e();
        addActor(cardGroup);
    }

    /**
     * 交换主单位
     */
    private void swapPanels() {
        // The references are swapped first, then the panel that is now secondary loses its widgets
        // and the new primary gains them, so only one panel's widgets are shown. Either side may
        // be null.
        BattleController panel = secondaryPanel;
        secondaryPanel = primaryPanel;
        primaryPanel = panel;
        if (secondaryPanel != null) {
            detachPanel(secondaryPanel);
        }
        if (primaryPanel != null) {
            attachPanel(primaryPanel);
        }
    }

    /**
     * 添加控制面板的部件
     *
     * @param panel 控制面板
     */
    private void attachPanel(BattleController panel) {
        // detachPanel detaches exactly this set of widgets, so keep the two lists in step.
        cardGroup.b(panel.produceBar);
        // Every button of every row is passed, although layoutPanel gives the rows the same
        // places.
        for (ToggleImageButton[] row : panel.skillButtons) {
            for (ToggleImageButton button : row) {
                cardGroup.b(button);
            }
        }
        cardGroup.b(panel.floatingText);
        // 随缩放反向缩放的标记
        getMarkerLayer().b(panel.trajectory);
        getMarkerLayer().b(panel.aimLine);
        getMarkerLayer().b(panel.dragPointer);
        getMarkerLayer().b(panel.moveCursor);
        // The value is the reciprocal of the zoom, e.g. 0.5 at zoom 2. onZoomChanged reapplies it
        // whenever the scale changes.
        panel.dragPointer.e(1.0F / getZoom());
        panel.moveCursor.e(1.0F / getZoom());
        // 地图范围内的方向指示
        getMarkerLayer().b(panel.rangeIndicator);
        // The range indicator is sized to the whole content area, not to the viewport.
        panel.rangeIndicator.setArea(getContentWidth(), getContentHeight(), 0.0F);
    }

    /**
     * 布置控制面板的部件
     *
     * @param panel 控制面板
     */
    private void layoutPanel(BattleController panel) {
        // 预览
        panel.produceBar.d(386.0F, 21.0F);
        // These values are fixed and do not depend on the view width that f0 reads.
        panel.produceBar.c(2.0F, 3.0F);
        // 每组技能按钮一行，按技能序号排列
        for (ToggleImageButton[] row : panel.skillButtons) {
            // x restarts at 2 for each row, so every row begins at the same left edge.
            float x = 2.0F;
            // The columns are one button width plus a 2-unit gap apart, e.g. with width 90 they sit
            // at x = 2, 94, 186, 278 and 370. Both rows share the places; only one row is shown.
            for (ToggleImageButton button : row) {
                button.c(x, 27.0F);
                x += button.Q() + 2.0F;
            }
        }
    }

    /**
     * 移除控制面板
     *
     * @param panel 控制面板
     */
    private void detachPanel(BattleController panel) {
        // Passes the same widgets that attachPanel passed, from floatingText back to
        // rangeIndicator, so the two methods must stay in step.
        cardGroup.c(panel.floatingText);
        // 技能按钮
        for (ToggleImageButton[] row : panel.skillButtons) {
            for (ToggleImageButton button : row) {
                cardGroup.c(button);
            }
        }
        // 预览
        cardGroup.c(panel.produceBar);
        getMarkerLayer().c(panel.trajectory);
        getMarkerLayer().c(panel.aimLine);
        getMarkerLayer().c(panel.dragPointer);
        getMarkerLayer().c(panel.moveCursor);
        getMarkerLayer().c(panel.rangeIndicator);
    }

    /**
     * 是否是玩家单位
     *
     * @param type 类型名称
     * @return True:是,False:否
     */
    private static boolean isPlayerKind(String type) {
        // Only these four type names count as player units, and they gate selection in filterItem,
        // onItemLongPress and onActorVisible. A null type gives false because equals is called on
        // the literals.
        return "Tank".equals(type) || "Ghost".equals(type) || "Wizard".equals(type) || "Specter".equals(type);
    }

    @Override
    public void stopScrolling() {
        super.stopScrolling();
    }

    /**
     * 获取传送次数
     *
     * @return 传送次数(初始为 -1)
     */
    @Override
    public int getTeleportCharges() {
        return teleportCharges;
    }

    @Override
    public TextStyle getWaveStyle() {
        // The flash style is returned only between a FlashbangExplode event and the tick where
        // padding passes its end.
        return flashEffect.offset == null ? null : flashEffect;
    }

    @Override
    public AnchorPair getShade() {
        // With no owner the shared default pair is returned. Otherwise the owner is cast to
        // BuildingBase and its tint is used.
        Character pivot = getOwner();
        if (pivot == null) {
            return defaultTint;
        }
        return ((BuildingBase) pivot).getTint();
    }

    /**
     * 获取平面地图
     *
     * @return 平面地图
     */
    public Grid getMapGrid() {
        return grid;
    }

    /**
     * 获取主控面板
     *
     * @return 主控制面板
     */
    public BattleController getPrimaryPanel() {
        return primaryPanel;
    }

    /**
     * 获取网格路由缓存
     *
     * @return 网格路由缓存
     */
    public RouterFactory getRouterFactory() {
        return routerFactory;
    }

    /**
     * Empty hooks run after each CardsState or VehicleState event, once the matching panel, if
     * any, has been updated; subclasses may override them.
     */
    public void onCardsUpdated() {
    }

    public void onVehicleUpdated() {
    }

    @Override
    protected void onActorEvent(Character unit, String name, Object... data) {
        // ShowRefuse and Reminder are handled before any panel lookup, so they work for units of
        // every team. Each branch casts the positional entries of data to the types it expects.
        if ("ShowRefuse".equals(name)) {
            showForbidSign((Position) data[0], ((Integer) data[1]));
            return;
        }
        if ("Reminder".equals(name)) {
            String tip = (String) data[0];
            Position start = unit.getPosition();
            // The reminder is bounded by the viewport corners converted to content coordinates,
            // from (0, 0) to (viewport width, viewport height).
            Position min = toContentCoords(new com.badlogic.gdx.math.i(0.0f, 0.0f));
            Position max = toContentCoords(new com.badlogic.gdx.math.i(getViewportWidth(), getViewportHeight()));
            recycleOverlay(new ReminderTip(start, tip, min, max));
            return;
        }
        // The primary panel is checked first. If neither team matches, panel stays null and the
        // branches below skip only the panel update.
        BattleController panel = null;
        if (primaryPanel != null && primaryPanel.getTeam() == unit.getLevel()) {
            panel = primaryPanel;
        } else if (secondaryPanel != null && secondaryPanel.getTeam() == unit.getLevel()) {
            panel = secondaryPanel;
        }
        if ("ShieldState".equals(name)) {
            if (panel != null) {
                int shieldState = (int) data[0];
                panel.setShieldState(shieldState);
            }
            return;
        }
        if ("StormState".equals(name)) {
            if (panel != null) {
                int stormState = (int) data[0];
                panel.setStormState(stormState);
            }
            return;
        }
        if ("NeedGrenadeDest".equals(name)) {
            if (panel != null) {
                panel.setGrenadeDragMode((boolean) data[0]);
            }
            return;
        }
        if ("PrepareGrenade".equals(name)) {
            if (panel != null) {
                boolean enable = (boolean) data[0];
                panel.setGrenadeActive(enable);
            }
            return;
        }
        if ("PrepareSprint".equals(name)) {
            if (panel != null) {
                panel.setSprintActive((Boolean) data[0]);
            }
            return;
        }
        if ("TeleportTip".equals(name)) {
            if (panel != null) {
                Position source = (Position) data[0];
                Angle direction = (Angle) data[1];
                panel.showRangeAt(source, direction);
            }
            // The charge count is stored even when no panel matches, because getTeleportCharges
            // reads it from the screen itself.
            teleportCharges = (int) data[2];
            return;
        }
        if ("TeslaGunCount".equals(name)) {
            if (panel != null) {
                int count = (int) data[0];
                panel.onTeslaGunCount(count);
            }
            return;
        }
        // This branch has no return. Control passes the later checks, which cannot match its name,
        // and ends at the superclass call.
        if ("AimAt".equals(name)) {
            Position target = (Position) data[0];
            if (target != null) {
                placeClickPoint(target);
            } else {
                // A null target clears the click point with removeMarker(-1), the same call that
                // onInitialized makes.
                removeMarker(-1);
            }
        }
        if ("VehicleState".equals(name)) {
            if (panel != null) {
                VehicleType vehicle = (VehicleType) data[0];
                boolean upgraded = (boolean) data[1];
                int sight = (int) data[2];
                panel.setUnit(vehicle, upgraded, sight);
            }
            onVehicleUpdated();
            return;
        }
        if ("CardsState".equals(name)) {
            if (panel != null) {
                float[] time = (float[]) data[0];
                float[] progress = (float[]) data[1];
                float produce = (float) data[2];
                float elapsed = (float) data[3];
                panel.applySkillHolds(time);
                panel.setAllSkillProgress(progress);
                panel.setProduceProgress(produce, elapsed);
            }
            onCardsUpdated();
            return;
        }
        // Like AimAt, this branch falls through to the superclass call at the end.
        if ("CardLife".equals(name)) {
            if (panel != null) {
                int slot = (int) data[0];
                float percent = (float) data[1];
                panel.setSkillProgress(slot, percent);
            }
        }
        if ("FireSupportAim".equals(name)) {
            int slot = (int) data[0];
            Position target = (Position) data[1];
            if (target != null) {
                fireSupportSlot = -1;
                // Any target, air or ground, resets fireSupportSlot so that tick stops following a
                // slot.
                if (slot == -1) { // 空中
                    airMarker.setActive(true);
                    airMarker.c(target.floatX, target.floatY);
                    groundMarker.setPulsing(false);
                } else {
                    groundMarker.setPulsing(true);
                    groundMarker.c(target.floatX, target.floatY);
                    airMarker.setActive(false);
                }
            } else {
                // The slot is recorded only when there is no target, so that tick keeps the
                // ground marker on that slot. Storing -1 stops that tracking.
                fireSupportSlot = slot;
                groundMarker.setPulsing(false);
                airMarker.setActive(false);
            }
            // The panel also receives a null target, so it learns that the aim was cleared.
            if (panel != null) {
                panel.setTarget(slot, target);
            }
            return;
        }
        if ("NeedFlashbangTarget".equals(name)) {
            boolean enable = (boolean) data[0];
            if (panel != null) {
                panel.setDragMode(enable);
            }
            return;
        }
        if ("FlashbangExplode".equals(name)) {
            // Setting offset starts the flash; tick grows it from padding 0.
            flashEffect.offset = (Position) data[0];
            flashEffect.padding = 0.0f;
            return;
        }
        super.onActorEvent(unit, name, data);
    }

    @Override
    protected boolean onTouchUp(Position target) {
        // Always returns false, even after the primary panel has handled the release.
        if (ownUnitId < 0 && primaryPanel != null) {
            primaryPanel.releaseAt(target);
        }
        return false;
    }

    @Override
    protected boolean filterItem(Character pivot) {
        // In followed-player mode only player-kind units pass, and null never does. Otherwise a
        // unit the primary panel reports as blocked returns true before the superclass is asked.
        if (ownUnitId >= 0) {
            return pivot != null && isPlayerKind(pivot.getName());
        } else if (primaryPanel != null && primaryPanel.isTargetBlocked(pivot)) {
            return true;
        } else {
            return super.filterItem(pivot);
        }
    }

    @Override
    protected boolean onItemDrag(Character target, Position source, Angle dir) {
        // Unlike the touch handlers, this does not check ownUnitId; it returns false only when
        // there is no primary panel.
        return primaryPanel != null && primaryPanel.tryApplyTarget(target, source, dir);
    }

    @Override
    protected boolean onItemLongPress(Position target, Character pivot) {
        if (ownUnitId >= 0) {
            // For example, while following level 0, a long press on a Wizard of level 1 selects
            // it, sets ownUnitId to 1 and swaps, so the level-1 controller becomes primary.
            // Pressing a unit of the level already followed returns false.
            if (pivot != null && isPlayerKind(pivot.getName()) && ownUnitId != pivot.getLevel()) {
                pivot.setSelected(true);
                ownUnitId = pivot.getLevel();
                swapPanels();
                return true;
            }
            return false;
        } else if (primaryPanel != null && primaryPanel.tryOrder(target, pivot)) {
            return true;
        } else {
            return super.onItemLongPress(target, pivot);
        }
    }

    @Override
    protected boolean onDragStart(Position source, Angle dir) {
        if (ownUnitId < 0 && primaryPanel != null) {
            return primaryPanel.tryClearTarget(source, dir);
        }
        return false;
    }

    @Override
    protected void onActorVisible(Character unit, boolean reused) {
        // A Player1v1 owned by this client always gets the primary panel. In followed-player mode
        // the player whose level equals ownUnitId gets the primary panel, and any other player
        // gets an unattached secondary one. In the -1 mode a non-self player gets no panel. Panels
        // created after the start are reset here, because onInitialized resets only panels that
        // already exist.
        if ("Player1v1".equals(unit.getName())) {
            Player1v1 source = (Player1v1) unit;
            if (unit.isSelf()) {
                primaryPanel = new BattleController(source, this);
                attachPanel(primaryPanel);
                if (isStarted()) {
                    primaryPanel.reset();
                }
                invalidate();
            } else if (ownUnitId >= 0) {
                if (unit.getLevel() == ownUnitId) {
                    primaryPanel = new BattleController(source, this);
                    attachPanel(primaryPanel);
                    if (isStarted()) {
                        primaryPanel.reset();
                    }
                } else {
                    // The other player's panel is created but not attached. It becomes visible
                    // only through swapPanels.
                    secondaryPanel = new BattleController(source, this);
                    if (isStarted()) {
                        secondaryPanel.reset();
                    }
                }
                invalidate();
            }
        } else if (isPlayerKind(unit.getName())) {
            // A player-kind unit is selected only when the screen has no owner and the unit is an
            // NPC or belongs to the followed level.
            if (getOwner() == null && (unit.isNpc() || unit.getLevel() == ownUnitId)) {
                unit.setSelected(true);
            }
        }
        super.onActorVisible(unit, reused);
    }

    @Override
    protected boolean onTouchDragged(Position target) {
        if (ownUnitId < 0 && primaryPanel != null) {
            return primaryPanel.tryDrag(target);
        }
        return false;
    }

    @Override
    public Class getClassByType(String type) {
        // A null or unknown type is not in the table and falls through to the superclass lookup.
        Class unit = unitClasses.get(type);
        if (unit != null) {
            return unit;
        }
        return super.getClassByType(type);
    }

    @Override
    protected void onActorRemoved(Character unit) {
        // A self player always drops the primary panel. A non-self player drops the panel for its
        // level only in followed-player mode. In the -1 mode onActorVisible made no panel for it.
        if ("Player1v1".equals(unit.getName())) {
            if (!unit.isSelf()) {
                if (ownUnitId >= 0) {
                    if (unit.getLevel() != ownUnitId) {
                        detachPanel(secondaryPanel);
                        secondaryPanel = null;
                    } else {
                        detachPanel(primaryPanel);
                        primaryPanel = null;
                    }
                }
            } else {
                detachPanel(primaryPanel);
                primaryPanel = null;
            }
        }
        super.onActorRemoved(unit);
    }

    @Override
    public void onNameChanged(String name) {
        // Followed-player mode (ownUnitId 0) is used for system or numbered names; every other
        // name gets -1, the mode where the primary panel takes input. Single-player needs -1 and
        // a leader of index 1.
        ownUnitId = Character.isSystemName(name) || Character.isNumberedId(name) ? 0 : -1;
        // For example, a regular name gives ownUnitId -1; the game is single-player only if
        // getLeaderTeam() also returns 1.
        singlePlayer = ownUnitId < 0 && getLeaderTeam() == 1;
        // 获取战场布局
        BattleLayout template = BattleLayout.build(mapName, singlePlayer);
        grid = template.grid;
        routerFactory = template.routerFactory;
        int[][] leftGaps = template.leftGaps;
        int[][] rightGaps = template.rightGaps;
        // This layout is always installed. In followed-player mode the line below adds the map's
        // stored layout as the rule set.
        setRenderModel(new WallLayout(template.atlas, template.track, 0,
                new Position(2, 6), template.leftGaps, template.rightGaps));
        if (ownUnitId >= 0) {
            setRuleSet(ImageData.load(mapName).getLayout());
        }
        // 单人模式转换器
        if (singlePlayer) {
            int w = (int) getContentWidth();
            int h = (int) getContentHeight();
            setNetwork(new TransformingMatcher(getNetwork(), w, h));
            setMoveHandler(new TransformingWriter(getMoveHandler(), w, h));
        }
        // The view returns to the origin once the new layout is installed.
        scrollTo(0.0F, 0.0F);
    }

    @Override
    protected boolean onTouchDown(Position target) {
        if (ownUnitId < 0 && primaryPanel != null) {
            return primaryPanel.tryPlace(target);
        }
        return false;
    }

    @Override
    public void f0() {
        // 底部背景条与视图同宽
        float width = getWidth();
        super.f0();
        setViewBoundsIfChanged(0.0f, 100.0F, getWidth() - 0.0f, getHeight() - 0.0f);
        background.d(width, 100.0F);
        background.c(0.0f, 0.0f);
        // The hidden secondary panel is laid out too, so its widgets are already in place when a
        // swap attaches them.
        if (primaryPanel != null) {
            layoutPanel(primaryPanel);
        }
        if (secondaryPanel != null) {
            layoutPanel(secondaryPanel);
        }
    }

    @Override
    protected void onZoomChanged(float scale) {
        super.onZoomChanged(scale);
        // Both panels are rescaled whether or not they are attached, keeping their pointers at the
        // reciprocal of the current zoom.
        if (primaryPanel != null) {
            primaryPanel.dragPointer.e(1.0F / scale);
            primaryPanel.moveCursor.e(1.0F / scale);
        }
        if (secondaryPanel != null) {
            secondaryPanel.dragPointer.e(1.0F / scale);
            secondaryPanel.moveCursor.e(1.0F / scale);
        }
    }

    @Override
    public void tick(float delta) {
        // The superclass runs first, then both panels update before the fire-support marker and
        // the flash advance.
        super.tick(delta);
        if (primaryPanel != null) {
            primaryPanel.update(delta);
        }
        if (secondaryPanel != null) {
            secondaryPanel.update(delta);
        }
        if (fireSupportSlot >= 0) {
            // The ground marker follows the recorded slot on every tick, and it hides if
            // that slot no longer resolves.
            Position slot = getSlotAt(fireSupportSlot);
            if (slot != null) {
                groundMarker.setPulsing(true);
                groundMarker.c(slot.floatX, slot.floatY);
            } else {
                groundMarker.setPulsing(false);
            }
        }
        if (flashEffect.offset != null) {
            // The flash starts at padding 0, grows by 800 a second, and ends once padding passes
            // 500 + 60 × 24 × 2 = 3380.
            flashEffect.padding += delta * 800.0F;
            if (flashEffect.padding > flashEffect.spacing + flashEffect.radius * flashEffect.layer * 2.0F) {
                flashEffect.offset = null;
            }
        }
    }

    @Override
    public Character getSelectedItem() {
        // In followed-player mode no item is reported as selected; in the -1 mode the selected
        // item is the screen's owner.
        return ownUnitId >= 0 ? null : getOwner();
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Resets every panel that exists at this point and then clears the aim marker.
        if (primaryPanel != null) {
            primaryPanel.reset();
        }
        if (secondaryPanel != null) {
            secondaryPanel.reset();
        }
        removeMarker(-1);
    }
}
