/*
 * Connects the battle screen's skill buttons and touch input to the player's own unit. The
 * constructor builds two rows of skill buttons: row 0 holds the wizard skills and row 1 the tank
 * skills, and host.getLevel() chooses the row. Each frame, update feeds hold values through
 * applySkillHolds into a ready, partial or locked look, and it advances the produce bar. Setters
 * such as setUnit, setShieldState and setSprintActive record unit state and rerun refreshButtons
 * to decide which buttons are selectable. Touch input flows through tryPlace, tryDrag, releaseAt
 * and tryOrder, and it ends either as a MethodSpec sent to world.handle or as a direct call on the
 * TankUnit or WizardUnit from world.getOwner().
 */
package game.unit;

import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.control.Character;
import app.control.GameAssets;
import app.control.MapView;
import app.effects.ArrowPointer;
import app.effects.BombardEffect;
import app.effects.BrownMissileEffect;
import app.effects.FireballActor;
import app.effects.FloatingText;
import app.effects.PathTrail;
import app.effects.RacewayActor;
import app.effects.SegmentedProgressBar;
import app.effects.SiteQuadrants;
import app.effects.StormEffect;
import app.effects.TickIndicator;
import app.effects.ToggleImageButton;
import app.game.data.BuildingType;
import app.game.data.VehicleType;
import app.movement.Shapes;
import pathing.hex.FreeSpotFinder;
import pathing.hex.Router;

import b.a.a.q.a.f;
import b.a.a.q.a.j.c_2;

import com.badlogic.gdx.graphics.g2d.h;

import java.lang.reflect.Array;

public class BattleController {
  /**
   * Parallel to produceCosts: entry i of the interval pairs with entry i of the segment count. For
   * example, a 25 interval gives a 10-segment bar, and setProduceProgress rejects any other
   * rounded interval.
   */
  private static final float[] produceIntervals = new float[] {25f, 15f, 10f};
  private static final int[] produceCosts = new int[] {10, 6, 4};

  /**
   * Stays at -1 until setProduceProgress runs, and update advances the bar only while this is
   * positive.
   */
  public float produceInterval = -1;
  public float elapsed = 0;

  private final MapView world;
  private final Player1v1 host;

  public final SiteQuadrants dragPointer;
  public final RacewayActor aimLine;
  public final PathTrail trajectory;
  public final TickIndicator moveCursor;
  public final FloatingText floatingText;
  public final SegmentedProgressBar produceBar;

  public final ToggleImageButton roadblockButton; // 路障

  public final ArrowPointer rangeIndicator;

  public final ToggleImageButton landmineButton; // 地雷
  public final ToggleImageButton flashbangButton; // 闪光弹
  public final ToggleImageButton shieldCoverButton; // 护盾
  public final ToggleImageButton stormShotButton; // 风暴
  public final ToggleImageButton fireSupportButton; // 直扫轰炸
  public final ToggleImageButton specterButton; // 幻影
  public final BrownMissileEffect missileButton; // 轰火攻击
  public final ToggleImageButton sprintButton; // 急行
  public final FireballActor rollingGrenadeButton; // 滚雷

  /**
   * Indexed as [team][SkillType index]. Row 0 holds the wizard buttons and row 1 the tank buttons,
   * so update and setSkillProgress need getLevel() to be 0 or 1.
   */
  final ToggleImageButton[][] skillButtons;

  private VehicleType unitType = null;
  private boolean unitSelected = false;
  private int unitIndex = -1;

  /**
   * Only the value -1 allows the rolling grenade in refreshButtons.
   */
  private int shieldState = -1;
  /**
   * Only the value 0 allows storm shot in refreshButtons.
   */
  private int stormState = 0;
  private boolean grenadeActive = false;
  private boolean sprintActive = false;
  /**
   * Set by setTarget. tryApplyTarget and tryClearTarget compare taps against it within a radius of
   * 50.
   */
  private Position target = null;

