/*
 * Answers whether a straight segment between two points crosses any set cell of a grid, working in
 * doubled coordinates where each grid cell spans two units. The constructor builds a pyramid of
 * grids in which each coarser cell summarises a 2x2 block of the finer level, so a search can skip
 * empty regions. isBlocked rounds both points to whole units, reports any endpoint out of range as
 * blocked, and orders the ends so x never decreases; a segment whose y also never decreases goes
 * to the mirrored search, the rest to the other. Both searches start at the coarsest level, test
 * the four cells of the current block against the segment's extent and a line-side test, and
 * recurse into the children of each cell that passes, returning true on the first set cell reached
 * at the finest level.
 */
package app.bitmap;

public class SegmentVisibility implements Blocker {
   /**
    * Twice the grid's columns, the y extent; valid rounded y runs from 0 to doubledHeight - 1.
    */
   private final int doubledHeight;
   /**
    * Twice the grid's rows, which the class treats as the x extent throughout.
    */
   private final int doubledWidth;
   /**
    * For k of one or more, levels[k] has 2^(n-k) cells per side, n being levels.length, and its
    * cell q spans units q<<(k+1) to (q+1)<<(k+1).
    */
   private final Grid[] levels;
   /**
    * Used when x rises and y falls between the ends. The search starts at level levels.length, so
    * the first grid read is levels[levels.length - 1], whose 2x2 cells cover the whole
    * power-of-two square.
    */
   private boolean hitsObstacle(int x0, int y0, int x1, int y1) {
      LineCoefficients line = new LineCoefficients(x0, y0, x1, y1);
      int currentLevel = levels.length;
      return searchQuadrant(line, currentLevel, 0, 0, 0);
   }
   // descends through the coarser levels into the quadrants the segment passes through
   private boolean searchQuadrant(LineCoefficients line,
                                  int level,
                                  int quadX,
                                  int quadY,
                                  int crossAtQuadOnSegment) {
      // crossAtQuadOnSegment is dx*py - dy*px at the top-left corner (px,py) of cell
      // (quadX,quadY), while every point on the segment gives line.cross, so their difference
      // places the line relative to that corner. One cell to the right subtracts dy<<level and one
      // cell down adds dx<<level, which is how the neighbours' corner values below are derived.
      int subgridSize = 1 << level;
      if (levels[level - 1].contains(quadX, quadY)) {
         int quadCornerX = (quadX << level) + subgridSize;
         int quadCornerY = (quadY << level) + subgridSize;
         // With x rising and y falling, x0 is the segment's smallest x and y1 its smallest y, so
         // the cell is skipped when either lies beyond its right or bottom edge.
         if (line.x0 <= quadCornerX && line.y1 <= quadCornerY) {
            int verticalOffset = line.dx << level;
            int horizontalOffset = line.dy << level;
            int crossDiff = line.cross - crossAtQuadOnSegment;
            // With dy negative the corner offsets 0, -dy<<level, dx<<level and their sum are
            // non-negative, the sum being the largest. For the segment (2,3) to (4,0), cross is
            // 12; at level 2 the bound is (2<<2) - (-3<<2) = 20, so cell (0,0) passes. At level 1
            // the cell belongs to the full-resolution grid, so passing means blocked.
            if (crossDiff <= verticalOffset - horizontalOffset) {
               if (level == 1) return true;
               // The children are cells 2*quadX..2*quadX+1 by 2*quadY..2*quadY+1 one level finer;
               // the corner value carries over because the first child shares this top-left
               // corner.
               if (searchQuadrant(line, level - 1, quadX << 1, quadY << 1, crossAtQuadOnSegment)) return true;
            }
         }
      }
      int rightQuadX = quadX + 1;
      if (levels[level - 1].contains(rightQuadX, quadY)) {
         int rightQuadLeft = rightQuadX << level;
         int rightQuadBottom = (quadY << level) + (1 << level);
         // x1 is the segment's largest x, so the right neighbour is skipped when the whole segment
         // lies left of it.
         if (line.x1 >= rightQuadLeft && line.y1 <= rightQuadBottom) {
            int vRight = line.dx << level;
            int hRight = line.dy << level;
            int shiftCrossRight = crossAtQuadOnSegment - hRight;
            int crossDiffRight = line.cross - shiftCrossRight;
            if (crossDiffRight >= 0 && crossDiffRight <= vRight - hRight) {
               if (level == 1) return true;
               if (searchQuadrant(line, level - 1, rightQuadX << 1, quadY << 1, shiftCrossRight)) return true;
            }
         }
      }
      int bottomQuadY = quadY + 1;
      if (levels[level - 1].contains(quadX, bottomQuadY)) {
         int bottomQuadRight = (quadX << level) + (1 << level);
         int bottomQuadTop = qy(bottomQuadY, level);
         // y0 is the largest y here, so the cell below is skipped when the segment never reaches
         // its top edge.
         if (line.x0 <= bottomQuadRight && line.y0 >= bottomQuadTop) {
            int vBottom = line.dx << level;
            int hBottom = line.dy << level;
            int shiftCrossBottom = crossAtQuadOnSegment + vBottom;
            int crossDiffBottom = line.cross - shiftCrossBottom;
            if (crossDiffBottom >= 0 && crossDiffBottom <= vBottom - hBottom) {
               if (level == 1) return true;
               if (searchQuadrant(line, level - 1, quadX << 1, bottomQuadY << 1, shiftCrossBottom)) return true;
            }
         }
      }
      int diagonalQuadX = quadX + 1;
      int diagonalQuadY = quadY + 1;
      if (levels[level - 1].contains(diagonalQuadX, diagonalQuadY)) {
         // qx with a zero sub-offset gives the cell's left edge, the same value qy gives.
         int diagQuadLeft = qx(diagonalQuadX, 0, level);
         int diagQuadTop = qx(diagonalQuadY, 0, level);
         if (line.x1 >= diagQuadLeft && line.y0 >= diagQuadTop) {
            int vDiag = line.dx << level;
            int hDiag = line.dy << level;
            // The diagonal corner combines one step right and one step down; this cell passes on a
            // non-negative offset alone.
            int shiftCrossDiag = crossAtQuadOnSegment - hDiag + vDiag;
            if (line.cross - shiftCrossDiag >= 0) {
               if (level == 1) return true;
               if (searchQuadrant(line, level - 1, diagonalQuadX << 1, diagonalQuadY << 1, shiftCrossDiag)) return true;
            }
         }
      }
      return false;
   }
   // builds the levels from full resolution down; a coarse cell is set if any of its four finer cells is set
   private static Grid[] buildLevels(Grid bitmap) {
      // Finds n, the number of doublings from 1 to the smallest power of two at least the larger
      // grid dimension; a 100 by 60 grid gives 128 and n = 7.
      int rows = bitmap.rows();
      int cols = bitmap.columns();
      int maxDim = Math.max(rows, cols);
      int numLevels = 0;
      int gridSize = 1;
      while (gridSize < maxDim) {
         gridSize <<= 1;
         numLevels++;
      }
      Grid[] levels = new Grid[numLevels];
      levels[0] = BitmapCompressor.compress(bitmap);
      for (int level = 1; level < levels.length; ++level) {
         Grid prev = levels[level - 1];
         // gridSize was left at 2^n, so halving first gives 2^(n-1) for level 1 and 2 for the last
         // level.
         gridSize >>= 1;
         // Up to 64 cells per side a plain boolean array is used; larger levels use BitMatrix, and
         // above 512 per side the result is passed through BitmapCompressor.
         if (gridSize <= BitGrid.MAX_SIZE) {
            BitGrid current = new BitGrid(gridSize, gridSize);
            for (int x = 0; x < gridSize; ++x) {
               internalLoop:
               for (int y = 0; y < gridSize; ++y) {
                  int left = x * 2;
                  int top = y * 2;
                  int right = left + 1;
                  int bottom = top + 1;
                  // A block whose right or bottom child index reaches the grid's rows or columns
                  // is marked set outright, without reading prev.
                  if (right >= rows || bottom >= cols) {
                     current.markSet(x, y);
                     continue internalLoop;
                  }
                  // An empty coarse cell therefore guarantees its whole area is empty, which is
                  // what lets the searches skip it.
                  if (!prev.contains(left, top) &&
                     !prev.contains(right, top) &&
                     !prev.contains(left, bottom) &&
                     !prev.contains(right, bottom)) {
                     continue internalLoop;
                  }
                  current.markSet(x, y);
               }
            }
            levels[level] = current;
         } else {
            BitMatrix current = new BitMatrix(gridSize, gridSize);
            for (int x = 0; x < gridSize; ++x) {
               internalLoop:
               for (int y = 0; y < gridSize; ++y) {
                  int left = x * 2;
                  int top = y * 2;
                  int right = left + 1;
                  int bottom = top + 1;
                  if (right >= rows || bottom >= cols) {
                     current.set(x, y);
                     continue internalLoop;
                  }
                  if (!prev.contains(left, top) &&
                     !prev.contains(right, top) &&
                     !prev.contains(left, bottom) &&
                     !prev.contains(right, bottom)) {
                     continue internalLoop;
                  }
                  current.set(x, y);
               }
            }
            if (gridSize > 512)
               levels[level] = BitmapCompressor.compress(current);
            else
               levels[level] = current;
         }
      }
      return levels;
   }
   /**
    * Left edge of cell quadIndexX at this level, plus subX half-cells.
    */
   private static int qx(int quadIndexX, int subX, int level) {
      return (quadIndexX << level) + (subX << (level - 1));
   }
   private boolean searchQuadrantMirrored(LineCoefficients line,
                                          int level,
                                          int quadX,
                                          int quadY,
                                          int crossAtQuadOnSegment) {
      int subgridSize = 1 << level;
      if (levels[level - 1].contains(quadX, quadY)) {
         int quadCornerX = (quadX << level) + subgridSize;
         int quadCornerY = (quadY << level) + subgridSize;
         // With both coordinates rising, x0 and y0 are the smallest ones and are compared with the
         // cell's right and bottom edges.
         if (line.x0 <= quadCornerX && line.y0 <= quadCornerY) {
            int verticalOffset = line.dx << level;
            int horizontalOffset = line.dy << level;
            int crossDiff = line.cross - crossAtQuadOnSegment;
            // With dy non-negative the corner offsets range from -dy<<level at the top-right to
            // dx<<level at the bottom-left, so crossDiff within those bounds means the line passes
            // through the cell.
            if (crossDiff <= verticalOffset && crossDiff >= -horizontalOffset) {
               if (level == 1) return true;
               if (searchQuadrantMirrored(line, level - 1, quadX << 1, quadY << 1, crossAtQuadOnSegment)) return true;
            }
         }
      }
      int rightQuadX = quadX + 1;
      if (levels[level - 1].contains(rightQuadX, quadY)) {
         int rightQuadLeft = rightQuadX << level;
         int rightQuadTop = quadY << level;
         int rightQuadBottom = rightQuadTop + (1 << level);
         // y0 is the smallest y here, so the right neighbour is skipped when the segment starts
         // past its bottom edge.
         if (line.x1 >= rightQuadLeft && line.y0 <= rightQuadBottom) {
            int vRight = line.dx << level;
            int hRight = line.dy << level;
            int shiftCrossRight = crossAtQuadOnSegment - hRight;
            int crossDiffRight = line.cross - shiftCrossRight;
            if (crossDiffRight <= vRight) {
               if (level == 1) return true;
               if (searchQuadrantMirrored(line, level - 1, rightQuadX << 1, quadY << 1, shiftCrossRight)) return true;
            }
         }
      }
      int bottomQuadY = quadY + 1;
      if (levels[level - 1].contains(quadX, bottomQuadY)) {
         int bottomQuadTop = qy(bottomQuadY, level);
         int bottomQuadRight = quadX << level;
         bottomQuadRight += (1 << level);
         // y1 is the largest y, so the cell below is skipped when the segment ends before its top
         // edge.
         if (line.x0 <= bottomQuadRight && line.y1 >= bottomQuadTop) {
            int vBottom = line.dx << level;
            int hBottom = line.dy << level;
            int shiftCrossBottom = crossAtQuadOnSegment + vBottom;
            int crossDiffBottom = line.cross - shiftCrossBottom;
            if (crossDiffBottom >= -hBottom) {
               if (level == 1) return true;
               if (searchQuadrantMirrored(line, level - 1, quadX << 1, bottomQuadY << 1, shiftCrossBottom)) return true;
            }
         }
      }
      int diagonalQuadX = quadX + 1;
      int diagonalQuadY = quadY + 1;
      if (levels[level - 1].contains(diagonalQuadX, diagonalQuadY)) {
         int diagQuadLeft = qx(diagonalQuadX, 0, level);
         int diagQuadTop = qx(diagonalQuadY, 0, level);
         if (line.x1 >= diagQuadLeft && line.y1 >= diagQuadTop) {
            int vDiag = line.dx << level;
            int hDiag = line.dy << level;
            int shiftCrossDiag = crossAtQuadOnSegment - hDiag + vDiag;
            int crossDiffDiag = line.cross - shiftCrossDiag;
            if (crossDiffDiag <= vDiag && crossDiffDiag >= -hDiag) {
               if (level == 1) return true;
               if (searchQuadrantMirrored(line, level - 1, diagonalQuadX << 1, diagonalQuadY << 1, shiftCrossDiag)) return true;
            }
         }
      }
      return false;
   }
   /**
    * Used when x and y both rise, which includes horizontal and vertical segments and a single
    * point.
    */
   private boolean hitsObstacleMirrored(int x0, int y0, int x1, int y1) {
      LineCoefficients line = new LineCoefficients(x0, y0, x1, y1);
      int currentLevel = levels.length;
      return searchQuadrantMirrored(line, currentLevel, 0, 0, 0);
   }
   @Override
   public boolean isBlocked(Position from, Position to) {
      // Rounds to whole units with halves upward: (1.5,3.0) to (4.0,0.4) becomes (2,3) to (4,0).
      int x0 = from.roundX();
      int y0 = from.roundY();
      int x1 = to.roundX();
      int y1 = to.roundY();
      // An endpoint outside 0..doubledWidth-1 or 0..doubledHeight-1 counts as blocked.
      if (x0 < 0 || x0 >= doubledWidth || y0 < 0 || y0 >= doubledHeight ||
         x1 < 0 || x1 >= doubledWidth || y1 < 0 || y1 >= doubledHeight)
         return true;
      // The ends are swapped when needed so the first has the smaller x; (2,3) to (4,0) keeps its
      // order and, with y falling, goes to hitsObstacle.
      if (x0 <= x1) {
         if (y0 <= y1) {
            return hitsObstacleMirrored(x0, y0, x1, y1);
         } else {
            return hitsObstacle(x0, y0, x1, y1);
         }
      } else {
         if (y0 >= y1) {
            return hitsObstacleMirrored(x1, y1, x0, y0);
         } else {
            return hitsObstacle(x1, y1, x0, y0);
         }
      }
   }
   private static int qy(int quadIndexY, int level) {
      return quadIndexY << level;
   }
   /**
    * rows() is taken as the x extent and columns() as the y extent.
    */
   public SegmentVisibility(Grid bm) {
      this.doubledWidth = 2 * bm.rows();
      this.doubledHeight = 2 * bm.columns();
      levels = buildLevels(bm);
   }
   /**
    * Row-major boolean grid for the small coarse levels, indexed y*width + x; rows() reports the
    * width and columns() the height, matching how the class reads Grid.
    */
   private static class BitGrid implements Grid {
      public BitGrid(int w, int h) {
         this.width = w;
         this.height = h;
         boolean[] bits = new boolean[h * w];
         this.cells = bits;
      }
      public int columns() {
         return this.height;
      }
      private boolean[] cells;
      private final int height;
      public void markSet(int x, int y) {
         cells[y * width + x] = true;
      }
      public boolean contains(int x, int y) {
         return cells[y * width + x];
      }
      private final int width;
      public int rows() {
         return this.width;
      }
      static final int MAX_SIZE = 64;
   }
   /**
    * Holds the ordered ends, their differences and cross = x1*y0 - x0*y1, which equals dx*py -
    * dy*px at every point (px,py) on the line; for (2,3) to (4,0), dx is 2, dy is -3 and cross is
    * 12.
    */
   private static class LineCoefficients {
      final int cross;
      final int x1;
      final int y1;
      final int dy;
      final int x0;
      final int y0;
      final int dx;
      public LineCoefficients(int x0, int y0, int x1, int y1) {
         this.x0 = x0;
         this.y0 = y0;
         this.x1 = x1;
         this.y1 = y1;
         this.dx = x1 - x0;
         this.dy = y1 - y0;
         this.cross = x1 * y0 - x0 * y1;
      }
   }
}
