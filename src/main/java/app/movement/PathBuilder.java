/*
 * Builds a polyline from appended positions and turns it into a strip of cross segments, one or
 * two per point, whose width is the tolerance. Points live in a singly linked list of Nodes that
 * carry their cumulative distance (progress). append adds to the tail and marks the strip dirty,
 * and the buildPath methods recompute node segments lazily before copying them out. takeStale
 * hands out unsent points in order and marks them submitted, after which replaceHead and
 * removePoint may rewrite them. confirm fixes a prefix and drops nodes behind it, and start bounds
 * where built output begins.
 */
package app.movement;

import app.bitmap.Angle;
import app.bitmap.Bounds;
import app.bitmap.Position;

import java.util.LinkedList;
import java.util.List;

public class PathBuilder implements PathSource
{
  public final int id;
  private Node head;
  private Node tail;
  private int nextIndex;
  /**
   * Sum of node segment counts, which matches the number of Bounds buildPath emits from the head;
   * confirm subtracts the nodes it drops.
   */
  private int totalCost;
  private float length;
  /**
   * Only grows; confirm raises start to at least this value, and edits at or before it are
   * refused.
   */
  private float confirmed;
  private boolean dirty;
  private float tolerance = 6;
  private float start; // progress where the built path starts

  /**
   * progress is the distance from the first point and point is the vector to the next node. prev
   * holds the bearing of that outgoing vector; the last node copies its predecessor's bearing.
   */
  private static class Node
  {
    private static final Angle maxAngle = new Angle(179);
    private static final Angle minAngle = new Angle(-179);

    public Node next;
    public final Position position;
    public Position point;
    public int index;
    public Angle prev;
    public float progress;
    public boolean submitted;
    public Bounds lineSeg;
    public Bounds arcSeg;
    /**
     * Cache key for updateSegments; Float.MIN_VALUE marks it empty so the next call recomputes.
     */
    private float cachedPrev;
    private float cachedNext;
    private float cachedOffset;

    public Node(int index, Position position, float parm)
    {
      this.index = index;
      this.position = position;
      this.progress = parm;
      submitted = false;
      clearSegments();
    }

    private void clearSegments()
    {
      lineSeg = null;
      arcSeg = null;
      cachedPrev = Float.MIN_VALUE;
      cachedNext = Float.MIN_VALUE;
      cachedOffset = Float.MIN_VALUE;
    }
    
    public int segmentCount()
    {
      return (lineSeg == null) ? 0 : ((arcSeg == null) ? 1 : 2);
    }
    
    /**
     * Takes the incoming bearing as prevNext and the outgoing one from this.prev, with a missing
     * side copying the other, so an end point gets a straight cap. Returns 0 for a zero-length
     * segment or no bearings, else the number of Bounds set. The last result is reused while the
     * bearings and offset are unchanged.
     */
    public int updateSegments(Angle prevNext, float offset)
    {
      if (point != null && point.length() == 0)
      {
        clearSegments();
        return 0;
      }
      
      Angle prev = prevNext, next = this.prev;
      if (prev == null)
      {
        if (next == null)
        {
          clearSegments();
          return 0;
        }
        prev = next;
      }
      else if (next == null)
      {
        next = prev;
      }

      if (cachedPrev == prev.degrees && cachedNext == next.degrees && cachedOffset == offset)
        return (arcSeg != null) ? 2 : 1;
      
      cachedPrev = prev.degrees;
      cachedNext = next.degrees;
      cachedOffset = offset;

      float x  = position.floatX;
      float y  = position.floatY;
      // t is the half-width, the turn is clamped to ±179 degrees, and h = t / sin u is the miter
      // length. With offset 6, a straight run gives h = 3 and a 60-degree turn gives 3 / sin 60 ≈
      // 3.46.
      float t  = offset / 2;
      
      Angle d  = next.minus(prev);
      Angle l  = (d.degrees < minAngle.degrees) ? minAngle : ((d.degrees > maxAngle.degrees) ? maxAngle : d);
      Angle u  = Angle.QUARTER_TURN.minus(Angle.ZERO.midpoint(l));
      float h  = t / u.sin();
      // The left normal as the x = h sin a, y = h cos a below read it: a mirrors the heading.
      Angle a  = prev.midpoint(next).negate();
      float sin__a = a.sin();
      float cos__a = a.cos();
      
      if (lineSeg == null)
        lineSeg = new Bounds();
      
      // Under 60 degrees one segment crosses the point at ±h. Sharper turns get two segments that
      // share one end at distance t, in place of a long miter, and the sign of the turn picks
      // which side that shared end is on.
      if (Math.abs(l.degrees) < 60)
      {
        float xx = h * sin__a;
        float yy = h * cos__a;
        lineSeg.left   = x + xx;
        lineSeg.top    = y + yy;
        lineSeg.right  = x - xx;
        lineSeg.bottom = y - yy;
        
        arcSeg = null;
        return 1;
      }
      if (arcSeg == null)
        arcSeg = new Bounds();
      
      float t__sin = t * sin__a;
      float t__cos = t * cos__a;
      float dist = 2 * (h - t) * u.tan();
      float xx = t__sin + dist * cos__a;
      float xy = t__cos - dist * sin__a;
      float yx = t__sin - dist * cos__a;
      float yy = t__cos + dist * sin__a;
      if (l.degrees > 0)
      {
        lineSeg.left   = t__sin + x;
        lineSeg.top    = t__cos + y;
        lineSeg.right  = x - xx;
        lineSeg.bottom = y - xy;

        arcSeg.left   = lineSeg.left;
        arcSeg.top    = lineSeg.top;
        arcSeg.right  = x - yx;
        arcSeg.bottom = y - yy;
      }
      else
      {
        lineSeg.left   = xx + x;
        lineSeg.top    = xy + y;
        lineSeg.right  = x - t__sin;
        lineSeg.bottom = y - t__cos;

        arcSeg.left   = x + yx;
        arcSeg.top    = y + yy;
        arcSeg.right  = lineSeg.right;
        arcSeg.bottom = lineSeg.bottom;
      }
      
      return 2;
    }
  }