  /**
   * Shared handler for the tank-row buttons. It acts only when the button is selectable and the
   * current owner is a TankUnit, and it identifies the button by comparing references.
   */
  private c_2 unitTapListener = new c_2() {
    @Override
    public void b(f event, float x, float y) {
      ToggleImageButton button = (ToggleImageButton) event.c();
      if (!button.isSelectable()) return;
      // 单位技能
      Character unit0 = world.getOwner();
      if (unit0 == null || !(unit0 instanceof TankUnit)) return;
      TankUnit tank = (TankUnit) unit0;
      if (button == landmineButton) {
        // 铺地雷
        tank.layLandmine();
      } else if (button == shieldCoverButton) {
        // 护盾
        tank.rechargeShield();
      } else if (button == missileButton) {
        // 轰火
        tank.launchMissile();
      } else if (button == sprintButton) {
        // 急行
        // sprint
        if (sprintButton.o0()) {
          // 急行准备中，取消
          if (moveCursor.U()) {
            moveCursor.c(false);
            trajectory.setStart(world.getOwner().getPosition());
          }
        } else {
          tank.prepareSprint();
        }
      } else if (button == rollingGrenadeButton) {
        if (rollingGrenadeButton.o0()) {
          // 滚雷准备中，取消
          // 啥也不用干
        } else {
          tank.prepareGrenade();
        }
      }
    }
  };

  /**
   * Shared handler for the wizard-row buttons. It acts only when the button is selectable and the
   * owner is a WizardUnit, and it dispatches by button reference in the same way as
   * unitTapListener.
   */
  private c_2 wizardTapListener = new c_2() {
    @Override
    public void b(f event, float x, float y) {
      ToggleImageButton button = (ToggleImageButton) event.c();
      if (!button.isSelectable()) return;
      Character unit0 = world.getOwner();
      if (unit0 == null || !(unit0 instanceof WizardUnit)) return;
      WizardUnit wizard = (WizardUnit) unit0;
      if (button == flashbangButton) {
        // 闪光弹
        if (flashbangButton.o0()) {
          // 闪光弹准备中，取消
          // 啥也不用干
        } else {
          wizard.prepareFlashbang();
        }
      } else if (button == stormShotButton) {
        // 风暴
        wizard.rechargeStorm();
      } else if (button == specterButton) {
        // 幻影
        wizard.transformToSpecter();
      } else if (button == roadblockButton) {
        // 路障
        wizard.build(BuildingType.roadblock);
      }
    }
  };

  /**
   * Builds every overlay and button and wires each button to its listener. This must finish before
   * any other method runs, because they all read these final fields.
   */
  public BattleController(Player1v1 host, BattleScreen world) {
    this.host = host;
    this.world = world;

    dragPointer = new SiteQuadrants();
    dragPointer.c(false);

    aimLine = new RacewayActor(world.getMapGrid(), Shapes.circlePoints(5f), 500f);
    aimLine.c(false);

    Router router = world.getRouterFactory().routerFor(BuildingBase.footprint, 20);
    FreeSpotFinder freeSpotFinder = new FreeSpotFinder(world.getMapGrid(), 22);
    trajectory = new PathTrail(router, freeSpotFinder, 700f);

    moveCursor = new TickIndicator();
    moveCursor.c(false);

    floatingText = new FloatingText();

    produceBar = new SegmentedProgressBar();

    GameAssets.skin.b("default-font");
    h atlas = GameAssets.atlas;

    roadblockButton = new ToggleImageButton(atlas.b("roadblock-76"));
    roadblockButton.c(false);
    roadblockButton.a(wizardTapListener);

    rangeIndicator = new ArrowPointer(3f);

    landmineButton = new ToggleImageButton(atlas.b("landmine-49"));
    landmineButton.c(false);
    landmineButton.a(unitTapListener);

    flashbangButton = new ToggleImageButton(atlas.b("flashbang-100"));
    flashbangButton.c(false);
    flashbangButton.a(wizardTapListener);

    shieldCoverButton = new ToggleImageButton(atlas.b("shieldcover-45"));
    shieldCoverButton.c(false);
    shieldCoverButton.a(unitTapListener);

    stormShotButton = new StormEffect();
    stormShotButton.c(false);
    stormShotButton.a(wizardTapListener);

    fireSupportButton = new BombardEffect();
    fireSupportButton.c(false);
    // This listener sends fire_support directly, with none of the isSelectable() or selected-unit checks the
    // shared listeners apply.
    fireSupportButton.a(new c_2() {
      @Override
      public void b(f event, float x, float y) {
        BattleController.this.world.handle(new MethodSpec("fire_support"));
      }
    });

    missileButton = new BrownMissileEffect();
    missileButton.c(false);
    missileButton.a(unitTapListener);

    specterButton = new ToggleImageButton(atlas.b("virtualize-132"));
    specterButton.c(false);
    specterButton.a(wizardTapListener);

    sprintButton = new ToggleImageButton(atlas.b("speedup-120"));
    sprintButton.c(false);
    sprintButton.a(unitTapListener);

    rollingGrenadeButton = new FireballActor();
    rollingGrenadeButton.c(false);
    rollingGrenadeButton.a(unitTapListener);

    // Creates a 2 by 5 array, and the two rows are filled next by SkillType index. Each row's five
    // indices must be distinct, or a slot stays null and the loop below fails on it.
    skillButtons = (ToggleImageButton[][]) Array.newInstance(ToggleImageButton.class, new int[] {2, 5});
    skillButtons[0][SkillType.flashbang.index] = flashbangButton;
    skillButtons[0][SkillType.fireSupport.index] = fireSupportButton;
    skillButtons[0][SkillType.stormShot.index] = stormShotButton;
    skillButtons[0][SkillType.specter.index] = specterButton;
    skillButtons[0][SkillType.roadblock.index] = roadblockButton;

    skillButtons[1][SkillType.shieldCover.index] = shieldCoverButton;
    skillButtons[1][SkillType.landmine.index] = landmineButton;
    skillButtons[1][SkillType.missile.index] = missileButton;
    skillButtons[1][SkillType.sprint.index] = sprintButton;
    skillButtons[1][SkillType.rollingGrenade.index] = rollingGrenadeButton;

    for (ToggleImageButton buttons[] : skillButtons) {
      for (ToggleImageButton button : buttons) {
        button.setFrameGranularity(6);
      }
    }
  }

