/*
 * Holds one typed value, or an array of values, and converts it to and from a compact text form.
 * Text enters through parse, which reads a type letter and a ':' or '*' indicator, then hands off
 * to parseValue for one value or parseList for a backslash-terminated list. appendTo and toString
 * write the same form back out. classesOf and valuesOf turn an argument array into parallel arrays
 * of declared classes and raw values, index for index.
 */
package app.bitmap;

import app.util.StringCodec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An argument or return value is some kind of syntax fragment that can be represented as an Object,
 * and expressed as a String or list of Strings.   
 * 
 * <p>Overall value array syntax is <code><i>type</i>*<i>V1</i>\<i>V2</i>\<i>V3</i>\<i>V4</i>\</code>.
 * Note that delimiter backslash is added to each value. A single value syntax is <code><i>type</i>
 * :<i>value</i></code>. Argument types: </p>
 * 
 * <b>A</b> Angle, <b>A</b>* Angle[], <b>B</b> Boolean, <b>B</b>* Boolean[], <b>I</b> Integer, 
 * <b>I</b>* Integer[], <b>F</b> Float, <b>F</b>* Float[] <b>S</b> String, <b>S</b>* String[], <b>
 * P</b> Position, <b>P</b>* Position[], <b>X</b> model x,y coordinates, <b>X</b>* model x,y 
 * coordinates, <b>Y</b> Angle, <b>Y</b>* Angle[] 
 * 
 */
public final class Argument {

	/**
	 * A character code. Uppercase letters mark single values and their lowercase forms mark
	 * arrays, so 'I' holds an Integer and 'i' holds an int[].
	 */
	public final int type;

	/**
	 * Singles are stored boxed (Float, Boolean, Integer), while lowercase types hold arrays,
	 * primitive ones for 'f', 'b' and 'i'.
	 */
	private final Object value;
	
	private Argument(int typeChar, Object value) {
		// Every construction path goes through here, so value is never null for any instance.
		if (value == null) throw new NullPointerException();
		type = typeChar;
		this.value = value;
	}

	public Argument(Angle a) {
		this('A', a);
	}

	public Argument(int integerValue) {
		this('I', Integer.valueOf(integerValue));
	}

	public Argument(Position c) {
		this('P', c);
	}

	public Argument(String s) {
		this('S', s);
	}

	public Argument(boolean b) {
		this('B', Boolean.valueOf(b));
	}

	/**
	 * Rounds to the nearest tenth, for example 1.26 gives Math.round(12.6) = 13, which divides
	 * back to 1.3.
	 */
	public static float roundTenth(float f) {
		return (float) Math.round(f * 10.0F) / 10.0F;
	}

	/**
	 * A failed parse of a known type, and any unknown type letter, both end in a
	 * NumberFormatException, the same exception Integer.parseInt throws.
	 */
	private static Argument parseValue(int typeChar, String s) {
		switch (typeChar) {
		case 'A': 
			return new Argument('A', Angle.parse(s));
		case 'P':
			return new Argument('P', Position.parse(s));
		case 'F': 
			float f = parseTenths(s);
			return new Argument('F', Float.valueOf(f));
		case 'S':
			String v = StringCodec.decode(s);
			if (v == null) throw new NumberFormatException("Argument String value decode error");
			return new Argument('S', v);
		case 'B':
			if (s.equals("1")) return new Argument('B', true);
			if (s.equals("0")) return new Argument('B', false);
			throw new NumberFormatException("Argument Boolean value must be '1' or '0'");
		case 'I':
			int value = Integer.parseInt(s);
			return new Argument('I', value);
		case 'X':
			Position c = Position.parse(s);
			return new Argument('X', c);
		case 'Y':
			Angle a = Angle.parse(s);
			return new Argument('Y', a);
		default:
			throw new NumberFormatException("Argument value type unknown");
		}
	}

