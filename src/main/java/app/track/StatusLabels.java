/*
 * A Banner whose drawable follows the connection state. The constructor builds one WrappedLabel
 * for each state that has a message. setState stores the state and passes labelFor's choice to
 * setDrawable, and getState lets ConnectionPanel use this object as its only record of the state.
 */
package app.track;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import app.control.GameAssets;
import app.widget.WrappedLabel;

/**
 * 状态标签
 */
public class StatusLabels extends Banner {
    /**
     * There are thirteen labels, one for each non-null case in labelFor. Each label is built once
     * and reused whenever its state comes back.
     */
    private final b.a.a.q.a.j.f loggingInLabel;
    private final b.a.a.q.a.j.f loginFailedLabel;
    private final b.a.a.q.a.j.f connectingLabel;
    private final b.a.a.q.a.j.f networkLostLabel;
    private final b.a.a.q.a.j.f connectFailedLabel;
    private final b.a.a.q.a.j.f connectRefusedLabel;
    private final b.a.a.q.a.j.f exitedLabel;
    private final b.a.a.q.a.j.f needLoginLabel;
    private final b.a.a.q.a.j.f needUpgradeLabel;
    private final b.a.a.q.a.j.f needResourcesLabel;
    private final b.a.a.q.a.j.f checkResourcesLabel;
    private final b.a.a.q.a.j.f downloadResourcesLabel;
    private final b.a.a.q.a.j.f errorLabel;

    //当前连接状态
    private ConnectionState state;

    public StatusLabels() {
        BitmapFont font = GameAssets.skin.b("default-font");
        // Color.x goes to the logining, connecting, exited, survey_resources and
        // download_resources labels; every other label gets Color.E.
        loggingInLabel = new WrappedLabel(font, "正在登录", Color.x);
        loginFailedLabel = new WrappedLabel(font, "未能登录", Color.E);
        connectingLabel = new WrappedLabel(font, "正在连接", Color.x);
        networkLostLabel = new WrappedLabel(font, "网络中断", Color.E);
        connectFailedLabel = new WrappedLabel(font, "连接失败", Color.E);
        connectRefusedLabel = new WrappedLabel(font, "连接被拒", Color.E);
        exitedLabel = new WrappedLabel(font, "退出连接", Color.x);
        needLoginLabel = new WrappedLabel(font, "需要登录", Color.E);
        needUpgradeLabel = new WrappedLabel(font, "需要升级", Color.E);
        needResourcesLabel = new WrappedLabel(font, "需要下载", Color.E);
        checkResourcesLabel = new WrappedLabel(font, "检查资源", Color.x);
        downloadResourcesLabel = new WrappedLabel(font, "下载资源", Color.x);
        errorLabel = new WrappedLabel(font, "出现错误", Color.E);
        // The stored state starts as online without a call to setDrawable. ConnectionPanel passes
        // exited to setState right after building this object.
        state = ConnectionState.online;
    }

    /**
     * 根据连接状态 获取对应标签
     */
    private b.a.a.q.a.j.f labelFor(ConnectionState state) {
        // The switch covers all fifteen ConnectionState values. online and wait_input map to null,
        // which is passed on to setDrawable.
        switch (state) {
            case online:
                return null;
            case logining:
                return loggingInLabel;
            case unable_to_login:
                return loginFailedLabel;
            case connecting:
                return connectingLabel;
            case connect_paused:
                return networkLostLabel;
            case connect_failed:
                return connectFailedLabel;
            case refused:
                return connectRefusedLabel;
            case exited:
                return exitedLabel;
            case need_login:
                return needLoginLabel;
            case need_upgrade:
                return needUpgradeLabel;
            case need_resources:
                return needResourcesLabel;
            case survey_resources:
                return checkResourcesLabel;
            case download_resources:
                return downloadResourcesLabel;
            case wait_input:
                return null;
            case error:
                return errorLabel;
            default:
                // A constant added to ConnectionState without a case here throws Error on the
                // first setState that uses it.
                throw new Error();
        }
    }

    /**
     * 更新当前标签
     */
    public void setState(ConnectionState state) {
        this.state = state;
        // There is no equality check here; ConnectionPanel.setState makes one before calling.
        setDrawable(labelFor(state));
    }

    public ConnectionState getState() {
        return state;
    }

}
