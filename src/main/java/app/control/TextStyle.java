/*
 * Plain mutable holder for layer, spacing, padding, radius, offset and fill and stroke colors.
 */
package app.control;

import app.bitmap.Position;
import com.badlogic.gdx.graphics.Color;

/**
 * 冒泡文字风格
 */
public class TextStyle
{
  public int layer;
  public float spacing;
  public float padding;
  public float radius;
  public Position offset;

  public Color fillColor, strokeColor;
}
