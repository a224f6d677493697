package app.bitmap;

/**
 * A structured index of dimensioned rows and columns. 
 */
public interface Grid {
	
	public abstract int columns();

	/**
	 * Takes x before y; callers must keep that order.
	 */
	public abstract boolean contains(int x, int y);

	public abstract int rows();

}
