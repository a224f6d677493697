/*
 * Checks CommandParser on note lines made of a type token, an integer and commands, and checks
 * that MethodSpec's toString writes commands back in the exact form the parser reads. Commands are
 * joined by ^ and arguments by |. Each argument has a type letter followed by : for one value or *
 * for a backslash-terminated list. Text is percent-encoded.
 */
package app.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import java.text.ParseException;
import org.junit.Test;

public class CommandParserTest {

	@Test
	public void parsesANoteAndWritesItsCommandsBack() throws Exception {
		// Point and float numbers are tenths: 12,-5 reads as (1.2, -0.5), 30,40 as (3, 4), and
		// F:125 as 12.5; Zh%C3%A9+Li decodes to "Zhé Li", with + as the space.
		String commands = "rcv__set_name|S:Zh%C3%A9+Li|I:7^rcv__move|P*12,-5\\30,40\\|F:125|B:1";
		// The two spaces after the type show that extra spaces between tokens are accepted.
		CommandParser parser = new CommandParser("sync_show  3 " + commands);
		assertEquals("sync_show", parser.parseText());
		assertEquals(3, parser.parseInt());
		MethodSpec[] specs = parser.parseCommands();

		assertEquals("rcv__set_name", specs[0].getName());
		assertArrayEquals(new Object[] { "Zhé Li", 7 }, Argument.valuesOf(specs[0].getArgs()));
		assertArrayEquals(new Position[] { new Position(1.2f, -0.5f), new Position(3, 4) },
				specs[1].getArgs()[0].asCoordinates());
		assertEquals(12.5f, (Float) Argument.valuesOf(specs[1].getArgs())[1], 0f);
		// Writing both specs back and joining them with ^ must rebuild the input character for
		// character.
		assertEquals(commands, specs[0] + "^" + specs[1]);
	}

	@Test
	public void textWithTheSeparatorsComesBackWhole() throws Exception {
		String text = "a|b^c d\\e:f%";
		// The text holds every separator the format uses; a coordinate list with no points must
		// come back with length 0.
		MethodSpec spec = new MethodSpec("say", new Argument(text), Argument.ofCoordinates());
		CommandParser parser = new CommandParser("init_show 0 " + spec);
		parser.parseText();
		parser.parseInt();
		// parseCommand reads one command, whereas parseCommands reads a ^-joined list.
		MethodSpec back = parser.parseCommand();
		assertEquals(text, Argument.valuesOf(back.getArgs())[0]);
		assertEquals(0, back.getArgs()[1].asCoordinates().length);
	}

	@Test
	public void refusesMalformedTokens() {
		// Each line has one defect: a bad escape in the type, a count of -1, a bad escape in a
		// text argument, and an int list whose last value lacks its closing backslash.
		for (String line : new String[] { "%zz", "sync_show -1", "sync_show 1 a|S:%g1", "sync_show 1 a|I*1\\2" }) {
			CommandParser parser = new CommandParser(line);
			try {
				parser.parseText();
				parser.parseInt();
				parser.parseCommands();
				fail(line);
			} catch (ParseException | NumberFormatException expected) {
			}
		}
	}
}
