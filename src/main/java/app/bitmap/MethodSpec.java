/*
 * Holds a method name and its Argument values, and converts them to and from a text form. In that
 * form '|' separates the name from each argument and '^' separates specs in a list. The
 * constructor checks every name character against an allowed table and copies the arguments.
 * toString writes the same separators back.
 */
package app.bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MethodSpec {
	
	private static boolean[] validChars;
	static {
		// Allows only ASCII lowercase and uppercase letters, digits and underscore in names.
		validChars = new boolean[128];
		Arrays.fill(validChars, false);
		for (int c=97; c<=122; ++c) {
			validChars[c] = true;
		}
		for (int c=65; c<=90; ++c) {
			validChars[c] = true;
		}
		for (int c=48; c<=57; ++c) {
			validChars[c] = true;
		}
		validChars['_'] = true;
	}
	
	private String name;
	private Argument[] args;
	
	public MethodSpec(String name, Argument... args) {
		if (name.length() == 0) {
			throw new IllegalArgumentException("empty method");
		}
		for (char c : name.toCharArray()) {
			// The c >= 128 test runs first so validChars is never indexed past its end. Because
			// '|' and '^' are rejected, parse can treat the first bar as the end of the name.
			if (c >= 128 || !validChars[c]) {
				throw new IllegalArgumentException("method char illegal");
			}
		}
		for (Argument arg : args) {
			if (arg == null) {
				throw new NullPointerException();
			}
		}
		this.name = name;
		this.args = Arrays.copyOf(args, args.length);
	}
	
	public static MethodSpec parse(String fromString) {
		int barPosition = fromString.indexOf('|');
		if (barPosition < 0) {
			return new MethodSpec(fromString);
		}
		String name = fromString.substring(0, barPosition);
		List<Argument> argsRead = new ArrayList<Argument>();
		String runningString = fromString.substring(barPosition + 1);
		while (true) {
			barPosition = runningString.indexOf('|');
			// The text after the last bar, even if it is empty, is passed to Argument.parse as the
			// final argument.
			if (barPosition < 0) {
				argsRead.add(Argument.parse(runningString));
				break;
			}
			argsRead.add(Argument.parse(runningString.substring(0, barPosition)));
			runningString = runningString.substring(barPosition + 1);
		}
		return new MethodSpec(name, argsRead.toArray(new Argument[argsRead.size()]));
	}
	
	private void appendTo(StringBuilder sb) {
		sb.append(name);
		for (int i=0, l=args.length; i<l; ++i) {
			sb.append('|');
			args[i].appendTo(sb);
		}
	}
	
	public static MethodSpec[] parseAll(String fromString) {
		List<MethodSpec> specs = new ArrayList<MethodSpec>();
		while (true) {
			// Splits on each '^' in turn, and the text after the last one becomes the final spec.
			int hatPosition = fromString.indexOf('^');
			if (hatPosition < 0) {
				specs.add(MethodSpec.parse(fromString));
				break;
			}
			else {
				specs.add(MethodSpec.parse(fromString.substring(0, hatPosition)));
				fromString = fromString.substring(hatPosition + 1);
			}
		}
		return specs.toArray(new MethodSpec[0]);
	}
	
	public Argument[] getArgs() {
		return Arrays.copyOf(args, args.length);
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb);
		return sb.toString();
	}
}
