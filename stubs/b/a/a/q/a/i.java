// Stand-in for libGDX: b.a.a.q.a.i, the obfuscated scene2d Touchable: enabled, disabled, and
// childrenOnly (the actor itself takes no touch, its children do). The real name Touchable
// extends it and so carries the same three constants.
package b.a.a.q.a;

public class i {
    public static final i enabled = new i("enabled");
    public static final i disabled = new i("disabled");
    public static final i childrenOnly = new i("childrenOnly");

    private final String name;

    protected i(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
