package app.room;

import app.control.Character;

/*
1v1 准备房间的注册对象，持有 1v1 面板。
 */
public class MatchRegistry extends Character {

    private final DuelPanel panel;

    public MatchRegistry(String nickname,
                         String name1, String name2,
                         boolean ready1, boolean ready2,
                         boolean canSwap, String[] courts,
                         int duration, float zoom) {
        super(nickname);
        // 对象类型名
        setName("Prepare1v1Registry");
        // The type name set above must match the string RoomScreen compares in getClassByType and
        // in its actor callbacks.
        panel = new DuelPanel(name1, name2, ready1, ready2, canSwap, courts, duration, zoom);
    }


    public DuelPanel getPanel() {
        return panel;
    }


    // 接收 1v1 状态更新
    public void rcv__update_1v1(boolean ready1, boolean ready2, boolean canSwap, int durationIndex) {

        panel.updateFlags(ready1, ready2, canSwap, durationIndex);

    }


    @Override
    protected void onEnter() {
        super.onEnter();

        // Numbered leaders (a GameMaster, a plain Character) pass null; others are PlayerEntity and
        // pass true only when their nickname equals the panel's first name.
        Character player = getSlot().getLeader();

        Boolean fromFirst = player.isNumbered ?
                null : ((PlayerEntity) player).getNickname().equals(panel.getFirstName());

        panel.setConfirmed(fromFirst);

    }


    @Override
    protected void onLeave() {
        super.onLeave();

        panel.a();
    }


}
