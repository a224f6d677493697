/*
 * Compresses a Grid into a read-only run-length form. Each row is cut into blocks of 128 x
 * positions, and each block is stored as one byte for the colour at its first position followed by
 * the in-block positions where the colour changes. compress first tries ByteOffsetBitmap, which
 * uses byte and short indexes, and falls back to ShortOffsetBitmap when that constructor throws.
 * contains finds the block for x, takes its starting colour and flips it once for each change
 * position not greater than x%128.
 */
package app.bitmap;

import java.util.Arrays;

public class BitmapCompressor {

	/**
	 * Any exception thrown while building the byte form selects the fallback, and the source grid
	 * is then scanned again.
	 */
	public static Grid compress(Grid grid) {
		try {
			return new ByteOffsetBitmap(grid);
		}
		catch (Exception e) {
			return new ShortOffsetBitmap(grid);
		}
	}
	
	private static class ShortOffsetBitmap implements Grid {
		
		private final int width, height, rowStride;
		/**
		 * Holds rowStride entries per row: the start of each block within that row's bytes, then
		 * the row's total length, so block b spans entries b and b+1.
		 */
		private final short[] rowOffsets;
		private final int[] rowStarts;
		private final byte[] runs;
		
		public ShortOffsetBitmap(Grid grid) {
			width = grid.rows();
			height = grid.columns();
			short nextRun;
			boolean color, lastColor;
			// Rounds up, so a width of 300 gives 3 blocks, the last covering x 256..299.
			int blocks = (width + 127) / 128;
			rowStride = blocks + 1;
			rowOffsets = new short[rowStride * height];
			byte[][] strings = new byte[height][];
			int overallLen = 0, blockStart, blockEnd;
			byte[] buf = new byte[width + blocks];
			for (int y=0; y<height; ++y) {
				nextRun = 0;
				for (int b=0; b<blocks; ++b) {
					rowOffsets[rowStride * y + b] = nextRun;
					blockStart = b * 128;
					// blockEnd is inclusive and clipped to width-1, so a partial last block scans
					// only real positions.
					blockEnd = Math.min(blockStart + 127, width - 1);
					lastColor = grid.contains(blockStart, y);
					buf[nextRun++] = (byte) (lastColor ? 1 : 0);
					for (int x=blockStart; x<blockEnd; ++x) {
						color = grid.contains(x+1, y);
						if (color != lastColor) {
							// Stores the first x of the new colour relative to the block. Because
							// x+1 runs from blockStart+1 to at most blockStart+127, the value is
							// 1..127 and stays positive as a byte, which the comparisons in
							// contains depend on.
							buf[nextRun++] = (byte) ((x+1)%128);
							lastColor = color;
						}
					}
				}
				// This trailing entry lets contains compute the last block's length the same way
				// as for the other blocks.
				rowOffsets[rowStride * y + blocks] = nextRun;
				strings[y] = Arrays.copyOf(buf, nextRun);
				overallLen += nextRun;
			}
			rowStarts = new int[height];
			runs = new byte[overallLen];
			int offset = 0;
			for (int y=0; y<height; ++y) {
				rowStarts[y] = offset;
				System.arraycopy(strings[y], 0, runs, offset, strings[y].length);
				offset += strings[y].length;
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
			int blockIndex = rowStride * y + (x / 128);
			short block = rowOffsets[blockIndex];
			// Gives 1 plus the number of colour changes in the block.
			short blockLength = (short) (rowOffsets[blockIndex+1] - block); 
			int offset = rowStarts[y] + block;
			boolean color = runs[offset] == 1;
			// Cases 2 to 8 unroll the count of rising change positions that are not greater than
			// x%128. Longer blocks, and length 1 with no changes, use the loop in default. For a
			// block stored as 1,10,20 and x%128=15, the test passes 10 but not 20, so one flip
			// returns false.
			switch(blockLength) {
			case 2:
				if (x % 128 >= runs[offset+1]) {
					color = !color;
				}
				break;
			case 3:
				if (x % 128 >= runs[offset+1]) {
					if (x % 128 < runs[offset+2]) {
						color = !color;
					}
				}
				break;
			case 4:
				if (x % 128 < runs[offset+2]) {
					if (x % 128 >= runs[offset+1]) {
						color = !color;
					}
				}
				else if (x % 128 >= runs[offset+3]) {
					color = !color;
				}
				break;
			case 5:
				if (x % 128 < runs[offset+2]) {
					if (x % 128 >= runs[offset+1]) {
						color = !color;
					}
				}
				else if (x % 128 < runs[offset+3]) {
					// two toggles cancel out
				}
				else {
					if (x % 128 < runs[offset+4]) {
						color = !color;
					}
				}
				break;
			case 6:
				if (x % 128 < runs[offset+3]) {
					if (x % 128 >= runs[offset+1]) {
						if (x % 128 < runs[offset+2]) {
							color = !color;
						}
					}
				}
				else if (x % 128 < runs[offset+4]) {
					color = !color;
				}
				else {
					if (x % 128 >= runs[offset+5]) {
						color = !color;
					}
				}
				break;
			case 7:
				if (x % 128 < runs[offset+4]) {
					if (x % 128 < runs[offset+2]) {
						if (x % 128 >= runs[offset+1]) {
							color = !color;
						}
					}
					else if (x % 128 >= runs[offset+3]) {
						color = !color;
					}
				}
				else if (x % 128 >= runs[offset+5]) {
					if (x % 128 < runs[offset+6]) {
						color = !color;
					}
				}
				break;
			case 8:
				if (x % 128 < runs[offset+4]) {
					if (x % 128 < runs[offset+2]) {
						if (x % 128 >= runs[offset+1]) {
							color = !color;
						}
					}
					else if (x % 128 >= runs[offset+3]) {
						color = !color;
					}
				}
				else if (x % 128 < runs[offset+6]) {
					if (x % 128 >= runs[offset+5]) {
						color = !color;
					}
				}
				else if (x % 128 >= runs[offset+7]) {
					color = !color;
				}
				break;
			default:
				// The positions rise within a block, so the loop can stop at the first one beyond
				// x%128.
				for (int i=1; i<blockLength && x % 128 >= runs[offset+i]; ++i) {
					color = !color;
				}
			}
			return color;
		}
		
	}
	
