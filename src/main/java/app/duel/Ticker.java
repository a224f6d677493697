/*
 * Handle to a ticker view that can be shown and closed.
 */
package app.duel;

public interface Ticker {
    void show();
    void close();
}
