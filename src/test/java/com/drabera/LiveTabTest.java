/*
 * Runs the live tab from app start against a Dashcam object and checks the commands it sends and
 * the views, toasts and alerts it shows. freshProcess resets the process and the static fields the
 * live tab reads, and close stops the render thread and the Dashcam. The one test that restarts
 * the app several times calls both itself between rounds. Waits go through until, which advances
 * app time in 100 ms steps for at most 8 s, and through sent, which advances time while waiting
 * for a command to reach the dashcam.
 */
package com.drabera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameto.e100.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.Dashcam;
import stubs.Host;

/**
 * The live tab's jobs, each run from the start as a user would against the stand-in
 * dashcam, then the rules they rest on: the connect watchdog, the dashcam's stop frame, the
 * double-tap guard and the frame format.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Dashcam dashcam;

	/** What a new app process would have fresh: no socket, the front camera, no earlier tap. */
	@Before
	public void freshProcess() throws Exception
	{
		Host.newProcess();
		MainFreeView.flag_CH = 1;
		// mLastClickTime is set to -1000 through reflection, so the first tap of a test is not
		// dropped by the one-second guard that secondTapWithinASecondIsIgnored checks.
		Field last = Utils.class.getDeclaredField("mLastClickTime");
		last.setAccessible(true);
		last.setLong(null, -1000);
		dashcam = new Dashcam(Host.recordings(temp.getRoot().toPath()));
	}

	/** Ends the render thread the live tab left running, and the stand-in. */
	@After
	public void close()
	{
		MainFreeView.freeviewstop_flag = 1;
		dashcam.close();
	}

	/** Starts the app as a user does, on the dashcam's Wi-Fi or not, and returns the live tab. */
	private MainFreeView start(boolean joined) throws Exception
	{
		Host.grantPermissions();
		Host.dashcamWifi(dashcam, joined);
		MainActivity main = Host.start();
		return (MainFreeView) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts the app on the dashcam's Wi-Fi and waits until the first frames show. */
	private MainFreeView live() throws Exception
	{
		MainFreeView live = start(true);
		assertTrue("video shows", until(() -> frame(live) != null && !preparing()));
		return live;
	}

	private static boolean until(BooleanSupplier condition)
	{
		// Returns the final check instead of asserting, so callers can add their own message.
		for(int i = 0; i < 80 && !condition.getAsBoolean(); i++)
		{
			Host.pass(100);
		}
		return condition.getAsBoolean();
	}

	private static Bitmap frame(MainFreeView live)
	{
		Drawable d = ((ImageView) live.findViewById(R.id.musicimage)).getDrawable();
		// Returns null until the image view holds a bitmap drawable.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static boolean preparing()
	{
		return Host.dialog() instanceof ProgressDialog;
	}

	private static String text(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String alertMessage()
	{
		Dialog d = Host.dialog();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly and the
		// preparing dialog never counts as an alert.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) ? shadowOf((AlertDialog) d).getMessage().toString() : null;
	}

	private static int background(View v)
	{
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Taps the positive button of the dialog on top. */
	private static void yes()
	{
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pass(100);
	}

	private static void click(MainFreeView live, int id)
	{
		live.findViewById(id).performClick();
		// The 1100 ms wait clears the one-second double-tap guard before the next tap.
		Host.pass(1100);
	}

	/** The body of the next frame cmd that reaches the dashcam, letting app time pass meanwhile. */
	private byte[] sent(int cmd) throws InterruptedException
	{
		// Each round waits up to 20 ms of real time for the command, then advances app time by 100
		// ms. After 80 rounds it returns null, so a caller reading [0] fails with an exception.
		for(int i = 0; i < 80; i++)
		{
			byte[] body = dashcam.await(cmd, 20);
			if(body != null)
			{
				return body;
			}
			Host.pass(100);
		}
		return null;
	}

	@Test
	public void connectShowsVideoAndSetsTime() throws Exception
	{
		// Config entry 16 is set to 0, the value the voice test's first toggle stores, so the
		// voice button here starts with its on icon.
		dashcam.setConfig(16, 0);
		MainFreeView live = start(true);
		assertTrue(preparing());
		// The connect command 0xA03E carries 1 as its first body byte; the exit and refusal paths
		// below expect 0.
		assertEquals(1, sent(0xA03E)[0]);
		assertNotNull(sent(0xA034));
		assertNotNull(sent(0x2001));
		assertNotNull(sent(0x01FF));
		assertTrue(until(() -> frame(live) != null && !preparing()));
		Bitmap frame = frame(live);
		assertTrue(frame.getWidth() > 0 && (frame.getPixel(0, 0) & 0xFFFFFF) != 0);
		assertEquals(R.drawable.icon_video_sound_on_normal2, background(live.findViewById(R.id.edit_button)));
		assertTrue(live.findViewById(R.id.edit_button).isEnabled());
		assertNotNull(sent(0xA011));
		assertNotNull(dashcam.time());
		// 20 s passes the point at which otherConnectAnswerEndsInTheWatchdogAlert sees its alert,
		// so no dialog here shows that arriving frames keep that alert away.
		Host.pass(20000);
		assertNull("no watchdog alert once frames show", Host.dialog());
	}

	@Test
	public void offTheDashcamWifiOpensWifiSettings() throws Exception
	{
		MainFreeView live = start(false);
		assertEquals(text(R.string.wifi_connection_required), ((TextView) live.findViewById(R.id.main_ssid)).getText().toString());
		AlertDialog dialog = (AlertDialog) Host.dialog();
		assertNotNull(dialog.findViewById(R.id.imageViewDialog));
		yes();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
		// Opening the Wi-Fi settings must leave OnStopFlag false, and no connect command may reach
		// the dashcam over the next 3 s.
		assertFalse(MainProtocol.OnStopFlag);
		Host.pass(3000);
		assertEquals(0, dashcam.count(0xA03E));
	}

	@Test
	public void cameraSwitchShowsRearThenFront() throws Exception
	{
		MainFreeView live = live();
		TextView channel = (TextView) live.findViewById(R.id.main_ch);
		click(live, R.id.edit_button2);
		assertNotNull(sent(0xA036));
		assertTrue(until(() -> channel.getText().toString().equals(text(R.string.blackbox_camera_rear))));
		assertEquals(1, dashcam.camera());
		click(live, R.id.edit_button2);
		assertTrue(until(() -> channel.getText().toString().equals(text(R.string.blackbox_camera_front))));
		assertEquals(0, dashcam.camera());
		// The next 0xA036 is answered with -1, so the switch fails: the error alert shows and the
		// label stays on front.
		dashcam.setResult(0xA036, -1);
		click(live, R.id.edit_button2);
		assertTrue(until(() -> text(R.string.cam_change_error).equals(alertMessage())));
		assertEquals(text(R.string.blackbox_camera_front), channel.getText().toString());
	}

	@Test
	public void mirrorOnlyForTheRearCamera() throws Exception
	{
		MainFreeView live = live();
		View mirror = live.findViewById(R.id.edit_button3);
		// On the front camera a mirror tap only toasts and keeps the left icon. On the rear
		// camera, taps toggle seve_camreversed from 2 to 1. Each getInt default is the opposite
		// value, so a missing key fails the test.
		click(live, R.id.edit_button3);
		assertEquals(text(R.string.preview_cam_revers), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.icon_cam_leftreversed, background(mirror));
		click(live, R.id.edit_button2);
		TextView channel = (TextView) live.findViewById(R.id.main_ch);
		assertTrue(until(() -> channel.getText().toString().equals(text(R.string.blackbox_camera_rear))));
		ShadowToast.reset();
		click(live, R.id.edit_button3);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(2, live.getSharedPreferences("seve_camreversed", 0).getInt("seve_camreversed", 1));
		assertEquals(R.drawable.icon_cam_right_reversed, background(mirror));
		click(live, R.id.edit_button3);
		assertEquals(1, live.getSharedPreferences("seve_camreversed", 0).getInt("seve_camreversed", 2));
		assertEquals(R.drawable.icon_cam_leftreversed, background(mirror));
	}

	@Test
	public void fullScreenHidesTheBarsAndBack() throws Exception
	{
		MainFreeView live = live();
		View top = live.findViewById(R.id.main_top_relativelayout);
		View bottom = live.findViewById(R.id.main_bottom_linearlayout);
		View tabs = MainActivity.tabHost.getTabWidget();
		click(live, R.id.btn_full_screen);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals(View.GONE, tabs.getVisibility());
		Host.pass(500);
		// The frame width is 1280 in full screen and back to 720 once the bars return.
		assertTrue(until(() -> frame(live).getWidth() == 1280));
		live.findViewById(R.id.btn_full_screen).performClick();
		Host.pass(1100);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertTrue(until(() -> frame(live).getWidth() == 720));
	}

	@Test
	public void photoErrorShowsToastAfterASecond() throws Exception
	{
		MainFreeView live = live();
		dashcam.setResult(0x9FC8, -1);
		// The toast must be absent right after the command reaches the dashcam and appear only
		// later.
		live.findViewById(R.id.edit_button4).performClick();
		assertNotNull(sent(0x9FC8));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(until(() -> text(R.string.setting_error_ver).equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		// No failure result is set for this tap, and it must raise no toast within 1.5 s.
		click(live, R.id.edit_button4);
		assertNotNull(sent(0x9FC8));
		Host.pass(1500);
		assertNull(ShadowToast.getTextOfLatestToast());
		dashcam.setResult(0x9FC8, -1);
		click(live, R.id.edit_button4);
		assertNotNull(sent(0x9FC8));
		assertTrue("a failure after a success", until(() -> text(R.string.setting_error_ver).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void voiceRecordingTogglesAndErrorAlerts() throws Exception
	{
		MainFreeView live = live();
		View voice = live.findViewById(R.id.edit_button);
		// Without setConfig the voice button starts with the off icon. A tap sends body byte 0,
		// switches to the on icon and leaves config 16 at 0. A failing tap sends 1, keeps the on
		// icon and re-enables the button once the alert is confirmed.
		assertEquals(R.drawable.icon_video_sound_off_normal, background(voice));
		click(live, R.id.edit_button);
		assertEquals(0, sent(0xA00D)[0]);
		assertTrue(until(() -> background(voice) == R.drawable.icon_video_sound_on_normal2 && voice.isEnabled()));
		assertEquals(0, dashcam.config(16));
		dashcam.setResult(0xA00D, -1);
		click(live, R.id.edit_button);
		assertEquals(1, sent(0xA00D)[0]);
		assertTrue(until(() -> text(R.string.preview_voice_record_error).equals(alertMessage())));
		assertEquals(R.drawable.icon_video_sound_on_normal2, background(voice));
		yes();
		assertTrue(voice.isEnabled());
	}

	@Test
	public void dashcamRefusalsShowTheirAlerts() throws Exception
	{
		int[] results = { -1, 2, 3 };
		int[] messages = { R.string.preview_error_noentry_already_connected, R.string.preview_error_noentry_playback, R.string.preview_error_noentry_view_photo };
		for(int i = 0; i < results.length; i++)
		{
			if(i > 0)
			{
				// @Before runs once per test, so later rounds reset the process and make a new
				// Dashcam here, and close() ends each round.
				freshProcess();
			}
			dashcam.setResult(0xA03E, results[i]);
			start(true);
			assertTrue("result " + results[i], until(() -> alertMessage() != null));
			assertEquals(text(messages[i]), alertMessage());
			// A refused connect must send no 0xA034. Confirming the alert sends the connect
			// command with 0.
			assertEquals(0, dashcam.count(0xA034));
			yes();
			assertEquals(0, sent(0xA03E)[0]);
			close();
		}
		freshProcess();
		// With the Dashcam closed before start, connecting fails and the alert shows the connect
		// error title and message.
		dashcam.close();
		start(true);
		assertTrue(until(() -> alertMessage() != null));
		assertEquals(text(R.string.wifi_connect_error6), alertMessage());
		assertEquals(text(R.string.wifi_connect_error5), shadowOf((AlertDialog) Host.dialog()).getTitle().toString());
	}

	@Test
	public void otherConnectAnswerEndsInTheWatchdogAlert() throws Exception
	{
		dashcam.setResult(0xA03E, 1);
		start(true);
		// Result 1 is not one of the refusal codes. At 19 s the preparing dialog is still up and
		// no 0xA034 has been sent; by 20.5 s the watchdog alert has taken its place.
		Host.pass(19000);
		assertTrue(preparing());
		assertEquals(0, dashcam.count(0xA034));
		Host.pass(1500);
		assertEquals(text(R.string.preview_error_wifi_level_failed), alertMessage());
	}

	@Test
	public void dashcamHeartbeatIsAnsweredAndStopEndsTheVideo() throws Exception
	{
		MainFreeView live = live();
		// A 0x9FB6 from the dashcam must get 0x9FB7 back with no dialog. A 0x9FB8 gets 0x9FB9 back
		// and brings up the stop alert.
		dashcam.push(0x9FB6, new byte[4]);
		assertNotNull(sent(0x9FB7));
		assertNull(Host.dialog());
		dashcam.push(0x9FB8, new byte[4]);
		assertNotNull(sent(0x9FB9));
		assertTrue(until(() -> text(R.string.blackbox_error_stop).equals(alertMessage())));
		Host.pass(500);
		// The pixel sampled 500 ms after the alert must be unchanged 1 s later.
		int last = frame(live).getPixel(0, 0);
		Host.pass(1000);
		assertEquals("rendering stopped", last, frame(live).getPixel(0, 0));
	}

	@Test
	public void backExitsAndDisconnects() throws Exception
	{
		MainFreeView live = live();
		MainActivity main = (MainActivity) MainActivity.context;
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The exit dialog is captured on key down, before key up is sent.
		AlertDialog exit = (AlertDialog) Host.dialog();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.pass(100);
		assertFalse(live.isFinishing());
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exit = (AlertDialog) Host.dialog();
		assertEquals(text(R.string.app_exit), shadowOf(exit).getTitle().toString());
		yes();
		// Confirming exit sends the connect command with 0 and closes MainProtocol's socket.
		assertEquals(0, sent(0xA03E)[0]);
		assertTrue(MainProtocol.mSock.isClosed());
	}

	@Test
	public void volumeKeyKeepsTheLink() throws Exception
	{
		live();
		MainActivity main = (MainActivity) MainActivity.context;
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		Host.pass(500);
		// The volume key must leave the socket open, and the connect command must still have been
		// sent only once.
		assertFalse(MainProtocol.mSock.isClosed());
		assertEquals(1, dashcam.count(0xA03E));
	}

	@Test
	public void frameInTwoPartsIsReadWhole() throws Exception
	{
		live();
		assertNotNull(sent(0xA011));
		// The first heartbeat is pushed with the extra argument 1. Both must be answered, so
		// 0x9FB7 is counted twice.
		dashcam.push(0x9FB6, new byte[4], 1);
		dashcam.push(0x9FB6, new byte[4]);
		assertTrue(until(() -> dashcam.count(0x9FB7) == 2));
	}

	@Test
	public void secondTapWithinASecondIsIgnored() throws Exception
	{
		MainFreeView live = live();
		live.findViewById(R.id.edit_button2).performClick();
		Host.pass(500);
		// The second tap comes 500 ms after the first, inside the guard, so only one 0xA036
		// reaches the dashcam.
		live.findViewById(R.id.edit_button2).performClick();
		Host.pass(1500);
		assertEquals(1, dashcam.count(0xA036));
	}
}