	/**
	 * Stores each row in runs as a header of rowStride bytes followed by its run bytes. Header
	 * byte b is the start of block b among the row's runs, and header byte blocks is the row's run
	 * count.
	 */
	private static class ByteOffsetBitmap implements Grid {
		
		private final int width, height, rowStride;
		private final short[] rowOffsets;
		private final byte[] runs;
		
		public ByteOffsetBitmap(Grid grid) throws Exception {
			width = grid.rows();
			height = grid.columns();
			int nextRun;
			boolean color, lastColor;
			int blocks = (width + 127) / 128;
			int blockStart, blockEnd;
			rowStride = blocks + 1;
			byte[][] strings = new byte[height][];
			int rowLen, overallLen = 0;
			byte[] buf = new byte[128];
			for (int y=0; y<height; ++y) {
				nextRun = 0;
				for (int b=0; b<blocks; ++b) {
					buf[b] = (byte) nextRun;
					blockStart = b * 128;
					blockEnd = Math.min(blockStart + 127, width - 1);
					lastColor = grid.contains(blockStart, y);
					buf[rowStride + nextRun++] = (byte) (lastColor ? 1 : 0);
					for (int x=blockStart; x<blockEnd; ++x) {
						color = grid.contains(x+1, y);
						if (color != lastColor) {
							buf[rowStride + nextRun++] = (byte) ((x+1)%128);
							lastColor = color;
						}
					}
				}
				// A run count above 127 cannot fit in a signed header byte, so construction fails
				// and compress uses the short form.
				if (nextRun > 127) {
					throw new Exception("overflow");
				}
				buf[blocks] = (byte) nextRun;
				rowLen = rowStride + nextRun;
				strings[y] = Arrays.copyOf(buf, rowLen);
				overallLen += rowLen;
			}
			rowOffsets = new short[height];
			runs = new byte[overallLen];
			int offset = 0;
			for (int y=0; y<height; ++y) {
				// Row starts are kept as shorts, so a row starting past 32767 also aborts the byte
				// form.
				if (offset > 32767) {
					throw new Exception("overflow");
				}
				rowOffsets[y] = (short) offset;
				System.arraycopy(strings[y], 0, runs, offset, strings[y].length);
				offset += strings[y].length;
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
			int blockIndex = rowOffsets[y] + (x / 128);
			byte block = runs[blockIndex];
			byte blockLength = (byte) (runs[blockIndex+1] - block); 
			// Skips the row's header to reach the first run byte of the block. The switch below
			// decodes that block the same way as ShortOffsetBitmap.contains.
			int offset = rowOffsets[y] + rowStride + block;
			boolean color = runs[offset] == 1;
			switch(blockLength) {
			case 2:
				if (x % 128 >= runs[offset+1]) {
					color = !color;
				}
				break;
			case 3:
				if (x % 128 >= runs[offset+1]) {
					if (x % 128 < runs[offset+2]) {
						color = !color;
					}
				}
				break;
			case 4:
				if (x % 128 < runs[offset+2]) {
					if (x % 128 >= runs[offset+1]) {
						color = !color;
					}
				}
				else if (x % 128 >= runs[offset+3]) {
					color = !color;
				}
				break;
			case 5:
				if (x % 128 < runs[offset+2]) {
					if (x % 128 >= runs[offset+1]) {
						color = !color;
					}
				}
				else if (x % 128 < runs[offset+3]) {
					// two toggles cancel out
				}
				else {
					if (x % 128 < runs[offset+4]) {
						color = !color;
					}
				}
				break;
			case 6:
				if (x % 128 < runs[offset+3]) {
					if (x % 128 >= runs[offset+1]) {
						if (x % 128 < runs[offset+2]) {
							color = !color;
						}
					}
				}
				else if (x % 128 < runs[offset+4]) {
					color = !color;
				}
				else {
					if (x % 128 >= runs[offset+5]) {
						color = !color;
					}
				}
				break;
			case 7:
				if (x % 128 < runs[offset+4]) {
					if (x % 128 < runs[offset+2]) {
						if (x % 128 >= runs[offset+1]) {
							color = !color;
						}
					}
					else if (x % 128 >= runs[offset+3]) {
						color = !color;
					}
				}
				else if (x % 128 >= runs[offset+5]) {
					if (x % 128 < runs[offset+6]) {
						color = !color;
					}
				}
				break;
			case 8:
				if (x % 128 < runs[offset+4]) {
					if (x % 128 < runs[offset+2]) {
						if (x % 128 >= runs[offset+1]) {
							color = !color;
						}
					}
					else if (x % 128 >= runs[offset+3]) {
						color = !color;
					}
				}
				else if (x % 128 < runs[offset+6]) {
					if (x % 128 >= runs[offset+5]) {
						color = !color;
					}
				}
				else if (x % 128 >= runs[offset+7]) {
					color = !color;
				}
				break;
			default:
				for (int i=1; i<blockLength && x % 128 >= runs[offset+i]; ++i) {
					color = !color;
				}
			}
			return color;
		}
		
	}
	
}
