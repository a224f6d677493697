/*
 * Stores a boolean grid as packed bits, with one int word for every 32 x positions in each y row.
 * The copy constructor reads any Grid point by point and calls set for each point it contains.
 */
package app.bitmap;

import java.util.Arrays;

public class BitMatrix implements Grid {

	private final int width, height;
	private int[][] columns;
	
	public BitMatrix(int width, int height) {
		this.width = width;
		this.height = height;
		columns = new int[height][(width - 1) / 32 + 1];
		for (int y=0; y<height; ++y) {
			Arrays.fill(columns[y], 0);
		}
	}
	
	public BitMatrix(Grid grid) {
		this(grid.rows(), grid.columns());
		for (int x=0; x<width; ++x) {
			for (int y=0; y<height; ++y) {
				if (grid.contains(x, y)) {
					set(x, y);
				}
			}
		}
	}
	
	@Override
	public int rows() {
		return width;
	}

	@Override
	public int columns() {
		return height;
	}

	@Override
	public boolean contains(int x, int y) {
		// Bit x of row y sits in word x>>5 at bit position x&31, so x=37 reads bit 5 of word 1.
		return (1 << (x & 0x1f) & columns[y][x >> 5]) != 0;
	}
	
	public void set(int x, int y) {
		columns[y][x >> 5] = 1 << (x & 0x1f) | columns[y][x >> 5];
	}
	
}
