/*
 * Redirects System.out to a UTF-8 buffer, runs the byte and int dumps on edge values, restores the
 * console in finally, and checks the printed text.
 */
package com.drabera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The hex dumps print bytes above 0x7F, non-ASCII text and any int without throwing. */
public class DebugPrintTest
{
	@Test
	public void dumpsPrintEveryValue() throws Exception
	{
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try
		{
			Debug_Print.LogByteArray(new byte[] { 'A', (byte) 0xE9 });
			Debug_Print.LogByteArray("Größe der Datei: été");
			Debug_Print.LogIntArray(new int[] { 'A', -1, 0x110000 });
		}
		finally
		{
			System.setOut(console);
		}
		String text = printed.toString("UTF-8");
		// The byte 0xE9 must print as U+00E9, its unsigned value, not as a negative char.
		assertTrue(text, text.contains("\tA\u00e9"));
		// 'A' prints as x41, -1 as all eight hex digits, and 0x110000, beyond the Unicode range,
		// unchanged.
		assertTrue(text, text.contains("[x41][xFFFFFFFF][x110000]"));
	}
}