  public PathBuilder(int id)
  {
    this.id = id;
    reset();
  }

  /**
   * Re-attaches an existing chain behind tail, renumbering from nextIndex and recomputing
   * progress. A node already linked from tail keeps its vector; any other gets a fresh vector and
   * bearing from tail, which bridges the gap left by removePoint and replaceHead.
   */
  private void linkNodes(Node node)
  {
    while (node != null)
    {
      if (tail == null)
        head = node;
      else if (tail.next == node)
      {
        length += tail.point.length();
      }
      else
      {
        Position ct = node.position.minus(tail.position);
        float l = ct.length();
        if (l > 0)
        {
          tail.prev = ct.bearing();
          length += l;
        }
        tail.point = ct;
        tail.next = node;
      }

      node.index = nextIndex++;
      node.progress = length;
      if (node.next == null || node.point.length() == 0)
        node.prev = (tail == null) ? null : tail.prev;
      tail = node;

      node = node.next;
    }
  }

  private void appendPoint(Position p)
  {
    if (tail == null)
    {
        head = tail = new Node(nextIndex++, p, 0);
    }
    else
    {
      Position ct = p.minus(tail.position);
      float l = ct.length();
      if (l > 0)
      {
        tail.prev = ct.bearing();
        length += l;
      }
      tail.point = ct;
      Node newtail = new Node(nextIndex++, p, length);
      newtail.prev = tail.prev;
      tail.next = newtail;
      tail = newtail;
    }
  }

  /**
   * Feeds each node the previous node's outgoing bearing and rebuilds totalCost from the counts.
   */
  private void recomputeCosts()
  {
    Angle prev = null;
    totalCost = 0;
    Node node = head;
    while (node != null)
    {
      totalCost += node.updateSegments(prev, tolerance);
      prev = node.prev;
      node = node.next;
    }
  }

  /**
   * Linear search; returns -1 when the index lies outside the head–tail range, as after confirm
   * has dropped earlier nodes.
   */
  public float timeAt(int index)
  {
    Node node = head;
    if (node == null || index < node.index || index > tail.index)
      return -1;
    
    while (node.index != index)
      node = node.next;
    
    return node.progress;
    
  }
  
  public void reset()
  {
    nextIndex = 0;
    head = null;
    tail = null;
    length = 0;
    confirmed = 0;
    start = 0;
    totalCost = 0;
    dirty = false;
  }

  /**
   * Drops head nodes whose successor lies before the new value, keeping the node whose segment
   * contains it: with nodes at 0, 10 and 20, confirm(15) removes only the node at 0. Going
   * backwards throws, and values past length are clamped.
   */
  public void confirm(float newProgress)
  {
    if (newProgress == confirmed)
      return;
    else if (newProgress < confirmed)
      throw new IllegalArgumentException("newProgress < confirmedProgress (" + newProgress + "<" + confirmed + ")");
 
    if (newProgress > length)
      newProgress = length;
    confirmed = newProgress;
    
    if (start < confirmed)
      start = confirmed;

    Node node = head;
    while (!(node.next.progress >= confirmed))
    {
      totalCost -= head.segmentCount();
      head = node.next;
      node = head;
    }
  }

