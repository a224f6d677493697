/*
 * Shows the current room number in a large label, with a button that copies it to the clipboard
 * and an exit CountdownButton started at 180. The room number is grouped as three digits and then
 * the rest. The frame update feeds each delta to the exit button's countdown. An exit click only
 * sets a flag, which the owner reads and clears through consumeExitRequest.
 */
package app.track;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class RoomNumberDialog extends com.badlogic.gdx.scenes.scene2d.ui.e implements com.badlogic.gdx.utils.h {
    private final Label roomLabel;
    private final CountdownButton exitButton;
    /**
     * -1 until setRoomNumber is called; the copy button does nothing while the value is not
     * positive.
     */
    private int roomNumber = -1;
    private boolean exitRequested = false;

    public RoomNumberDialog() {
        d(false);
        e(true);
        a(b.a.a.q.a.i.enabled);
        com.badlogic.gdx.scenes.scene2d.ui.b_2 cell;
        cell = i0();
        cell.c(24);
        cell.b();

        Label label = new Label("房间号:", GameAssets.skin);
        label.a(1, 1);
        label.d(false);
        cell = d(label);
        cell.a(false);
        cell.d(60);
        cell.a(60f);

        Label.LabelStyle style = new Label.LabelStyle(GameAssets.skin.b("biggest-font"), Color.e);
        roomLabel = new Label("", style);
        roomLabel.a("123 456");
        roomLabel.a(1, 1);
        roomLabel.d(false);
        cell = d(roomLabel);
        cell.a(false);
        cell.d(120);
        cell.a(60f);

        n0();

        cell = h0();
        cell.a(2);
        cell.a(20f);

        n0();

        b.a.a.q.a.b_2 copyButton = new TextButton("复制房间号", GameAssets.skin);
        copyButton.a(new b.a.a.q.a.j.c_2() {
            @Override
            public void b(b.a.a.q.a.f event, float x, float y) {
                if (roomNumber > 0) {
                    GameAssets.game.copyToClipboard("" + roomNumber);
                }
            }
        });
        cell = d(copyButton);
        cell.a(2);
        cell.d(160);
        cell.a(60f);

        n0();

        exitButton = new app.track.CountdownButton("退出", true);
        exitButton.setTime(180);
        exitButton.a(new b.a.a.q.a.j.c_2() {
            @Override
            public void b(b.a.a.q.a.f event, float x, float y) {
                exitRequested = true;
            }
        });
        cell = d(exitButton);
        cell.a(2);
        cell.d(160);
        cell.a(60f);
    }

    @Override
    public void a() {
    }

    @Override
    public void a(float delta) {
        super.a(delta);
        // The exit countdown advances only through this frame update, by each delta.
        exitButton.reduceTime(delta);
    }

    public void setRoomNumber(int room) {
        roomNumber = room;
        String roomText = "" + roomNumber;
        String label;
        // 123456 becomes "123 456" and 1234567 becomes "123 4567"; three characters or fewer, such
        // as -1, are shown unchanged.
        if (roomText.length() > 3) {
            label = roomText.substring(0, 3) + " " + roomText.substring(3);
        } else {
            label = roomText;
        }
        this.roomLabel.a(label);
    }

    public void setExitTime(float time) {
        exitButton.setTime(time);
    }

    public int getRoomNumber() {
        return roomNumber;
    }

    public float getExitTimeLeft() {
        return exitButton.getTime();
    }

    /**
     * Returns true once per click and then resets, so each exit request is handled at most once.
     */
    public boolean consumeExitRequest() {
        if (exitRequested) {
            exitRequested = false;
            return true;
        }
        return false;
    }
}