	/**
	 * The list is given an uppercase letter but stores the lowercase code, which marks the result
	 * as an array for appendTo, classesOf and the as-accessors.
	 */
	private static Argument parseList(int typeChar, List<String> textList) {
		int size = textList.size();
		switch (typeChar) {
		case 'A': 
			Angle[] aList = new Angle[size];
			for (int index = 0; index < size; index += 1) {
				aList[index] = Angle.parse(textList.get(index));
			}
			return new Argument('a', aList);
		case 'P': 
			Position[] cList = new Position[size];
			for (int index = 0; index < size; index += 1) {
				cList[index] = Position.parse(textList.get(index));
			}
			return new Argument('p', cList);
		case 'F': 
			float[] fList = new float[size];
			for (int index = 0; index < size; index += 1) {
				fList[index] = parseTenths(textList.get(index));
			}
			return new Argument('f', fList);
		case 'S':
			String[] sList = new String[size];
			for (int index = 0; index < size; index += 1) {
				sList[index] = StringCodec.decode(textList.get(index));
				if (sList[index] == null) throw new NumberFormatException
					("Argument String value decode error");
			}
			return new Argument('s', sList);
		case 'B':
			boolean[] bList = new boolean[size];
			for (int index = 0; index < size; index += 1) {
				String t = textList.get(index);
				if (t.equals("1")) bList[index] = true; 
				else if (t.equals("0")) bList[index] = false;
				else throw new NumberFormatException
					("Argument Boolean value must be '1' or '0'");
			}
			return new Argument('b', bList);
		case 'I':
			int[] iList = new int[size];
			for (int index = 0; index < size; index += 1) {
				iList[index] = Integer.parseInt(textList.get(index));
			}
			return new Argument('i', iList);
		case 'X':
			Position[] xList = new Position[size];
			for (int index = 0; index < size; index += 1) {
				xList[index] = Position.parse(textList.get(index));
			}
			return new Argument('x', xList);
		case 'Y':
			Angle[] yList = new Angle[size];
			for (int index = 0; index < size; index += 1) {
				yList[index] = Angle.parse(textList.get(index));
			}
			return new Argument('y', yList);
		default:
			throw new NumberFormatException("Argument value type unknown");
		}
	}
	
	/**
	 * For example "I:7" gives a single Integer, while "I*3\4\" splits into "3" and "4" and gives
	 * int[]{3, 4} with type 'i'.
	 */
	public static Argument parse(String s) {
		char typeChar, indicatorChar;
		String vString;
		if (s.length() < 2) throw new NumberFormatException("Argument too short");
		typeChar = s.charAt(0);
		indicatorChar = s.charAt(1);
		vString = s.substring(2);
		if (indicatorChar == ':') {
			return parseValue(typeChar, vString);
		} else if (indicatorChar == '*') {
			List<String> listOfValues = new ArrayList<String>();
			int slash;
			// Each backslash ends one value, so "I*" yields an empty list and an empty array.
			// "I*\" yields one empty string, which Integer.parseInt rejects.
			while ((slash = vString.indexOf('\\')) >= 0) {
				listOfValues.add(vString.substring(0, slash));
				vString = vString.substring(slash + 1);
			}
			// Text left after the last backslash is an unterminated value, so "I*3\4" is rejected
			// rather than dropping the 4.
			if (vString.length() != 0) {
				throw new NumberFormatException("not end with '\\'");
			}
			return parseList(typeChar, listOfValues);
		} else {
			throw new NumberFormatException("Argument expect char ':' or '*'");
		}
	}
	
	/**
	 * All elements are checked for null before the copy, so a stored array never holds a null. The
	 * copy keeps later changes to the caller's array out of this Argument.
	 */
	public static Argument of(Angle... array) {
		for (Angle a: array) {
			if (a == null) throw new NullPointerException();
		}
		Angle[] thisArray = Arrays.copyOf(array, array.length);
		return new Argument('a', thisArray);
	}

	public static Argument ofCoordinates(Position... array) {
		for (Position a: array) {
			if (a == null) throw new NullPointerException();
		}
		Position[] thisArray = Arrays.copyOf(array, array.length);
		return new Argument('p', thisArray);
	}
	
	/**
	 * The 'F', 'B' and 'I' codes map to primitive classes even though their values are boxed. Any
	 * code outside the listed set cannot arise, because the private constructor is only called
	 * with these letters.
	 */
	public static Class[] classesOf(Argument[] valueArray) {
		Class[] classes = new Class[valueArray.length];
		for (int x = 0; x < valueArray.length; x += 1) {
			switch (valueArray[x].type) {
			case 'A': 
				classes[x] = Angle.class; break;
			case 'P': 
				classes[x] = Position.class; break;
			case 'F':
				classes[x] = float.class; break;
			case 'S':
				classes[x] = String.class; break;
			case 'B':
				classes[x] = boolean.class; break;
			case 'I':
				classes[x] = int.class; break;
			case 'X':
				classes[x] = Position.class; break;
			case 'Y':
				classes[x] = Angle.class; break;
			case 'a': 
				classes[x] = Angle[].class; break;
			case 'p': 
				classes[x] = Position[].class; break;
			case 'f':
				classes[x] = float[].class; break;
			case 's':
				classes[x] = String[].class; break;
			case 'b':
				classes[x] = boolean[].class; break;
			case 'i':
				classes[x] = int[].class; break;
			case 'x':
				classes[x] = Position[].class; break;
			case 'y':
				classes[x] = Angle[].class; break;
			default:
				throw new Error("impossible");
			}
		}
		return classes;
	}
	
