/*
 * Host set-up for Robolectric, which stands in for the phone here. Robolectric's own shadows of
 * TabHost, TabHost.TabSpec, TabActivity and ActivityGroup keep tab specs in a list and never start
 * a tab's activity. These shadows declare no methods, so the framework's real tab code runs and a
 * TabActivity's tabs start and draw their activities as on a phone. The last one answers "no" to
 * the SDK sandbox check that the real LocalActivityManager makes. They are listed in
 * robolectric.properties.
 */
package stubs;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class HostTabs
{
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity
	{
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity
	{
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
		{
			// Always false, whatever the intent, unlike the framework's own check.
			return false;
		}
	}
}
