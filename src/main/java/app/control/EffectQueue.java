/*
 * Keeps a list of effects beside the inherited container, passing each effect's visual to b(...)
 * when stored and to c(...) when it leaves the list. addEffect merges same name and kind pairs,
 * and removeExpired ages effects and caps the list.
 */
package app.control;

import java.util.LinkedList;
import java.util.List;

class EffectQueue extends b.a.a.q.a.e
{
  public EffectQueue()
  {
    d(false);
    a(b.a.a.q.a.i.disabled);
    effects = new LinkedList<GameEffect>();
  }

  public GameEffect findEffect(String name, int kind)
  {
    for (GameEffect fx : effects)
      if (fx.kind == kind && name.equals(fx.name))
        return fx;
    return null;
  }

  /**
   * Scans newest first when kind is non-negative; a match absorbs the newcomer, unless it is
   * active and non-refreshable and the newcomer is refreshable, which then inherits it and is
   * appended.
   */
  public void addEffect(GameEffect specified)
  {
    if (specified.kind >= 0)
    {
      for (int i = effects.size() - 1; i >= 0; --i)
      {
        GameEffect ex = effects.get(i);
        if (specified.kind != ex.kind || !specified.name.equals(ex.name))
          continue;
        if (ex.active && !ex.refreshable && specified.refreshable)
        { // 刷新图标
          effects.remove(i);
          c(ex.getVisual());
          specified.mergeWith(ex); // ex -> specified
          break;
        }
        ex.mergeWith(specified);
        return;
      }
    }

    effects.add(specified);
    b(specified.getVisual());
  }

  public List<GameEffect> removeAll()
  {
    final List<GameEffect> list = new LinkedList<GameEffect>();
    for (GameEffect fx : effects)
    {
      c(fx.getVisual());
      list.add(fx);
    }
    effects.clear();
    return list;
  }

  public List<GameEffect> removeExpired(float delta)
  {
    final List<GameEffect> list = new LinkedList<GameEffect>();

    for (int i = effects.size() - 1; i >= 0; --i)
    {
      final GameEffect fx = effects.get(i);
      if (fx.tick(delta))
      {
        effects.remove(i);
        c(fx.getVisual());
        list.add(fx);
      }
      // After a pass every effect is inactive, so a later addEffect merges into it instead of
      // replacing it.
      fx.active = false;
    }
    // Caps the list at 1000 by removing from the front; with 1003 left, indices 2, 1 and 0 go.
    for (int i = effects.size() - 1 - 1000; i >= 0; --i)
    {
      final GameEffect fx = effects.remove(i);
      c(fx.getVisual());
      list.add(fx);
    }

    return list;
  }

  final List<GameEffect> effects;
}
