package app.bitmap;

/**
 * represents an object that can tell if the line between two points is blocked by an obstacle
 */
public interface Blocker {
   /**
    * returns true if the line between the points is blocked
    */
   boolean isBlocked(Position begin,Position end);

   /**
    * Interface fields are implicitly static final, so this runs once when Blocker initializes and
    * is always true.
    */
   boolean nothingCreated = createNothing();

   /**
    * creates a blocker that always returns false, without keeping it
    */
   static boolean createNothing() {
      new Blocker() {
         @Override
         public boolean isBlocked(final Position begin,final Position end) {
            return false;
         }
      };
      return true;
   }

}
