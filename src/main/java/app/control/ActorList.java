/*
 * Keeps an ordered list of characters, each wrapped in a slot with its own path renderer. Every
 * insertion and removal is mirrored into five b.a.a.q.a.e containers by passing the same index or
 * object to each. Non-self characters with zero or negative speed go to the front, and other
 * non-self characters go just before a trailing self character, so the self entry stays last.
 * refreshOrder moves entries across that boundary when their speed changes sign. The selected
 * character is drawn only by a shared renderer, which every slot renderer defers to.
 */
package app.control;

import app.track.RoadSprites;
import com.badlogic.gdx.graphics.g2d.a_2;
import java.util.ArrayList;
import java.util.List;

class ActorList
{
  public ActorList()
  {
    entries = new ArrayList<ActorSlot>();
    effects = new b.a.a.q.a.e();
    effects.d(false);

    selectedRenderer = new ActiveRenderer();
    selectedRenderer.a(1.0f, 1.0f, 1.0f, 0.6f);

    auraEffects = new b.a.a.q.a.e();
    auraEffects.d(false);
    passiveEffects = new b.a.a.q.a.e();
    passiveEffects.d(false);
    debuffEffects = new b.a.a.q.a.e();
    debuffEffects.d(false);
    buffEffects = new b.a.a.q.a.e();
    buffEffects.d(false);
  }

  public int size()
  {
    return entries.size();
  }

  /**
   * Compares the id captured when the slot was built, not the character's current getSlotId(), and
   * returns null when nothing matches.
   */
  public Character findById(int id)
  {
    for (ActorSlot node : entries)
      if (node.id == id)
        return node.character;
    return null;
  }

  public Character findByKey(String key)
  {
    for (ActorSlot node : entries)
    {
      final Character ch = node.character;
      if (ch.key.equals(key))
        return ch;
    }
    return null;
  }

  /**
   * The speed read here becomes sortKey so refreshOrder can detect a later sign change. Example:
   * with [A, Self], adding B with speed 3 gives [A, B, Self], while speed 0 gives [B, A, Self].
   */
  public void add(Character ch)
  {
    final ActorSlot node = new ActorSlot(ch);

    final float speed = ch.getSpeed();
    final int n = entries.size();

    if (!ch.isSelf())
    {
      if (speed <= 0.0f)
      {
        entries.add(0, node);
        buffEffects.a(0, ch.buffEffects);
        debuffEffects.a(0, ch.debuffEffects);
        passiveEffects.a(0, ch.passiveEffects);
        auraEffects.a(0, ch.auraEffects);
        effects.a(0, node.renderer);
        node.sortKey = speed;
        return;
      }

      else if (n > 0 && entries.get(n - 1).character.isSelf())
      {
        entries.add(n - 1, node);
        buffEffects.a(n - 1, ch.buffEffects);
        debuffEffects.a(n - 1, ch.debuffEffects);
        passiveEffects.a(n - 1, ch.passiveEffects);
        auraEffects.a(n - 1, ch.auraEffects);
        effects.a(n - 1, node.renderer);
        node.sortKey = speed;
        return;
      }
    }

    // Reached by the self character, by a positive-speed character when the tail is not self, and
    // by the first add into an empty list.
    entries.add(node);
    buffEffects.b(ch.buffEffects);
    debuffEffects.b(ch.debuffEffects);
    passiveEffects.b(ch.passiveEffects);
    auraEffects.b(ch.auraEffects);
    effects.b(node.renderer);
    node.sortKey = speed;
  }

  /**
   * Removes only the first matching slot, passes c(...) the same objects add handed over, and
   * returns null when the id is absent.
   */
  public Character removeById(int id)
  {
    for (int i = 0; i < entries.size(); ++i)
    {
      final ActorSlot node = entries.get(i);
      if (node.id != id)
        continue;

      entries.remove(i);
      final Character ch = node.character;
      buffEffects.c(ch.buffEffects);
      debuffEffects.c(ch.debuffEffects);
      passiveEffects.c(ch.passiveEffects);
      auraEffects.c(ch.auraEffects);
      effects.c(node.renderer);
      return ch;
    }
    return null;
  }

