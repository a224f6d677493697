/*
 * Keeps a set of help buttons over the battle view, each opening a guide page when clicked. Eight
 * of them take layout values and the U() state from the matching skill icons. The port, tank and
 * wizard buttons are centred on map points shifted by the anchor's scroll. BattleStage feeds in
 * layout rectangles, target actors and the skill controller, and tick plus the overridden c keep
 * the tank and wizard buttons on their targets. The single page field means at most one guide page
 * is open at a time.
 */
package app.battle;

import b.a.a.q.a.e;
import b.a.a.q.a.f;
import b.a.a.q.a.j.c_2;

import app.ui.widget.HelpButton;
import app.bitmap.Position;
import app.control.Character;
import app.control.GameAssets;
import app.control.MapView;
import app.duel.Ticker;
import game.unit.BattleController;
import app.effects.ToggleImageButton;

public class SkillPanel extends e {

    /**
     * Picks the page by comparing the clicked button's identity with each field; the fields are
     * read at click time, so declaring the listener before they are assigned is harmless. A button
     * matching none returns without opening anything.
     */
    private c_2 buttonListener = new c_2() {
        @Override
        public void b(f event, float x, float y) {
            HelpButton button = (HelpButton) event.c();
            String pageName = "";
            if (button == portButton) {
                pageName = "port.html";
            } else if (button == tankButton) {
                pageName = "tank.html";
            } else if (button == wizardButton) {
                pageName = "wizard.html";
            } else if (button == fireSupportButton) {
                pageName = "fire-support.html";
            } else if (button == landmineButton) {
                pageName = "landmine.html";
            } else if (button == shieldCoverButton) {
                pageName = "shield-cover.html";
            } else if (button == missileButton) {
                pageName = "missile.html";
            } else if (button == sprintButton) {
                pageName = "sprint.html";
            } else if (button == flashbangButton) {
                pageName = "flashbang.html";
            } else if (button == stormShotButton) {
                pageName = "storm-shot.html";
            } else if (button == specterButton) {
                pageName = "specter.html";
            } else {
                return;
            }

            showPage(pageName);
        }
    };

    // 每个按钮对应一个说明页面
    private final HelpButton portButton = new HelpButton(true);
    /**
     * Port, tank and wizard are built with true and are placed on map positions; the eight skill
     * buttons are built with false and copy icons.
     */
    private final HelpButton tankButton;
    private final HelpButton wizardButton;

    private final HelpButton landmineButton;
    private final HelpButton flashbangButton;
    private final HelpButton shieldCoverButton;

    private final HelpButton stormShotButton;
    private final HelpButton fireSupportButton;
    private final HelpButton missileButton;
    private final HelpButton specterButton;
    private final HelpButton sprintButton;

    private MapView anchor;
    /**
     * Centre of the chosen focus rectangle; while it is null, placePort leaves the port button
     * where it is.
     */
    private Position offset;

    // 帮助按钮所跟随的单位
    private Character wizardTarget;
    private Character tankTarget;

    /**
     * activePage names the open page, so a repeat click on the same button reuses the existing
     * ticker.
     */
    private Ticker openPage;
    private String activePage;

    public SkillPanel() {
        portButton.c(false);
        portButton.a(buttonListener);
        b(portButton);

        tankButton = new HelpButton(true);
        tankButton.c(false);
        tankButton.a(buttonListener);
        b(tankButton);

        wizardButton = new HelpButton(true);
        wizardButton.c(false);
        wizardButton.a(buttonListener);
        b(wizardButton);

        landmineButton = new HelpButton(false);
        landmineButton.c(false);
        landmineButton.a(buttonListener);
        b(landmineButton);

        flashbangButton = new HelpButton(false);
        flashbangButton.c(false);
        flashbangButton.a(buttonListener);
        b(flashbangButton);

        shieldCoverButton = new HelpButton(false);
        shieldCoverButton.c(false);
        shieldCoverButton.a(buttonListener);
        b(shieldCoverButton);

        stormShotButton = new HelpButton(false);
        stormShotButton.c(false);
        stormShotButton.a(buttonListener);
        b(stormShotButton);

        fireSupportButton = new HelpButton(false);
        fireSupportButton.c(false);
        fireSupportButton.a(buttonListener);
        b(fireSupportButton);

        missileButton = new HelpButton(false);
        missileButton.c(false);
        missileButton.a(buttonListener);
        b(missileButton);

        specterButton = new HelpButton(false);
        specterButton.c(false);
        specterButton.a(buttonListener);
        b(specterButton);

        sprintButton = new HelpButton(false);
        sprintButton.c(false);
        sprintButton.a(buttonListener);
        b(sprintButton);
    }

    private void applyLayout(HelpButton btn, ToggleImageButton icon) {
        // Passes the icon's own R and S values to c and its Q and G values to d, unchanged.
        btn.c(icon.R(), icon.S());
        btn.d(icon.Q(), icon.G());
    }

    private void showPage(String pageName) {
        // A different page closes the open one first; the same page keeps its ticker and only
        // calls show again.
        if (openPage != null && !pageName.equals(activePage)) {
            openPage.close();
            openPage = null;
        }
        if (openPage == null) {
            openPage = GameAssets.game.createTicker(GameAssets.internalGuides, pageName, 0.5F);
            activePage = pageName;
        }

        openPage.show();
    }