  // progress above 100 marks the skill as ready, below 0 as locked
  private void applyButtonProgress(ToggleImageButton button, float progress) {
    // Above 100 the button is ready. For example, 150 gives full scale and unlocked, and the first
    // time it turns ready it calls f(true), shows a hint for fire support, and seeds the sprint
    // trajectory at the owner's position.
    if (progress > 100f) {
      button.setIconScale(1f);
      button.setLocked(false);
      if (!button.o0()) {
        button.f(true);
        if (button == fireSupportButton) {
          showHint(fireSupportButton, "\u957f\u6309\u76ee\u7684\u5730");
        }
        if (button == sprintButton) {
          Character unit0 = world.getOwner();
          if (unit0 != null) {
            trajectory.setStart(unit0.getPosition());
          }
        }
      }
      return;
    }
    // From here the progress is at most 100. A button that had been ready gets f(false), and the
    // sprint button also calls trajectory.B() and c(false) on moveCursor.
    if (button.o0()) {
      button.f(false);
      if (button == sprintButton) {
        trajectory.B();
        moveCursor.c(false);
      }
    }
    if (progress < 0f) {
      button.setIconScale(1f);
      button.setLocked(true);
    } else {
      // For example, 50 draws the icon at scale 0.5. Exactly 100 draws it at full scale but does
      // not count as ready, because that needs more than 100.
      if (progress < 100f) {
        button.setIconScale(progress / 100f);
      } else {
        button.setIconScale(1f);
      }
      button.setLocked(false);
    }
  }

  private void showHint(ToggleImageButton target, String text) {
    // Places the text at the centre of the button's R()/S() origin plus half of Q()/G().
    float x = target.R() + target.Q() / 2f;
    float y = target.S() + target.G() / 2f;
    floatingText.showText(new Position(x, y), text);
  }

  private void refreshButtons() {
    int team = host.getLevel();
    // Team 0 drives the wizard row and any other team drives the tank row. Roadblock and landmine
    // need unitIndex == -1, storm shot needs stormState 0, and the rolling grenade needs no active
    // grenade and shieldState -1.
    if (team == 0) {
      boolean availableSkill = false;
      if (unitType == VehicleType.wizard && unitSelected) {
        availableSkill = true;
      }
      flashbangButton.setSelectable(availableSkill);
      specterButton.setSelectable(availableSkill);
      stormShotButton.setSelectable(availableSkill && stormState == 0);
      roadblockButton.setSelectable(availableSkill && unitIndex == -1);
    } else {
      boolean tankSelected = (unitType == VehicleType.tank && unitSelected);
      landmineButton.setSelectable(tankSelected && unitIndex == -1);
      missileButton.setSelectable(tankSelected);
      sprintButton.setSelectable(tankSelected && !sprintActive);
      rollingGrenadeButton.setSelectable(tankSelected && !grenadeActive && shieldState == -1);
      shieldCoverButton.setSelectable(tankSelected && !sprintActive);
    }
  }

