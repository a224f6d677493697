/*
 * A lobby panel of buttons for random match, room creation, joining by number and practice, plus
 * friend and invite buttons that are added only when friend is set. One click listener routes
 * every button to the RoomPanelListener, to a prompt, or to the PermissionRequester dialogs.
 * Friend data arrives through setOnlineFriends, updateFriend and onFriendEvent into two name sets.
 * The per-frame a(delta) turns those sets into the friend count and the invite button, counts down
 * the button cooldowns, and polls the match dialog and the room-number prompt for their results.
 * a() closes the dialogs and any open prompt.
 */
package app.track;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.HashSet;
import java.util.Set;

import app.control.GameAssets;
import app.duel.PermissionRequester;
import app.duel.PromptHandle;
import app.invite.InviteType;

/**
 * 房间面板
 */
public class RoomPanel extends com.badlogic.gdx.scenes.scene2d.ui.h implements com.badlogic.gdx.utils.h {
    public interface RoomPanelListener extends PermissionRequester.PermissionCallback {
        void onRandomMatch();
        void onCreateRoom();
        void onCancelRoom(int roomNumber);
        void onPractice();
        void onJoinRoom(int roomNumber);
    }

    //按钮表格
    private final com.badlogic.gdx.scenes.scene2d.ui.e buttonTable;
    private final RoomPanelListener listener;
    //随机配对
    private final com.badlogic.gdx.scenes.scene2d.ui.TextButton randomMatchButton;
    //创建房间
    private final com.badlogic.gdx.scenes.scene2d.ui.TextButton createRoomButton;
    //加入房间
    private final com.badlogic.gdx.scenes.scene2d.ui.TextButton joinRoomButton;
    //新手练习
    private final com.badlogic.gdx.scenes.scene2d.ui.TextButton practiceButton;
    //在线好友
    private final com.badlogic.gdx.scenes.scene2d.ui.TextButton onlineFriendsButton;
    private final com.badlogic.gdx.scenes.scene2d.ui.TextButton inviteButton;
    private final PermissionRequester dialogs;
    //保留数据 表名字是否在线
    private final Set<String> onlineFriends = new HashSet<>();
    //保留数据 有邀战的好友名字
    private final Set<String> invitingFriends = new HashSet<>();
    //在线人数
    private int onlineCount = 0;
    //是否有邀战
    private boolean hasInvites = false;

    //随机配对的按钮所需ui更新时间
    private float randomCooldown = -1;
    //创建房间的按钮所需ui更新时间
    private float createCooldown = -1;
    //新手练习的按钮所需ui更新时间
    private float practiceCooldown = -1;
    /**
     * This is non-null while a match dialog is attached. isMatching reports it, and the update
     * clears it when the dialog ends.
     */
    private RoomNumberDialog pendingMatch;
    /**
     * This is the open room-number prompt, or null. Each new prompt is created only after
     * closeDialogs has dismissed the previous one.
     */
    private PromptHandle pendingInput;
    private final b.a.a.q.a.j.c_2 buttonListener = new b.a.a.q.a.j.c_2() {
        @Override
        public void b(b.a.a.q.a.f event, float x, float y) {
            Button button = (Button)event.c();
            if (button.p0()) return;
            if (button == onlineFriendsButton) {
                closeDialogs();
                dialogs.showFriends();
            } else if (button == randomMatchButton) {
                listener.onRandomMatch();
            } else if (button == createRoomButton) {
                listener.onCreateRoom();
            } else if (button == joinRoomButton) {
                closeDialogs();
                // Joining does not call the listener here. The update reads the prompt's result
                // later and only then calls onJoinRoom.
                pendingInput = GameAssets.game.createPrompt("", "请输入房间号", 6);
            } else if (button == practiceButton) {
                listener.onPractice();
            } else if (button == inviteButton){
                closeDialogs();
                dialogs.showBattle();
            }
        }
    };

