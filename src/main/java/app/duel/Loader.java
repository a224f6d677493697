package app.duel;

public interface Loader {
    boolean isFinished();
    void start();
    boolean isLoading();
}