  public int getTeam() {
    return host.getLevel();
  }

  public void update(float delta) {
    // Hold values go through applyButtonProgress first, then each button in the team's row counts
    // its frames down by delta.
    applySkillHolds(host.getCardLives());
    ToggleImageButton[] buttons = skillButtons[host.getLevel()];
    for (ToggleImageButton button : buttons) {
      button.countdownFrame(delta);
    }
    // Progress is elapsed divided by the interval. For example, 5 of 25 gives 0.2, and each frame
    // adds delta to elapsed.
    if (produceInterval > 0) {
      elapsed += delta;
      produceBar.setProgress(elapsed / produceInterval);
    }
  }

  public void setProduceProgress(float produceInterval, float elapsed) {
    // The parameter is rounded before matching, so 24.6 becomes 25, which gives 10 green segments.
    // A value of 12 does not match any interval and throws. The fields are written only after a
    // match, so a rejected interval leaves the old state.
    produceInterval = Math.round(produceInterval);
    if (produceInterval == produceIntervals[0]) {
      produceBar.setSegmentCount(produceCosts[0]);
      produceBar.setGreen();
    } else if (produceInterval == produceIntervals[1]) {
      produceBar.setSegmentCount(produceCosts[1]);
      produceBar.setYellow();
    } else if (produceInterval == produceIntervals[2]) {
      produceBar.setSegmentCount(produceCosts[2]);
      produceBar.setRed();
    } else {
      throw new IllegalArgumentException("produce period error: " + produceInterval);
    }
    this.produceInterval = produceInterval;
    this.elapsed = elapsed;
    produceBar.setProgress(this.elapsed / this.produceInterval);
  }

  public void setShieldState(int shieldState) {
    this.shieldState = shieldState;
    // When world.isStarted() is true, the state is stored but the buttons are not refreshed until
    // a later setter refreshes them.
    if (world.isStarted()) {
      return;
    }
    refreshButtons();
  }

  public void setSkillProgress(int buttonIndex, float progress) {
    int team = host.getLevel();
    ToggleImageButton button = skillButtons[team][buttonIndex];
    // Unlike applyButtonProgress, this sets only the frame count and leaves the ready and locked
    // look alone.
    button.setFrameCount(progress);
  }

  public void setTarget(int id, Position position) {
    this.target = position;
  }

  /**
   * A wizard or specter calls c(true) on the five wizard-row buttons. A tank or ghost does the
   * same for the tank row, and both branches also call f(true) on some of the buttons.
   */
  public void setUnit(VehicleType unitType, boolean unitSelected, int unitIndex) {
    this.unitType = unitType;
    this.unitSelected = unitSelected;
    this.unitIndex = unitIndex;
    if (unitType == VehicleType.wizard || unitType == VehicleType.specter) {
      flashbangButton.c(true);
      flashbangButton.f(true);
      fireSupportButton.c(true);
      fireSupportButton.f(true);
      stormShotButton.c(true);
      specterButton.c(true);
      roadblockButton.c(true);
    }
    if (unitType == VehicleType.tank || unitType == VehicleType.ghost) {
      shieldCoverButton.c(true);
      landmineButton.c(true);
      missileButton.c(true);
      sprintButton.c(true);
      rollingGrenadeButton.c(true);
      rollingGrenadeButton.f(true);
    }
    if (world.isStarted()) {
      return;
    }
    refreshButtons();
  }

