/*
 * Handle to a shown loading dialog that callers can poll and dismiss.
 */
package app.duel;

public interface Loader {
    boolean isConfirmed();
    void dismiss();
    boolean isShowing();
}
