/*
 * Captures standard output while both mains run, then matches their two lines: a 12-digit value
 * starting with 20 and a 20-character alphanumeric string.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The two command-line mains print their value. */
public class CommandLineTest {

    @Test
    public void mainsPrintTheirValue() {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            DateTimeFormatterExample.main(new String[0]);
            RandomStringGenerator.main(new String[0]);
        } finally {
            // Restored in finally so a throwing main does not leave later output going into the
            // buffer.
            System.setOut(console);
        }
        String[] lines = printed.toString(StandardCharsets.UTF_8).split("\\R");
        assertTrue(lines[0], lines[0].matches("Date et heure actuelles formatées : 20\\d{10}"));
        assertTrue(lines[1], lines[1].matches("Chaîne aléatoire : [A-Za-z0-9]{20}"));
    }
}
