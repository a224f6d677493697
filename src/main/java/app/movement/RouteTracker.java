/*
 * Turns a sequence of points into a walkable path. appendPoint chains RouteNodes whose progress
 * values grow by each segment length, and a cursor made of progress, currentPoint and headNode
 * marks a spot on it. advanceTo and moveTo walk from firstNode to the segment containing the
 * requested progress and interpolate the point there, and moveTo also discards passed nodes.
 * cutAndAppend cuts the chain at a node index, appends replacement points and then repositions the
 * cursor. Whenever headNode changes, updateHeading recomputes the heading from the segments around
 * it.
 */
package app.movement;

import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.Position;

/**
 * Path stored as a linked list of nodes whose progress is cumulative length rounded to tenths.
 * firstNode is the oldest retained node, and advanceTo only moves progress forward.
 */
public class RouteTracker implements PathSource {
    /**
     * segment is the vector to the next node and heading its bearing; the last node carries the
     * heading of the segment before it.
     */
    private static class RouteNode {
        public final int index;
        public final Position point;
        public final float progress;
        public Angle heading;
        public RouteNode next;
        public Position segment;

        public RouteNode(int index, Position point, float progress) {
            this.index = index;
            this.point = point;
            this.progress = progress;
        }
    }

    /**
     * Turn applied by updateHeading when neighbouring segments differ by more than 60.
     */
    private static final Angle defaultHeading = new Angle(30);

    public final int trackId;
    private int nextIndex;
    private RouteNode firstNode;
    private RouteNode lastNode;
    private Position currentPoint;
    /**
     * Node at the start of the segment holding currentPoint.
     */
    private RouteNode headNode = null;
    private float totalLength;
    private float progress;
    private Angle heading = null;

    /**
     * The path stays empty until the first appendPoint places a node at progress 0.
     */
    public RouteTracker(int trackId) {
        this.trackId = trackId;
        nextIndex = 0;
        firstNode = null;
        lastNode = null;
        totalLength = 0.0f;
        progress = 0.0f;
    }

    /**
     * Continues an existing path: headPath[0] sits at headProgress and takes index headIndex. If
     * progress differs, it is first set to -1 so moveTo cannot return early and moves to the
     * requested spot.
     */
    public RouteTracker(int trackId, float headProgress, int headIndex, Position[] headPath, float progress) {
        if (0.0f > headProgress)
            throw new IllegalArgumentException("headProgress < 0");
        if (0 > headIndex)
            throw new IllegalArgumentException("index < 0");
        if (0 >= headPath.length)
            throw new IllegalArgumentException("empty points");
        this.trackId = trackId;
        // Later points get consecutive indices after headIndex, and totalLength starts from
        // headProgress so their progress continues from there.
        nextIndex = headIndex + 1;
        firstNode = new RouteNode(headIndex, headPath[0], headProgress);
        lastNode = firstNode;
        totalLength = headProgress;
        for (int index = 1; index < headPath.length; index++)
            appendPoint(headPath[index]);
        if (progress == headProgress) {
            this.progress = progress;
            currentPoint = firstNode.point;
            headNode = firstNode;
            updateHeading();
        }
        else {
            this.progress = -1.0f;
            moveTo(progress);
        }
    }

    private void appendPoint(Position point) {
        if (null == lastNode) {
            // The first node sits at progress 0 and becomes both the cursor node and the oldest
            // node.
            RouteNode node = new RouteNode(nextIndex++, point, 0.0f);
            currentPoint = point;
            lastNode = node;
            firstNode = lastNode;
            headNode = firstNode;
            heading = null;
            return;
        }
        Position segment = point.minus(lastNode.point);
        float distance = segment.length();
        // A zero-length segment keeps the heading lastNode already had, inherited from its
        // predecessor.
        if (0.0f < distance) {
            lastNode.heading = segment.bearing();
        }
        lastNode.segment = segment;
        // Rounding is applied to the running sum: 10.0 plus a segment of 3.04 gives 13.0.
        totalLength = Argument.roundTenth(totalLength + distance);
        RouteNode node = new RouteNode(nextIndex++, point, totalLength);
        // The new node copies this heading so the end of the path still has one.
        node.heading = lastNode.heading;
        lastNode.next = node;
        lastNode = node;
    }

    public void cutAndAppend(int changeIndex, Position[] newPath, float oldProgress) {
        RouteNode prev = null;
        RouteNode node = firstNode;
        while (null != node) {
            if (node.index != changeIndex) {
                prev = node;
                node = node.next;
                continue;
            }
            // The oldest retained node can never be cut.
            if (node == firstNode)
                throw new IllegalStateException("change confirmed point");
            if (0 >= newPath.length)
                throw new IllegalArgumentException("cut without append");
            lastNode = prev;
            totalLength = lastNode.progress;
            // Progress beyond the cut is no longer valid; -1 forces moveTo to reposition.
            if (oldProgress > totalLength) {
                progress = -1.0f;
            }
            // Indices are reused: cutting nodes 3..6 at 5 leaves 4 as lastNode, and the
            // replacement points become 5, 6 and so on.
            nextIndex = changeIndex;
            break;
        }
        // If no node matched, the new points must continue the numbering exactly, unless there are
        // none.
        if ((null == node) && (changeIndex != nextIndex) && (0 < newPath.length))
            throw new IllegalArgumentException("index error");
        // A cursor on or beyond the new last node no longer lies inside the path, so it is cleared
        // and rebuilt by moveTo.
        if ((null != headNode) && (headNode.index >= lastNode.index)) {
            progress = -1.0f;
            headNode = null;
        }
        for (Position point : newPath)
            appendPoint(point);
        moveTo(oldProgress);
    }

