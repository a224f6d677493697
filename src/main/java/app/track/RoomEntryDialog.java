/*
 * Builds a keypad dialog for typing a room number of up to eight digits, plus a button that asks
 * for a replay record file name. One shared click listener routes every button: digit, clear and
 * backspace edit the text field, enter checks the number against 1..maxRoom and reports it to
 * RoomEntryListener, and replay opens a prompt. The frame update restores colors when the too-long
 * and invalid timers run out, then polls any open prompt and passes a confirmed, non-empty,
 * trimmed name to onFileName. startLoad reopens the prompt after a failed load, starting from the
 * last name.
 */
package app.track;

import app.control.GameAssets;
import app.duel.PromptHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public class RoomEntryDialog extends com.badlogic.gdx.scenes.scene2d.ui.e implements com.badlogic.gdx.utils.h {
    /**
     * Callbacks for the two outcomes: a room number in range from the enter button, or a non-empty
     * file name from a confirmed prompt.
     */
    public interface RoomEntryListener {
        void onRoomNumber(int room);

        void onFileName(String fileName);
    }

    private final RoomEntryListener listener;
    private final int maxRoom;
    private final TextField roomField;

    private final TextButton button1;
    private final TextButton button2;
    private final TextButton button3;
    private final TextButton button4;
    private final TextButton button5;
    private final TextButton button6;
    private final TextButton button7;
    private final TextButton button8;
    private final TextButton button9;
    private final TextButton clearButton;
    private final TextButton button0;
    private final TextButton backspaceButton;
    private final TextButton enterButton;
    private final TextButton replayButton;

    /**
     * Seconds left on the digit-limit warning color of the text field; 0 means no warning is
     * showing.
     */
    private float tooLongTimer;
    /**
     * Captured only before the first warning, so a second warning during the first doesn't save
     * the warning color as the one to restore.
     */
    private Color savedTextColor;
    private float invalidTimer;
    private Color savedButtonColor;

    /**
     * Prompt currently open for a file name, or null; at most one exists because every opener
     * checks for null first.
     */
    private PromptHandle pendingLoad = null;
    /**
     * Last confirmed text, trimmed and possibly empty, offered as the starting text of the next
     * prompt.
     */
    private String fileName = "";
    private BitmapFont normalFont;
    private BitmapFont bigFont;

    private final b.a.a.q.a.j.c_2 keyListener = new b.a.a.q.a.j.c_2() {
        @Override
        public void b(b.a.a.q.a.f event, float x, float y) {
            // The clicked button is identified by reference against the fields.
            b.a.a.q.a.b_2 actor = event.c();
            if (button1 == actor ||
                    button2 == actor ||
                    button3 == actor ||
                    button4 == actor ||
                    button5 == actor ||
                    button6 == actor ||
                    button7 == actor ||
                    button8 == actor ||
                    button9 == actor ||
                    button0 == actor) {
                // With eight digits already typed, the digit is dropped and the field color
                // becomes Color.E for 0.2 s, so the field never holds more than eight digits and
                // 99999999 still fits in an int.
                if (roomField.h0().length() >= 8) {
                    tooLongTimer = 0.2f;
                    if (savedTextColor == null) {
                        savedTextColor = roomField.g0().fontColor;
                    }
                    roomField.g0().fontColor = Color.E;
                } else {
                    TextButton textButton = (TextButton) actor;
                    roomField.c(textButton.t0().toString());
                }

            } else if (clearButton == actor) {
                roomField.e("");
            } else if (backspaceButton == actor) {
                String s = roomField.h0();
                // Backspace on an empty field does nothing.
                if (s.length() > 0) {
                    s = s.substring(0, s.length() - 1);
                    roomField.e(s);
                }
            } else if (enterButton == actor) {
                String roomString = roomField.h0();
                // An empty field counts as 0, which is below 1 and takes the invalid branch
                // instead of making parseInt throw.
                if (roomString.length() == 0) {
                    roomString = "0";
                }
                int roomNumber = Integer.parseInt(roomString);
                // With maxRoom 500, both 0 and 501 show "Room 1~500" on the button for 0.8 s,
                // while 42 goes to onRoomNumber.
                if (roomNumber < 1 || roomNumber > maxRoom) {
                    //invalid room number
                    invalidTimer = 0.8f;
                    // Saved only once, for the same reason as savedTextColor.
                    if (savedButtonColor == null) {
                        savedButtonColor = enterButton.s0().fontColor;
                    }
                    enterButton.s0().fontColor = Color.E;
                    enterButton.c("Room 1~" + maxRoom);
                } else {
                    listener.onRoomNumber(roomNumber);
                }
            } else if (replayButton == actor) {
                //ask for the record file name
                if (pendingLoad == null) {
                    // A second replay click while a prompt is open is ignored.
                    pendingLoad = GameAssets.game.createPrompt(fileName, "请输入战局记录文件名");
                }
            }
            //有输入时使用大字体
            if (roomField.h0().length() > 0) {
                // This font switch runs after every button press, including rejected digits and
                // enter, so the font always follows whether the field currently has text.
                if (roomField.g0().font != bigFont) {
                    roomField.g0().font = bigFont;
                }
            } else {
                if (roomField.g0().font != normalFont) {
                    roomField.g0().font = normalFont;
                }
            }
        }
    };

    public RoomEntryDialog(RoomEntryListener listener, int maxRoom) {
        d(false);
        this.listener = listener;
        this.maxRoom = maxRoom;
        e(true);
        a(b.a.a.q.a.i.childrenOnly);

        com.badlogic.gdx.scenes.scene2d.ui.b_2 cell;
        cell = i0();
        cell.c(5.0f);
        cell.b();

        // Works on a copy of the skin's default style; normalFont is read from that copy before
        // anything changes it.
        TextField.TextFieldStyle roomFieldStyle = new TextField.TextFieldStyle(GameAssets.skin.a(TextField.TextFieldStyle.class));
        normalFont = roomFieldStyle.font;
        bigFont = GameAssets.skin.b("bigger-font");
        roomField = new TextField("", roomFieldStyle);
        roomField.d("Room Number (1~" + maxRoom + ")");
        roomField.c(1);
        roomField.g(true);
        cell = d(roomField);
        cell.a(3);
        cell.d(310);
        cell.a(50f);

        n0();

        button1 = new TextButton("1", GameAssets.skin);
        button1.a(keyListener);
        cell = d(button1);
        cell.d(100);
        cell.a(50f);

        button2 = new TextButton("2", GameAssets.skin);
        button2.a(keyListener);
        cell = d(button2);
        cell.d(100);
        cell.a(50f);

        button3 = new TextButton("3", GameAssets.skin);
        button3.a(keyListener);
        cell = d(button3);
        cell.d(100);
        cell.a(50f);

        n0();

        button4 = new TextButton("4", GameAssets.skin);
        button4.a(keyListener);
        cell = d(button4);
        cell.d(100);
        cell.a(50f);

        button5 = new TextButton("5", GameAssets.skin);
        button5.a(keyListener);
        cell = d(button5);
        cell.d(100);
        cell.a(50f);

        button6 = new TextButton("6", GameAssets.skin);
        button6.a(keyListener);
        cell = d(button6);
        cell.d(100);
        cell.a(50f);

        n0();

        button7 = new TextButton("7", GameAssets.skin);
        button7.a(keyListener);
        cell = d(button7);
        cell.d(100);
        cell.a(50f);

        button8 = new TextButton("8", GameAssets.skin);
        button8.a(keyListener);
        cell = d(button8);
        cell.d(100);
        cell.a(50f);

        button9 = new TextButton("9", GameAssets.skin);
        button9.a(keyListener);
        cell = d(button9);
        cell.d(100);
        cell.a(50f);

        n0();

        clearButton = new TextButton("X", GameAssets.skin);
        clearButton.a(keyListener);
        cell = d(clearButton);
        cell.d(100);
        cell.a(50f);

        button0 = new TextButton("0", GameAssets.skin);
        button0.a(keyListener);
        cell = d(button0);
        cell.d(100);
        cell.a(50f);

        backspaceButton = new TextButton("<", GameAssets.skin);
        backspaceButton.a(keyListener);
        cell = d(backspaceButton);
        cell.d(100);
        cell.a(50f);

        n0();

        // Enter and replay share this one copied style object.
        TextButton.TextButtonStyle enterRoomStyle = new TextButton.TextButtonStyle(GameAssets.skin.a(TextButton.TextButtonStyle.class));
        enterButton = new TextButton("Enter Room", enterRoomStyle);
        enterButton.a(keyListener);
        cell = d(enterButton);
        cell.a(3);
        cell.d(310);
        cell.a(50f);

        n0();

        com.badlogic.gdx.scenes.scene2d.ui.g spacer = new com.badlogic.gdx.scenes.scene2d.ui.g();
        cell = d(spacer);
        cell.a(3);
        cell.d(310);
        cell.a(30f);

        n0();

        replayButton = new TextButton("Replay Video", enterRoomStyle);
        replayButton.a(keyListener);
        cell = d(replayButton);
        cell.a(3);
        cell.d(310);
        cell.a(50f);
    }

    @Override
    public void a() {
        if (pendingLoad != null) {
            pendingLoad.dismiss();
            pendingLoad = null;
        }
    }

    @Override
    public void a(float delta) {
        super.a(delta);
        // Both timers count down by frame delta; on reaching zero each restores its saved color,
        // and the invalid timer also puts back the "Enter Room" label.
        if (tooLongTimer > 0) {
            tooLongTimer -= delta;
            if (tooLongTimer <= 0) {
                tooLongTimer = 0;
                roomField.g0().fontColor = savedTextColor;
            }
        }
        if (invalidTimer > 0) {
            invalidTimer -= delta;
            if (invalidTimer <= 0) {
                invalidTimer = 0;
                enterButton.s0().fontColor = savedButtonColor;
                enterButton.c("Enter Room");
            }
        }
        // Polls the prompt each frame; once it is no longer active it is read, dismissed and
        // cleared, so a cancelled prompt simply closes without a callback.
        if (pendingLoad != null && !pendingLoad.isActive()) {
            //done
            if (pendingLoad.isConfirmed()) {
                // Stored even when empty, so the next prompt starts from it, but only a non-empty
                // name reaches the listener.
                fileName = pendingLoad.getText().trim();
                if (!fileName.isEmpty()) {
                    listener.onFileName(fileName);
                }
            }
            pendingLoad.dismiss();
            pendingLoad = null;
        }
    }

    public void cancelPendingLoad() {
        if (pendingLoad != null) {
            pendingLoad.dismiss();
            pendingLoad = null;
        }
    }

    /**
     * Reopens the prompt with the previous name and a not-found message, unless a prompt is
     * already open.
     */
    public void startLoad() {
        if (pendingLoad == null) {
            pendingLoad = GameAssets.game.createPrompt(fileName, "未找到战局记录文件，请重新输入");
        }
    }
}
