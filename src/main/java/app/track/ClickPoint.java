/*
 * Marks a clicked position until a matching reset clears the mark. placeAt numbers each placement,
 * so resetIfMatch with an older number leaves a newer mark in place, while -1 clears whatever is
 * there.
 */
package app.track;

import app.bitmap.Position;
import app.control.GameAssets;
import app.widget.SpriteImage;

/**
 * 点击点
 */
public class ClickPoint extends SpriteImage {
    //存活时间
    private float timeLeft;
    //总次数
    private int clickCount;

    public ClickPoint() {
        super(GameAssets.atlas.b("click-point-16"));
        d(8.0F, 8.0F);
        b(4.0F, 4.0F);
        timeLeft = 0;
        c(false);
        clickCount = 0;
    }

    /**
     * 更新位置和存活时间
     */
    public int placeAt(Position pos) {
        c(pos.floatX - Q() / 2, pos.floatY - G() / 2);
        // Float.MAX_VALUE keeps the per-frame countdown in a(delta) from reaching zero in
        // practice, so the mark ends through resetIfMatch.
        timeLeft = Float.MAX_VALUE;
        c(true);
        return ++clickCount;
    }

    /**
     * update
     */
    @Override
    public void a(float delta) {
        super.a(delta);
        if (timeLeft > 0) {
            timeLeft -= delta;
            if (timeLeft <= 0) {
                c(false);
            }
        }
    }

    /**
     * 判断事件序号和cnt是否相同(或cnt为-1)，若是 取消渲染
     */
    public void resetIfMatch(int cnt) {
        if (cnt == -1 || cnt == clickCount) {
            timeLeft = 0;
            c(false);
        }
    }
}
