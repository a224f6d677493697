/*
 * Describes one edit to a mover's track, read by Mover.applyWaypoint, and converts it to and from
 * an underscore-separated line. Progress values travel as integers in tenths. Unlike MoveEvent,
 * empty point or index lists parse to null, so an empty array written by toString comes back as
 * null.
 */
package app.movement;

import app.bitmap.Position;

public class Waypoint {

    /**
     * Target track id; Mover.applyWaypoint treats 999999 and negative values specially.
     */
    public final int index;
    /**
     * -1 here and in the progress fields means absent, as set by the single-argument constructor.
     */
    public int pointIndex;
    public Position[] points;
    public int[] indices;
    public float startProgress;
    public float endProgress;

    public Waypoint(int index) {
        this.index = index;
        pointIndex = -1;
        points = null;
        indices = null;
        startProgress = -1.0f;
        endProgress = -1.0f;
    }

    public Waypoint(int index, int pointIndex, Position[] points, int[] indices,
        float startProgress, float endProgress) {
        this.index = index;
        this.pointIndex = pointIndex;
        this.points = points;
        this.indices = indices;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    // Format: index_pointIndex_[points]_[indices]_startProgress_endProgress
    public static Waypoint parse(String str) {
        int pos = str.indexOf('_');
        if (0>pos) throw new NumberFormatException();
        int index = Integer.parseInt(str.substring(0, pos));
        Waypoint way = new Waypoint(index);
        str = str.substring(pos+1);
        pos = str.indexOf("_[");
        if (0>pos) throw new NumberFormatException();
        way.pointIndex = Integer.parseInt(str.substring(0, pos));
        str = str.substring(pos+2);
        // The point list ends at the first "]_[", so Position text must not contain it.
        pos = str.indexOf("]_[");
        if (0>pos) throw new NumberFormatException();
        way.points = parsePoints(str.substring(0, pos));
        str = str.substring(pos+3);
        pos = str.indexOf("]_");
        if (0>pos) throw new NumberFormatException();
        way.indices = parseIndices(str.substring(0, pos));
        str = str.substring(pos+2);
        pos = str.indexOf("_");
        if (0>pos) throw new NumberFormatException();
        way.startProgress = parseProgress(str.substring(0, pos));
        // endProgress is everything after the last separator.
        way.endProgress = parseProgress(str.substring(pos+1));
        return way;
    }

    private static String formatProgress(float progress) {
        // Rounds half up: 2.25 gives 22.5 and then "23".
        return Integer.toString(Math.round(progress*10.0f));
    }

    private static float parseProgress(String str) {
        return Integer.parseInt(str) / 10.0f;
    }

    private static int[] parseIndices(String part) {
        if (part.length() == 0) return null;
        // The array is sized as separators plus one, so each entry must be plain integer text;
        // "3_4" gives {3, 4}.
        int count = 0;
        for (int index = 0; index < part.length(); index++)
            if (part.charAt(index) == '_')
                count++;
        count++;
        int[] indices = new int[count];
        int nextIndex = 0;
        while (true) {
            int pos = part.indexOf('_');
            if (0>pos) break;
            indices[nextIndex++] = Integer.parseInt(part.substring(0, pos));
            part = part.substring(pos+1);
        }
        indices[nextIndex] = Integer.parseInt(part);
        return indices;
    }

    private static Position[] parsePoints(String part) {
        // Same splitting as parseIndices, which requires that Position text contain no '_'.
        if (part.length() == 0) return null;
        int count = 0;
        for (int index = 0; index < part.length(); index++)
            if (part.charAt(index) == '_')
                count++;
        count++;
        Position[] points = new Position[count];
        int nextIndex = 0;
        while (true) {
            int pos = part.indexOf('_');
            if (0>pos) break;
            points[nextIndex++] = Position.parse(part.substring(0, pos));
            part = part.substring(pos+1);
        }
        points[nextIndex] = Position.parse(part);
        return points;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(index);
        buffer.append('_');
        buffer.append(pointIndex);
        buffer.append("_[");
        // Null and empty lists both write "[]", which parse returns as null.
        if ((null == points) || (0 >= points.length))
            { }
        else {
            buffer.append(points[0].toString());
            for (int nextIndex = 1; nextIndex < points.length; ++nextIndex) {
                buffer.append('_');
                buffer.append(points[nextIndex].toString());
            }
        }
        buffer.append("]_[");
        if ((null == indices) || (0 >= indices.length))
            { }
        else {
            buffer.append(indices[0]);
            for (int nextIndex = 1; nextIndex < indices.length; ++nextIndex) {
                buffer.append('_');
                buffer.append(indices[nextIndex]);
            }
        }
        buffer.append("]_");
        buffer.append(formatProgress(startProgress));
        buffer.append('_');
        buffer.append(formatProgress(endProgress));
        return buffer.toString();
    }
}
