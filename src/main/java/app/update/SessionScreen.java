/*
 * Drives one game session screen. Each frame it steps through a resource update task, then a login
 * flow, then either replay playback or the live game connection, in that order, and maps each
 * one's integer state onto the status panel. Listeners on the connection and on the replay player
 * send every error into one error dialog field, and update does nothing while that dialog is
 * showing. Starting a replay hides the connection and the panel, and stopping it shows them again.
 * create must run before render, resize, onBackPressed or dispose, because it builds the stage,
 * panel and renderers.
 */
package app.update;

import app.bitmap.Position;
import app.control.AnchorPair;
import app.control.Character;
import app.control.GameAssets;
import app.control.MapView;
import app.control.SceneContext;
import app.control.TextStyle;
import app.control.ZoomMode;
import app.track.BackButton;
import app.track.ConnectionPanel;
import app.track.ConnectionState;
import app.track.CountdownRing;
import app.track.MapLightRenderer;
import app.track.MapRenderer;
import app.track.WallLayout;
import app.duel.ClientInfo;
import app.duel.LoginHandle;
import app.duel.Prompt;
import app.duel.ServerInfo;
import com.badlogic.gdx.utils.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class SessionScreen implements Disposable {

    /**
     * Holds the constructor's inputs. Only the constructor reads it, but the classRegistry map is
     * kept by reference, so entries added here or later are shared with the caller.
     */
    public static class Config {
        public Map<String, Class> classRegistry;
        public int viewRange;
        public com.badlogic.gdx.utils.n0.b_2 assets;
        public SceneContext sceneContext;
        public LoginHandle.Provider loginProvider;
    }

    private ServerInfo serverInfo;
    private ClientInfo clientInfo;
    private ResourceDir resourceManifest;
    private GameConnection connection;
    private String upgradeUrl;
    /**
     * Network availability seen on the previous paused frame; null counts as not available,
     * because it is only ever tested with Boolean.TRUE.equals.
     */
    private Boolean lastNetworkAvailable;
    private b.a.a.q.a.h stage;
    private ConnectionPanel statusView;
    private Prompt errorDialog;
    private CountdownRing replayOverlay;
    private ScriptPlayer replayPlayer;
    private BackButton replayBackButton;
    /**
     * Set by every error path of playbackListener; update stops the replay once this is set and
     * the error dialog has been cleared.
     */
    private boolean errorOccurred;
    private MapLightRenderer renderer;
    private MapRenderer hudRenderer;
    /**
     * Sum of the clamped frame times; it only drives the blink factor in renderEntity.
     */
    private float elapsedTime = 0;
    private final Map<String, Class> classRegistry;
    private final int viewRange;
    private final com.badlogic.gdx.utils.n0.b_2 assets;
    private final SceneContext resources;
    private final LoginFlow hallConnection;
    private final UpdateTask updateTask;

    /**
     * The scene context is wrapped in a new SceneContext rather than shared directly. If the
     * registry has no HallScene entry, GameRouter is put into the caller's own map.
     */
    public SessionScreen(Config config) {
        classRegistry = config.classRegistry;
        viewRange = config.viewRange;
        assets = config.assets;
        resources = new SceneContext(config.sceneContext);
        hallConnection = new LoginFlow(config.loginProvider);
        updateTask = new UpdateTask();
        if (classRegistry.get("HallScene") == null)
            classRegistry.put("HallScene", GameRouter.class); // 默认处理
    }

    /**
     * resourceManifest stays null when GameAssets has no data directory; GameConnection then gets
     * a null manifest and onResourcesNeeded throws. Any previous connection reference is dropped,
     * and a new stage is built from the configured assets.
     */
    public void create() {
        serverInfo = GameAssets.game.getServerInfo();
        clientInfo = GameAssets.game.getClientInfo();
        File dataDir = GameAssets.dataDir;
        resourceManifest = dataDir == null ? null : new ResourceDir(dataDir);
        connection = null;
        stage = new b.a.a.q.a.h(assets);
        b.a.a.f.c.a(stage);
        // onConnect asks an existing connection to reconnect at once, or restarts the login flow
        // when there is none yet. onUpgrade does nothing until onUpgradeUrl has stored a URL.
        statusView = new ConnectionPanel(new ConnectionPanel.ConnectionListener() {
            @Override
            public void onConnect() {
                if (connection != null)
                    connection.reconnectAfter(0);
                else
                    hallConnection.restart();
            }

            @Override
            public void onUpgrade() {
                if (upgradeUrl != null)
                    GameAssets.game.openUrl(upgradeUrl);
            }

            @Override
            public void onCancel() {
                updateTask.cancel();
            }
        });
        stage.a(statusView);
        // Both flows start from reset here, so no login or update is in progress until something
        // later restarts or begins one.
        hallConnection.reset();
        updateTask.reset();
        replayOverlay = null;
        float w = stage.x().g();
        float h = stage.x().f();
        // The light renderer gets the view range along with the stage's w and h; hudRenderer gets
        // only w and h.
        renderer = new MapLightRenderer(viewRange, w, h);
        hudRenderer = new MapRenderer(w, h);
    }

    /**
     * dt is clamped to zero or more, so elapsedTime never goes back. State is updated before the
     * stage calls, and updateFocus runs between stage.a(dt) and stage.q().
     */
    public void render() {
        b.a.a.f.e.a(0.2f, 0.2f, 0.2f, 1);
        b.a.a.f.e.o(16384);
        float dt = Math.max(0, b.a.a.f.b.f());
        elapsedTime += dt;
        update(dt);
        stage.a(dt);
        updateFocus();
        stage.q();
    }

    /**
     * The phases run in a fixed order, and any early return makes the later phases wait for the
     * next frame. A showing error dialog blocks everything. The update task must finish before the
     * login is polled, and the login must finish before the connection or replay is stepped.
     */
    private void update(float dt) {
        // Once the dialog stops showing, it is dismissed and cleared, and the same frame goes on
        // to the phases below.
        if (errorDialog != null) {
            if (errorDialog.isShowing())
                return;
            errorDialog.dismiss();
            errorDialog = null;
        }
        // State 0 means idle. advance returns -1 to exit, -2 to exit after resending the manifest,
        // 0 while still working, and any other value when done. When done, the manifest is resent
        // and the connection reconnects at once, and the frame falls through to the login phase.
        if (updateTask.getState() != 0) {
            int result;
            try {
                result = updateTask.advance();
            } catch (UpdateTask.UpdateException e) {
                // Only a failed download resends the manifest; a failed check sends nothing.
                // Example: failedUrl "a.png" and message "timeout" give "下载 a.png
                // 失败：timeout".
                if (e.fromDownload)
                    connection.setResourceManifest(resourceManifest.listEntries());
                String msg = e.getMessage();
                msg = (e.fromDownload ? "下载" : "检查")
                        + (e.failedUrl == null ? "" : " " + e.failedUrl + " ") + "失败"
                        + ((msg == null || msg.length() == 0) ? "" : "：" + msg);
                errorDialog = GameAssets.game.createMessage(msg);
                return;
            }
            if (result == -1) {
                statusView.setState(ConnectionState.exited);
                return;
            } else if (result == -2) {
                connection.setResourceManifest(resourceManifest.listEntries());
                statusView.setState(ConnectionState.exited);
                return;
            } else if (result == 0) {
                // While advance returns 0, states 2, 3 and 4 choose the panel state, and only
                // downloading shows progress. Any other state throws Error.
                switch (updateTask.getState()) {
                    case 2:
                        statusView.setState(ConnectionState.survey_resources);
                        break;
                    case 3:
                        statusView.setState(ConnectionState.wait_input);
                        break;
                    case 4:
                        statusView.setProgress(updateTask.getProgress());
                        statusView.setState(ConnectionState.download_resources);
                        break;
                    default:
                        throw new Error();
                }
                return;
            }
            connection.setResourceManifest(resourceManifest.listEntries());
            connection.reconnectAfter(0);
        }
        // poll returns -1 to exit, 0 while waiting (state 2 is waiting for input, state 3 is
        // logging in, anything else throws Error), and any other value on success. On success
        // getCode supplies the token for a new connection.
        if (hallConnection.getState() != 0) {
            int result;
            try {
                result = hallConnection.poll();
            } catch (IOException e) {
                // A login IOException shows a fixed message and marks the panel as unable to log
                // in. The login state is left as it is, so a later frame or restart decides what
                // happens next.
                errorDialog = GameAssets.game.createMessage("未能登录，请稍后再试");
                statusView.setState(ConnectionState.unable_to_login);
                return;
            }
            if (result == -1) {
                statusView.setState(ConnectionState.exited);
                return;
            } else if (result == 0) {
                switch (hallConnection.getState()) {
                    case 2:
                        statusView.setState(ConnectionState.wait_input);
                        break;
                    case 3:
                        statusView.setState(ConnectionState.logining);
                        break;
                    default:
                        throw new Error();
                }
                return;
            }
            String token = hallConnection.getCode();
            // Cleared so the upgrade action cannot use the previous server's name before
            // onUpgradeUrl reports the new one.
            upgradeUrl = null;
            // Any old connection is disconnected and removed from the stage before the new one is
            // built, so the stage holds at most one connection.
            if (connection != null) {
                connection.disconnect();
                stage.w().c(connection);
                connection = null;
            }
            String manifest = resourceManifest == null ? null : resourceManifest.listEntries();
            connection = new GameConnection(serverInfo.gameHost, serverInfo.gamePort,
                    clientInfo.clientType, clientInfo.clientVersion, manifest, token,
                    classRegistry, resources, sessionListener);
            // The new connection is added to the stage together with the status panel, and from
            // the next frame on the branch below steps it.
            stage.w().b(statusView, connection);
        }
        // A replay takes precedence over the connection and runs at double speed. For example, a
        // 0.016 s frame advances it by 0.032 s.
        if (replayPlayer != null) {
            replayPlayer.update(dt * 2);
            // Because update returns early while a dialog shows, a failed replay stays on screen
            // until the user closes the dialog, and then it stops.
            if (errorOccurred && errorDialog == null)
                stopReplay();
        } else if (connection != null) {
            connection.updateScene(dt);
            // When the connection is not online (state 0), any countdown overlay is closed. While
            // it is online, a non-null result text from the overlay is taken as a replay path and
            // started.
            if (connection.getState() != 0) {
                if (replayOverlay != null) {
                    replayOverlay.close();
                    stage.w().c(replayOverlay);
                    replayOverlay = null;
                }
            } else {
                String path = replayOverlay == null ? null : replayOverlay.getResultText();
                if (path != null)
                    startReplay(path);
            }
            // Each connection state 0 to 9 sets one panel state; any other value throws Error.
            switch (connection.getState()) {
                default:
                    throw new Error();
                case 0:
                    statusView.setState(ConnectionState.online);
                    break;
                case 1:
                    statusView.setState(ConnectionState.connecting);
                    break;
                case 2:
                    // The first paused frame only switches the panel. Later paused frames
                    // reconnect only when availability turns TRUE after a frame where it was not.
                    // For example, previous null and now TRUE reconnects once, and on the next
                    // frame the previous value is TRUE, so it does not repeat.
                    Boolean networkAvailability = GameAssets.game.isNetworkAvailable();
                    if (statusView.getState() != ConnectionState.connect_paused)
                        statusView.setState(ConnectionState.connect_paused);
                    else if (Boolean.TRUE.equals(networkAvailability) && !Boolean.TRUE.equals(lastNetworkAvailable))
                        connection.reconnectAfter(0);
                    lastNetworkAvailable = networkAvailability;
                    return;
                case 3:
                    statusView.setState(ConnectionState.connect_failed);
                    break;
                case 4:
                    statusView.setState(ConnectionState.refused);
                    break;
                case 5:
                    statusView.setState(ConnectionState.exited);
                    break;
                case 6:
                    statusView.setState(ConnectionState.need_login);
                    break;
                case 7:
                    statusView.setState(ConnectionState.need_upgrade);
                    break;
                case 8:
                    statusView.setState(ConnectionState.need_resources);
                    break;
                case 9:
                    statusView.setState(ConnectionState.error);
                    break;
            }
        }
    }

    /**
     * The reconnecting flag belongs to this listener and is set by onReconnectPending and cleared
     * by onConnectionLost.
     */
    private final GameConnection.ConnectionListener sessionListener = new GameConnection.ConnectionListener() {
        private boolean reconnecting = false;

        @Override
        public void onLog(String message, String json) {
            System.out.println("message [" + message + "] \"" + json + "\"");
        }

        @Override
        public void onErrorMessage(String code, String arg) {
            // A non-empty arg is appended after CRLF to the looked-up message, and any open dialog
            // is replaced.
            String msg = ErrorMessages.toMessage(code);
            msg = arg == null || arg.length() <= 0 ? msg : msg + "\r\n" + arg;
            if (errorDialog != null)
                errorDialog.dismiss();
            errorDialog = GameAssets.game.createMessage(msg);
        }

        @Override
        public void onUpgradeUrl(final String url) {
            upgradeUrl = url;
        }

        @Override
        public void onReplayRequested(String path) {
            startReplay(path);
        }

        // The current dialog is dismissed and the field cleared, so update is not blocked while
        // the countdown runs. Any existing overlay is closed and removed before the new one is
        // added, so there is only ever one.
        @Override
        public void onOverlayShown(String message, String script, float totalSeconds, float elapsedSeconds, String replayPath) {
            if (errorDialog != null)
                errorDialog.dismiss();
            errorDialog = null;
            if (replayOverlay != null) {
                replayOverlay.close();
                stage.w().c(replayOverlay);
            }
            replayOverlay = new CountdownRing(message, totalSeconds, elapsedSeconds, replayPath);
            stage.w().b(replayOverlay);
            replayOverlay.showCountdown();
        }

        @Override
        public void onProgress(int advance) {
        }

        // Both renderers drop their map data; focusEntity loads it again when an entity event
        // arrives for the new scene.
        @Override
        public void onSceneLoaded(MapView view) {
            resetRenderers();
        }

        @Override
        public void onEntityEvent(MapView view, String className) {
            focusEntity(view);
        }

        @Override
        public void onScriptError(String className, Exception e) {
            Throwable cause = e;
            if (errorDialog != null)
                errorDialog.dismiss();
            String msg;
            if (e instanceof InvocationTargetException) {
                System.out.println("java.lang.reflect.InvocationTargetException.getTargetException():");
                cause = ((InvocationTargetException) e).getTargetException();
                cause.printStackTrace();
                msg = "执行出错";
            } else {
                e.printStackTrace();
                msg = "解析出错";
            }
            errorDialog = GameAssets.game.createMessage(msg + className + "\r\n" + cause);
        }

        @Override
        public void onDisconnected(String message, String json) {
            // The connection is dropped before the dialog opens; the message is built the same way
            // as in onErrorMessage.
            connection.dropConnection();
            String msg = ErrorMessages.toMessage(message);
            msg = json == null || json.length() <= 0 ? msg : msg + "\r\n" + json;
            if (errorDialog != null)
                errorDialog.dismiss();
            errorDialog = GameAssets.game.createMessage(msg);
        }

        // pruneFiles returns the entries still missing, and the manifest is resent after pruning.
        // An empty result reconnects at once; otherwise the update task begins downloading, and
        // update advances it frame by frame.
        @Override
        public void onResourcesNeeded(String url, String[] list) {
            if (resourceManifest == null)
                throw new Error("no resources-MD5 is sent to server");
            String[] missing = resourceManifest.pruneFiles(list);
            connection.setResourceManifest(resourceManifest.listEntries());
            if (missing.length == 0)
                connection.reconnectAfter(0);
            else
                updateTask.begin(url, missing);
        }

        @Override
        public void onReconnectPending() {
            reconnecting = true;
        }

        @Override
        public void onRestart() {
            hallConnection.restart();
        }

        @Override
        public void onConnectionLost(boolean badResponse, IOException e) {
            // A bad response always shows a dialog; otherwise only a pending reconnect gives a
            // toast.
            if (badResponse) {
                if (errorDialog != null)
                    errorDialog.dismiss();
                errorDialog = GameAssets.game.createMessage("连接失败\r\n" + e);
            } else if (reconnecting)
                GameAssets.game.showToast("连接中断，稍后重试");
            // Clearing the flag means one pending reconnect gives at most one toast.
            reconnecting = false;
        }

        @Override
        public void onError(Exception e) {
            if (errorDialog != null)
                errorDialog.dismiss();
            e.printStackTrace();
            errorDialog = GameAssets.game.createMessage("程序出错\r\n" + e);
        }

        @Override
        public void onReplayClosed() {
            if (replayOverlay != null) {
                replayOverlay.close();
                stage.w().c(replayOverlay);
                replayOverlay = null;
            }
        }
    };

    /**
     * Draws the map of a shown scene at the view's scroll position and zoom. Zone mode uses only
     * hudRenderer, and every other mode uses the light renderer.
     */
    private void renderEntity(MapView view) {
        com.badlogic.gdx.math.i center = view.getScrollPosition();
        float scale = view.getZoom();
        // Zone mode draws only through hudRenderer, passing -1 as the team when the roof is
        // hidden.
        if (view.getMode() == ZoomMode.zone) {
            if (!view.isRoofVisible())
                hudRenderer.render(center, scale, -1);
            else
                hudRenderer.render(center, scale, view.getLeaderTeam());
        } else {
            AnchorPair pair = view.getShade();
            com.badlogic.gdx.math.j darkColor = pair.darkColor;
            com.badlogic.gdx.math.j alarmColor = pair.alarmColor;
            float alarmRange = pair.alarmRange;
            // With the roof hidden, only the base layer is drawn, at ORIGIN with elevation -1,
            // whatever is selected.
            if (!view.isRoofVisible())
                renderer.drawBaseLayer(darkColor, center, scale, Position.ORIGIN, -1.0f);
            else {
                final Character character = view.getSelectedItem();
                Position position = character == null ? Position.ORIGIN : character.getPosition();
                float elevation = character == null ? 0 : character.getPriority();
                // With no selection, the base layer uses ORIGIN and elevation 0. A group selection
                // uses its position and priority but gets no blinking lighting.
                if (character == null || character.isGroup())
                    renderer.drawBaseLayer(darkColor, center, scale, position, elevation);
                else {
                    // 闪烁系数，在 [0, 1] 之间随时间变化
                    final float halfPeriod = 0.4f;
                    // The sine has a period of twice halfPeriod, 0.8 s. At elapsedTime 0 the
                    // factor is 0.5, at 0.2 it is 1, and at 0.6 it is 0.
                    float factor = (float) Math.sin(elapsedTime * Math.PI / halfPeriod) * 0.5f + 0.5f;
                    renderer.drawLighting(darkColor, alarmColor, alarmRange, center, scale,
                            position, elevation, view.getTeleportCharges(), factor);
                }
            }
            // Waves are drawn over either roof case whenever the view has a wave style.
            final TextStyle style = view.getWaveStyle();
            if (style != null)
                renderer.drawWaves(style.fillColor, style.strokeColor, center, scale, style.offset,
                        style.spacing, style.padding, style.radius, style.layer);
        }
    }

    /**
     * Every error callback here sets errorOccurred, so the replay ends after its dialog closes.
     * onReply shows an HTML message without ending the replay.
     */
    private final ScriptPlayer.ScriptListener playbackListener = new ScriptPlayer.ScriptListener() {
        @Override
        public void onReply(String message) {
            if (errorDialog != null)
                errorDialog.dismiss();
            errorDialog = GameAssets.game.createHtmlMessage(message);
        }

        @Override
        public void onIoError(IOException e) {
            if (errorDialog != null)
                errorDialog.dismiss();
            errorDialog = GameAssets.game.createMessage("连接失败\r\n" + e);
            errorOccurred = true;
        }

        @Override
        public void onScriptError(String className, Exception e) {
            Throwable cause = e;
            if (errorDialog != null)
                errorDialog.dismiss();
            String msg;
            if (e instanceof InvocationTargetException) {
                System.out.println("java.lang.reflect.InvocationTargetException.getTargetException():");
                cause = ((InvocationTargetException) e).getTargetException();
                cause.printStackTrace();
                msg = "执行出错";
            } else {
                e.printStackTrace();
                msg = "解析出错";
            }
            errorDialog = GameAssets.game.createMessage(msg + className + "\r\n" + cause);
            errorOccurred = true;
        }

        @Override
        public void onError(Exception e) {
            if (errorDialog != null)
                errorDialog.dismiss();
            e.printStackTrace();
            errorDialog = GameAssets.game.createMessage("程序出错\r\n" + e);
            errorOccurred = true;
        }

        @Override
        public void onEntityEvent(MapView view, String className) {
            focusEntity(view);
        }
    };

    /**
     * On IOException the countdown is dismissed, an error dialog opens, and false is returned with
     * no replay state changed. On success the player and a back button are added to the stage.
     */
    private boolean startReplay(String path) {
        try {
            replayPlayer = new ScriptPlayer(path, classRegistry, resources, playbackListener);
        } catch (IOException e) {
            if (errorDialog != null)
                errorDialog.dismiss();
            if (replayOverlay != null)
                replayOverlay.dismissCountdown();
            errorDialog = GameAssets.game.createMessage("回放失败\r\n" + e);
            return false;
        }
        stage.w().b(replayPlayer);
        replayBackButton = new BackButton();
        replayBackButton.a(new b.a.a.q.a.j.c_2() {
            @Override
            public void b(b.a.a.q.a.f event, float x, float y) {
                if (replayPlayer != null)
                    stopReplay();
            }
        });
        stage.w().b(replayBackButton);
        // x is a 5-unit margin; y subtracts the same margin and the button's G() from stage.u().
        float x = 5;
        float y = stage.u() - 5 - replayBackButton.G();
        replayBackButton.c(x, y);
        // Cleared so an error from an earlier replay cannot stop this one on its first frame.
        errorOccurred = false;
        if (replayOverlay != null) {
            replayOverlay.close();
            stage.w().c(replayOverlay);
            replayOverlay = null;
        }
        // The connection and the panel are hidden here and shown again in stopReplay.
        connection.dropConnection();
        connection.c(false);
        statusView.c(false);
        // Map data from the live scene is released; the replay's own entity events load its map
        // through focusEntity.
        resetRenderers();
        return true;
    }

    /**
     * In fov mode the wall layout goes to the light renderer and the HUD texture is released.
     * Otherwise the opaque texture goes to hudRenderer and the wall map is released. Each call
     * therefore leaves map data in at most one renderer.
     */
    private void focusEntity(MapView view) {
        if (view.getMode() == ZoomMode.fov) {
            WallLayout renderModel = view.getRenderModel();
            if (renderModel != null)
                renderer.loadMap(renderModel);
            else
                renderer.releaseMap();
            hudRenderer.releaseTexture();
        } else {
            com.badlogic.gdx.graphics.g2d.h opaqueTexture = view.getOpaqueTexture();
            if (opaqueTexture != null)
                hudRenderer.setMap(opaqueTexture, view.getPadding());
            else
                hudRenderer.releaseTexture();
            renderer.releaseMap();
        }
    }

    private void resetRenderers() {
        renderer.releaseMap();
        hudRenderer.releaseTexture();
    }

    /**
     * The player is disposed before removal. If a connection exists, it is polled, shown, and
     * refocused on its scene, if it has one.
     */
    private void stopReplay() {
        replayPlayer.dispose();
        stage.w().c(replayPlayer);
        replayPlayer = null;
        stage.w().c(replayBackButton);
        replayBackButton = null;
        if (connection != null) {
            // After a replay the connection is asked to reconnect at once, because startReplay
            // dropped it.
            connection.reconnectAfter(0);
            connection.c(true);
            statusView.c(true);
            if (connection.getScene() != null)
                focusEntity(connection.getScene());
        }
    }

    /**
     * 根据回放或连接是否显示，以及主地图是否显示，绘制地图
     */
    private void updateFocus() {
        // The replay is checked first and returns, so a visible replay keeps the connection's
        // scene from being drawn even when both are present.
        if (replayPlayer != null && replayPlayer.U()) {
            MapView entity = replayPlayer.getScene();
            if (entity != null && entity.isMasterShown()) {
                renderEntity(entity);
            }
            return;
        }
        if (connection != null && connection.U()) {
            MapView scene = connection.getScene();
            if (scene != null && scene.isMasterShown()) {
                renderEntity(scene);
            }
        }
    }

    public void resize(int width, int height) {
        // The stage's x() receives the new size with true as its third argument.
        stage.x().a(width, height, true);
    }

    @Override
    public void dispose() {
        // The connection is cleared first, so the stopReplay call below skips its reconnect
        // branch.
        if (connection != null) {
            connection.disconnect();
            stage.w().c(connection);
            connection = null;
        }
        if (replayPlayer != null) {
            stopReplay();
            replayPlayer = null;
        }
        if (replayOverlay != null) {
            replayOverlay.close();
            stage.w().c(replayOverlay);
            replayOverlay = null;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        // Both flows are cancelled before the stage and the two renderers are released.
        hallConnection.cancel();
        updateTask.cancel();
        stage.a();
        renderer.a();
        hudRenderer.a();
    }

    // 返回键：显示中的回放直接关闭，否则交给连接处理
    public final boolean onBackPressed() {
        // true means the key was handled. When neither replay nor connection is visible, false
        // leaves the key to the caller.
        if (replayPlayer != null && replayPlayer.U()) {
            stopReplay();
            return true;
        } else if (connection != null && connection.U())
            return connection.sceneTakesBackKey();
        else
            return false;
    }

    public void onResume() {
        // Only state 5, shown as exited on the panel, is reconnected on resume; every other state
        // is left unchanged.
        if (connection != null && connection.getState() == 5)
            connection.reconnectAfter(0);
    }
}