	/**
	 * The text is an integer count of tenths, so "15" gives 1.5F. formatTenths is its inverse,
	 * turning 1.5F back into "15".
	 */
	private static float parseTenths(String s) {
		return Integer.parseInt(s) / 10.0F; 
	}

	private static String formatTenths(float f) {
		return Integer.toString(Math.round(f * 10.0F)); 
	}

	/**
	 * Returns the stored objects themselves, not copies, at the same indices as classesOf gives
	 * their classes.
	 */
	public static Object[] valuesOf(Argument[] array) {
		Object[] result = new Object[array.length];
		for (int x = 0; x < array.length; x += 1)
			result[x] = array[x].value;
		return result;
	}

	public Angle asAngle() {
		if (type != 'A' && type != 'Y') return null;
		return (Angle) value;
	}

	/**
	 * Array types write their uppercase letter with '*' and end each element with a backslash,
	 * which is the form parse reads back. Angle values print as tenths, which Angle.parse reads
	 * again.
	 */
	final void appendTo(StringBuilder o) {
		String f;
		switch (type) {
		case 'A':
			o.append("A:");
			f = ((Angle) value).toString();
			break;
		case 'P':
			o.append("P:");
			f = ((Position) value).toString();
			break;
		case 'F':
			o.append("F:");
			f = formatTenths(((Float) value).floatValue());
			break;
		case 'S':
			o.append("S:");
			f = StringCodec.encode((String) value);
			break;
		case 'B':
			// The prefix and digit are built together here, and the shared append after the switch
			// writes them.
			f = ((Boolean) value).booleanValue() ? "B:1" : "B:0";
			break;
		case 'I':
			o.append("I:");
			o.append(((Integer) value).intValue());
			// Appended directly and returned early, so it skips the shared append of f.
			return;
		case 'X':
			o.append("X:");
			f = ((Position) value).toString();
			break;
		case 'Y':
			o.append("Y:");
			f = ((Angle) value).toString();
			break;
		case 'a':
			o.append("A*");
			Angle[] aVals = (Angle[]) value;
			for (int x = 0; x < aVals.length; x += 1) {
				o.append(aVals[x].toString());
				o.append('\\');
			}
			return;
		case 'p':
			o.append("P*");
			Position[] cVals = (Position[]) value;
			for (int x = 0; x < cVals.length; x += 1) {
				o.append(cVals[x].toString());
				o.append('\\');
			}
			return;
		case 'f':
			o.append("F*");
			float[] fVals = (float[]) value;
			for (int x = 0; x < fVals.length; x += 1) {
				o.append(formatTenths(fVals[x]));
				o.append('\\');
			}
			return;
		case 's':
			o.append("S*");
			String[] sVals = (String[]) value;
			for (int x = 0; x < sVals.length; x += 1) {
				o.append(StringCodec.encode(sVals[x]));
				o.append('\\');
			}
			return;
		case 'b':
			o.append("B*");
			boolean[] bVals = (boolean[]) value;
			for (int x = 0; x < bVals.length; x += 1) {
				o.append(bVals[x] ? '1' : '0');
				o.append('\\');
			}
			return;
		case 'i':
			o.append("I*");
			int[] iVals = (int[]) value;
			for (int x = 0; x < iVals.length; x += 1) {
				o.append(iVals[x]);
				o.append('\\');
			}
			return;
		case 'x':
			o.append("X*");
			Position[] xVals = (Position[]) value;
			for (int x = 0; x < xVals.length; x += 1) {
				o.append(xVals[x].toString());
				o.append('\\');
			}
			return;
		case 'y':
			o.append("Y*");
			Angle[] yVals = (Angle[]) value;
			for (int x = 0; x < yVals.length; x += 1) {
				o.append(yVals[x].toString());
				o.append('\\');
			}
			return;
		default:	
			throw new Error("impossible");
		}
		o.append(f);
	}
	
	/**
	 * Returns a fresh copy, so changes to the result leave the stored array alone. A non-array
	 * type gives null rather than an exception.
	 */
	public Angle[] asAngles() {
		if (type != 'a' && type != 'y') return null;
		Angle[] original = (Angle[]) value;
		return Arrays.copyOf(original, original.length);
	}

	public Position asCoordinate() {
		if (type != 'P' && type != 'X') return null;
		return (Position) value;
	}

	public Position[] asCoordinates() {
		if (type != 'p' && type != 'x') return null;
		Position[] original = (Position[]) value;
		return Arrays.copyOf(original, original.length);
	}
	
	public String[] asStrings() {
		if (type != 's') return null;
		String[] original = (String[]) value;
		return Arrays.copyOf(original, original.length);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb);
		return sb.toString();
	}
}
