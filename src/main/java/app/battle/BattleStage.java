/*
 * Adds per-match controls and a floating help layer to the battle screen, keyed by the names of
 * actors as they appear and leave. The "Refree" actor is stored as referee, and its swapSides flag
 * chooses between one give-up button and a set of swap, exit and guide buttons. f0 places these
 * widgets against the right and top edges and refreshes the SkillPanel. The scroll, render-model,
 * vehicle and tick overrides each call super first and then forward to the panel, while clicks
 * become MethodSpec commands sent to handle.
 */
package app.battle;

import b.a.a.q.a.f;
import b.a.a.q.a.j.c_2;

import app.ui.widget.QuestionButton;
import app.ui.widget.TimedButton;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.control.Character;
import app.control.GameAssets;
import app.track.BackButton;
import app.track.WallLayout;
import game.unit.BattleScreen;
import app.effects.ToggleImageButton;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

/**
 * 单局对战界面
 * 管理对战中的按钮和技能说明面板
 */
public class BattleStage extends BattleScreen {

    private SkillPanel skillPanel;

    private Button exitButton;
    private TimedButton giveUpButton;

    private ToggleImageButton swapButton;
    private Button guideButton;

    /**
     * Set only while the "Refree" actor is visible; f0 skips its widgets when it is null, and
     * createPlayerControls reads it without a check.
     */
    private Referee referee;

    public BattleStage(String mapname) {
        super(mapname);

        skillPanel = new SkillPanel();
        skillPanel.c(false);
        // The screen itself is the MapView whose scroll values SkillPanel adds to every follower
        // position, so it must be set before any placement runs.
        skillPanel.setAnchor(this);
        b(skillPanel);
    }

    /**
     * Must run after referee is assigned, since it reads swapSides and trainingMode directly.
     * playerSwap ends up holding the give-up button or the guide button, so the single b call at
     * the end covers whichever branch ran.
     */
    private void createPlayerControls() {

        Button playerSwap;

        if (!referee.swapSides) {
            giveUpButton = new TimedButton() {
                @Override
                protected void onFlagChanged(boolean on) {
                    // With on the calls get 57 and 70, then 27; with off they get 57 and 46, then
                    // 24 + 27 = 51. livesLabel receives the opposite of on.
                    giveUpButton.d(57, on ? 70 : 46);
                    giveUpButton.h((on ? 0 : 24) + 27);
                    if (referee != null) {
                        referee.livesLabel.c(!on);
                    }
                }

                // A first press only shows the toast asking for a second press; give_up is sent
                // only when the button is pressed again during its cooldown.
                @Override
                protected void onPressDuringCooldown() {
                    handle(new MethodSpec("give_up"));
                }

                @Override
                protected void onActivated() {
                    GameAssets.game.showToast("再按一次放弃战斗");
                }
            };

            giveUpButton.setActive(!isStarted());
            giveUpButton.d(57, 46);
            playerSwap = giveUpButton;
        } else {
            swapButton = new ToggleImageButton(GameAssets.atlas.findRegion("swap-56"));
            swapButton.a(new c_2() {
                @Override
                public void b(f event, float x, float y) {
                    BattleStage.this.handle(new MethodSpec("swap_actor"));
                }
            });
            swapButton.setSelectable(!isStarted());
            swapButton.d(57, 46);
            b(swapButton);


            exitButton = new BackButton();
            exitButton.a(new c_2() {
                @Override
                public void b(f event, float x, float y) {
                    BattleStage.this.handle(new MethodSpec("exit_training"));
                }
            });
            exitButton.c(!isStarted());
            b(exitButton);

            guideButton = new QuestionButton();
            guideButton.g(false);
            guideButton.f(referee.trainingMode);
            skillPanel.c(referee.trainingMode);
            guideButton.a(new b.a.a.q.a.j.b_2() {

                @Override
                public void a(b.a.a.q.a.j.b_2.a_2 event, b.a.a.q.a.b_2 actor) {
                    // The value read from o0 drives the panel and is also sent as the
                    // showing_guide argument, so the panel and the handled command agree.
                    boolean checked = guideButton.o0();
                    skillPanel.c(checked);
                    BattleStage.this.handle(new MethodSpec("showing_guide", new Argument(checked)));
                }
            });

            playerSwap = guideButton;
        }
        b(playerSwap);
    }

