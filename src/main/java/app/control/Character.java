/*
 * Models one character identified by a key string, whose form the constructor classifies. System
 * keys start with a space and may carry a prefix before '@', and numbered keys are GM plus digits.
 * A character works in a scene only between enter() and leave(). enter() attaches a mover, an
 * EntityLookup and a host and works out whether this is the leader or the leader's NPC, and
 * leave() detaches them. Methods that touch mover, slot or host depend on that window.
 * rcv__update_view maintains the sorted id set read by hasId and isTargeted.
 */
package app.control;

import app.bitmap.Angle;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.movement.Mover;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Character
{
  public Character(String id)
  {
    key = id;

    if (isSystemName(id))
    {
      isSystem = true;
      isNumbered = false;
      // Example: " ab@Hero" has '@' at 3, giving prefix " ab" with its leading space and baseName
      // "Hero"; with '@' at index 1 or absent both stay null.
      final int k = id.indexOf('@');
      if (k > 1)
      {
        baseName = id.substring(k + 1);
        prefix = id.substring(0, k);
      }
      else
      {
        baseName = null;
        prefix = null;
      }
    }
    else
    {
      isSystem = false;
      isNumbered = isNumberedId(id);
      baseName = id;
      prefix = null;
    }

    level = 0;
    buffEffects.b(id);
    debuffEffects.b(id);
    passiveEffects.b(id);
    auraEffects.b(id);
    buffEffects.a(b.a.a.q.a.i.disabled);
    debuffEffects.a(b.a.a.q.a.i.enabled);
    passiveEffects.a(b.a.a.q.a.i.enabled);
    auraEffects.a(b.a.a.q.a.i.disabled);
    buffEffects.d(false);
    debuffEffects.d(false);
    passiveEffects.d(false);
    auraEffects.d(false);
    sortedIds = new int[0];
    idCount   = 0;
  }

  /**
   * "GM" alone is also true because the loop never runs; "GM12" is true, "GM1a" false.
   */
  public static boolean isNumberedId(String key)
  {
    if (!key.startsWith("GM"))
      return false;
    for (int i = 2; i < key.length(); ++i)
    {
      char c = key.charAt(i);
      if (c < '0' || c > '9')
        return false;
    }
    return true;
  }

  public static boolean isSystemName(String key)
  {
    return key.startsWith(" ");
  }

  // ------------------------------------------------------------------------------------

  protected boolean canMove() { return true; }

  protected void onEnter() {}
  protected void onLeave() {}

  protected void onTick()
  {}

  protected void onReset()
  {}

  protected void setMoveSpeed(float multiplier)
  {
    // Inverse scaling: multiplier 2 gives 3.0, and 0 gives positive infinity under float division.
    mover.setSpeed(6.0f / multiplier);
  }

  protected void stop()
  {
    mover.reset();
  }

  protected Boolean isBlockedBy(Character other)
  {
    return false;
  }

  protected boolean isMoving()
  { // 注意：以下函数调用时有效
    if (mover == null)
      throw new IllegalStateException("not in scene, mover == null");
    return mover.isReady();
  }

  protected float getMoverSpeed()
  { // 注意：以下函数调用时有效
    if (mover == null)
      throw new IllegalStateException("not in scene, mover == null");
    return mover.getRouteMaxSpeed();
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  public final void setLevel(int level)
  {
    this.level = level;
  }

  protected void setEnabled(boolean enabled)
  {
    // Unchanged values return early; the host hears about a change only when one is attached.
    if (this.enabled == enabled)
      return;
    this.enabled = enabled;
    if (host != null)
      host.onEnabled(enabled);
  }

  protected void onSelectedChanged(boolean selected)
  {}
  protected void onScaleChanged(float zoom)
  {}
  protected void onLevelChanged(int level)
  {}
  protected void onHiddenChanged(boolean hidden)
  {}

  protected void onDrawableChanged(boolean drawable)
  {}

  /**
   * Requires a host, so call only between enter() and leave().
   */
  protected final void notifyHost()
  {
    host.markDirty();
  }

  protected final void sendEvent(String event, Object... args)
  {
    if (event == null)
      throw new NullPointerException();
    host.sendEvent(event, args);
  }

  // ------------------------------------------------------------------------------------

  public final String getName()        { return name; }
  public final int    getLevel()       { return level; }
  public final boolean isSelected()    { return selected; }

  public EntityLookup getSlot()   { return slot; }
  Mover getMover()                { return mover; }
  public int  getSlotId()         { return slotId; }
  public float getPriority()      { return priority; }
  public float getDelay()         { return delay; }
  public boolean  isGroup()       { return false; }
  public boolean  isNpc()         { return isSelfNpc; }
  public boolean  isSelf()        { return isSelf;    }
  public boolean isEnabled()      { return enabled; }
  public boolean isActive()       { return active; }

  /**
   * Linear scan over the first idCount entries only; later slots are spare capacity.
   */
  public boolean hasId(int value)
  {
    for (int i = 0; i < idCount; ++i)
      if (value == sortedIds[i])
        return true;
    return false;
  }

  public final boolean isTargeted()
  {
    final Character leader = slot.getOwner();
    return leader != null && leader.hasId(slotId);
  }

  /**
   * Self characters pass the spec to the lookup, the leader's system NPC adds its key prefix, and
   * any other character throws; both allowed cases give false when detached.
   */
  public boolean checkTarget(MethodSpec value)
  {
    if (isSelf)
      return slot != null && slot.handle(value);
    else if (isSelfNpc)
      return slot != null && slot.handleNamed(prefix, value);
    else
      throw new UnsupportedOperationException("not self-Player or self-NPC");
  }

  /**
   * Single-pass merge: update and delete must be ascending, and delete values must occur in the
   * set in that order. An update value already present is stored twice. Example: set [2,5,9],
   * update [7], delete [5] gives [2,7,9].
   */
  public void rcv__update_view(int[] update, int[] delete)
  {
    final int n = idCount;
    idCount += (update.length - delete.length);

    // A short array is replaced and old keeps the previous one; otherwise the merge writes
    // sortedIds in place, so its first n values are copied out first.
    int[] old = sortedIds;
    if (old.length < idCount)
      sortedIds = new int[Math.max(8, idCount * 3 / 2)];
    else
      old = Arrays.copyOf(old, n);

    int i = 0, j = 0, k = 0, l = 0;
    while (i < n || j < update.length)
    {
      if (i >= n)
        sortedIds[k++] = update[j++];
      else if (l < delete.length && old[i] == delete[l])
      { // old[i] is deleted
        ++i;
        ++l;
      }
      else if (j < update.length && old[i] > update[j])
        sortedIds[k++] = update[j++];
      else
        sortedIds[k++] = old[i++];
    }

    // Fails when a deletion was never matched, since idCount was computed up front from the array
    // lengths.
    if (k != idCount)
      throw new IllegalStateException("updata_view error");
    host.refresh();
  }

  public void rcv__freeze(String camp, String selectId, float x, float y, String data)
  {
    if (isNpc())
      sendEvent("Freeze", camp, selectId, x, y, data);
  }

  // ------------------------------------------------------------------------------------

  public float getSpeed()  { return 1.0f; }

  public Angle getHeading()
  {
    if (mover == null)
      throw new IllegalStateException("not in scene, mover == null");
    return mover.getHeading();
  }

  public Position getPosition()
  {
    if (mover == null)
      throw new IllegalStateException("not in scene, mover == null");
    return mover.getRoutePoint();
  }

  /**
   * Signed counter: each call slower than the last zeroes a positive count and then subtracts
   * delta; a non-slower call flips a negative count and then adds delta while below
   * Float.MAX_VALUE. Example, delta 0.5 from 0: drop gives -0.5, steady 0.5, steady 1.0.
   */
  public List<GameEffect> update(float delta)
  {
    float speed = getSpeed();
    getSpeed();
    if (getSpeed() < lastSpeed)
    {
      if (moveDistance > 0.0f)
        moveDistance = 0.0f;
      else
        moveDistance -= delta;
    }
    else
    {
      if (moveDistance < 0.0f)
        moveDistance = -moveDistance;
      else if (moveDistance < Float.MAX_VALUE)
        moveDistance += delta;
    }
    lastSpeed = speed;
    return new LinkedList<GameEffect>();
  }

  // ------------------------------------------------------------------------------------

  public final String  key;
  public final String  baseName;
  public final boolean isSystem, isNumbered;

  public final b.a.a.q.a.e buffEffects    = new b.a.a.q.a.e();
  public final b.a.a.q.a.e debuffEffects  = new b.a.a.q.a.e();
  public final b.a.a.q.a.e passiveEffects = new b.a.a.q.a.e();
  public final b.a.a.q.a.e auraEffects    = new b.a.a.q.a.e();

  private boolean active;
  boolean drawable = true;
  private int slotId = -1;
  private int level;
  private float  lastSpeed, moveDistance;
  private Mover  mover      = null;
  private EntityLookup slot = null;
  private CharacterHost host = null;

  private boolean isSelf = false;
  private boolean isSelfNpc = false;
  private float  priority = -1.0f; // 优先级
  private float  delay = 0.0f;
  private boolean enabled = true;
  private boolean selected = false;
  private boolean hidden = false;

  private String name;
  private final String prefix;

  // ids currently in view, kept sorted
  private int[] sortedIds;
  /**
   * Count of valid leading entries in sortedIds; the array may be longer.
   */
  private int idCount;

  // ------------------------------------------------------------------------------------

  final void setHidden(boolean value)
  {
    if (hidden != value)
    {
      hidden = value;
      onHiddenChanged(value);
    }
  }

  void setActive(boolean value)
  {
    if (active != value)
    {
      active = value;
      onDrawableChanged(value);
    }
  }

  /**
   * The host is called only on a real change, and must be attached then.
   */
  public void setSelected(boolean value)
  {
    if (value)
    {
      if (selected) return;
      selected = true;
    }
    else
    {
      if (!selected) return;
      selected = false;
    }
    host.onSelected(selected);
  }

  public void setPriority(float priority)
  {
    this.priority = priority;
  }

  public void setDelay(float delay)
  {
    this.delay = delay;
  }

  /**
   * Fields are set before onEnter() so the hook can use them; getLeader() must be non-null because
   * its key is read. moveDistance starts at Float.MAX_VALUE, where update() stops adding.
   */
  void enter(int id, Mover mover, EntityLookup lookup, CharacterHost host)
  {
    if (id < 0)
      throw new IllegalArgumentException("id < 0");
    if (mover == null || lookup == null)
      throw new NullPointerException();
    slotId = id;
    this.mover = mover;
    slot   = lookup;
    this.host = host;

    final Character leader = slot.getLeader();
    isSelf = this == leader;
    // Example: system character " x@Hero" is the self NPC when the leader's key is "Hero".
    isSelfNpc = isSystem && leader.key.equals(baseName);

    leader.getLevel();
    onEnter();
    lastSpeed = getSpeed();
    moveDistance = Float.MAX_VALUE;
  }

  void leave()
  {
    // The hook runs before the references are cleared, so it can still reach them.
    onLeave();
    mover = null;
    slot  = null;
    host  = null;
  }

  // ------------------------------------------------------------------------------------

  interface CharacterHost
  {
    public void markDirty();

    public void refresh();
    public void onEnabled(boolean enabled);
    public void onSelected(boolean selected);
    public void sendEvent(String event, Object... context);
  }
}