  public void append(Position point)
  {
    appendPoint(point);
    dirty = true;
  }

  /**
   * Walks the submitted prefix and returns nothing once that prefix has passed progress. Otherwise
   * it returns up to maxCount unsubmitted positions and marks them submitted: with five points,
   * two of them submitted, and maxCount 2, the third and fourth come back. count assumes indices
   * run consecutively up to nextIndex - 1.
   */
  public Position[] takeStale(float progress, int maxCount)
  {
    Node node = head;
    float latest = 0;
    int index = 0;

    if (length == 0)
      return new Position[0];
    
    while (node != null)
    {
      if (latest > progress)
      {
        return new Position[0];
      }
      else if (node.submitted)
        latest = node.progress;
      else
        break;

      node = node.next;
    }

    if (node == null)
      return new Position[0];

    int count = Math.min(nextIndex - node.index, maxCount);
    Position[] array = new Position[count];
    while (index < count)
    {
      node.submitted = true;
      array[index++] = node.position;
      node = node.next;
    }

    return array;
  }

  /**
   * Replaces the submitted head node with the given points, all marked submitted, and relinks the
   * old second node onward behind them, renumbering from 0 and recomputing progress.
   */
  public void replaceHead(Position[] replacement)
  {
    if (replacement == null)
      throw new NullPointerException();
    else if (replacement.length == 0)
      throw new IllegalArgumentException("empty head points");
 
    Node old = head;
    if (!old.submitted)
      throw new IllegalStateException("head not submitted");
    
    tail = head = null;
    nextIndex = 0;
    length = 0;
    for (Position p : replacement)
      appendPoint(p);

    Node node = head;
    while (node != null)
    {
      node.submitted = true;
      node = node.next;
    }

    linkNodes(old.next);
    dirty = true;

    if (start > length)
      start = length;
  }

  /**
   * Followers are relinked from the removed point's predecessor, so their indices drop by one and
   * their progress is recomputed. Changes touching confirmed progress are refused.
   */
  public void removePoint(int index)
  {
    Node node = head;
    Node prev = null;
    while (node != null && node.index != index)
    {
      prev = node;
      node = node.next;
    }

    if (node == null)
      throw new IllegalArgumentException("index error: " + index + " >= " + nextIndex);

    if (!node.submitted)
      throw new IllegalStateException("point not submitted");
    else if (node.progress <= confirmed)
    {
      if (confirmed > 0)
        throw new IllegalStateException("change confirmed point: " + index);
    }
    else if (prev.progress < confirmed)
      throw new IllegalStateException("change confirmed point: " + index + ", " + prev.progress + " < " + confirmed);

    if (node == head)
    {
      head = null;
      tail = null;
      length = 0;
    }
    else
    {
      tail = prev;
      tail.next = null;
      length = tail.progress;
    }

    nextIndex = index;
    linkNodes(node.next);
    dirty = true;

    if (start > length)
      start = length;
  }

  /**
   * Nodes more than 2 units before start are skipped and their counts subtracted. When the next
   * node lies 2 or more past start, an unlinked node at pointAt(start) adds a straight cap there.
   * Returns null for an empty path or fewer than 2 segments.
   */
  public Bounds[] buildPath()
  {
    Bounds bounds;

    if (length == 0)
      return null;
    
    if (dirty)
    {
      dirty = false;
      recomputeCosts();
    }
    
    Node node = head;
    int costCount = totalCost;
    Angle prev = null;
    while (node.progress < start - 2)
    {
      costCount -= node.segmentCount();
      prev = node.prev;
      node = node.next;
    }
    if (node.progress >= start + 2)
    {
      Position startPoint = pointAt(start);
      Node nestart = new Node(0, startPoint, start);
      nestart.prev = prev;
      nestart.next = node;
      costCount += nestart.updateSegments(null, tolerance);
      node = nestart;
    }

    if (costCount < 2)
      return null;

    int index = 0;
    Bounds[] bounds_array = new Bounds[costCount];
    while (node != null)
    {
      if ((bounds = node.lineSeg) != null)
      {
        bounds_array[index++] = new Bounds(bounds);
      }
      if ((bounds = node.arcSeg) != null)
      {
        bounds_array[index++] = new Bounds(bounds);
      }
      node = node.next;
    }

    return bounds_array;
  }