    @Override
    public void onVehicleUpdated() {
        super.onVehicleUpdated();

        // Runs after super so the icons' state is current. getPrimaryPanel must not return null.
        skillPanel.updateEnabled(getPrimaryPanel());
    }

    @Override
    public void stopScrolling() {
        super.stopScrolling();

        // 关闭卡片
        skillPanel.hidePage();
    }

    @Override
    public void setRenderModel(WallLayout region) {
        super.setRenderModel(region);

        skillPanel.updateFocus(region.getLeftRects(), region.getRightRects());
    }

    @Override
    protected void onActorVisible(Character actor, boolean reused) {
        super.onActorVisible(actor, reused);

        // The first two branches return early, so a numbered self actor or the referee never
        // reaches the Wizard/Specter check below, while Tank and Ghost actors fall through to it.
        if (actor.isSelf() && actor.isNumbered) {
            exitButton = new BackButton();
            exitButton.a(new c_2() {
                @Override
                public void b(f event, float x, float y) {
                    BattleStage.this.handle(new MethodSpec("quit_room"));
                }
            });
            exitButton.c(!isStarted());
            b(exitButton);

            invalidate();
            return;
        } else if ("Refree".equals(actor.getName())) {
            referee = (Referee) actor;
            b(referee.timer);
            b(referee.livesLabel);
            // Player controls are built only here, right after referee is assigned, and only when
            // the leader is named "Player1v1".
            if ("Player1v1".equals(getLeader().getName())) {
                createPlayerControls();
            }
            invalidate();
            return;
        } else if ("Tank".equals(actor.getName()) || "Ghost".equals(actor.getName())) {
            skillPanel.setTankTarget(actor);
        }

        if ("Wizard".equals(actor.getName()) || "Specter".equals(actor.getName())) {
            skillPanel.setWizardTarget(actor);
        }
    }

    @Override
    public Class getClassByType(String typeName) {
        if ("Refree".equals(typeName)) {
            return Referee.class;
        }
        return super.getClassByType(typeName);
    }

    // 移除单位对应的控件
    @Override
    protected void onActorRemoved(Character actor) {
        super.onActorRemoved(actor);

        if (actor.isSelf() && actor.isNumbered) {
            c(exitButton);
            exitButton = null;
        }

        if (actor.isSelf() && "Player1v1".equals(actor.getName())) {
            c(giveUpButton);
            giveUpButton = null;
        }

        if ("Refree".equals(actor.getName())) {
            c(referee.timer);
            c(referee.livesLabel);
            referee = null;
        }

        if ("Tank".equals(actor.getName()) || "Ghost".equals(actor.getName())) {
            skillPanel.clearTankTarget(actor);
        }

        if ("Wizard".equals(actor.getName()) || "Specter".equals(actor.getName())) {
            skillPanel.clearWizardTarget(actor);
        }
    }

    @Override
    public void f0() {
        super.f0();

        float width = Q();
        float top = G();
        // right is width minus 59; with width 480 it is 421, and the timer, lives display and
        // give-up or swap button share that x at y 3, 27 and 51.
        float right = width - 57 - 2;
        if (referee != null) {
            referee.timer.c(right, 3);
            referee.livesLabel.c(right, 27);
        }
        if (giveUpButton != null) {
            giveUpButton.c(right, 51);
        }
        if (swapButton != null) {
            swapButton.c(right, 51);
        }
        if (guideButton != null) {
            // The guide button sits 5 in from the right and from top, using its own Q and G
            // values; the exit button sits 5 in from the left.
            guideButton.c(width - 5 - guideButton.Q(),
                    top - 5 - guideButton.G());
        }
        if (exitButton != null) {
            exitButton.c(5, top - 5 - exitButton.G());
        }

        skillPanel.updateSkills(getPrimaryPanel());
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);

        // Each tick moves units on screen, so followers are repositioned.
        skillPanel.tick(delta);
    }

    @Override
    protected void onInitialized() {
        // Exit, give-up and swap are turned off at initialization; the guide button is left
        // unchanged.
        super.onInitialized();
        if (exitButton != null) {
            exitButton.c(false);
        }
        if (giveUpButton != null) {
            giveUpButton.setActive(false);
        }
        if (swapButton != null) {
            swapButton.setSelectable(false);
        }
    }
}