    public float getTotalLength() {
        return totalLength;
    }

    /**
     * Moves the cursor forward without dropping nodes; values past the end clamp to totalLength,
     * and an unchanged value returns at once.
     */
    public float advanceTo(float newProgress) {
        if (newProgress < progress)
            throw new IllegalArgumentException("newProgress < progress (" + newProgress + "<" + progress + ")");
        if (newProgress > totalLength)
            newProgress = totalLength;
        if (newProgress == progress)
            return progress;
        progress = newProgress;

        // The walk always searches from firstNode and stops at lastNode at the latest, because its
        // progress equals totalLength.
        RouteNode hint = firstNode;
        Position point;
        while (true) {
            RouteNode node = hint.next;
            if (node.progress == progress) {
                point = node.point;
                break;
            }
            if (node.progress > progress) {
                // Between nodes the point is interpolated: with hint at 10.0, next at 15.0 and
                // progress 12.0, the segment is scaled to length 2.0 from hint's point.
                float distance = progress - hint.progress;
                point = hint.point.plus(hint.segment.withLength(distance));
                break;
            }
            hint = node;
        }
        currentPoint = point;
        if (headNode != hint) {
            headNode = hint;
            updateHeading();
        }
        return progress;
    }

    /**
     * Unlike advanceTo, this also drops the nodes it passes by advancing firstNode. A value in
     * (0, firstNode.progress] snaps to firstNode.progress: with the first node at 12.5, a request
     * of 5.0 becomes 12.5.
     */
    private void moveTo(float newProgress) {
        if (0.0f > newProgress)
            throw new IllegalArgumentException("newProgress < 0");
        // The equality test comes before clamping, so a progress of -1 always fails it and forces
        // a full repositioning.
        if (newProgress == progress)
            return;
        if (newProgress > totalLength)
            newProgress = totalLength;
        progress = ((newProgress <= firstNode.progress) && (0.0f < newProgress)) ? firstNode.progress : newProgress;

        RouteNode hint = firstNode;
        Position point;
        while (true) {
            RouteNode node = hint.next;
            if (node.progress == progress) {
                point = node.point;
                break;
            }
            if (node.progress > progress) {
                float distance = progress - hint.progress;
                point = hint.point.plus(hint.segment.withLength(distance));
                break;
            }
            // Passed nodes are dropped by moving firstNode; the node holding the cursor becomes
            // firstNode.
            firstNode = node;
            hint = node;
        }
        currentPoint = point;
        if (headNode != hint) {
            headNode = hint;
            updateHeading();
        }
    }

    public boolean isAtEnd() {
        // Exact comparison works because clamping stores totalLength itself.
        return progress == totalLength;
    }

    public Position getCurrentPoint() {
        return currentPoint;
    }

    /**
     * Progress of the next node ahead, skipping a node the cursor sits exactly on; null whenever
     * the node right after headNode is the last one or missing.
     */
    public Float getNextNodeProgress() {
        if (null == headNode.next) return null;
        if ((null == headNode.next.next)) return null;
        return ((headNode.next.progress == progress) && (null != headNode.next.next)) ? headNode.next.next.progress : headNode.next.progress;
    }

    public float getProgress() {
        return progress;
    }

    public Angle getHeading() {
        return heading;
    }

    /**
     * If the cursor sits exactly on an inner next node, that node's outgoing heading is returned;
     * otherwise the current segment's heading.
     */
    public Angle getHeadingAhead() {
        RouteNode node = headNode.next;
        return ((node.progress == progress) && (null != node.next)) ? node.heading : headNode.heading;
    }

    // Between two inner nodes the heading is blended from the current and the next segment
    private void updateHeading() {
        RouteNode node = headNode.next;
        if ((null != node) && (null != node.next)) {
            if (node.progress != progress) {
                // Headings within 60 of each other are averaged with midpoint; otherwise the back
                // heading is shifted by defaultHeading, subtracted when compareSign is negative
                // and added otherwise.
                Angle backAngle = headNode.heading;
                Angle frontAngle = headNode.next.heading;
                heading = frontAngle.isWithinWholeDegrees(backAngle, 60) ? frontAngle.midpoint(backAngle) : (((0 > frontAngle.compareSign(backAngle)) ? backAngle.minus(defaultHeading) : backAngle.plus(defaultHeading)));
                return;
            }
        }
        else
            node = headNode;
        // Reached exactly on an inner node, which gives that node's outgoing heading, or in the
        // last segment, where headNode's own heading is used.
        heading = node.heading;
    }
}