  /**
   * Returns the segments from progress to the end; from the first node only one segment is taken,
   * its arc segment when present. Falls back to buildPath when progress is within 2 of start, and
   * returns null at or past length.
   */
  public Bounds[] buildPathUntil(float progress)
  {
    if (progress >= length)
      return null;
    else if (progress <= start + 2)
      return buildPath();
    
    Bounds bounds;

    if (length == 0)
      return null;
    
    if (dirty)
    {
      dirty = false;
      recomputeCosts();
    }
    
    Node node = head;
    Angle prev = null;
    while (node.progress < progress - 2)
    {
      prev = node.prev;
      node = node.next;
    }
    if (node.progress >= progress + 2)
    {
      Position startPoint = pointAt(progress);
      Node nestart = new Node(0, startPoint, progress);
      nestart.prev = prev;
      nestart.next = node;
      nestart.updateSegments(null, tolerance);
      node = nestart;
    }

    List<Bounds> list = new LinkedList<Bounds>();
    if ((bounds = node.arcSeg) != null)
      list.add(new Bounds(bounds));
    else if ((bounds = node.lineSeg) != null)
      list.add(new Bounds(bounds));
  
    while ((node = node.next) != null)
    {
      if ((bounds = node.lineSeg) != null)
      {
        list.add(new Bounds(bounds));
      }
      if ((bounds = node.arcSeg) != null)
      {
        list.add(new Bounds(bounds));
      }
    }
    
    if (list.size() < 2)
      return null;
    
    return list.toArray(new Bounds[list.size()]);
  }
  
  public float getTolerance()
  {
    return tolerance;
  }

  /**
   * Returns the segments from start up to progress. The walk stops at the first node within 2 of
   * progress, and a node beyond progress + 2 is replaced by a straight cap at pointAt(progress).
   * Returns buildPath at or past length.
   */
  public Bounds[] buildPathFrom(float progress)
  {
    if (progress >= length)
      return buildPath();
    else if (progress <= start + 2)
      return null;
    
    Bounds bounds;

    if (length == 0)
      return null;
    
    if (dirty)
    {
      dirty = false;
      recomputeCosts();
    }
    
    Node node = head;
    Angle prev = null;
    while (node.progress < start - 2)
    {
      prev = node.prev;
      node = node.next;
    }
    if (node.progress >= start + 2)
    {
      Position startPoint = pointAt(start);
      Node nestart = new Node(0, startPoint, start);
      nestart.prev = prev;
      nestart.next = node;
      nestart.updateSegments(null, tolerance);
      node = nestart;
    }

    List<Bounds> list = new LinkedList<Bounds>();
  
    while (node != null)
    {
      if (node.progress > progress + 2)
      {
        Position startPoint = pointAt(progress);
        node = new Node(0, startPoint, progress);
        node.prev = prev;
        node.updateSegments(prev, tolerance);
      }
      
      if ((bounds = node.lineSeg) != null)
      {
        list.add(new Bounds(bounds));
      }
      if ((bounds = node.arcSeg) != null)
      {
        list.add(new Bounds(bounds));
      }

      if (node.progress >= progress - 2)
        break;

      prev = node.prev;
      node = node.next;
    }
    
    if (list.size() < 2)
      return null;
    
    return list.toArray(new Bounds[list.size()]);
  }
  
  /**
   * Returns null outside start..length. A node at progress 10 with vector (8, 6) gives its
   * position plus (2.4, 1.8) for parm 13.
   */
  public Position pointAt(float parm)
  {
    Node node = head;
    
    if (node == null)
      return null;
    else if (parm < start)
      return null;
    else if (parm > length)
      return null;
    
    if (parm == 0)
      return node.position;
    
    while (true)
    {
      if (node.next.progress == parm)
        return node.next.position;
      else if (node.next.progress > parm)
      {
        float scale = parm - node.progress;
        return node.position.plus(node.point.withLength(scale));
      }
      else
        node = node.next;
    }
  }

  public boolean isSubmitted()
  {
    return (tail != null && tail.submitted);
  }
  
  /**
   * Values below confirmed are ignored and values past length are clamped, so isAtEnd becomes true
   * once start reaches length.
   */
  public void setStart(float newStart)
  {
    if (newStart < confirmed) 
      return;
    else if (newStart > length)
      start = length;
    else
      start = newStart;
  }
  
  public boolean isAtEnd()
  {
    return (start == length);
  }
  
  public float getLength()
  {
    return length;
  }
  
  /**
   * Only a real change marks the path dirty, so the next build recomputes every segment.
   */
  public void setTolerance(float newTolerance)
  {
    if (tolerance != newTolerance)
    {
      tolerance = newTolerance;
      dirty = true;
    }
  }
 
  public float getStart()
  {
    return start;
  }
}
