package app.duel;

public interface PromptHandle {
    void dismiss2();
    boolean isActive();
    boolean isConfirmed();
    void setMessage(String text);
    String getText();
    void show();
}
