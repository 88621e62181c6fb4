/*
 * Drives the settings tab from app start: each test connects the app to a Dashcam object, waits
 * for the config reply, then taps rows and option screens and checks both what the screen shows
 * and which command bodies the dashcam received. Screens opened over the tabs are built by hand in
 * open and brought back by close, which also play MainActivity's pause, stop, restart, start and
 * resume steps and the result delivery. Waiting goes through until, which advances app time with
 * Host.pass in 100 ms steps. Command bodies are read with index as a little-endian int.
 */
package com.brameto.e100.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabera.MainActivity;
import com.drabera.MainProtocol;
import com.drabera.R;
import com.drabera.db.WiFiDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import stubs.Dashcam;
import stubs.Host;

/** The settings tab's jobs, run from the start against the stand-in dashcam. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * JUnit deletes this folder after each test, so every test starts with an empty recordings
	 * folder.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Dashcam dashcam;
	private MainActivity main;
	private ListView rows;

	/**
	 * Runs before each test, so every test gets its own dashcam over a new temporary folder.
	 */
	@Before
	public void setUp() throws Exception
	{
		Host.newProcess();
		dashcam = new Dashcam(Host.recordings(temp.getRoot().toPath()));
	}

	/**
	 * Runs after each test, including failed ones, so the next test's dashcam starts from a closed
	 * one.
	 */
	@After
	public void tearDown()
	{
		dashcam.close();
	}

	/** Lets app time pass until the condition holds, at most ms. */
	private static boolean until(java.util.function.BooleanSupplier condition, int ms)
	{
		// Polls in 100 ms steps, so an 8000 ms limit allows up to 80 passes; with ms at 0 the
		// condition is checked only once.
		for(int waited = 0; !condition.getAsBoolean() && waited < ms; waited += 100)
		{
			Host.pass(100);
		}
		// The condition is checked once more here, so it still counts if it became true during the
		// last pass.
		return condition.getAsBoolean();
	}

	/** Starts the app, lets the live tab connect (its last step sends the time), then taps the Settings tab. */
	private ActivitySetting openSettings() throws Exception
	{
		Host.grantPermissions();
		Host.dashcamWifi(dashcam, true);
		main = Host.start();
		// Waits up to 8 s for exactly one 0xA011, the time the live tab sends as its last connect
		// step.
		assertTrue(until(() -> dashcam.count(0xA011) == 1, 8000));
		dashcam.await(0xA011, 0);
		// Child tab 2 is the Settings tab; the half second after it lets the embedded activity
		// start and send its config request from onResume.
		main.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		Host.pass(500);
		// The tab's content is an embedded activity, so it is fetched from MainActivity's
		// LocalActivityManager rather than started directly.
		ActivitySetting setting = (ActivitySetting) main.getLocalActivityManager().getCurrentActivity();
		// ActivitySetting.getValueText returns an empty string until the config is set, so row 1's
		// value text stays empty until the reply has been handled.
		rows = setting.findViewById(R.id.setting_listview);
		// The dashcam's config has arrived when the firmware version shows.
		assertTrue(until(() -> ((TextView) rows.getChildAt(1).findViewById(R.id.textViewSettingValue)).length() > 0, 3000));
		return setting;
	}

	/** The framework's part when a screen opens over the tabs: MainActivity is paused and stopped. */
	private <T extends Activity> T open(Class<T> type)
	{
		// getNextStartedActivity takes the intent the tab passed to startActivity or
		// startActivityForResult, so it also checks which screen was asked for.
		Intent intent = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Instrumentation framework = InstrumentationRegistry.getInstrumentation();
		// Pause then stop, in that order, as the framework does; the stop runs
		// MainActivity.onStop, so a test that needs the app alive checks the tab cleared
		// MainProtocol.OnStopFlag first.
		framework.callActivityOnPause(main);
		framework.callActivityOnStop(main);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The framework's part when that screen has finished: the tabs come back and a result goes to the
	 * tab that asked for it, by its embedded id (Robolectric's receiveResult would give it to MainActivity).
	 */
	private void close(Activity screen, boolean forResult) throws Exception
	{
		assertTrue(screen.isFinishing());
		Instrumentation framework = InstrumentationRegistry.getInstrumentation();
		framework.callActivityOnRestart(main);
		framework.callActivityOnStart(main);
		// Only ActivitySelect and ActivityPartitionSelect are opened for a result; the date, time
		// and Wi-Fi screens are opened with startActivity and return nothing.
		if(forResult)
		{
			ShadowActivity.IntentForResult request = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivityForResult();
			// The private field and method are reached by reflection; if the framework's method
			// has a different parameter list, getDeclaredMethod throws NoSuchMethodException and
			// the test fails here.
			Field who = Activity.class.getDeclaredField("mEmbeddedID");
			who.setAccessible(true);
			Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, ComponentCaller.class, String.class);
			dispatch.setAccessible(true);
			// The request code is the row position that startSelectActivity used, and the result
			// code and intent are what the screen set before finishing.
			dispatch.invoke(main, who.get(main.getLocalActivityManager().getCurrentActivity()), request.requestCode,
					shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent(), null, "ACTIVITY_RESULT");
		}
		// Resume comes after the result, so onActivityResult has updated the row before onResume
		// asks the dashcam for its config again.
		framework.callActivityOnResume(main);
		Host.pass(1000);
	}

	private static void back(Activity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Scrolls a list to a row and returns its view. */
	private static View row(ListView list, int position)
	{
		// setSelection scrolls the row into view; the pass lets the list lay out, since a row not
		// on screen has no child view.
		list.setSelection(position);
		Host.pass(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void tap(ListView list, int position)
	{
		// The id argument equals the position because SettingListAdapter.getItemId returns the
		// position.
		list.performItemClick(row(list, position), position, position);
	}

	private String value(int position)
	{
		return ((TextView) row(rows, position).findViewById(R.id.textViewSettingValue)).getText().toString();
	}

	/** The option row that shows the check mark (the lists fit on the screen), -1 if none. */
	private static int checked(ListView list)
	{
		// The pass lets the list redraw after a tap before the check marks are read.
		Host.pass(100);
		int found = -1;
		for(int i = 0; i < list.getChildCount(); i++)
		{
			// The loop keeps the last shown index, and child index equals position only because
			// every option row is on screen.
			found = list.getChildAt(i).findViewById(R.id.imageViewNavigationAccept).isShown() ? i : found;
		}
		return found;
	}

	/** Waits for the dialog showing the given texts and taps its button. */
	private void answer(Activity activity, int which, int... texts)
	{
		shows(activity, texts);
		((AlertDialog) Host.dialog()).getButton(which).performClick();
		Host.pass(100);
	}

	/** Waits until the screen (with a dialog on it) shows the given texts. */
	private static void shows(Activity activity, int... texts)
	{
		// The result of until is ignored here: each text is asserted below with the whole screen
		// text as the failure message.
		until(() -> java.util.Arrays.stream(texts).allMatch(text -> Host.screenText(activity).contains(activity.getString(text))), 3000);
		String screen = Host.screenText(activity);
		for(int text : texts)
		{
			assertTrue(screen, screen.contains(activity.getString(text)));
		}
	}

	private static int index(byte[] body)
	{
		// The first four bytes, lowest first: a body starting 03 00 00 00 gives 3.
		return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
	}

	/** The reboot or Wi-Fi restart notice shows; ms later 0xA03E index 0 reaches the dashcam, MainActivity is started again, the process ends. */
	private void assertRestart(Activity from, int message, long ms) throws Exception
	{
		shows(from, message);
		int before = dashcam.count(0xA03E);
		// Nothing may reach the dashcam before the notice's delay minus a second: for 45000 ms, no
		// 0xA03E by 44 s and exactly one by 47 s.
		Host.pass(ms - 1000);
		assertEquals(before, dashcam.count(0xA03E));
		assertTrue(until(() -> dashcam.count(0xA03E) == before + 1, 3000));
		assertEquals(0, index(dashcam.await(0xA03E, 0)));
		assertEquals(MainActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		// The settings tab itself is finishing, which shows the whole app is closed and not only
		// the screen in front.
		assertTrue(((Activity) ActivitySetting.mContext).isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void settingsList() throws Exception
	{
		openSettings();
		String screen = Host.screenText(main);
		// The first two sections and their values, each line as shown on screen, in list order.
		assertTrue(screen, screen.contains("Information\nFirmware version\nV1.00_FH\nRecording\nRecording quality\nFront FHD + Rear HD\n"));
		String[] titles = main.getResources().getStringArray(R.array.setting_list);
		assertEquals(26, rows.getCount());
		for(int i = 0; i < 26; i++)
		{
			assertEquals(titles[i], ((TextView) row(rows, i).findViewById(R.id.textViewSettingTitle)).getText().toString());
		}
		assertEquals(main.getResources().getStringArray(R.array.voice_volume)[2], value(5));
		assertEquals("Off", value(16));
		// Row 20 is not a sub row, so getValueText gives it no value.
		assertEquals("", value(20));
		assertEquals(main.getResources().getStringArray(R.array.partition)[2], value(21));
		assertEquals("E100-t8", value(25));
	}

	@Test
	public void changeOption() throws Exception
	{
		openSettings();
		tap(rows, 5);
		ActivitySelect select = open(ActivitySelect.class);
		ListView options = select.findViewById(R.id.setting_select_listview);
		assertEquals(4, options.getCount());
		assertEquals(2, checked(options));

		// Option 3 is sent at once with 0x9FA2, and the check mark moves only once the dashcam has
		// answered.
		tap(options, 3);
		assertEquals(3, index(dashcam.await(0x9FA2, 3000)));
		Host.pass(500);
		assertEquals(3, checked(options));

		// Tapping the option already checked sends nothing: the command count stays at one.
		tap(options, 3);
		Host.pass(500);
		assertEquals(1, dashcam.count(0x9FA2));

		// With the dashcam answering -1, option 1 is still sent but the error alert comes up and
		// the check mark stays on option 3.
		dashcam.setResult(0x9FA2, -1);
		tap(options, 1);
		assertEquals(1, index(dashcam.await(0x9FA2, 3000)));
		answer(select, DialogInterface.BUTTON_POSITIVE, R.string.setting_title, R.string.setting_save_error);
		assertEquals(3, checked(options));

		// Back sets the result intent with the config as last saved, option 3, not the refused
		// option 1.
		back(select);
		CNSConfig returned = shadowOf(select).getResultIntent().getParcelableExtra("logon.e100.config");
		assertEquals(3, returned.nVoiceVolume);
		close(select, true);
		assertEquals("High", value(5));
		// The process is still alive because startSelectActivity cleared OnStopFlag before
		// MainActivity was stopped in open.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void recordingQuality() throws Exception
	{
		openSettings();
		tap(rows, 3);
		ActivitySelect select = open(ActivitySelect.class);
		ListView options = select.findViewById(R.id.setting_select_listview);
		assertEquals(0, checked(options));

		// Recording quality asks first; Cancel must send nothing within half a second.
		tap(options, 1);
		answer(select, DialogInterface.BUTTON_NEGATIVE, R.string.setting_recorder_quality_title, R.string.setting_recorder_quality_info);
		assertNull(dashcam.await(0xA001, 500));

		tap(options, 1);
		answer(select, DialogInterface.BUTTON_POSITIVE, R.string.setting_recorder_quality_info);
		assertEquals(1, index(dashcam.await(0xA001, 3000)));
		// The reboot notice, then the restart 45 s later.
		assertRestart(select, R.string.blackbox_reboot_info, 45000);
		assertEquals(1, checked(options));
	}

	@Test
	public void partition() throws Exception
	{
		openSettings();
		tap(rows, 21);
		ActivityPartitionSelect select = open(ActivityPartitionSelect.class);
		ImageView image = select.findViewById(R.id.main_image);
		// The partition screen shows its own picture above the same option list layout that
		// ActivitySelect uses.
		assertEquals(R.drawable.partition, shadowOf(image.getDrawable()).getCreatedFromResId());
		ListView options = select.findViewById(R.id.setting_select_listview);
		assertEquals(2, checked(options));

		tap(options, 0);
		answer(select, DialogInterface.BUTTON_POSITIVE, R.string.setting_partition_title, R.string.setting_partition_info);
		assertEquals(0, index(dashcam.await(0x9FB2, 3000)));
		// The partition change restarts after 30 s, shorter than the recording-quality one.
		assertRestart(select, R.string.blackbox_reboot_info, 30000);
		assertEquals(0, checked(options));
	}

	@Test
	public void wifiPassword() throws Exception
	{
		openSettings();
		tap(rows, 24);
		ActivityWifiPassword screen = open(ActivityWifiPassword.class);
		// Cancel finishes the screen with no result, so the list is reopened in the same state.
		screen.findViewById(R.id.button_wifi_password_cancel).performClick();
		close(screen, false);

		tap(rows, 24);
		screen = open(ActivityWifiPassword.class);
		((EditText) screen.findViewById(R.id.edittext_wifi_password)).setText("87654321");
		((EditText) screen.findViewById(R.id.edittext_wifi_password_confirm)).setText("87654321");
		screen.findViewById(R.id.button_wifi_password_confirm).performClick();
		byte[] body = dashcam.await(0xA031, 3000);
		// The body is 192 bytes with the 8-character password at bytes 128 to 135 and a zero byte
		// at 136 right after it.
		assertEquals(192, body.length);
		assertEquals("87654321", new String(body, 128, 8, "US-ASCII"));
		assertEquals(0, body[136]);
		assertRestart(screen, R.string.setting_wifi_password_conplete2, 10000);
		assertEquals("87654321", dashcam.configText(124, 16));
		// The new password replaces the saved one: a single Wi-Fi row remains.
		try(Cursor saved = new WiFiDBHelper(screen).getReadableDatabase().rawQuery("select ssid, password from wifilist", null))
		{
			assertTrue(saved.moveToFirst());
			assertEquals("WDVR-E100", saved.getString(0));
			assertEquals("87654321", saved.getString(1));
			assertEquals(1, saved.getCount());
		}
	}

	@Test
	public void wifiPasswordChecks() throws Exception
	{
		openSettings();
		tap(rows, 24);
		ActivityWifiPassword screen = open(ActivityWifiPassword.class);
		EditText password = screen.findViewById(R.id.edittext_wifi_password);
		EditText confirm = screen.findViewById(R.id.edittext_wifi_password_confirm);
		// Each pair is password then confirmation, checked in the order of alerts: empty, empty
		// confirmation, 9 characters, 7-character confirmation, a space, a space in the
		// confirmation, and a mismatch.
		String[][] cases = { { "", "12345678" }, { "12345678", "" }, { "123456789", "12345678" }, { "12345678", "1234567" },
				{ "1234 678", "1234 678" }, { "12345678", "1234 678" }, { "12345678", "87654321" } };
		int[] alerts = { R.string.setting_wifi_password_empty, R.string.setting_wifi_password_confirm_empty, R.string.setting_wifi_password_length,
				R.string.setting_wifi_password_confirm_length, R.string.setting_wifi_password_space, R.string.setting_wifi_password_confirm_space,
				R.string.setting_wifi_password_not_match };
		for(int i = 0; i < cases.length; i++)
		{
			password.setText(cases[i][0]);
			confirm.setText(cases[i][1]);
			screen.findViewById(R.id.button_wifi_password_confirm).performClick();
			answer(screen, DialogInterface.BUTTON_POSITIVE, R.string.setting_wifi_password_title, alerts[i]);
		}
		// None of the refused inputs reached the dashcam.
		assertNull(dashcam.await(0xA031, 500));
	}

	@Test
	public void dateAndTime() throws Exception
	{
		openSettings();
		tap(rows, 12);
		ActivityDateAndTime screen = open(ActivityDateAndTime.class);
		DatePicker date = screen.findViewById(R.id.datepicker_date);
		TimePicker time = screen.findViewById(R.id.timepicker_time);
		date.updateDate(2025, 0, 31);
		time.setHour(7);
		time.setMinute(45);
		screen.findViewById(R.id.button_date_and_time_confirm).performClick();
		assertNotNull(dashcam.await(0xA011, 3000));
		answer(screen, DialogInterface.BUTTON_POSITIVE, R.string.setting_date_and_time_title, R.string.setting_date_and_time_conplete);
		assertEquals("2025-01-31 07:45:00", dashcam.time());

		dashcam.setResult(0xA011, -1);
		screen.findViewById(R.id.button_date_and_time_confirm).performClick();
		assertNotNull(dashcam.await(0xA011, 3000));
		answer(screen, DialogInterface.BUTTON_POSITIVE, R.string.setting_date_and_time_error);

		// A date the screen refuses before sending: the error alert shows, no 0xA011 goes out and
		// Confirm stays enabled.
		date.updateDate(2038, 0, 1);
		screen.findViewById(R.id.button_date_and_time_confirm).performClick();
		answer(screen, DialogInterface.BUTTON_POSITIVE, R.string.setting_date_and_time_title, R.string.setting_date_and_time_error);
		assertNull(dashcam.await(0xA011, 500));
		assertTrue(screen.findViewById(R.id.button_date_and_time_confirm).isEnabled());

		// Confirm, then close the screen before the reply is shown: no alert comes up on the closed screen.
		date.updateDate(2025, 0, 31);
		screen.findViewById(R.id.button_date_and_time_confirm).performClick();
		screen.findViewById(R.id.button_date_and_time_cancel).performClick();
		// The screen goes through pause, stop and destroy while its command is still on its way,
		// so the reply arrives after it is gone.
		Instrumentation framework = InstrumentationRegistry.getInstrumentation();
		framework.callActivityOnPause(screen);
		framework.callActivityOnStop(screen);
		framework.callActivityOnDestroy(screen);
		assertNotNull(dashcam.await(0xA011, 3000));
		close(screen, false);
		assertNull(Host.dialog());
	}

	@Test
	public void formatAndFactoryReset() throws Exception
	{
		// Changes the dashcam's stored config before connecting, so row 5 starts at High and the
		// factory reset can be seen bringing it back to Medium.
		dashcam.setConfig(12, 3);
		ActivitySetting setting = openSettings();
		assertEquals("High", value(5));

		// A failed format must show the error and leave the recordings in folder 0.
		dashcam.setResult(0xA01F, -1);
		tap(rows, 20);
		answer(setting, DialogInterface.BUTTON_POSITIVE, R.string.setting_format_title, R.string.setting_format_info);
		assertNotNull(dashcam.await(0xA01F, 3000));
		answer(setting, DialogInterface.BUTTON_POSITIVE, R.string.setting_format_title, R.string.setting_format_error);
		assertTrue(dashcam.folder(0).toFile().list().length > 0);

		tap(rows, 20);
		answer(setting, DialogInterface.BUTTON_POSITIVE, R.string.setting_format_info);
		assertNotNull(dashcam.await(0xA01F, 3000));
		answer(setting, DialogInterface.BUTTON_POSITIVE, R.string.setting_format_complete);
		// A successful format empties folder 0.
		assertEquals(0, dashcam.folder(0).toFile().list().length);

		tap(rows, 22);
		answer(setting, DialogInterface.BUTTON_POSITIVE, R.string.setting_factory_reset_title, R.string.setting_factory_reset_info);
		assertNotNull(dashcam.await(0xA054, 3000));
		// After the done alert, ActivitySetting.onReceive asks for the config again, and the half
		// second lets the reset values reach the rows.
		answer(setting, DialogInterface.BUTTON_POSITIVE, R.string.setting_factory_reset_complete);
		Host.pass(500);
		assertEquals("Medium", value(5));
	}

}
