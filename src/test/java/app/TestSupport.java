package app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.command.ReflectionHelper;
import app.control.Character;
import app.control.GameAssets;
import app.control.MapView;
import app.control.MessageFilter;
import app.control.SceneContext;
import app.duel.PlatformService;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import org.robolectric.Robolectric;

/** What several tests need: assets, scenes on a stage, touches, dialogs' views, maps and records. */
public final class TestSupport {
    /** A move note's arguments: a route from (10, 10) to (20, 10). */
    public static final String MOVE = "0_0_0_[10,10_20,10]_0_0_0_0_0_0";

    private TestSupport() {
    }

    /** A scene as the launcher registers one: it knows the type "GameMaster". */
    public static class Hall extends MapView {
        public Hall() {
        }

        @Override
        public Class getClassByType(String type) {
            if ("GameMaster".equals(type))
                return Character.class;
            return super.getClassByType(type);
        }
    }

    /** A listener of the type that keeps each call as its name and arguments. */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            synchronized (calls) {
                calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
            }
            return null;
        });
    }

    /** The regions a scene's own widgets look up, over one page. */
    public static void loadAtlas() throws Exception {
        StringBuilder pack = new StringBuilder("\npage.png\nsize: 64,64\n");
        for (String name : new String[] {"hor-dash-4", "ver-dash-4", "highway-segment-64", "path-segment-64",
                "click-point-16", "forbid-cross-96"})
            pack.append(name).append("\n  xy: 0, 0\n  size: 4, 4\n");
        File file = File.createTempFile("scene", ".atlas");
        file.deleteOnExit();
        Files.writeString(file.toPath(), pack);
        GameAssets.atlas = new TextureAtlas(new FileHandle(file));
    }

    /** What the start fills first: the platform on an activity, and the bundled atlas. */
    public static Activity loadPlatform() {
        Activity activity = Robolectric.buildActivity(AndroidApplication.class).setup().get();
        GameAssets.game = new PlatformService(activity, false);
        GameAssets.atlas = new TextureAtlas(b.a.a.f.d.b("data/game.atlas"));
        return activity;
    }

    /** What the start fills: the platform, the bundled atlas and font, and a skin of the named fonts and styles. */
    public static Activity loadAssets() {
        Activity activity = loadPlatform();
        GameAssets.externalGuides = b.a.a.f.d.b("data");
        BitmapFont font = new BitmapFont();
        Skin skin = new Skin();
        for (String name : new String[] {"default-font", "outline3-font", "bigger-font", "biggest-font"})
            skin.add(name, font, BitmapFont.class);
        b.a.a.q.a.j.i patch = new b.a.a.q.a.j.i(GameAssets.atlas.a("button-up"));
        skin.add("default", new TextButton.TextButtonStyle(patch, patch, patch, font), TextButton.TextButtonStyle.class);
        skin.add("default", new Label.LabelStyle(font, Color.WHITE), Label.LabelStyle.class);
        TextField.TextFieldStyle field = new TextField.TextFieldStyle();
        field.font = font;
        skin.add("default", field, TextField.TextFieldStyle.class);
        GameAssets.skin = skin;
        return activity;
    }

    /** The scene inited as the connection inits it, on an 800 by 480 stage; its commands are kept as lines. */
    public static b.a.a.q.a.h onStage(MapView scene, final List<String> sent) {
        return onStage(scene, sent, 800, 480);
    }

    /** The same on a stage of the given size. */
    public static b.a.a.q.a.h onStage(MapView scene, final List<String> sent, float width, float height) {
        scene.init(1, new MessageFilter() {
            @Override
            public boolean handle(MethodSpec method) {
                return sent.add(method.toString());
            }

            @Override
            public boolean handleNamed(String name, MethodSpec method) {
                return sent.add(method + name);
            }
        }, new SceneContext(), null);
        b.a.a.q.a.h stage = new b.a.a.q.a.h(new com.badlogic.gdx.utils.n0.b_2(width, height));
        stage.a(scene);
        return stage;
    }

    /** The scene built as "scene 1 <type>" builds it, on a stage, after one frame. */
    public static b.a.a.q.a.h stage(Class type, List<String> sent) throws Exception {
        b.a.a.q.a.h stage = onStage((MapView) ReflectionHelper.createInstance(type, new Argument[0]), sent);
        frame(stage, 0.016f);
        return stage;
    }

    /** One frame of the game's thread: what the dialogs posted, then act and draw. */
    public static void frame(b.a.a.q.a.h stage, float dt) {
        b.a.a.f.a.runRunnables();
        stage.a(dt);
        stage.q();
    }

    /** The Android side: the dialogs' posts run and their windows lay out. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The text of a guide page's dialog: the first text view of its content. */
    public static String pageText(Dialog page) {
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    /** The views of the type in the tree, the root first. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The shown label with the text, or null. */
    public static Label label(b.a.a.q.a.b_2 root, String text) {
        if (!root.U())
            return null;
        if (root instanceof Label && text.equals(((Label) root).getText().toString()))
            return (Label) root;
        if (root instanceof b.a.a.q.a.e)
            for (b.a.a.q.a.b_2 child : ((b.a.a.q.a.e) root).childList()) {
                Label found = label(child, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A touch down and up on the middle of the shown text, through the stage. */
    public static void click(b.a.a.q.a.h stage, String text) {
        Label label = label(stage.w(), text);
        assertNotNull(text, label);
        drag(stage, label, 0);
    }

    /** A touch on the middle of the actor, moved by dx, through the stage. */
    public static void drag(b.a.a.q.a.h stage, b.a.a.q.a.b_2 actor, float dx) {
        float x = actor.Q() / 2, y = actor.G() / 2;
        for (b.a.a.q.a.b_2 a = actor; a != null; a = a.getParent()) {
            x += a.R();
            y += a.S();
        }
        int sx = Math.round(x), sy = Math.round(stage.getHeight() - 1 - y);
        stage.touchDown(sx, sy, 0, 0);
        if (dx != 0)
            stage.touchDragged(Math.round(sx + dx), sy, 0);
        stage.touchUp(Math.round(sx + dx), sy, 0, 0);
    }

    /** A 16-colour BMP; palette: white, red, blue, black, then the given colour. */
    public static byte[] bmp(int width, int height, int compression, byte[] pixels, int fifthColour) {
        ByteBuffer b = ByteBuffer.allocate(118 + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(118 + pixels.length).putInt(0).putInt(118);
        b.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 4).putInt(compression)
                .putInt(pixels.length).putInt(0).putInt(0).putInt(16).putInt(0);
        int[] palette = {0xffffff, 0xff0000, 0x0000ff, 0x000000, fifthColour};
        for (int i = 0; i < 16; i++)
            b.putInt(i < palette.length ? palette[i] : 0);
        return b.put(pixels).array();
    }

    /** A map as a plain BMP: black where wall(x, y) holds (image rows top first), else white. */
    public static byte[] wallMap(int width, int height, BiPredicate<Integer, Integer> wall) {
        int line = (width / 2 + 3) / 4 * 4;
        byte[] pixels = new byte[line * height];
        int i = 0;
        for (int y = height - 1; y >= 0; y--)
            for (int x = 0; x < line * 2; x += 2)
                pixels[i++] = (byte) ((x < width && wall.test(x, y) ? 0x30 : 0) | (x + 1 < width && wall.test(x + 1, y) ? 3 : 0));
        return bmp(width, height, 0, pixels, 0);
    }

    /**
     * LZW as the record reader decodes it: 97 symbols, clear 97, end 98, codes from 99 written
     * most significant bit first, 7 bits wide until the reader's table reaches 128, and so on; the
     * end code closes the message and the bits are padded to a byte.
     */
    public static byte[] lzw(String text) {
        StringBuilder alphabet = new StringBuilder("\n\r");
        for (char c = 32; c < 127; c++)
            alphabet.append(c);
        Map<String, Integer> dict = new HashMap<>();
        for (int i = 0; i < alphabet.length(); i++)
            dict.put("" + alphabet.charAt(i), i);
        List<Integer> codes = new ArrayList<>();
        int next = 99;
        String w = "";
        for (char c : text.toCharArray()) {
            if (dict.containsKey(w + c)) {
                w = w + c;
            } else {
                codes.add(dict.get(w));
                dict.put(w + c, next++);
                w = "" + c;
            }
        }
        codes.add(dict.get(w));
        codes.add(98);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long bits = 0;
        int count = 0;
        for (int i = 0; i < codes.size(); i++) {
            int width = i == 0 ? 7 : Math.max(7, 32 - Integer.numberOfLeadingZeros(99 + i - 1));
            bits = bits << width | codes.get(i);
            count += width;
            while (count >= 8) {
                out.write((int) (bits >>> (count - 8)) & 0xff);
                count -= 8;
            }
        }
        if (count > 0)
            out.write((int) (bits << (8 - count)) & 0xff);
        return out.toByteArray();
    }
}
