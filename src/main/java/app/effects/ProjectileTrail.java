/*
 * Builds a trail of particle rings that follow a Spring path from source to target. Each TrailNode
 * samples the spring at one time and places count particles on a circle around the path; the
 * circle turns by spin and widens with the spring's displacement. advance adds one node per
 * stepLength of elapsed time to the head of a linked list until the spring's duration is reached,
 * and trims nodes older than trailLength. Once the path has ended, it returns true when spawnTimer
 * plus the newest node's duration exceeds trailLength. The draw method walks the list from newest
 * to oldest, fading and widening particles with age.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.motion.Spring;
import app.motion.Transform;
import app.control.GameAssets;
import game.unit.Highlightable;
import com.badlogic.gdx.graphics.Color;

/** A trail of particles that circle around a spring-shaped path from a
 * source towards a target.
 */
public class ProjectileTrail extends b.a.a.q.a.b_2 implements Highlightable {

  /**
   * One sample of the path: the time step it covers, its distance along the path, its radius
   * factor, and each particle's position, length multiplier and heading.
   */
  private static class TrailNode {
    public float duration;
    public float x;
    public float scale;
    public Position points[];
    public float sizes[];     // multiplier for particle length
    public float angles[];
    public TrailNode next;
  }

  /**
   * Node points already include this offset; drawing adds the actor position on top of it.
   */
  final Position origin;
  private final Spring curve;
  /**
   * Target minus source; its bearing orients every node's frame.
   */
  private final Position tip;
  private final com.badlogic.gdx.graphics.g2d.i particle;
  private boolean highlighted;

  // Parameters of this particular trail effect.
  private final float trailLength;
  private final float stepLength;
  private final float length;
  private final float minDistance;
  private float thickness;
  private float radius;
  private int count;
  private float spin;           // degrees per second

  private float elapsed;        // time of the last checkpoint
  private float spawnTimer;     // time elapsed since last checkpoint
  private TrailNode headNode;   // linked list head

  public ProjectileTrail(float trailLength, float stepLength, float height, boolean mirrored,
      float radius, int particleCount, float spin,
      Position source, float minDistance, Position target) {
    highlighted = false;
    this.radius = -1.0f;
    elapsed = 0.0f;
    spawnTimer = 0.0f;
    headNode = null;
    this.a(b.a.a.q.a.i.disabled);
    com.badlogic.gdx.graphics.g2d.h atlas = GameAssets.atlas;
    // Without a loaded atlas, particle stays null.
    particle = atlas != null
        ? atlas.b(mirrored
            ? "projcetile-trail-particle-white-64"
            : "projectile-trail-particle-green-64")
        : null;
    this.trailLength = trailLength;
    this.stepLength = stepLength;
    thickness = height;
    // A target equal to the source is moved 0.1 along x, so the length and the bearing are not
    // zero.
    target = target.equals(source) ? source.plus(new Position(0.1f, 0.0f))
        : target;
    origin = source;
    tip = target.minus(source);
    length = source.distanceTo(target);
    this.minDistance = minDistance;
    curve = new Spring(length, 200.0f);
    this.radius = radius;
    count = particleCount;
    this.spin = spin;
    // The first node sits at time 0 with zero duration and gives advance previous points to
    // measure against; its lengths come from the spring's amplitude at 0, and every particle faces
    // the target bearing.
    headNode = buildNode(0.0f);
    headNode.duration = 0.0f;
    for (int i = 0; i < particleCount; i++) {
      headNode.sizes[i] = curve.amplitudeAt(0.0f);
      headNode.angles[i] = tip.bearing().degrees;
    }
  }

