package app.duel;

public interface Ticker {
    void stop();
    void start();
}
