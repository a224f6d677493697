/*
 * Holds one immutable movement sample for a track and converts it to and from a single
 * underscore-separated line. parse walks the text field by field, slicing off each prefix up to
 * the next separator, and toString writes the same fields in the same order. Floats travel as
 * integers scaled by 10, or by 100 for the two distances, so a round trip keeps only that
 * precision. Points and heading go through Position and Angle parse/toString, whose text must not
 * contain '_' or "]_", since those mark field and list boundaries here.
 */
package app.movement;

import app.bitmap.Angle;
import app.bitmap.Position;

import java.util.ArrayList;
import java.util.List;

public class MoveEvent {
    public final int trackId;
    public final float progress;
    public final int segmentIndex;
    /**
     * Stored as passed, not copied; parse gives an empty array when the brackets are empty, never
     * null.
     */
    public final Position[] points;
    public final float offset;
    public final Angle heading;
    public final float accel;
    public final float decel;
    public final float leadDistance;
    public final float trailDistance;

    public MoveEvent(int trackId, float progress, int segmentIndex, Position[] points,
        float offset, Angle heading, float accel, float decel,
        float leadDistance, float trailDistance) {
        this.trackId = trackId;
        this.progress = progress;
        this.segmentIndex = segmentIndex;
        this.points = points;
        this.offset = offset;
        this.heading = heading;
        this.accel = accel;
        this.decel = decel;
        this.leadDistance = leadDistance;
        this.trailDistance = trailDistance;
    }

    // Format: trackId_progress_segmentIndex_[points]_offset_heading_accel_decel_lead_trail
    public static MoveEvent parse(String str) {
        // Every field but the last must be followed by its separator; a missing one throws
        // NumberFormatException, as does any number text Integer.parseInt rejects.
        int pos = str.indexOf('_');
        if (0>pos) throw new NumberFormatException();
        int trackId = Integer.parseInt(str.substring(0, pos));
        str = str.substring(pos+1);
        pos = str.indexOf('_');
        if (0>pos) throw new NumberFormatException();
        float progress = parseTenths(str.substring(0, pos));
        str = str.substring(pos+1);
        // segmentIndex ends at "_[" rather than '_', so this step also consumes the opening
        // bracket of the point list.
        pos = str.indexOf("_[");
        if (0>pos) throw new NumberFormatException();
        int segmentIndex = Integer.parseInt(str.substring(0, pos));
        str = str.substring(pos+2);
        // The list ends at the first "]_", so the point text is everything between the brackets,
        // and the "]_" is skipped along with it.
        pos = str.indexOf("]_");
        if (0>pos) throw new NumberFormatException();
        Position[] points = parsePoints(str.substring(0, pos));
        str = str.substring(pos+2);
        pos = str.indexOf('_');
        if (0>pos) throw new NumberFormatException();
        float offset = parseTenths(str.substring(0, pos));
        str = str.substring(pos+1);
        pos = str.indexOf('_');
        if (0>pos) throw new NumberFormatException();
        Angle heading = Angle.parse(str.substring(0, pos));
        str = str.substring(pos+1);
        pos = str.indexOf('_');
        if (0>pos) throw new NumberFormatException();
        float accel = parseTenths(str.substring(0, pos));
        str = str.substring(pos+1);
        pos = str.indexOf('_');
        if (0>pos) throw new NumberFormatException();
        float decel = parseTenths(str.substring(0, pos));
        str = str.substring(pos+1);
        pos = str.indexOf('_');
        if (0>pos) throw new NumberFormatException();
        float leadDistance = parseHundredths(str.substring(0, pos));
        str = str.substring(pos+1);
        // The last field runs to the end of the string with no trailing separator.
        float trailDistance = parseHundredths(str);
        return new MoveEvent(trackId, progress, segmentIndex, points, offset, heading,
            accel, decel, leadDistance, trailDistance);
    }

    /**
     * Math.round rounds half up: 1.25 becomes 12.5 and then "13", which parses back as 1.3; -1.0
     * becomes "-10". Values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
     */
    private static String formatTenths(float decimal) {
        return Integer.toString(Math.round(decimal*10.0f));
    }

    private static float parseTenths(String str) {
        return Integer.parseInt(str) / 10.0f;
    }

    /**
     * Same scheme with a factor of 100, used only for leadDistance and trailDistance: 0.5 becomes
     * "50".
     */
    private static String formatHundredths(float decimal) {
        return Integer.toString(Math.round(decimal*100.0f));
    }

    private static float parseHundredths(String str) {
        return Integer.parseInt(str) / 100.0f;
    }

    /**
     * Splits on every '_'; an empty list yields a zero-length array, so "[]" round-trips with
     * toString.
     */
    private static Position[] parsePoints(String part) {
        if (part.length() == 0) return new Position[0];
        List<Position> list = new ArrayList<>();
        while (true) {
            int pos = part.indexOf('_');
            if (0>pos) {
                list.add(Position.parse(part));
                break;
            }
            list.add(Position.parse(part.substring(0, pos)));
            part = part.substring(pos+1);
        }
        return list.toArray(new Position[list.size()]);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(trackId);
        buffer.append('_');
        buffer.append(formatTenths(progress));
        buffer.append('_');
        buffer.append(segmentIndex);
        buffer.append("_[");
        // Empty points produce "_[]_", which parsePoints reads back as an empty array.
        if (0 < points.length) {
            buffer.append(points[0].toString());
            for (int nextIndex = 1; nextIndex < points.length; ++nextIndex) {
                buffer.append('_');
                buffer.append(points[nextIndex].toString());
            }
        }
        buffer.append("]_");
        buffer.append(formatTenths(offset));
        buffer.append('_');
        buffer.append(heading.toString());
        buffer.append('_');
        buffer.append(formatTenths(accel));
        buffer.append('_');
        buffer.append(formatTenths(decel));
        buffer.append('_');
        buffer.append(formatHundredths(leadDistance));
        buffer.append('_');
        buffer.append(formatHundredths(trailDistance));
        return buffer.toString();
    }
}
