/*
 * Host set-up for Robolectric, which stands in for the phone: it does what the phone and its
 * user do around the app (grant permissions, join the dashcam's Wi-Fi, let time pass, look at the
 * screen) and nothing of the app's own work. Used by the start (Start) and by the tests.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabera.MainActivity;
import com.drabera.MainProtocol;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

public class Host
{
	/** The DHCP gateway as Android stores it, low byte first: 127.0.0.1. */
	static final int LOOPBACK_GATEWAY = 0x0100007F;

	/** Points the app at the stand-in dashcam on this machine and joins (or leaves) its Wi-Fi. */
	public static void dashcamWifi(Dashcam dashcam, boolean joined)
	{
		MainProtocol.SERVERIP = "127.0.0.1";
		if(dashcam != null)
		{
			MainProtocol.serverPort = dashcam.getCommandPort();
			MainProtocol.FILEDOWNPORT = dashcam.getFilePort();
			MainProtocol.AUDIOPORT = dashcam.getAudioPort();
		}
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = joined ? LOOPBACK_GATEWAY : 0x0101A8C0;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(joined ? "WDVR-E100" : "HomeWifi");
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** A new app process: no link to the dashcam, and MainProtocol's statics as the class starts them. */
	public static void newProcess() throws IOException
	{
		if(MainProtocol.mSock != null)
		{
			MainProtocol.mSock.close();
		}
		MainProtocol.mSock = null;
		MainProtocol.m_in_stream = null;
		MainProtocol.m_out_stream = null;
		MainProtocol.OnStopFlag = true;
		MainProtocol.targetActivity = MainProtocol.ACTIVITY_ID_SETTING;
	}

	/** The two permissions MainIntro asks for, as a user tapping Allow gives them. */
	public static void grantPermissions()
	{
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Starts the manifest's launcher activity through the launcher intent, on a phone whose storage
	 * is mounted and whose AAC encoder takes 2048-byte inputs.
	 */
	public static Activity launch() throws ClassNotFoundException
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launcher).setup().get();
	}

	/** Launches the app, lets the intro's second pass and builds the MainActivity it starts. */
	public static MainActivity start() throws ClassNotFoundException
	{
		Activity intro = launch();
		pass(1100);
		Intent next = shadowOf(intro).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Lets ms of app time pass: the main looper's clock moves on while other threads really run. */
	public static void pass(long ms)
	{
		for(long done = 0; done < ms; done += 50)
		{
			// Unlike a phone, each 50 ms of app time takes only 15 ms of real time, so pass(1100)
			// runs 22 steps in about 330 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try
			{
				Thread.sleep(15);
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on top, if one is showing. */
	public static Dialog dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts a user sees: the activity's visible text views, then those of a showing dialog. */
	public static String screenText(Activity activity)
	{
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		Dialog dialog = dialog();
		if(dialog != null)
		{
			text.append("[dialog]\n");
			collect(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void collect(View view, StringBuilder text)
	{
		if(!view.isShown())
		{
			return;
		}
		if(view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			text.append(((TextView) view).getText()).append('\n');
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Draws the activity's window, and a showing dialog over it, into a PNG file. */
	public static void savePng(Activity activity, File file) throws IOException
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = dialog();
		if(dialog != null)
		{
			View top = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		try(FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Lays out sample recordings for the stand-in dashcam: one of each category, the normal one with a rear stream. */
	public static Path recordings(Path root) throws IOException
	{
		Path media = Paths.get("stubs/media");
		String[][] files = { { "NORMAL", "20240115_083012_IA" }, { "NORMAL", "20240115_083012_IB" }, { "EVENT", "20240115_083512_EA" }, { "PARK", "20240115_233000_PA" } };
		for(String[] file : files)
		{
			Files.createDirectories(root.resolve(file[0]));
			Files.copy(media.resolve("clip.h264"), root.resolve(file[0]).resolve(file[1] + ".h264"), StandardCopyOption.REPLACE_EXISTING);
			Files.copy(media.resolve("clip.pcm"), root.resolve(file[0]).resolve(file[1] + ".pcm"), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.createDirectories(root.resolve("PHOTO"));
		Files.copy(media.resolve("photo.jpg"), root.resolve("PHOTO/20240115_084500_JA.jpg"), StandardCopyOption.REPLACE_EXISTING);
		return root;
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}
}
