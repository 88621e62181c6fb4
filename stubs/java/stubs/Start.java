/*
 * The start: runs the app on Robolectric, which stands in for the phone, against the stand-in
 * dashcam on this machine. It does the host's part only (permissions, Wi-Fi, time, looking at the
 * screen); the app does the rest. Run by the README's start command, not by the test run.
 */
package stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Dashcam dashcam = new Dashcam(Host.recordings(Paths.get("target/dashcam")));
		Host.grantPermissions();
		Host.dashcamWifi(dashcam, true);
		Activity main = Host.start();
		Host.pass(5000);
		File png = new File("target/start.png");
		Host.savePng(main, png);
		System.out.println("---- screen ----\n" + Host.screenText(main) + "---- PNG: " + png.getAbsolutePath());
	}
}
