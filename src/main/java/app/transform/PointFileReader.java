/*
 * Parses text files of integer points into one Position array per line that holds points, flipping
 * y against the image height so y 0 in the file becomes imgHeight - 1. readPoints opens and closes
 * the resource and turns read or format errors into a RuntimeException. readPointLines leaves
 * closing the reader to its caller.
 */
package app.transform;

import app.bitmap.Position;
import engine.runtime.core.resource.ResourceSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class PointFileReader {

    /**
     * Returns the next line that holds at least one point, or null at end of input. Spaces and
     * parentheses separate tokens, and each token must be "x,y" with integer parts. With imgHeight
     * 100, "(3,0) (5,10)" gives (3,99) and (5,89). A space after the comma splits a point, so "(3,
     * 0)" fails on "3,". Any bad token aborts with an IOException naming it.
     */
    private static Position[] readPointLine(BufferedReader rd, int imgHeight) throws IOException {
        while(true) {
            String line = rd.readLine();
            if (line == null) return null;

            line = line.trim();
            if (line.length() == 0) continue;

            List<Position> points = new LinkedList<Position>();
            StringTokenizer st = new StringTokenizer(line, " ()");
            while(st.hasMoreTokens()) {
                String point = st.nextToken();
                try {
                    int pos = point.indexOf(',');
                    if (pos < 0) throw new NumberFormatException();
                    String strX = point.substring(0, pos).trim();
                    String strY = point.substring(pos + 1).trim();
                    int x = Integer.parseInt(strX);
                    int y = Integer.parseInt(strY);
                    points.add(new Position(x, imgHeight - 1 - y));
                }catch(Exception ex) {
                    throw new IOException("point (" + point + ") error");
                }
            }
            // lines without any point are skipped
            if (points.size() != 0) return points.toArray(new Position[points.size()]);
        }
    }

    public static Position[][] readPoints(ResourceSource rs, final int imgHeight) {
        Reader reader = rs.openReader();
        try {
            return readPointLines(reader, imgHeight);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }finally {
            try {
                reader.close();
            }catch(IOException ignore) {
            }
        }
    }
    
    public static Position[][] readPointLines(Reader reader, final int imgHeight) throws IOException {
        List<Position[]> lines = new LinkedList<Position []>();
        BufferedReader rd = new BufferedReader(reader);
        while(true) {
            Position[] points = readPointLine(rd, imgHeight);
            if (points == null) break;
            lines.add(points);
        }
        // The result has one entry per line that held points, in file order, and is empty for an
        // input with none.
        return lines.toArray(new Position[lines.size()][]);
    }

}