  private TrailNode buildNode(float time) {
    float x = curve.spanAt(time);
    float height = curve.displacement(time);
    // The radius factor grows with displacement: 400 units of displacement double the ring radius,
    // and negative displacement shrinks it.
    float h = height / 400.0f + 1.0f;
    Position[] points = new Position[count];
    for (int i = 0; i < count; i++) {
      // Particles are spread evenly round the circle and turn by spin * time degrees, e.g. with 4
      // particles and spin 90, particle 1 at time 2 sits at 90 + 180 = 270 degrees.
      float angle = ((float) (i * 360) / count + spin * time) * (float) (Math.PI / 180);
      float r = radius * h;
      float py = (float) Math.cos(angle) * r;
      float z = r * (float) Math.sin(angle);
      Angle bearing = curve.headingAt(time);
      // The out-of-plane part z is split by the path heading: zz shifts the point along the path,
      // and px becomes depth added to the displacement.
      float px = bearing.cos() * z;
      float zz = z * bearing.sin();
      // The in-plane point (along-path offset, sideways -py) is rotated toward the target.
      Position pp = new Position(zz + x, -py).convert(tip.bearing());
      float depth = px + height;
      // Depth is projected onto the screen with Transform's rotation factors.
      float vw = Transform.rotCos * depth;
      float vh = depth * Transform.rotSin;
      Position sp = new Position(vw, vh);
      points[i] = origin.plus(pp).plus(sp);
    }
    TrailNode node = new TrailNode();
    node.x = x;
    node.scale = h;
    node.points = points;
    node.sizes = new float[count];
    node.angles = new float[count];
    return node;
  }

  public float getLifetime() {
    return curve.getDuration();
  }

  @Override
  public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
    float cutoff = 0.7f;
    float age = spawnTimer;
    TrailNode node = headNode;
    Color tint = k();
    // Age starts at spawnTimer, the time since the newest node, and grows by each node's duration;
    // drawing stops once it passes trailLength.
    while (node != null && !(age > trailLength)) {
      // Nodes whose x is at most minDistance are skipped but still add to the age.
      if (node.x > minDistance) {
        float fraction = age / trailLength;
        // tail rises from 0 to 1 as age reaches trailLength, so alpha falls to zero; at half the
        // length tail is about 0.71 and the alpha factor about 0.7 * 0.29 = 0.2.
        float tail = (float) Math.sin(0.5 * Math.PI * fraction);
        batch.a(tint.r, tint.g, tint.b,
            tint.a * parentAlpha * cutoff * (1.0f - tail));
        for (int i = 0; i < count; i++) {
          float x = R() + node.points[i].floatX;
          float y = S() + node.points[i].floatY;
          float angle = node.angles[i] + 180.0f;
          float wd = highlighted
              ? thickness * 1.5f * node.scale
              : thickness * node.scale;
          // Width grows with age; 6 seconds of age double it.
          wd = wd * (age / 6.0f + 1.0f);
          // Length is stepLength times the particle's relative move, extended by 30%.
          float le = node.sizes[i] * stepLength * 1.3f;
          batch.a(particle,
              x, y - wd / 2, 0, wd / 2, le, wd, 1, 1, angle);
        }
      }
      age += node.duration;
      node = node.next;
    }
  }

  @Override
  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  public boolean advance(float delta) {
    // A delta of zero or less changes nothing and reports the trail as still running.
    if (delta <= 0.0f) return false;

    // Add a node for each full step of elapsed time, then drop the nodes
    // beyond the trail length.
    spawnTimer += delta;
    float lifetime = curve.getDuration();
    if (elapsed >= lifetime) {
      if (spawnTimer + headNode.duration > trailLength) {
        return true;
      }
    } else {
      while (spawnTimer >= stepLength && elapsed < lifetime) {
        float step = stepLength;
        // The last step is shortened to end exactly at the duration, e.g. lifetime 1.0, elapsed
        // 0.9 and stepLength 0.25 give a 0.1 step; the remainder stays in spawnTimer.
        if (elapsed + step > lifetime) {
          step = lifetime - elapsed;
          elapsed = lifetime;
        } else {
          elapsed += step;
        }
        spawnTimer -= step;
        TrailNode node = buildNode(elapsed);
        node.duration = step;
        for (int i = 0; i < count; i++) {
          Position d = node.points[i].minus(headNode.points[i]);
          if (d.length() < 1.0f) {
            // less than a pixel; keep the previous angle
            node.angles[i] = headNode.angles[i];
          } else {
            // Heading and length come from this particle's move since the previous node, e.g. a
            // move of twice stepLength gives size 2.
            node.angles[i] = d.bearing().degrees;
            node.sizes[i] = d.length() / stepLength;
          }
        }
        node.next = headNode;
        headNode = node;
      }
    }
    // Walks from the newest node adding up age; the first node reached at or beyond trailLength
    // becomes the tail and all older nodes are dropped. The head node is never dropped.
    float cutoff = spawnTimer;
    TrailNode node = headNode;
    while (node.next != null) {
      if (cutoff >= trailLength) {
        node.next = null;
        break;
      }
      cutoff += node.duration;
      node = node.next;
    }
    return false;
  }
}
