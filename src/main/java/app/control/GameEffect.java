/*
 * Base for named effects with an optional kind, -1 when omitted, which EffectQueue skips when
 * deduplicating. Subclasses supply the visual and expiry rule; mergeWith folds a duplicate in by
 * appending its source ids, ANDing stackable and ORing harmful.
 */
package app.control;

import java.util.ArrayList;
import java.util.List;

public abstract class GameEffect
{
  public GameEffect(String name)
  {
    this.name = name;
    this.kind = -1;
  }

  public GameEffect(String name, int kind)
  {
    this.name = name;
    this.kind = kind;
  }

  public abstract b.a.a.q.a.b_2 getVisual();

  public int getStacks() { return 0; }

  public boolean tick(float delta)
  { // true for expired
    // Without an override an effect expires on its first removeExpired pass.
    return true;
  }

  public void mergeWith(GameEffect effect)
  { // combine effect to this
    if (kind == effect.kind && name.equals(effect.name))
    {
      // Appended as-is, so repeated merges can hold duplicate ids.
      sourceIds.addAll(effect.sourceIds);
      stackable &= effect.stackable;
      harmful   |= effect.harmful;
      if (effect.getVisual().U())
        getVisual().c(true);
    }
    else
      throw new IllegalArgumentException("not identical GameEffect");
  }

  protected void onUpdate(float delta)
  {}

  public final String name;
  public final int    kind;

  public boolean refreshable = true;
  public boolean harmful = false;

  Character owner;
  boolean stackable;
  boolean active = true;

  List<Integer> sourceIds = new ArrayList<Integer>(2);
}
