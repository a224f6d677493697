/*
 * Contract for an on-screen prompt that can be closed and polled.
 */
package app.duel;

public interface Prompt {
	
	void dismiss();
	
	boolean isShowing();
	
}
