/*
 * A drawable that renders an integer as a fixed number of digit images from the atlas, with
 * leading zeros shown as a blank image. setValue recomputes the per-position image indices at
 * once, and both draw methods split the given width into equal slots, one per digit. The colour
 * mode chooses which set of eleven regions is loaded, and changing the mode reloads all of them.
 */
package app.track;

import app.control.GameAssets;

/**
 * 数字
 */
public class NumberDisplay extends b.a.a.q.a.j.a_2 implements b.a.a.q.a.j.n {
    //使用 -g 数字贴图
    private static int MODE_GREEN = 0;
    //使用 -y 数字贴图
    private static int MODE_YELLOW = 1;
    //使用 -r 数字贴图
    private static int MODE_RED = 2;

    /**
     * This is the image index for each position, from the most significant digit down: 0 to 9, or
     * 10 for a blank leading zero.
     */
    private final int[] digits;
    //位数
    private final int digitCount;
    //10的位数次方
    private final int modulus;
    private final com.badlogic.gdx.graphics.g2d.i[] digitRegions;

    //当前显示的值
    private int value;
    private int mode;

    public NumberDisplay(int digitCount) {
        if (digitCount <= 0) {
            throw new IllegalArgumentException();
        }
        this.digitCount = digitCount;

        // modulus is 10 raised to digitCount. For 10 or more digits the product exceeds the int
        // range and wraps.
        int pow = 1;
        for (int i=0; i<digitCount; ++i) {
            pow *= 10;
        }
        this.modulus = pow;
        //10个数字加一个空白位
        digitRegions = new com.badlogic.gdx.graphics.g2d.i[11];
        mode = MODE_GREEN;
        loadDigits();

        digits = new int[digitCount];
        value = 0;
        updateDigits();

        //计算总宽
        d(digitRegions[0].b() * digitCount);
        //计算高
        c(digitRegions[0].a());
    }

    /**
     * 根据当前位数 算每一位对应的数字
     */
    private void updateDigits() {
        int pow = modulus;
        int div = pow / 10;
        //是否忽略前0
        boolean topZero = value < pow;
        //从最高位开始逐位取出数字
        for (int i=0; i<digitCount; ++i, pow=div, div/=10) {
            // This isolates one digit. For 407 in 3 digits, pow 1000 and div 100 give (407-7)/100
            // = 4. The next step gives (7-7)/10 = 0, kept as 0 because a non-zero digit came
            // first. The last step gives 7.
            int digit = (value % pow - value % div) / div;
            // The last position is never blanked, so a value of 0 shows a single 0 after blanks.
            if (topZero && digit == 0 && i != digitCount - 1) {
                //10表示空白位(前导零)
                digits[i] = 10;
            } else {
                digits[i] = digit;
                topZero = false;
            }
        }
    }

    /**
     * 将10个数字和空白位对应的贴图 存在digitRegions中
     */
    private void loadDigits() {
        if (mode == MODE_GREEN) {
            for (int i=0; i<10; ++i) {
                digitRegions[i] = GameAssets.atlas.b("digit-" + i + "-g");
            }
            digitRegions[10] = GameAssets.atlas.b("digit-n-g");
        } else if (mode == MODE_YELLOW) {
            for (int i=0; i<10; ++i) {
                digitRegions[i] = GameAssets.atlas.b("digit-" + i + "-y");
            }
            digitRegions[10] = GameAssets.atlas.b("digit-n-y");
        } else if (mode == MODE_RED) {
            for (int i=0; i<10; ++i) {
                digitRegions[i] = GameAssets.atlas.b("digit-" + i + "-r");
            }
            digitRegions[10] = GameAssets.atlas.b("digit-n-r");
        } else {
            for (int i=0; i<10; ++i) {
                digitRegions[i] = GameAssets.atlas.b("digit-" + i + "-b");
            }
            digitRegions[10] = GameAssets.atlas.b("digit-n-b");
        }
    }

    /**
     * 设置当前value值
     */
    public void setValue(int value) {
        this.value = value;
        updateDigits();
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float w, float h) {
        // Each digit gets an equal slot whatever its image's own width; for example, 120 across 3
        // digits gives 40 each.
        float dw = w / digitCount;
        for (int i=0; i<digitCount; ++i, x+=dw) {
            batch.a(digitRegions[digits[i]], x, y, dw, h);
        }
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        float dw = width / digitCount;
        float srcX = 0;
        for (int i=0; i<digitCount; ++i, srcX+=dw) {
            // Shifting each origin by srcX makes every slot rotate and scale about the same point
            // as the whole number.
            batch.a(digitRegions[digits[i]],  x + srcX, y, originX - srcX, originY, dw, height,  scaleX, scaleY, rotation);
        }
    }

    /**
     * 当前数值
     */
    public int getValue() {
        return value;
    }

    /**
     * 设置颜色
     */
    public void setModeGreen() {
        // Regions reload only when the mode actually changes, so repeated calls do no work.
        if (mode != MODE_GREEN) {
            mode = MODE_GREEN;
            loadDigits();
        }
    }

    /**
     * 设置颜色
     */
    public void setModeYellow() {
        if (mode != MODE_YELLOW) {
            mode = MODE_YELLOW;
            loadDigits();
        }
    }

}
