/*
 * Screen for a 1v1 preparation room, built on MapView. It maps incoming entity type names to
 * classes. When the registry entity appears, it takes that entity's DuelPanel, adds it, and
 * forwards the panel's actions to handle as MethodSpec calls. registryHandle holds at most one
 * panel; while it is set, the waiting ring is hidden and paused. Removing the registry detaches
 * the listener and brings the ring back. The quit button and the back key both send "quit_room".
 */
package app.room;

import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.control.Character;
import app.control.GameAssets;
import app.control.MapView;
import app.track.BackButton;
import app.widget.ScaledSpriteActor;

import com.badlogic.gdx.graphics.g2d.h;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

/*
1v1 准备房间界面，退出按钮在左上角，等待时中间显示转圈动画。
 */
public class RoomScreen extends MapView {

    private final Button quitButton;
    private final ScaledSpriteActor ringWidget;

    /*
    当前显示的 1v1 面板。
     */
    private DuelPanel registryHandle;

    /**
     * Each panel action is sent to handle as a MethodSpec. A map selection passes the new index as
     * the only argument.
     */
    private final DuelPanel.DuelListener registryListener = new DuelPanel.DuelListener() {

        @Override
        public void onConfirm() {
            RoomScreen.this.handle(new MethodSpec("be_ready"));
        }

        @Override
        public void onSwap() {
            RoomScreen.this.handle(new MethodSpec("change_courts"));
        }

        @Override
        public void onMapSelected(int newIndex) {
            RoomScreen.this.handle(new MethodSpec("select_map", new Argument(newIndex)));
        }

    };


    public RoomScreen() {

        this.quitButton = new BackButton();

        // 点按退出房间
        quitButton.a(new b.a.a.q.a.j.c_2() {
            @Override
            public void b(b.a.a.q.a.f event, float x, float y) {
                RoomScreen.this.handle(new MethodSpec("quit_room"));
            }
        });

        b(quitButton);

        h atlas = GameAssets.atlas;
        h.b_2 cycleRing = atlas.b("cycle-ring-80");
        h.b_2 emptyRing = atlas.b("empty-ring-80");
        ringWidget = new ScaledSpriteActor(cycleRing, emptyRing);

        b(ringWidget);
    }


    @Override
    public void stopScrolling() {

        super.stopScrolling();

        // Calls a() on the panel, as MatchRegistry.onLeave does, and clears the field so a later
        // registry can attach without tripping the duplicate check.
        if (registryHandle != null) {
            // 记录置空
            registryHandle.a();
            registryHandle = null;
        }

    }


    @Override
    protected boolean onBackKey() {
        // 退出房间
        handle(new MethodSpec("quit_room"));
        return true;
    }


    @Override
    protected void onActorVisible(Character entity, boolean reused) {

        // The string matches the name MatchRegistry gives itself and the type mapped to
        // MatchRegistry in getClassByType.
        if ("Prepare1v1Registry".equals(entity.getName())) {

            if (registryHandle != null) {
                throw new IllegalStateException("Prepare1v1Registry duplicate");
            }

            registryHandle = ((MatchRegistry)entity).getPanel();

            registryHandle.setListener(registryListener);

            b(quitButton, registryHandle);

            // 隐藏等待动画
            ringWidget.c(false);
            // The ring stays hidden and paused while a panel is shown. onActorRemoved reverses this.
            ringWidget.setPaused(true);

        }

    }


    @Override
    public Class getClassByType(String type) {

        if ("GameMaster".equals(type)) {
            return Character.class;
        }


        if ("Prepare1v1Registry".equals(type)) {
            return MatchRegistry.class;
        }

        if (!"Prepare1v1Player".equals(type)) {
            super.getClassByType(type);
            throw null;
        }

        return PlayerEntity.class;
    }


    @Override
    protected void onActorRemoved(Character entity) {

        if ("Prepare1v1Registry".equals(entity.getName())) {

            // 移除面板
            registryHandle.setListener((DuelPanel.DuelListener)null);

            c(registryHandle);
            registryHandle = null;

            // 重新显示等待动画
            ringWidget.c(true);
            ringWidget.setPaused(false);

            // 提示对方离开
            if (!getLeader().isNumbered && !isOpponentPresent()) {
                // Shown only for a leader that is not numbered, and only when no other
                // PlayerEntity remains among the children.
                GameAssets.game.createMessage("对方离开");
            }

        }

    }

    /*
    除主角外还有 1v1 玩家在场。
     */
    private boolean isOpponentPresent() {
        for (Character actor : getChildren()) {
            if (actor instanceof PlayerEntity && actor != getLeader()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void f0() {

        super.f0();

        // The quit button gets x = 5 and y = height - 5 - quitButton.G(); with height 480 and a
        // G() of 40 that is y = 435.
        float width = Q();
        float height = G();

        // 左上角
        quitButton.c(5.0F, height - 5.0F - quitButton.G());

        // 中心定位

        float x = (width / 2.0F) - (ringWidget.Q() / 2.0F);
        // The ring is offset by half its own Q() and G(); with width 800 and a Q() of 64, x = 400
        // - 32 = 368.
        float y = (height / 2.0F) - (ringWidget.G() / 2.0F);
        ringWidget.c(x, y);
    }


    @Override
    protected void onInitialized() {
        quitButton.c(false);
    }


}
