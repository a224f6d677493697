/*
 * Reflects a ConnectionState across a set of children. applyState decides, per state, what the
 * status label, connect and upgrade buttons, spinner, progress bar and cancel button each receive,
 * and f0 computes a position for each child from the panel's Q() and G() values. One shared click
 * listener tells the three buttons apart and forwards to the matching ConnectionListener callback.
 * setState ignores a state equal to the one the status label already holds. The panel's state
 * lives only in that label.
 */
package app.track;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import app.control.GameAssets;
import app.widget.ProgressBar2;
import app.widget.ScaledSpriteActor;

/**
 * 连接状态面板
 */
public class ConnectionPanel extends com.badlogic.gdx.scenes.scene2d.ui.h {
    public interface ConnectionListener {
        void onUpgrade();
        void onConnect();
        void onCancel();
    }

    private final ConnectionListener callbacks;
    //状态标签 记录当前状态
    private final StatusLabels statusLabel;
    //连接按钮
    private final CircleButton connectButton;
    private final CircleButton upgradeButton;
    //取消按钮
    private final com.badlogic.gdx.scenes.scene2d.ui.TextButton cancelButton;
    //进度条
    private final ProgressBar2 progressBar;
    //加载圈
    private final ScaledSpriteActor spinner;
    private final b.a.a.q.a.j.c_2 listener = new b.a.a.q.a.j.c_2() {
        @Override
        public void b(b.a.a.q.a.f event, float x, float y) {
            // The listener is attached to all three buttons, so the identity of the actor returned
            // by event.c() picks the callback; any other actor is ignored.
            b.a.a.q.a.b_2 actor = event.c();
            if (actor == connectButton) {
                callbacks.onConnect();
            } else if (actor == upgradeButton) {
                callbacks.onUpgrade();
            } else if (actor == cancelButton) {
                callbacks.onCancel();
            }
        }
    };

    public ConnectionPanel(ConnectionListener callbacks) {
        d(false);
        super.e(true);
        a(b.a.a.q.a.i.childrenOnly);
        this.callbacks = callbacks;

        statusLabel = new StatusLabels();
        b(statusLabel);

        connectButton = new CircleButton("连接");
        connectButton.a(listener);
        b(connectButton);

        upgradeButton = new CircleButton("去升级");
        upgradeButton.a(listener);
        b(upgradeButton);

        cancelButton = new TextButton("中止", GameAssets.skin);
        cancelButton.a(listener);
        cancelButton.f(80.0F);
        b(cancelButton);

        com.badlogic.gdx.graphics.g2d.h atlas = GameAssets.atlas;
        com.badlogic.gdx.graphics.g2d.d left = atlas.a("progress-bar-bg");
        com.badlogic.gdx.graphics.g2d.h.b_2 right = atlas.b("progress-bar-fg");
        progressBar = new ProgressBar2(left, right);
        progressBar.setMax(100.0F);
        progressBar.d(300.0F, 30.0F);
        b(progressBar);

        com.badlogic.gdx.graphics.g2d.h.b_2 on = atlas.b("cycle-ring-80");
        com.badlogic.gdx.graphics.g2d.h.b_2 off = atlas.b("empty-ring-80");
        spinner = new ScaledSpriteActor(on, off);
        b(spinner);

        // This calls applyState directly, bypassing setState's equality check, so every child is
        // configured once at construction whatever state the status label starts in.
        applyState(ConnectionState.exited);
    }

    /**
     * 设置连接状态 并显示对应图案
     */
    private void applyState(ConnectionState state) {
        statusLabel.setState(state);
        statusLabel.b0();
        // false is passed only for online and wait_input, the two states for which StatusLabels
        // maps to a null label.
        statusLabel.c(state != ConnectionState.online && state != ConnectionState.wait_input);

        // Seven states pass true to the connect button. need_upgrade is the only state for the
        // upgrade button. States such as online, connect_paused or download_resources pass false
        // to both.
        connectButton.c(state == ConnectionState.need_login
                || state == ConnectionState.connect_failed
                || state == ConnectionState.unable_to_login
                || state == ConnectionState.need_resources
                || state == ConnectionState.refused
                || state == ConnectionState.exited
                || state == ConnectionState.error);
        upgradeButton.c(state == ConnectionState.need_upgrade);

        // The spinner's flag and its pause are kept opposite. It runs only for logining,
        // connecting and survey_resources and is paused for every other state.
        if (state == ConnectionState.logining
                || state == ConnectionState.connecting
                || state == ConnectionState.survey_resources) {
            spinner.c(true);
            spinner.setPaused(false);
        } else {
            spinner.c(false);
            spinner.setPaused(true);
        }

        // Only download_resources passes true to the progress bar and the cancel button, and it
        // always does so to both together.
        if (state == ConnectionState.download_resources) {
            progressBar.c(true);
            cancelButton.c(true);
        } else {
            progressBar.c(false);
            cancelButton.c(false);
        }
    }

    /**
     * 更新当前连接状态
     */
    public void setState(ConnectionState state) {
        // The comparison uses the label's stored state, so the panel keeps no separate copy that
        // could drift.
        if (state == statusLabel.getState()) return;
        applyState(state);
    }

    /**
     * 更新进度条进度
     */
    public void setProgress(int percent) {
        progressBar.setValue(percent);
    }

    @Override
    public void f0() {
        super.f0();
        float width = Q();
        float height = G();

        float x = width / 2 - statusLabel.Q() / 2;
        float y = height - statusLabel.G();
        statusLabel.c(x, y);

        // The spinner, connect button and upgrade button get the same kind of position. applyState
        // never passes true to more than one of them for the same state.
        x = width / 2 - spinner.Q() / 2;
        y = height / 2 - spinner.G() / 2;
        spinner.c(x, y);

        x = width / 2 - connectButton.Q() / 2;
        y = height / 2 - connectButton.G() / 2;
        connectButton.c(x, y);

        x = width / 2 - upgradeButton.Q() / 2;
        y = height / 2 - upgradeButton.G() / 2;
        upgradeButton.c(x, y);

        x = width / 2 - progressBar.Q() / 2;
        // The progress bar's y is half of G() with no offset, and the cancel button is placed
        // around a quarter of G().
        y = height / 2;
        progressBar.c(x, y);
        x = width / 2 - cancelButton.Q() / 2;
        y = height / 4 - cancelButton.G() / 2;
        cancelButton.c(x, y);
    }

    /**
     * 获取当前连接状态
     */
    public ConnectionState getState() {
        return statusLabel.getState();
    }
}
