/*
 * Gives a character its scene context: owner and leader, lookups by id, per-slot positions and
 * headings, zoom, and the handle/handleNamed checks that checkTarget uses.
 */
package app.control;

import app.bitmap.Angle;
import app.bitmap.MethodSpec;
import app.bitmap.Position;

/**
 * 实体查找
 */
public interface EntityLookup extends MessageFilter
{
  public Character getOwner();

  public Character findCharacter(String id);
  public GameEffect findEffect(String id, int kind);
  public Position  getSlotAt(int i);

  public Character getLeader();
  public Angle     getHeadingAt(int slot);

  @Override
  public boolean handle(MethodSpec value);
  @Override
  public boolean handleNamed(String prefix, MethodSpec value);

  public boolean isZoomedOut();
  public float   getZoom();
}