  public void releaseAt(Position scenePos) {
    // The aim line is handled first. The point comes from takeResult and becomes a grenade roll
    // only if the grenade button has o0() set and the owner is a TankUnit.
    if (aimLine.U()) {
      aimLine.c(false);
      Position aimPoint = aimLine.takeResult();
      Character unit0 = world.getOwner();
      if (rollingGrenadeButton.o0() && aimPoint != null && unit0 != null && (unit0 instanceof TankUnit)) {
        ((TankUnit) unit0).rollGrenade(aimPoint);
      }
    }
    // This branch can run in the same call as the one above. A null position drops the drag. With
    // flashbang o0() set, the wizard throws at the point; otherwise the point is sent as
    // set_target.
    if (dragPointer.U()) {
      dragPointer.c(false);
      if (scenePos == null) return;
      if (flashbangButton.o0()) {
        Character unit = world.getOwner();
        if (unit == null || !(unit instanceof WizardUnit)) return;
        ((WizardUnit) unit).throwFlashbangAt(scenePos);
      } else {
        Argument target = new Argument(scenePos);
        world.handle(new MethodSpec("set_target", target));
      }
    }
  }

  public void setDragMode(boolean active) {
    if (active) {
      showHint(flashbangButton, "\u957F\u6309\u76EE\u7684\u5730");
    } else {
      aimLine.c(false);
    }
  }

  public void setAllSkillProgress(float[] times) {
    int team = host.getLevel();
    for (int index = 0; index < times.length; index += 1) {
      ToggleImageButton button = skillButtons[team][index];
      button.setFrameCount(times[index]);
    }
  }

  public boolean isTargetBlocked(Character unit) {
    // When world.isStarted() is true, nothing is blocked. Otherwise the owner is blocked while
    // sprint has o0() set, and any unit whose level differs from the team is blocked.
    if (world.isStarted()) {
      return false;
    }
    if (unit == world.getOwner() && sprintButton.o0()) {
      // 急行准备中
      return true;
    }
    return unit.getLevel() != getTeam();
  }

  public boolean tryApplyTarget(Character unit, Position scenePos, Angle dragDirection) {
    // With a direction, the result only tests whether the tap lies within 50 of the current target.
    // Without one, a tap inside a building's radius (its priority) sends the teleport that its
    // teleport tip left pending, but only if there is one.
    if (dragDirection != null) {
      if (target == null) return false;
      return target.isWithin(scenePos, 50);
    } else {
      // 点击目标
      if (unit instanceof BuildingBase) {
        BuildingBase building = (BuildingBase) unit;
        if (building.getTeleportTarget() == null) return false;
        if (!scenePos.isWithin(unit.getPosition(), unit.getPriority())) return false;
        building.teleport();
        return true;
      }
    }
    return false;
  }

  public boolean tryOrder(Position scenePos, Character clicked) {
    if (world.isStarted()) {
      return false;
    }
    // A tap on empty ground builds the sprint path. The start is seeded from the owner if it is
    // missing. A tap within 24 of the last point sends sprintTo with all the points, and any other
    // tap adds a point and moves moveCursor to where the point was placed.
    if (clicked == null) {
      // 空地
      if (!sprintButton.o0()) return false;
      if (trajectory.getStart() == null) {
        Character unit = world.getOwner();
        if (unit == null) return false;
        trajectory.setStart(unit.getPosition());
      }
      Position lastPathSite = trajectory.getLastPoint();
      if (lastPathSite != null && lastPathSite.isWithin(scenePos, 24)) {
        // 点击最后一个位置
        // 下达急行命令
        Character unit = world.getOwner();
        Position[] path1 = trajectory.getPoints();
        if (unit != null && (unit instanceof TankUnit)) {
          ((TankUnit) unit).sprintTo(path1);
        }
        return true;
      }
      Position placed = trajectory.addPoint(scenePos);
      if (placed != null) {
        moveCursor.c(placed.floatX, placed.floatY);
        moveCursor.c(true);
        trajectory.getPointCount();
      }
      return true;
    } else if (clicked == world.getOwner()) {
      // 点击自己
      // 取消急行
      if (!sprintButton.o0()) return false;
      if (moveCursor.U()) {
        moveCursor.c(false);
        trajectory.setStart(clicked.getPosition());
      }
      return true;
    } else if (clicked.getLevel() != getTeam()) {
      Character unit = world.getOwner();
      if (unit != null) {
        if (unit.hasId(clicked.getSlotId())) {
          String className = unit.getName();
          if ("Tank".equals(className) || "Wizard".equals(className)) {
            world.handle(new MethodSpec("set_aim", new Argument(clicked.getSlotId())));
          }
        }
      }
      return true;
    }
    return false;
  }

