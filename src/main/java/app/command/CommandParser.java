/*
 * Reads a command line from left to right as space-separated tokens, one token per parse call, and
 * turns each token into a command spec, a number, text, a waypoint or a move event. The only state
 * is the unread rest of the line, so callers must call the parse methods in the order the fields
 * appear. Each call uses up its token even when parsing then fails. Every failure is a
 * ParseException with offset 0.
 */
package app.command;

import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.movement.MoveEvent;
import app.movement.Waypoint;
import app.util.StringCodec;

import java.text.ParseException;

public class CommandParser {
    /**
     * The unread rest of the line. It is kept trimmed, so it never starts with a space, and it is
     * empty once every token has been taken.
     */
    private String remains;

    public CommandParser(final String line) {
        remains = line.trim();
    }

    /**
     * Splits at the first space only and trims what follows, so runs of spaces never give empty
     * tokens: for "a   b" the first call returns "a" and leaves "b". Tabs are not separators.
     * Returns null once the line is used up.
     */
    private String nextToken() {
        if(remains.length() == 0) return null;
        int next = remains.indexOf(' ');
        if(next < 0) {
            String token = remains;
            remains = "";
            return token;
        }else {
            String token = remains.substring(0, next);
            remains = remains.substring(next + 1).trim();
            return token;
        }
    }

    public MethodSpec parseCommand() throws ParseException {
        String token = nextToken();
        if(token == null) throw new ParseException("expect Command: " + token, 0);
        return MethodSpec.parse(token);
    }

    public MethodSpec[] parseCommands() throws ParseException {
        final String cmds = nextToken();
        if(cmds == null) throw new ParseException("expect Commands", 0);
        return MethodSpec.parseAll(cmds);
    }

    public float parseFloat() throws ParseException {
        String token = nextToken();
        if(token == null) throw new ParseException("expect number", 0);
        try {
            return Float.parseFloat(token);
        }catch(NumberFormatException nx) {
            throw new ParseException("not float: " + token, 0);
        }
    }

    public Waypoint parseFeedback() throws ParseException {
        String token = nextToken();
        if(token == null) throw new ParseException("expect LineFeedback", 0);
        else return Waypoint.parse(token);
    }

    public MoveEvent parseMove() throws ParseException {
        String token = nextToken();
        if(token == null) throw new ParseException("expect Move", 0);
        return MoveEvent.parse(token);
    }

    /**
     * Only non-negative values are accepted. For the line "5 -2", the first call returns 5 and the
     * second throws "number < 0: -2".
     */
    public int parseInt() throws ParseException {
        String token = nextToken();
        if(token == null) throw new ParseException("expect number", 0);
        int result;
        try {
            result = Integer.parseInt(token);
        }catch(NumberFormatException nx) {
            throw new ParseException("not int: " + token, 0);
        }
        if(result < 0) throw new ParseException("number < 0: " + token, 0);
        return result;
    }

    public String parseText() throws ParseException {
        String token = nextToken();
        if(token == null) throw new ParseException("expect text", 0);
        final String result = StringCodec.decode(token);
        // A null from StringCodec.decode is treated as a malformed token.
        if(result == null) throw new ParseException("text err: " + token, 0);
        return result;
    }

    public String[] parseTextArray() throws ParseException {
        String token = nextToken();
        if(token == null) throw new ParseException("expect text", 0);
        final Argument arg = Argument.parse(token);
        final String[] result = arg.asStrings();
        if(result == null) throw new ParseException("text err: " + token, 0);
        return result;
    }

}
