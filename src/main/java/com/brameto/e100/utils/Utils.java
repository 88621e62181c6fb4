package com.brameto.e100.utils;

import android.os.SystemClock;

public class Utils
{
	// 중복 클릭으로 보는 간격 (ms)
	private static final long MIN_CLICK_INTERVAL = 1000;

	// Starts one interval back so the first click is always accepted.
	private static long mLastClickTime = -MIN_CLICK_INTERVAL;

	/**
	 * 4 bytes, lowest byte first: 0x0000A035 gives 35 A0 00 00.
	 */
	public static byte[] intToByteArray_Little(int value)
	{
		byte[] bytes = new byte[4];
		// The cast keeps the low 8 bits of each shift; the sign bits from >> are dropped.
		bytes[0] = (byte) (value);
		bytes[1] = (byte) (value >> 8);
		bytes[2] = (byte) (value >> 16);
		bytes[3] = (byte) (value >> 24);
		return bytes;
	}

	/**
	 * 4 bytes, highest byte first: 0x0000A035 gives 00 00 A0 35.
	 */
	public static byte[] intToByteArray_Big(int value)
	{
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value >> 24);
		bytes[1] = (byte) (value >> 16);
		bytes[2] = (byte) (value >> 8);
		bytes[3] = (byte) (value);
		return bytes;
	}

	public static int byteArrayToInt_Little(byte[] bytes)
	{
		return byteArrayToInt_Little(bytes, 0);
	}

	/**
	 * Signed 32-bit value from the 4 bytes at offset, lowest byte first.
	 */
	public static int byteArrayToInt_Little(byte[] bytes, int offset)
	{
		// & 0xFF stops sign extension: without it, the byte A0 would be -96 and set every higher
		// bit.
		return (bytes[offset] & 0xFF)
				| ((bytes[offset + 1] & 0xFF) << 8)
				| ((bytes[offset + 2] & 0xFF) << 16)
				| ((bytes[offset + 3] & 0xFF) << 24);
	}

	/**
	 * Unsigned value of the whole array, highest byte first: A0 35 gives 0xA035.
	 */
	public static int byteArrayToInt_Big(byte[] bytes)
	{
		// With more than 4 bytes, only the last 4 stay in the result.
		int value = 0;
		for (int i = 0; i < bytes.length; i++)
		{
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/**
	 * XOR of buf[0] .. buf[last], both ends included.
	 */
	public static byte makeCRC(byte[] buf, int last)
	{
		byte crc = 0;
		// last is inclusive, so pass buf.length - 1 for the whole buffer; a negative last gives 0.
		for (int i = 0; i <= last; i++)
		{
			crc ^= buf[i];
		}
		return crc;
	}

	/**
	 * Returns true when called again within MIN_CLICK_INTERVAL of the last accepted click;
	 * otherwise keeps the time of this click and returns false.
	 */
	public static boolean duplicateClickCheck()
	{
		long now = SystemClock.elapsedRealtime();
		// elapsedRealtime ignores wall-clock changes. A rejected click does not move
		// mLastClickTime, so taps every 500 ms are accepted once per second.
		if (now - mLastClickTime < MIN_CLICK_INTERVAL)
		{
			Logger.d("duplicate click");
			return true;
		}
		mLastClickTime = now;
		return false;
	}

	/**
	 * Seconds as "mm:ss": 75 gives "01:15".
	 */
	public static String timeToText(int seconds)
	{
		// Minutes are not capped at 59: 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