  /**
   * Reversed copy: [B, A, Self] becomes [Self, A, B], so a self character kept at the tail comes
   * first.
   */
  public Character[] toArray()
  {
    final Character[] chs = new Character[entries.size()];
    for (int i = 0; i < chs.length; ++i)
      chs[i] = entries.get(chs.length - 1 - i).character;
    return chs;
  }

  public void refreshOrder()
  {
    for (int i = 0; i < entries.size(); ++i)
    {
      final ActorSlot node = entries.get(i);
      final Character ch = node.character;
      final float speed = ch.getSpeed();

      if (!ch.isSelf() && node.sortKey > 0.0f && speed <= 0.0f)
      {
        // Rotates entries 0..i-1 up one place; the entry now at i was already visited, so the loop
        // just continues.
        for (int j = i; j > 0; --j)
          entries.set(j, entries.get(j - 1));
        entries.set(0, node);
        buffEffects.a(0, ch.buffEffects);
        debuffEffects.a(0, ch.debuffEffects);
        passiveEffects.a(0, ch.passiveEffects);
        auraEffects.a(0, ch.auraEffects);
        effects.a(0, node.renderer);
      }

      if (!ch.isSelf() && node.sortKey <= 0.0f && speed > 0.0f)
      {
        // Example: [A, B, C, Self] with A turning positive at i = 0 gives last = 2 and [B, C, A,
        // Self].
        int last = entries.size() - 1;

        if (entries.get(last).character.isSelf())
          --last;
        for (int j = i; j < last; ++j)
          entries.set(j, entries.get(j + 1));
        entries.set(last, node);
        buffEffects.a(last, ch.buffEffects);
        debuffEffects.a(last, ch.debuffEffects);
        passiveEffects.a(last, ch.passiveEffects);
        auraEffects.a(last, ch.auraEffects);
        effects.a(last, node.renderer);
        // The next entry has shifted into index i, so visit this index again.
        --i;
      }

      // Updating sortKey for every visited entry stops a moved entry from moving again when the
      // loop reaches its new index.
      node.sortKey = speed;
    }
  }

  final b.a.a.q.a.e effects;
  final b.a.a.q.a.e auraEffects;
  final b.a.a.q.a.e passiveEffects, debuffEffects, buffEffects;
  final RoadSprites selectedRenderer;

  private static class ActorSlot
  {
    public final int id;
    public final Character character;
    public final RoadSprites renderer;

    public float sortKey;

    public ActorSlot(Character ch)
    {
      // Read once, so a character added before enter() keeps -1 as its lookup id.
      id = ch.getSlotId();
      character = ch;
      renderer = new ActorRenderer(ch);
      renderer.a(1.0f, 1.0f, 1.0f, 0.5f);
    }
  }

  private static class ActorRenderer extends RoadSprites
  {
    public final Character character;

    public ActorRenderer(Character ch)
    {
      super();
      character = ch;
    }

    @Override
    public void draw(a_2 batch, float alpha)
    {
      // Selected characters are skipped here and left to ActiveRenderer.
      if (character.isSelected() || !character.getMover().isIdle() || !character.drawable)
        return;
      final float stop = character.getMover().getStopProgress();
      if (stop <= 0.0f)
        setPathSegments(character.getMover().getSamples());
      else
        setSegments(character.getMover().samplesFrom(stop), character.getMover().samplesAt(stop));
      super.draw(batch, alpha);
      B();
    }
  }

  /**
   * Non-static so it can read entries; it draws at most the first selected character and stops
   * searching there even when that one is not idle or not drawable.
   */
  private class ActiveRenderer extends RoadSprites
  {
    @Override
    public void draw(a_2 batch, float alpha)
    {
      for (ActorSlot node : entries)
      {
        final Character ch = node.character;
        if (!ch.isSelected())
          continue;
        if (ch.getMover().isIdle() && ch.drawable)
        {
          final float stop = ch.getMover().getStopProgress();
          if (stop <= 0.0f)
            setPathSegments(ch.getMover().getSamples());
          else
            setSegments(ch.getMover().samplesFrom(stop), ch.getMover().samplesAt(stop));
          super.draw(batch, alpha);
          B();
        }
        break;
      }
    }
  }

  private List<ActorSlot> entries;
}
