package app.duel;

public interface ProgressView {
    boolean isComplete();
    void dismiss();
    boolean isShowing();
    void reset();
    void show();
    void setProgress(float value);
}
