/*
 * Routes tagged messages to Android's Log at a chosen level, gated by a static flag that stays off
 * until enableLog is called. Each public method picks a level and, in the one-argument forms, the
 * fixed default tag, then hands off to show, which splits long text into 4000-character chunks.
 */
package com.brameto.e100.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Logger
{
	private static Context mContext;
	private static File mDataLoggerDirectory;
	private static File mDataLoggerFile;
	private static File mDataLoggerOldFile;

	private static String mLogTag = "HAN";

	/**
	 * This flag is shared by all callers, and disableLog turns off the level switch in show for
	 * everyone at once.
	 */
	private static boolean mLogflag = false;

	public static void d(String message)
	{
		show(Log.DEBUG, mLogTag, message);
	}

	public static void d(String tag, String message)
	{
		show(Log.DEBUG, tag, message);
	}

	public static void w(String message)
	{
		show(Log.WARN, mLogTag, message);
	}

	public static void i(String message)
	{
		show(Log.INFO, mLogTag, message);
	}

	public static void e(String message)
	{
		show(Log.ERROR, mLogTag, message);
	}

	public static void v(String message)
	{
		show(Log.VERBOSE, mLogTag, message);
	}

	/**
	 * For a 9000-character message, the loop sends two 4000-character chunks through recursive
	 * calls, then the remaining 1000 characters fall through to the switch.
	 */
	private static void show(int loglevel, String tag, String message)
	{
		// Long messages are logged in chunks of 4000 characters

		if (message.length() > 4000)
		{
			// This length line is written at info level whether or not logging is enabled.
			Log.i("Length ", ""+message.length());

			while (message.length() > 4000)
			{
				show(loglevel, tag, message.substring(0, 4000));
				message = message.substring(4000, message.length());
			}
		}

		if (mLogflag == true)
		{
			switch (loglevel)
			{
				// show log cat
				default:
					break;
				case Log.VERBOSE:
					Log.v(tag, message);
					break;
				case Log.DEBUG:
					Log.d(tag, message);
					break;
				case Log.INFO:
					Log.i(tag, message);
					break;
				case Log.WARN:
					Log.w(tag, message);
					break;
				case Log.ERROR:
					Log.e(tag, message);
					break;
				case Log.ASSERT:
					Log.wtf(tag, message);
					break;
			}
		}
	}

	// show Stack trace if Exception error occur
	private static void show(Exception e)
	{
		try
		{
			if (mLogflag == true)
			{
				e.printStackTrace();
			}
		}
		catch (NullPointerException ex)
		{
			show(ex);
		}
	}


	public static boolean enableLog()
	{
		mLogflag = true;
		return mLogflag;
	}

	public static boolean disableLog()
	{
		mLogflag = false;
		return mLogflag;
	}
}
