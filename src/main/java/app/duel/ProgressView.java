/*
 * Handle to a progress dialog that can also report a replay request.
 */
package app.duel;

public interface ProgressView {
    boolean isReplayRequested();
    void dismiss();
    boolean isShowing();
    void close();
    void show();
    void setProgress(float value);
}
