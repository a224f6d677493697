/*
 * Estimates, for a point on a grid map, how far a ray travels before meeting set cells, in each of
 * 800 directions. The constructor precomputes, for every position within a 16-unit tile and every
 * fifth direction, the tiles a ray enters and the step at which it enters each; setMap marks which
 * tiles, 8 by 8 map cells at 2 units per cell, hold any set cell. computeVisibility walks those
 * tile lists to find, per coarse direction, a window of steps around the blocked tiles, then
 * marches each of the 800 fine directions one unit at a time only inside the windows of its coarse
 * neighbours. setMap must run before computeVisibility, which reads the map and blockedCells it
 * fills.
 */
package app.bitmap;

import java.util.Arrays;

public class VisionRays {
   /**
    * Per coarse direction, the step where the fine search starts; index 160 repeats index 0 so the
    * last direction can pair with the first.
    */
   private short[] lowTable = new short[161];
   /**
    * Unit direction vectors for 800 evenly spaced angles; coarse direction a uses index 5a.
    */
   private static final float[] cosTable = new float[800];
   private static final float[] sinTable = new float[800];
   /**
    * Per coarse direction, the step where the fine search may stop.
    */
   private short[] highTable = new short[161];
   private Grid map;
   private int stepCount = 0;
   /**
    * Per 16-unit tile, whether any map cell inside it is set.
    */
   private boolean[][] blockedCells;
   /**
    * Reads bits 12 to 21, which pack fills with y + 512; for pack(-1, 2, 37) it returns 2.
    */
   private static int unpackY(int packed) {
      return ((packed >>> 12) & 1023) - 512;
   }
   public int getRange() {
      return (int) range;
   }
   private final short range;
   // packs a cell offset and the step at which the ray enters that cell
   private static int pack(int cellX, int cellY, int distance) {
      // Offsets must lie in -512..511 and distances below 4096 to fit the 10-bit and 12-bit fields.
      return ((cellX + 512) << 22) | ((cellY + 512) << 12) | distance;
   }
   static {
      double rad = 0.0D;
      for (int i = 0; i < 800; ++i) {
         cosTable[i] = (float) Math.cos(rad);
         sinTable[i] = (float) Math.sin(rad);
         // 2 * PI / 800
         rad += 0.007853981633974483;
      }
   }
   /**
    * Map size in 16-unit tiles, rounded up.
    */
   private int cellsWide;
   /**
    * Map width in units, two per map cell along the Grid's rows.
    */
   private int mapWidth;
   // for each sub-cell origin and each of the 160 directions, the cells the ray enters
   private final int[][][] rays;
   private int mapHeight;
   private int cellsHigh;
   /**
    * Marches one unit per step from minSteps toward maxSteps along fine direction angleIndex,
    * testing the map cell under each sample at two units per cell. It returns maxRange if nothing
    * set is met before the window ends or the ray leaves the map, otherwise the hit step capped at
    * maxRange.
    */
   private int traceRay(int originX, int originY, int maxRange, int minSteps, int maxSteps, int angleIndex) {
      // A window starting at or beyond the range, as left by a coarse direction with no blocked
      // tile, answers at once.
      if (minSteps >= maxRange) {
         return maxRange;
      }
      float dx = cosTable[angleIndex];
      float dy = sinTable[angleIndex];
      float startX = originX + minSteps * dx;
      float startY = originY + minSteps * dy;
      float currentX = startX;
      float currentY = startY;
      int hitCount = 0;
      // Offsets are accumulated by repeated addition from the window's start point.
      float accumX = 0.0F;
      float accumY = 0.0F;
      int step = minSteps;
      while (step <= maxSteps && !(currentX < 0.0F || currentY < 0.0F)) {
         int cellX = (int) currentX;
         int cellY = (int) currentY;
         if (cellX >= mapWidth || cellY >= mapHeight) {
            break;
         }
         // Consecutive set samples are counted: a third ends the march at its own step, while a
         // clear sample after one or two hits steps back to the last set one. Set samples at steps
         // 10 and 11 followed by a clear one at 12 give 11.
         if (this.map.contains(cellX / 2, cellY / 2)) {
            if (++hitCount > 2) {
               break;
            }
         } else if (hitCount > 0) {
            --step;
            break;
         }
         accumX += dx;
         accumY += dy;
         currentX = startX + accumX;
         currentY = startY + accumY;
         ++step;
         stepCount++;
      }
      if (hitCount == 0) {
         return maxRange;
      }
      return step < maxRange ? step : maxRange;
   }
   public VisionRays(int maxRange) {
      if (maxRange > 2040) {
         throw new IllegalArgumentException("too large");
      }
      this.range = (short) maxRange;
      int cellStride = 256;
      this.rays = new int[cellStride][160][];
      // Rays run 32 steps past maxRange; with maxRange at most 2040, every stored step is below
      // 2072 and fits the 12-bit distance field.
      int raySteps = maxRange + 32;
      // A unit step moves at most one unit per axis, so each axis crosses a 16-unit tile edge at
      // most about once per 16 steps; this sizes the shared buffer for both axes plus the first
      // entry and slack.
      int bufferSize = raySteps / 16 * 2 + 16;
      int[] rayBuffer = new int[bufferSize];
      for (int cellId = 0; cellId < 256; ++cellId) {
         // cellId encodes the origin inside the tile as x*16 + y, the same index computeVisibility
         // uses.
         int subCellX = cellId / 16;
         int subCellY = cellId % 16;
         for (int angle = 0; angle < 160; ++angle) {
            int rad = angle * 5;
            int actualSteps = buildRay(subCellX, subCellY, rad, raySteps, rayBuffer);
            // Copies only the filled entries, since the buffer is reused for every ray.
            this.rays[cellId][angle] = Arrays.copyOf(rayBuffer, actualSteps);
         }
      }
   }
   private static int unpackDistance(int packed) {
      return packed & 4095;
   }
   /**
    * Walks unit steps from a point inside tile (0,0), adding a packed entry of tile offset and
    * step each time the point enters a new tile, after a first entry for the origin tile at step
    * 0. A step crossing both a vertical and a horizontal edge adds one entry with both offsets
    * changed.
    */
   private static int buildRay(int originX, int originY, int angleIndex, int maxSteps, int[] outBuffer) {
      float dx = cosTable[angleIndex];
      float dy = sinTable[angleIndex];
      int count = 0;
      outBuffer[count++] = pack(0, 0, 0);
      float accumX = 0.0F;
      float accumY = 0.0F;
      int tileX = 0;
      int tileY = 0;
      for (int step = 0; step < maxSteps; ++step) {
         accumX += dx;
         accumY += dy;
         float currentX = originX + accumX;
         float currentY = originY + accumY;
         boolean tileChanged = false;
         int edge;
         // With dx positive the next edge is the tile's right side; otherwise, dx zero included,
         // the point leaves when it drops below the left side. For origin x 15 at direction 0, the
         // first step reaches 16 and records tile (1,0) at step 0.
         if (dx > 0.0F) {
            edge = tileX + 1;
            if (currentX >= edge * 16) {
               tileX = edge;
               tileChanged = true;
            }
         } else {
            edge = tileX * 16;
            if (currentX < edge) {
               --tileX;
               tileChanged = true;
            }
         }
         if (dy > 0.0F) {
            edge = tileY + 1;
            if (currentY >= edge * 16) {
               tileY = edge;
               tileChanged = true;
            }
         } else {
            edge = tileY * 16;
            if (currentY < edge) {
               --tileY;
               tileChanged = true;
            }
         }
         if (tileChanged) {
            outBuffer[count++] = pack(tileX, tileY, step);
         }
      }
      return count;
   }
   /**
    * The x field is the top 10 bits, so the unsigned shift alone isolates it.
    */
   private static int unpackX(int packed) {
      return (packed >>> 22) - 512;
   }
   /**
    * Writes 800 distances, one per fine direction, so output needs at least 800 entries.
    */
   public void computeVisibility(int originX, int originY, int viewRadius, int[] output) {
      if (viewRadius > this.range) {
         throw new IllegalArgumentException("rangeOfVision too big");
      }
      // The origin may equal mapWidth or mapHeight; outside that range every entry of output is
      // set to 0.
      if (originX < 0 || originX > mapWidth || originY < 0 || originY > mapHeight) {
         Arrays.fill(output, 0);
         return;
      }
      // The tile holding the origin anchors the relative tile offsets, and the offset within it
      // picks the rays precomputed for that exact start.
      int centerCellX = originX / 16;
      int centerCellY = originY / 16;
      int subCellX = originX % 16;
      int subCellY = originY % 16;
      int[][] precomputedRays = this.rays[subCellX * 16 + subCellY];
      for (int angle = 0; angle < 160; ++angle) {
         int rayStepCount = precomputedRays[angle].length;
         // These defaults give a direction without blocked tiles a window starting at viewRadius,
         // which traceRay answers immediately with viewRadius.
         float visibleStart = viewRadius;
         float visibleEnd = viewRadius + 2;
         boolean passedingedge = false;
         boolean enteredShadow = false;
         for (int stepIndex = 0; stepIndex < rayStepCount; ++stepIndex) {
            int packedStep = precomputedRays[angle][stepIndex];
            int relCellX = unpackX(packedStep);
            int relCellY = unpackY(packedStep);
            int distance = unpackDistance(packedStep);
            // When the previous tile was blocked, the step at which this tile is entered ends that
            // blocked run, so the window's end moves to it.
            if (passedingedge) {
               visibleEnd = distance;
            }
            int absX = centerCellX + relCellX;
            int absY = centerCellY + relCellY;
            // Runs after visibleEnd is updated, so an entry step past the radius or the map edge
            // can still become the window's end.
            if (absX < 0 || absY < 0 || absX >= cellsWide || absY >= cellsHigh || distance > viewRadius) {
               break;
            }
            passedingedge = blockedCells[absX][absY];
            if (passedingedge && !enteredShadow) {
               enteredShadow = true;
               // The window starts one step before the first blocked tile is entered, or at 0 when
               // the origin's own tile is blocked.
               visibleStart = distance == 0 ? 0.0F : distance - 1;
            }
         }
         lowTable[angle] = (short) visibleStart;
         highTable[angle] = (short) visibleEnd;
      }
      lowTable[160] = lowTable[0];
      highTable[160] = highTable[0];
      stepCount = 0;
      // Fine direction 5a uses its own window; 5a+1 to 5a+4 lie between coarse directions a and
      // a+1 and search the union of both windows, so windows 10..20 and 15..30 give 10..30.
      for (int angle = 0; angle < 160; ++angle) {
         int base = angle * 5;
         short start0 = lowTable[angle];
         short end0 = highTable[angle];
         output[base] = traceRay(originX, originY, viewRadius, start0, end0, base);
         short start1 = (short) Math.min(start0, lowTable[angle + 1]);
         short end1 = (short) Math.max(end0, highTable[angle + 1]);
         output[base + 1] = traceRay(originX, originY, viewRadius, start1, end1, base + 1);
         output[base + 3] = traceRay(originX, originY, viewRadius, start1, end1, base + 3);
         output[base + 2] = traceRay(originX, originY, viewRadius, start1, end1, base + 2);
         output[base + 4] = traceRay(originX, originY, viewRadius, start1, end1, base + 4);
      }
   }
   /**
    * Passing the same Grid instance again returns without rescanning it.
    */
   public void setMap(Grid map) {
      if (this.map == map) {
         return;
      }
      this.map = map;
      int mapRows = map.rows();
      int mapCols = map.columns();
      // Two units per map cell: rows give the x extent and columns the y extent.
      this.mapWidth = mapRows * 2;
      this.mapHeight = mapCols * 2;
      // Tiles are 8 map cells, 16 units, a side, rounded up: 20 rows give 3 tiles, the last
      // covering cells 16 to 19.
      this.cellsWide = (mapRows + 7) / 8;
      this.cellsHigh = (mapCols + 7) / 8;
      // The tile array is reused when its size matches, since every entry is rewritten below.
      if (blockedCells == null || blockedCells.length != cellsWide || blockedCells[0].length != cellsHigh) {
         blockedCells = new boolean[cellsWide][cellsHigh];
      }
      for (int cellColumn = 0; cellColumn < cellsWide; ++cellColumn) {
         for (int cellRow = 0; cellRow < cellsHigh; ++cellRow) {
            int minX = cellColumn * 8;
            int minY = cellRow * 8;
            int maxX = Math.min(minX + 8, mapRows);
            int maxY = Math.min(minY + 8, mapCols);
            this.blockedCells[cellColumn][cellRow] = false;
            // Stops scanning a tile at its first set cell.
            scan: for (int column = minX; column != maxX; ++column) {
               for (int row = minY; row < maxY; ++row) {
                  if (map.contains(column, row)) {
                     this.blockedCells[cellColumn][cellRow] = true;
                     break scan;
                  }
               }
            }
         }
      }
   }
   public Grid getMap() {
      return this.map;
   }
}