    public RoomPanel(RoomPanelListener listener, boolean friend) {
        d(false);
        super.e(true);
        a(b.a.a.q.a.i.enabled);

        buttonTable = new com.badlogic.gdx.scenes.scene2d.ui.e();
        buttonTable.e(true);
        //默认单元格设置
        com.badlogic.gdx.scenes.scene2d.ui.b_2 cell = buttonTable.i0();
        cell.c(24.0F);
        cell.b();
        b(buttonTable);

        this.listener = listener;

        randomMatchButton = new TextButton("随机配对", GameAssets.skin);
        randomMatchButton.a(buttonListener);
        //第一个按钮
        cell = buttonTable.d(randomMatchButton);
        //宽，高
        cell.d(200.0F);
        cell.a(60.0F);

        //此时执行 相当于折行
        buttonTable.n0();

        createRoomButton = new TextButton("创建房间", GameAssets.skin);
        createRoomButton.a(buttonListener);
        cell = buttonTable.d(createRoomButton);
        cell.d(200.0F);
        cell.a(60.0F);
        buttonTable.n0();

        joinRoomButton = new TextButton("加入房间", GameAssets.skin);
        joinRoomButton.a(buttonListener);
        cell = buttonTable.d(joinRoomButton);
        cell.d(200.0F);
        cell.a(60.0F);
        buttonTable.n0();

        practiceButton = new TextButton("新手练习", GameAssets.skin);
        practiceButton.a(buttonListener);
        cell = buttonTable.d(practiceButton);
        cell.d(200.0F);
        cell.a(60.0F);

        onlineFriendsButton = new TextButton("在线好友:0", GameAssets.skin);
        onlineFriendsButton.a(buttonListener);
        // Without friend, the online-friends and invite buttons are still built and still
        // relabelled by the update, but they are never added to the table.
        if (friend) {
            buttonTable.n0();
            cell = buttonTable.d(onlineFriendsButton);
            cell.d(200.0F);
            cell.a(60.0F);
        }

        inviteButton = new TextButton("有人邀战", GameAssets.skin);
        //默认隐藏
        inviteButton.c(false);
        inviteButton.a(buttonListener);
        if (friend) {
            buttonTable.n0();
            cell = buttonTable.d(inviteButton);
            cell.d(200.0F);
            cell.a(60.0F);
        }

        // The listener also serves as the permission callback, because RoomPanelListener extends
        // PermissionCallback.
        dialogs = GameAssets.game.createPermissionRequester(listener);
    }

    /**
     * 释放资源
     */
    @Override
    public void a() {
        dialogs.close();

        PromptHandle input = pendingInput;
        if (input != null) {
            input.dismiss();
            pendingInput = null;
        }
    }

    /**
     * 好友列表接收时
     */
    public void setOnlineFriends(String[] names, int[] onlineStatus) {
        // The set is rebuilt from scratch: a status of 0 or above counts as online, and a negative
        // status leaves the name out. onlineStatus needs at least as many entries as names, or the
        // indexing throws.
        onlineFriends.clear();
        for (int i = 0; i < names.length; ++i) {
            if (onlineStatus[i] >= 0) {
                onlineFriends.add(names[i]);
            }
        }
        dialogs.setFriends(names, onlineStatus);
    }

    /**
     * 刷新好友模块 ui
     */
    public void onFriendEvent(InviteType method, String what) {
        // Only invited_by adds the name. Every other InviteType removes it, so any later event for
        // that friend clears a pending invite.
        if (method == InviteType.invited_by) {
            invitingFriends.add(what);
        } else {
            invitingFriends.remove(what);
        }
        dialogs.onInvite(method, what);
    }

