/*
 * Builds a trail of nodes that follows a moving target position, fades along its length and is cut
 * off beyond maxDistance. Nodes form a singly linked list from head (newest, at or near the
 * target) to the oldest, and each node keeps its own speed, rotation, alpha and length. setTarget
 * records a pending change in targetState. update turns elapsed time into new nodes along the line
 * to the target and trims the tail. The batch overload walks from head, stretching each node by
 * its speed and fading it by how far along the trail it lies.
 */
package app.effects;

import app.bitmap.Position;
import game.unit.Highlightable;
import b.a.a.q.a.b_2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.a_2;

public class SegmentTrail extends b_2 implements Highlightable {

    private TrailNode head;

    private final com.badlogic.gdx.graphics.g2d.i segmentRegion;
    private final float maxDistance;
    private final float segmentWidth;

    private float speed;
    /**
     * This is time accumulated since the last node was added, compared directly with segmentWidth
     * and maxDistance. It is also the starting value of the cumulative distance in the draw and
     * trim walks.
     */
    private float distance;

    private boolean alive;
    private boolean highlighted = false;
    private boolean growing = true;

    private Position target;
    /**
     * 0 means no change since the last update, 1 means the target changed, and 2 means it changed
     * with jump. update consumes the value and resets it to 0.
     */
    private int targetState;

    public SegmentTrail(float maxDistance, float segmentWidth, float initSpeed, Position target,
                        com.badlogic.gdx.graphics.g2d.i region) {
        a(b.a.a.q.a.i.disabled);

        segmentRegion = region;

        this.maxDistance = maxDistance;
        this.segmentWidth = segmentWidth;

        this.speed = initSpeed;
        this.target = target;

        targetState = 0;

        alive = true;
        distance = 0;
        // The starting node has alpha 0, and the draw loop stops at the first node whose alpha is
        // 0 or less, so nothing is drawn until update gives it an alpha.
        head = new TrailNode(target);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setTarget(Position target) {
        setTarget(target, false);
    }

    public void setTarget(Position target, boolean jump) {
        // Comparison uses equals, so an equal position leaves targetState alone. A later call with
        // jump can still upgrade a pending 1 to 2.
        if (!this.target.equals(target)) {
            this.target = target;
            targetState = 1;
        }

        if (jump && targetState == 1) {
            targetState = 2;
        }
    }

    @Override
    public void a(a_2 batch, float parentAlpha) {
        float distCum = distance;
        TrailNode current = head;

        Color color = k();

        while (current != null && current.alpha > 0) {
            if (distCum > maxDistance) {
                break;
            }

            // nodes fade out towards the end of the trail
            float rel = distCum / maxDistance;
            // jutA goes from 0 at the head to 1 at maxDistance. Halfway along, sin(pi/4) is about
            // 0.707, giving an alpha factor of about 0.7 * 0.293, or 0.205.
            float jutA = (float) Math.sin(rel * Math.PI / 2);

            batch.a(color.r, color.g, color.b, color.a * parentAlpha * 0.7f * (1 - jutA));

            float nodeX = R() + current.position.floatX;
            float nodeY = S() + current.position.floatY;

            // Adding 180 reverses the node's stored heading.
            float nodeAngle = current.rotation + 180;
            float nodeSpeed = highlighted ? current.speed * 1.5f : current.speed;
            if (growing) {
                // While growing, nodes further back are stretched more; at distCum 4 the length is
                // tripled.
                nodeSpeed = (distCum / 2 + 1) * nodeSpeed;
            }

            float nodeWidth = current.alpha * segmentWidth * 2.5f;
            float nodeHeight = nodeSpeed / 2;

            batch.a(segmentRegion, nodeX, nodeY - nodeHeight, 0, nodeHeight, nodeWidth, nodeSpeed, 1, 1, nodeAngle);

            distCum += current.length;

            current = current.next;
        }
    }

    @Override
    public void setHighlighted(boolean enable) {
        highlighted = enable;
    }

    public boolean isAlive() {
        return alive;
    }

    public Position getTarget() {
        return target;
    }

    public float getHeadRotation() {
        return head.rotation;
    }

    public void setGrowing(boolean enable) {
        growing = enable;
    }

    public boolean update(float deltaTime) {
        // A zero or negative delta returns false at once, leaving the nodes, distance and
        // targetState untouched.
        if (deltaTime <= 0) {
            return false;
        }

        distance += deltaTime;

        // When the head already sits on the target, no nodes are added. true is returned once
        // distance plus the head's length passes maxDistance, and on that path alive and
        // targetState are left as they were.
        if (this.target.equals(head.position)) {
            if (distance + head.length > maxDistance) {
                return true;
            }
        } else {
            if (distance >= segmentWidth) {
                // Example: a target 30 units from the head with distance 10 gives ratio 3. Each
                // new node then steps segmentWidth * 3 toward the target, and the ratio also
                // becomes the node's alpha.
                float ratio = target.distanceTo(head.position) / distance;

                float segmentWidth = this.segmentWidth * ratio;
                Position offset = target.minus(head.position);
                Position segmentOffset = offset.withLength(segmentWidth);
                float angle = offset.bearing().degrees;

                // A lone starting node takes the current speed, alpha and bearing so that it can
                // be drawn.
                if (head.next == null) {
                    head.speed = speed;
                    head.alpha = ratio;
                    head.rotation = angle;
                }

                do {
                    Position np = head.position.plus(segmentOffset);
                    TrailNode node = new TrailNode(np);

                    node.speed = speed;
                    node.alpha = ratio;
                    // For an offset shorter than 1 unit, the head's rotation is reused instead of
                    // the bearing.
                    node.rotation = offset.length() < 1 ? head.rotation : angle;
                    node.length = this.segmentWidth;
                    node.next = head;

                    head = node;
                    // Each new node uses up one segmentWidth of distance. With width 10, a
                    // distance of 25 adds two nodes and leaves 5.
                    distance -= this.segmentWidth;
                } while (distance >= this.segmentWidth);
            }

            // Unless a change without jump is pending (state 1), a final node is placed exactly on
            // the target with the leftover distance as its length, and distance resets to 0. In
            // state 1 the leftover carries over to the next update.
            if (targetState != 1) {
                TrailNode node = new TrailNode(target);

                node.speed = speed;
                node.length = distance;
                // When distance is 0, the head's alpha is copied instead of dividing by zero.
                node.alpha = distance > 0 ? target.distanceTo(head.position) / distance : head.alpha;
                Position offset = target.minus(head.position);
                node.rotation = offset.length() < 2 ? head.rotation : offset.bearing().degrees;

                node.next = head;
                distance = 0;

                head = node;
            }
        }

        // alive is true only when a target change was recorded since the previous update.
        alive = targetState != 0;
        targetState = 0;

        // cut off the nodes beyond maxDistance
        TrailNode tail = head;
        float distCum = distance;

        // The walk adds up node lengths from head, and the first node reached at or beyond
        // maxDistance loses all its successors. Either way update returns false here.
        while (tail.next != null) {
            if (distCum >= maxDistance) {
                tail.next = null;
                return false;
            }
            distCum += tail.length;
            tail = tail.next;
        }

        return false;
    }

    public void setSpeed(float newSpeed) {
        // Negative speeds clamp to 0, and the new speed applies only to nodes created afterwards.
        speed = Math.max(0, newSpeed);
    }

    private static class TrailNode {

        public float speed;
        public float rotation;
        public float length;
        public float alpha;
        public TrailNode next;
        public final Position position;

        public TrailNode(Position position) {
            this.position = position;
        }
    }
}