    private void placePort() {
        if (offset != null) {
            // Centres the button on the offset: with scroll 100, floatX 40 and Q() 30, x is 100 +
            // 40 - 15 = 125.
            float x = anchor.getScrollX() + offset.floatX - portButton.Q() / 2;
            float y = anchor.getScrollY() + offset.floatY - portButton.G() / 2;
            portButton.c(x, y);
        }
    }

    private void placeTank() {
        if (tankTarget != null) {
            Position position = tankTarget.getPosition();
            // Same centring as placePort, but the target's position is read again on each call, so
            // the button follows a moving actor.
            float x = anchor.getScrollX() + position.floatX - tankButton.Q() / 2;
            float y = anchor.getScrollY() + position.floatY - tankButton.G() / 2;
            tankButton.c(x, y);
        }
    }

    private void placeWizard() {
        if (wizardTarget != null) {
            Position position = wizardTarget.getPosition();
            float x = anchor.getScrollX() + position.floatX - wizardButton.Q() / 2;
            float y = anchor.getScrollY() + position.floatY - wizardButton.G() / 2;
            wizardButton.c(x, y);
        }
    }

    // 关闭当前显示的说明页面
    public void hidePage() {
        if (openPage != null) {
            openPage.close();
            openPage = null;
            // Clearing activePage as well means the next showPage builds a new ticker even for the
            // same name.
            activePage = null;
        }
    }

    public void setTankTarget(Character actor) {
        // Null is rejected at once; a new target replaces the old one, and anchor must already be
        // set because placeTank reads it.
        if (null == actor) {
            throw new NullPointerException();
        }
        tankTarget = actor;
        tankButton.c(true);
        placeTank();
    }

    public void setAnchor(MapView anchor) {
        this.anchor = anchor;
    }

    // 按技能图标的位置和大小摆放帮助按钮
    public void updateSkills(BattleController skillGroup) {
        // A null controller leaves every button as it is; port, tank and wizard are re-placed
        // after the eight copies.
        if (null == skillGroup) {
            return;
        }
        applyLayout(landmineButton, skillGroup.landmineButton);
        applyLayout(flashbangButton, skillGroup.flashbangButton);
        applyLayout(shieldCoverButton, skillGroup.shieldCoverButton);
        applyLayout(stormShotButton, skillGroup.stormShotButton);
        applyLayout(missileButton, skillGroup.missileButton);
        applyLayout(specterButton, skillGroup.specterButton);
        applyLayout(fireSupportButton, skillGroup.fireSupportButton);
        applyLayout(sprintButton, skillGroup.sprintButton);
        placePort();
        placeTank();
        placeWizard();
    }

    public void updateFocus(int[][] rects, int[][] otherRects) {
        // A null or empty array hides the port button and drops the offset, so later placements
        // leave it alone.
        if (rects == null || rects.length < 1) {
            portButton.c(false);
            offset = null;
            return;
        }
        portButton.c(true);

        // 在左边缘（x 为 0）的区域中选 y 最小的一个，按钮放在它的中心，x 至少为 15
        int idx = 0;
        // Index 0 is the starting pick whatever its own first value; a later entry replaces it
        // only when its first value is 0 and its second is smaller.
        for (int i = 1; i < rects.length; i++) {
            if (rects[i][0] == 0 && rects[i][1] < rects[idx][1]) {
                idx = i;
            }
        }
        // Example: {0,20,24,60} gives x = max(15, 12) = 15 and y = (20 + 60) / 2 = 40.
        float x = Math.max(15, (rects[idx][0] + rects[idx][2]) / 2f);
        float y = (rects[idx][1] + rects[idx][3]) / 2f;
        offset = new Position(x, y);
        placePort();
    }

    public void clearTankTarget(Character actor) {
        if (null == actor) {
            throw new NullPointerException();
        }
        // Only the current target clears the button; removing some other Tank or Ghost leaves it
        // showing.
        if (tankTarget == actor) {
            tankButton.c(false);
            tankTarget = null;
        }
    }

    // 帮助按钮跟随技能图标显示或隐藏
    public void updateEnabled(BattleController skillGroup) {
        // Each help button takes its icon's U() value; unlike updateSkills, there is no null check
        // on skillGroup here.
        landmineButton.c(skillGroup.landmineButton.U());
        flashbangButton.c(skillGroup.flashbangButton.U());
        shieldCoverButton.c(skillGroup.shieldCoverButton.U());
        stormShotButton.c(skillGroup.stormShotButton.U());
        missileButton.c(skillGroup.missileButton.U());
        specterButton.c(skillGroup.specterButton.U());
        fireSupportButton.c(skillGroup.fireSupportButton.U());
        sprintButton.c(skillGroup.sprintButton.U());
    }

    public void setWizardTarget(Character actor) {
        if (null == actor) {
            throw new NullPointerException();
        }
        wizardTarget = actor;
        wizardButton.c(true);
        placeWizard();
    }

    @Override
    public void c(boolean on) {
        // Repositions only on a switch from U() false to on, because tick skips placement while
        // U() is false and the targets may have moved meanwhile.
        if (on && !U()) {
            placeTank();
            placeWizard();
        }
        super.c(on);
    }

    public void clearWizardTarget(Character actor) {
        if (null == actor) {
            throw new NullPointerException();
        }
        if (wizardTarget == actor) {
            wizardButton.c(false);
            wizardTarget = null;
        }
    }

    public void tick(float delta) {
        // The port button is not moved here; it moves only through updateFocus and updateSkills.
        if (U()) {
            placeTank();
            placeWizard();
        }
    }
}
