// Stand-in for libGDX: b.a.a.f, the obfuscated Gdx: a = app, b = graphics, c = input,
// d = files, e = gl. The backend stand-in (AndroidApplication) fills them; a run without it
// gets working defaults.
package b.a.a;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;

public class f {
    public static Application a = new Application();
    public static Graphics b = new Graphics();
    public static Input c = new Input();
    public static Files d = new Files();
    public static GL20 e = new GL20();
}
