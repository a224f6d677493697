/*
 * Wraps a Grid in read-only views that remap the coordinates on every contains call instead of
 * copying points. The mirrored indexes use the last index captured when the view is created.
 */
package app.bitmap;

public class BitmapViews {

	public static Grid flipVertical(final Grid grid) {
		return new Grid() {
			private final int lastColumn = grid.columns() - 1;
			@Override
			public int rows() {
				return grid.rows();
			}

			@Override
			public int columns() {
				return grid.columns();
			}

			@Override
			public boolean contains(int x, int y) {
				return grid.contains(x, lastColumn - y);
			}
		};
	}
	
	public static Grid rotate180(final Grid grid) {
		return new Grid() {
			private final int lastRow = grid.rows() - 1;
			private final int lastColumn = grid.columns() - 1;
			
			@Override
			public int rows() {
				return grid.rows();
			}

			@Override
			public int columns() {
				return grid.columns();
			}

			@Override
			public boolean contains(int x, int y) {
				// For 10 rows and 4 columns, point (0,0) reads the source at (9,3).
				return grid.contains(lastRow - x, lastColumn - y);
			}
			
		};
	}
	
}
