/*
 * Holds a rectangle as four public float edges, all zero by default, plus a field-by-field copy
 * constructor.
 */
package app.bitmap;

public class Bounds {
   public float left = 0;
   public float top = 0;
   public float right = 0;
   public float bottom = 0;
   public Bounds() {}
   public Bounds(Bounds b) {
      left = b.left;
      top = b.top;
      right = b.right;
      bottom = b.bottom;
   }
}
