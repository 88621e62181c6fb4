/*
 * Robolectric tests for the phone's recordings screen. Each test copies sample media into
 * LOGON/<folder> on the shadowed external storage and starts MainActivity with Wi-Fi linked to a
 * Dashcam server on loopback ports. It then clicks down through MainActivity's second tab and the
 * Files activity's first tab to one category tab. Gestures are built as MotionEvent sequences,
 * with Host.pass called between steps. Results are read from started intents, screen text,
 * dialogs, files on disk and the frames the Dashcam received.
 */
package com.drabera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.Dashcam;
import stubs.Host;

/** Files tab → Phone: the recordings kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFilesTest
{
	/**
	 * The two times are one minute apart. In the listing test the 090000 files get OLD and the
	 * 080000 files get NEW, so the expected order follows modification time, not the time in the
	 * name.
	 */
	static final long OLD = 1705300000000L, NEW = OLD + 60000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Dashcam dashcam;
	MainActivity main;
	TabActivity phone;

	@Before
	public void setUp() throws Exception
	{
		Host.newProcess();
		// Static fields keep their values between tests run in one JVM, so each test starts these
		// three share values at 0.
		MainFileListView2.mShareValue_I = MainFileListView3.mShareValue_E = MainFileListView4.mShareValue_P = 0;
		// Each test gets a fresh recordings folder, which the TemporaryFolder rule deletes
		// afterwards.
		dashcam = new Dashcam(Host.recordings(tmp.newFolder("dashcam").toPath()));
	}

	@After
	public void tearDown()
	{
		// Sets the closed flag and closes the three server sockets and the current client, so the
		// accept loops stop and the app's link drops.
		dashcam.close();
	}

	/** A file as a download leaves it under LOGON/folder, modified at time. */
	static File put(String folder, String name, long time) throws Exception
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "LOGON/" + folder);
		dir.mkdirs();
		File file = new File(dir, name);
		// A .jpg name gets the photo sample; any other name, including bare and .pcm leftovers,
		// gets the clip bytes. Files.copy throws if the target exists, so each name may be put
		// only once per folder in a test.
		Files.copy(Paths.get(name.endsWith(".jpg") ? "stubs/media/photo.jpg" : "stubs/media/clip.h264"), file.toPath());
		// The listing order depends on this timestamp, not on the name.
		file.setLastModified(time);
		return file;
	}

	/** Starts the app on the dashcam's Wi-Fi, opens Files → Phone and returns category tab's list. */
	ListView open(int category) throws Exception
	{
		Host.grantPermissions();
		// Permissions and the dashcam Wi-Fi must be in place before start, so the app connects on
		// launch.
		Host.dashcamWifi(dashcam, true);
		main = Host.start();
		Host.pass(2500);
		// Tab 1 of MainActivity is Files; its current embedded activity is itself a TabActivity
		// whose tab 0 is Phone.
		main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		Host.pass(1200);
		TabActivity files = (TabActivity) main.getLocalActivityManager().getCurrentActivity();
		files.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		Host.pass(300);
		phone = (TabActivity) files.getLocalActivityManager().getCurrentActivity();
		// Tabs 0 to 3 are NORMAL, EVENT, PARK and PHOTO, in the order the listing test walks them.
		return tab(category);
	}

	ListView tab(int category)
	{
		phone.getTabHost().getTabWidget().getChildTabViewAt(category).performClick();
		Host.pass(500);
		// Each category tab hosts its own activity, so the list is looked up again after every
		// switch.
		return list().findViewById(R.id.moreList);
	}

	Activity list()
	{
		return phone.getLocalActivityManager().getCurrentActivity();
	}

	/** The texts the user sees in the current category tab. */
	String rows()
	{
		return Host.screenText(list()).trim();
	}

	/** A finger on a row: down, then sideways by dx (and down by dy) in ten moves, held holdMs in all, up. */
	static void touch(ListView list, int row, float dx, float dy, long holdMs)
	{
		View view = list.getChildAt(row);
		// The finger stays at x 20 and the middle of the row's height. Only dx and dy move it.
		float x = 20, y = view.getTop() + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for(int i = 1; i <= 10; i++)
		{
			// Each of the ten steps waits holdMs/10. With holdMs 0 all events share one time and
			// act as a tap; 1000 gives a long press. With dx 40 each move adds 4 px.
			Host.pass(holdMs / 10);
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		Host.pass(300);
	}

	/**
	 * The start may come from the category activity, the Phone tab host or MainActivity, so each
	 * is checked in turn.
	 */
	static Intent started(Activity... activities)
	{
		for(Activity activity : activities)
		{
			// getNextStartedActivity removes the intent it returns. A later call finding null
			// proves that nothing more was started.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if(intent != null)
			{
				return intent;
			}
		}
		return null;
	}

	@Test
	public void listShowsEachFolderOldestFirstWithoutLeftovers() throws Exception
	{
		String[] folders = { "NORMAL", "EVENT", "PARK", "PHOTO" };
		String[] kinds = { "IA.mp4", "EA.mp4", "PA.mp4", "JA.jpg" };
		List<File> leftovers = new ArrayList<>();
		for(int i = 0; i < 4; i++)
		{
			put(folders[i], "20240115_090000_" + kinds[i], OLD);
			put(folders[i], "20240115_080000_" + kinds[i], NEW);
			if(i < 3)
			{
				// Only the three video folders get leftovers. "IA.mp4".substring(0, 2) gives "IA",
				// so the leftovers are 20240115_070000_IA with no extension and
				// 20240115_070000_IA.pcm. Opening the tabs must delete them.
				leftovers.add(put(folders[i], "20240115_070000_" + kinds[i].substring(0, 2), OLD));
				leftovers.add(put(folders[i], "20240115_070000_" + kinds[i].substring(0, 2) + ".pcm", OLD));
			}
		}

		open(0);
		for(int i = 0; i < 4; i++)
		{
			tab(i);
			// 090000 (OLD) must come before 080000 (NEW), and no leftover may appear as a row.
			assertEquals(folders[i], "20240115_090000_" + kinds[i] + "\n20240115_080000_" + kinds[i], rows());
		}
		for(File leftover : leftovers)
		{
			assertFalse(leftover.getName(), leftover.exists());
		}
	}

	@Test
	public void tapOpensTheVideoPlayerAndThePhotoViewer() throws Exception
	{
		File video = put("NORMAL", "20240115_083012_IA.mp4", OLD);
		File photo = put("PHOTO", "20240115_084500_JA.jpg", OLD);

		touch(open(0), 0, 0, 0, 0);
		Intent intent = started(list(), phone, main);
		assertEquals(MainFileDownView2.class.getName(), intent.getComponent().getClassName());
		Activity player = Robolectric.buildActivity(MainFileDownView2.class, intent).setup().get();
		ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.videoView1));
		assertEquals(video.getPath(), screen.getVideoPath());
		assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
		// Opening the player must leave MainProtocol.OnStopFlag false.
		assertFalse(MainProtocol.OnStopFlag);

		touch(tab(3), 0, 0, 0, 0);
		intent = started(list(), phone, main);
		assertEquals(MainPhotoView.class.getName(), intent.getComponent().getClassName());
		Activity viewer = Robolectric.buildActivity(MainPhotoView.class, intent).setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageview1)).getDrawable();
		BitmapFactory.Options jpeg = new BitmapFactory.Options();
		jpeg.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), jpeg);
		// Checks that the sample JPEG decoded, so the size comparison below tests something.
		assertTrue(jpeg.outWidth > 1);
		// The viewer must show the bitmap at the file's own pixel size.
		assertEquals(jpeg.outWidth + "x" + jpeg.outHeight, shown.getBitmap().getWidth() + "x" + shown.getBitmap().getHeight());
	}

	@Test
	public void longPressSharesTheFile() throws Exception
	{
		File video = put("NORMAL", "20240115_083012_IA.mp4", OLD);
		File photo = put("PHOTO", "20240115_084500_JA.jpg", OLD);

		touch(open(0), 0, 0, 0, 1000);
		Intent chooser = started(list(), phone, main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The video is shared through the app's FileProvider authority, with the file's path under
		// logon/.
		assertEquals("content://com.drabera.fileprovider/logon/NORMAL/20240115_083012_IA.mp4", uri.toString());
		try(InputStream in = main.getContentResolver().openInputStream(uri))
		{
			// The content URI must yield exactly the file's bytes.
			assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
		}
		// The long press started nothing besides the chooser, so no tap fired too.
		assertNull(started(list(), phone, main));

		// The photo tab shares the file's own path as an image.
		touch(tab(3), 0, 0, 0, 1000);
		send = started(list(), phone, main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void swipeAsksThenRemoveDeletesAndCancelKeeps() throws Exception
	{
		File kept = put("NORMAL", "20240115_083012_IA.mp4", OLD);
		File gone = put("NORMAL", "20240115_093012_IA.mp4", NEW);
		ListView list = open(0);

		// Row 1 holds the NEW file. The drag moves 200 px right over 300 ms.
		touch(list, 1, 200, 0, 300);
		AlertDialog ask = (AlertDialog) Host.dialog();
		assertTrue(Host.screenText(list()).contains("[dialog]\nDelete\nDelete this file?\nCancel\nDelete"));
		// The negative button is Cancel. The file and both rows must stay.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.pass(300);
		assertTrue(gone.exists());
		assertEquals("20240115_083012_IA.mp4\n20240115_093012_IA.mp4", rows());

		// A drag to the left asks too; Delete then removes only that row's file.
		touch(list, 1, -200, 0, 300);
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pass(300);
		assertFalse(gone.exists());
		assertTrue(kept.exists());
		assertEquals("20240115_083012_IA.mp4", rows());
		assertNull(started(list(), phone, main));
	}

	@Test
	public void backAsksToExitAndYesTearsTheLinkDown() throws Exception
	{
		put("NORMAL", "20240115_083012_IA.mp4", OLD);
		open(0);
		// Consumes the 0xA03E frame sent while connecting, so the await after Yes sees only a new
		// frame.
		assertNotNull(dashcam.await(0xA03E, 3000));
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		assertTrue(wifi.isWifiEnabled());

		// The press goes to the app's window; the release to the dialog, which has the focus by then.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.pass(200);
		assertTrue(Host.screenText(main).contains("[dialog]\nExit\nDo you want to exit the app?\nNo\nYes"));
		assertFalse(list().isFinishing());
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Host.pass(200);
		// Exiting sends 0xA03E with a zero body. The Dashcam answers 0xA03F only for a value of 1,
		// so no reply is expected.
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, dashcam.await(0xA03E, 3000));
		assertTrue(MainProtocol.mSock.isClosed());
		assertFalse(wifi.isWifiEnabled());
		// Yes must close the command socket, switch Wi-Fi off and kill the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Only a sideways drag past a quarter of the list's width asks; shorter or steep drags put the row back and press nothing. */
	@Test
	public void shortOrSteepDragsNeitherAskNorPress() throws Exception
	{
		put("EVENT", "20240115_083512_EA.mp4", OLD);
		ListView list = open(1);

		// 40 px sideways stays under the quarter-width threshold.
		touch(list, 0, 40, 0, 300);
		// 200 px down against 30 px across is too steep to count as a swipe.
		touch(list, 0, 30, 200, 300);
		assertNull(Host.dialog());
		// The row must be back at translation 0 and full opacity after both drags.
		assertEquals(0f, list.getChildAt(0).getTranslationX(), 0f);
		assertEquals(1f, list.getChildAt(0).getAlpha(), 0f);
		assertNull(started(list(), phone, main));
	}

	/** Back pressed and released on a tab asks to exit; No keeps the tab and the app open. */
	@Test
	public void backThenNoKeepsEachTabOpen() throws Exception
	{
		open(0);
		for(int i = 0; i < 4; i++)
		{
			tab(i);
			// Here both press and release go to MainActivity while the tab is shown.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			Host.pass(200);
			((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Host.pass(200);
			assertFalse(String.valueOf(i), list().isFinishing());
			assertFalse(String.valueOf(i), main.isFinishing());
		}
	}

	/** With the card taken out, the tabs not yet open make no folder and still open, empty. */
	@Test
	public void unmountedStorageShowsEmptyTabs() throws Exception
	{
		open(0);
		// Storage is unmounted after tab 0 opens, so tabs 1 to 3 open for the first time without a
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		for(int i = 1; i < 4; i++)
		{
			assertEquals(0, tab(i).getCount());
		}
	}

	/** A tap opens the file itself when its name is longer than the dashcam's 22 characters. */
	@Test
	public void tapOpensAFileWithALongerName() throws Exception
	{
		// "20240115_083012_IA.mp4" has 22 characters. The "(1)" suffix makes each name 25, too
		// long to match a dashcam name.
		File[] files = { put("NORMAL", "20240115_083012_IA(1).mp4", OLD), put("EVENT", "20240115_083512_EA(1).mp4", OLD),
				put("PARK", "20240115_084012_PA(1).mp4", OLD), put("PHOTO", "20240115_084500_JA(1).jpg", OLD) };
		open(0);
		for(int i = 0; i < 4; i++)
		{
			touch(tab(i), 0, 0, 0, 0);
			// The "filename" extra must carry the full path of the tapped file.
			assertEquals(files[i].getPath(), started(list(), phone, main).getStringExtra("filename"));
		}
	}
}
