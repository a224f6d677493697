package app.track;

/**
 * 接收一个浮点数的回调接口
 */
public interface FloatCallback {
    /**
     * 接受一个值
     */
    void accept(float value);
}