  public boolean tryClearTarget(Position scenePos, Angle dragDirection) {
    if (world.isStarted()) {
      return false;
    }
    // Sends clear_target with the stored target, not the tap position, when the tap lies within 50
    // of that target.
    if (target != null && target.isWithin(scenePos, 50)) {
      Argument pos = new Argument(target);
      world.handle(new MethodSpec("clear_target", pos));
      return true;
    }
    return false;
  }

  /**
   * Makes every button in both rows unselectable, calls c(false) on the overlays and B() on the
   * trajectory. The next setUnit or state setter rebuilds the selectable flags.
   */
  public void reset() {
    roadblockButton.setSelectable(false);
    landmineButton.setSelectable(false);
    shieldCoverButton.setSelectable(false);
    stormShotButton.setSelectable(false);
    flashbangButton.setSelectable(false);
    missileButton.setSelectable(false);
    specterButton.setSelectable(false);
    fireSupportButton.setSelectable(false);
    sprintButton.setSelectable(false);
    rollingGrenadeButton.setSelectable(false);
    dragPointer.c(false);
    aimLine.c(false);
    rangeIndicator.c(false);
    trajectory.B();
    moveCursor.c(false);
  }

  public void onTeslaGunCount(int count) {
    world.isStarted();
  }

  public void showRangeAt(Position centerPos, Angle direction) {
    if (world.isStarted()) {
      return;
    }
    if (centerPos == null || direction == null) {
      rangeIndicator.hide();
      return;
    }
    // The indicator gets the units' sprite lift (-0.7, 2), so (10, 5) is drawn at (9.3, 7). A null
    // position or angle clears it instead.
    Position entityOffset = new Position(-.7f, 2f);
    rangeIndicator.pointAt(centerPos.plus(entityOffset), direction);
  }

  public void setGrenadeDragMode(boolean active) {
    if (active) {
      showHint(rollingGrenadeButton, "\u957F\u6309\u76EE\u7684\u5730");
    } else {
      aimLine.c(false);
    }
  }

  /**
   * Each entry i drives skillButtons[team][i], so times may hold at most 5 values. Any extra entry
   * goes past the row and throws.
   */
  public void applySkillHolds(float[] times) {
    int team = host.getLevel();
    for (int index = 0; index < times.length; index += 1) {
      ToggleImageButton button = skillButtons[team][index];
      applyButtonProgress(button, times[index]);
    }
  }

  public boolean tryDrag(Position scenePos) {
    // The aim line takes priority, so while it is active a drag never moves dragPointer.
    if (aimLine.U()) {
      aimLine.updateEnd(scenePos);
      return true;
    }
    if (dragPointer.U()) {
      dragPointer.c(scenePos.floatX, scenePos.floatY);
      return true;
    }
    return false;
  }

  public void setStormState(int stormState) {
    this.stormState = stormState;
    if (world.isStarted()) {
      return;
    }
    refreshButtons();
  }

  /**
   * Unlike setStormState and setShieldState, this refreshes whatever world.isStarted() returns.
   */
  public void setSprintActive(boolean active) {
    this.sprintActive = active;
    refreshButtons();
  }

  public boolean tryPlace(Position scenePos) {
    if (world.isStarted()) {
      return false;
    }
    Character unit = world.getOwner();
    if (unit == null) {
      return false;
    }
    // The order of checks decides the mode. Grenade aiming starts the aim line at the unit's
    // position. Flashbang aiming needs a WizardUnit. Otherwise a specter or wizard starts a plain
    // target drag, which releaseAt then sends as set_target.
    if (rollingGrenadeButton.o0()) {
      aimLine.c(true);
      aimLine.setPath(unit.getPosition(), scenePos);
      return true;
    } else if (flashbangButton.o0()) {
      if (unit instanceof WizardUnit) {
        dragPointer.c(true);
        dragPointer.c(scenePos.floatX, scenePos.floatY);
        return true;
      }
      return false;
    } else if ((unit instanceof SpecterUnit) || (unit instanceof WizardUnit)) {
      dragPointer.c(true);
      dragPointer.c(scenePos.floatX, scenePos.floatY);
      return true;
    }
    return false;
  }

  /**
   * Like setSprintActive, this refreshes without checking world.isStarted(). An active grenade
   * makes the rolling grenade button unselectable.
   */
  public void setGrenadeActive(boolean active) {
    this.grenadeActive = active;
    refreshButtons();
  }

}
