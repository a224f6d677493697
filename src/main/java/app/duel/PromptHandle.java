/*
 * Pollable handle to a one-field text prompt that can be shown again.
 */
package app.duel;

public interface PromptHandle {
    void dismiss();
    boolean isActive();
    boolean isConfirmed();
    void setMessage(String text);
    String getText();
    void show();
}