    /**
     * update
     */
    @Override
    public void a(float delta) {
        super.a(delta);
        //更新在线人数
        if (onlineCount !=  onlineFriends.size()) {
            onlineCount = onlineFriends.size();
            onlineFriendsButton.c("在线好友:" + onlineCount);
        }
        //好友邀请
        if (hasInvites != invitingFriends.size() > 0) {
            hasInvites = invitingFriends.size() > 0;
            inviteButton.c(hasInvites);
        }

        //Cooldown代表当前按钮剩余冷却 达到0时，才可点击
        if (randomCooldown > 0) {
            randomCooldown -= delta;
            if (randomCooldown <= 0) {
                randomMatchButton.c("随机配对");
                randomMatchButton.g(false);
            }
        }
        if (createCooldown > 0) {
            createCooldown -= delta;
            if (createCooldown <= 0) {
                createRoomButton.c("创建房间");
                createRoomButton.g(false);
            }
        }
        if (practiceCooldown > 0) {
            practiceCooldown -= delta;
            if (practiceCooldown <= 0) {
                practiceButton.c("新手练习");
                practiceButton.g(false);
            }
        }

        RoomNumberDialog match = pendingMatch;
        if (match != null) {
            // A match ends in one of two ways. When exit progress reaches zero, the dialog is
            // removed silently. When an exit request is consumed, onCancelRoom gets the room
            // number before removal.
            if (match.getExitTimeLeft() <= 0) {
                // Both branches remove the dialog and restore the table. Clearing pendingMatch
                // makes the next startMatch build a new dialog.
                c(match);
                pendingMatch = null;
                //重新显示按钮
                buttonTable.c(true);
            } else if (match.consumeExitRequest()){
                int code = match.getRoomNumber();
                listener.onCancelRoom(code);
                c(match);
                pendingMatch = null;
                buttonTable.c(true);
            }
        }

        //ui同步
        PromptHandle input = pendingInput;
        // A prompt is handled only after it stops being active; until then it is left untouched
        // each frame.
        if (input != null && !input.isActive()) {
            if (pendingInput.isConfirmed()) {
                String trimmed = pendingInput.getText().trim();
                // Confirmed empty text is treated like a cancel: nothing is joined and the prompt
                // is dismissed.
                if (!trimmed.isEmpty()) {
                    int parsed = -1;
                    // Text that cannot be parsed keeps parsed at -1. The range check then rejects
                    // it like any number outside 100000 to 999999, such as 012345, which parses to
                    // 12345.
                    try { parsed = Integer.parseInt(trimmed); } catch (NumberFormatException e) {}
                    if (parsed < 100000 || parsed > 999999) {
                        pendingInput.setMessage("房间号为6位数字");
                        pendingInput.show();
                        // Returning here keeps pendingInput set, so the re-shown prompt is polled
                        // again on the following frames.
                        return;
                    }
                    listener.onJoinRoom(parsed);
                }
            }
            pendingInput.dismiss();
            pendingInput = null;
        }
    }

    /**
     * 开始匹配。
     */
    public void startMatch(int roomNumber, float countdown) {
        // A dialog that is still pending is reused. Calling startMatch while matching overwrites
        // its room number and exit time.
        if (pendingMatch == null) pendingMatch = new RoomNumberDialog();
        pendingMatch.setRoomNumber(roomNumber);
        pendingMatch.setExitTime(countdown);
        b(pendingMatch);
        //关掉当前dialog
        closeDialogs();
        //隐藏按钮
        buttonTable.c(false);
    }

    /**
     * 更新好友信息
     */
    public void updateFriend(String nickname, int status) {
        // This uses the same online rule as setOnlineFriends: status 0 or above adds the name, and
        // a negative status removes it.
        if (status >= 0) {
            onlineFriends.add(nickname);
        } else {
            onlineFriends.remove(nickname);
        }
        dialogs.setFriendStatus(nickname, status);
    }

    /**
     * 未找到房间时
     */
    public void onRoomNotFound(int roomNumber) {
        closeDialogs();
        // The rejected number prefills a new prompt, and its result goes through the same checks
        // in the update as a number typed in by hand.
        pendingInput = GameAssets.game.createPrompt(roomNumber + "", "未找到房间号", 6);
    }

    /**
     * 关掉Dialog
     */
    public void closeDialogs() {
        dialogs.dismiss();
        PromptHandle input = pendingInput;
        if (input != null) {
            input.dismiss();
            pendingInput = null;
        }
    }

    /**
     * 是否存在待处理的匹配
     */
    public boolean isMatching() {
        return pendingMatch != null;
    }

    /**
     * 设置对应button冷却为60s
     */
    public void startRandomCooldown() {
        // A waiting random match cools down for 60 seconds and the full variants for 10. Each
        // start overwrites any cooldown still running on that button, because both random variants
        // share randomCooldown.
        randomCooldown = 60;
        randomMatchButton.c("随机配对(等待中)");
        randomMatchButton.g(true);
    }

    /**
     * 设置对应button冷却为10s
     */
    public void startRandomFullCooldown() {
        randomCooldown = 10;
        randomMatchButton.c("随机配对(已满)");
        randomMatchButton.g(true);
    }

    /**
     * 同上
     */
    public void startCreateFullCooldown() {
        createCooldown = 10;
        createRoomButton.c("创建房间(已满)");
        createRoomButton.g(true);
    }

    /**
     * 同上
     */
    public void startPracticeFullCooldown() {
        practiceCooldown = 10;
        practiceButton.c("新手练习(已满)");
        practiceButton.g(true);
    }
}
