/*
 * Host set-up for Robolectric, which stands in for the phone here. Robolectric's SystemClock.sleep
 * moves the app clock on at once and returns, on every thread. On a phone a background thread that
 * calls it waits while the app's time passes; this shadow makes such a thread wait until the main
 * looper's clock (moved on by Host.pass) has passed the time asked for. On the main thread it
 * keeps Robolectric's behaviour. Listed in robolectric.properties.
 */
package stubs;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class HostClock extends ShadowPausedSystemClock
{
	@Implementation
	protected static void sleep(long ms)
	{
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		boolean interrupted = false;
		// Unlike Android, which waits on the real clock, this waits on the looper clock and never
		// returns if nothing moves it.
		for(long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; )
		{
			try
			{
				Thread.sleep(5);
			}
			catch(InterruptedException e)
			{
				interrupted = true;
			}
		}
		if(interrupted)
		{
			Thread.currentThread().interrupt();
		}
	}
}
