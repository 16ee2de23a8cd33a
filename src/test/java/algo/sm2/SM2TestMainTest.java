/*
 * Runs the SM2Test and Version entry points with standard output captured in a buffer, then checks
 * the lines they printed.
 */
package algo.sm2;

import algo.Version;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.*;

public class SM2TestMainTest {
	@Test
	public void mainsPrintTheirResults() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			SM2Test.main(new String[0]);
			Version.main(new String[0]);
		} finally {
			// Restoring in finally keeps a failing main from leaving later tests writing into the
			// buffer.
			System.setOut(out);
		}
		// trim() below also strips a carriage return left over from splitting on the newline
		// alone.
		String[] lines = printed.toString("UTF-8").split("\n");
		assertEquals("true", lines[0].trim());
		assertEquals(64, lines[1].trim().length());
		assertTrue(printed.toString("UTF-8").contains(Version.getVersion()));
	}
}
