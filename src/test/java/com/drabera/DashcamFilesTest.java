/*
 * Exercises the Files tab's Dashcam tab against a Dashcam object built on recordings in a
 * temporary folder. It covers the lists of the four categories, skipping bad list entries,
 * sorting, downloading videos and photos, playing a clip, and the failure paths. setUp gives each
 * test a new process and Dashcam. The helpers reach a category by opening Files (tab 1 of the main
 * activity), then its Dashcam tab (tab 1 of Files), then a category tab inside it, letting app
 * time pass between steps. Waits go through passUntil, which fails the test once its time budget
 * runs out.
 */
package com.drabera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brameto.e100.utils.Utils;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.Dashcam;
import stubs.Host;

/** The Files tab's "Dashcam" tab against the stand-in dashcam: list, sort, download, play. */
@RunWith(RobolectricTestRunner.class)
public class DashcamFilesTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Created in setUp and closed in tearDown, so each test talks to its own Dashcam.
	 */
	Dashcam dashcam;
	MainActivity main;
	/**
	 * files is the Files tab activity, and categories is the Dashcam tab inside it whose own tabs
	 * are the categories. showDashcamTab sets both; openCategory and the tests read them.
	 */
	TabActivity files, categories;

	@Before
	public void setUp() throws Exception
	{
		Host.newProcess();
		dashcam = new Dashcam(Host.recordings(temp.getRoot().toPath()));
	}

	@After
	public void tearDown()
	{
		dashcam.close();
	}

	/**
	 * Starts the app on the dashcam's Wi-Fi, lets the live tab connect, opens Files, then its Dashcam
	 * tab (the Normal list). Not joined: the phone leaves the Wi-Fi once Files is open, since Files
	 * opened off it greys its Dashcam tab out.
	 */
	Activity openDashcamTab(boolean joined) throws Exception
	{
		Host.grantPermissions();
		Host.dashcamWifi(dashcam, true);
		main = Host.start();
		// Three seconds of app time let the live tab, which shows first, connect before Files is
		// opened.
		Host.pass(3000);
		return showDashcamTab(joined);
	}

	/** Opens Files, then its Dashcam tab: the Normal list. */
	Activity showDashcamTab(boolean joined)
	{
		main.getTabHost().setCurrentTab(1);
		Host.pass(200);
		files = (TabActivity) main.getLocalActivityManager().getCurrentActivity();
		Host.dashcamWifi(dashcam, joined);
		files.getTabHost().setCurrentTab(1);
		Host.pass(200);
		categories = (TabActivity) files.getLocalActivityManager().getCurrentActivity();
		return categories.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Switches the Dashcam tab to category index tab (0 to 3 in these tests) and returns the
	 * activity shown after 200 ms.
	 */
	Activity openCategory(int tab)
	{
		categories.getTabHost().setCurrentTab(tab);
		Host.pass(200);
		return categories.getLocalActivityManager().getCurrentActivity();
	}

	static ListView list(Activity category)
	{
		return category.findViewById(R.id.moreList);
	}

	/**
	 * The condition is checked before each 250 ms step, so one that already holds costs no time.
	 * Once ms has passed, the final assert fails the test; for example, 8000 ms allows at most 32
	 * steps.
	 */
	static void passUntil(BooleanSupplier done, long ms)
	{
		for(long t = 0; t < ms && !done.getAsBoolean(); t += 250)
		{
			Host.pass(250);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Packs each int as four little-endian bytes, the form the dashcam's received bodies are
	 * compared in. For example, le(0, 0, 1) gives 0,0,0,0, 0,0,0,0, 1,0,0,0.
	 */
	static byte[] le(int... values)
	{
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		Arrays.stream(values).forEach(b::putInt);
		return b.array();
	}

	/** The rows: each name with its hidden channel count ("1" front, "2" front and rear). */
	static String rows(ListView list)
	{
		// Items are joined with single spaces and the trailing one is trimmed, so an empty list
		// gives "".
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < list.getAdapter().getCount(); i++)
		{
			text.append(list.getAdapter().getItem(i)).append(' ');
		}
		return text.toString().trim();
	}

	/** The colour the renderer stand-in last painted (it changes every frame). */
	static int frame(ImageView screen)
	{
		return ((BitmapDrawable) screen.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/**
	 * Samples the pixel at 0, 500 and 1000 ms and reports a change if either later sample differs
	 * from the first, so one repeated colour alone does not count as stopped rendering.
	 */
	static boolean framesChange(ImageView screen)
	{
		int first = frame(screen);
		Host.pass(500);
		int second = frame(screen);
		Host.pass(500);
		return second != first || frame(screen) != first;
	}

	@Test
	public void eachCategoryListsItsRecordingsAndAListOfSeveralPacketsArrivesWhole() throws Exception
	{
		// The names run from 20240116_100000 to 20240116_103900. Together with the one Normal
		// recording already present, the list must reach 41 rows, which by the test's name arrive
		// over several packets.
		for(int i = 0; i < 40; i++)
		{
			Files.createFile(dashcam.folder(0).resolve(String.format("20240116_10%02d00_IA.h264", i)));
		}
		Activity normal = openDashcamTab(true);
		assertTrue(Host.screenText(main).contains(main.getString(R.string.file_list_loading)));
		passUntil(() -> list(normal).getCount() == 41, 8000);
		// The list request body is the category index: le(0) for Normal here, and le(tab) in the
		// loop below.
		assertArrayEquals(le(0), dashcam.await(0xA025, 1000));
		// Row 0 is the recording that was already present, and row 40 is the last file created. A
		// file created as .h264 is listed with the suffix .mp1.
		assertEquals("20240115_083012_IA.mp2", list(normal).getAdapter().getItem(0));
		assertEquals("20240116_103900_IA.mp1", list(normal).getAdapter().getItem(40));
		assertNull(Host.dialog());

		String[] expected = { null, "20240115_083512_EA.mp1", "20240115_233000_PA.mp1", "20240115_084500_JA.jpg1" };
		for(int tab = 1; tab < 4; tab++)
		{
			Activity category = openCategory(tab);
			// The wait also requires no open dialog, so the loading dialog has closed before the
			// rows are read.
			passUntil(() -> list(category).getCount() == 1 && Host.dialog() == null, 8000);
			assertArrayEquals(le(tab), dashcam.await(0xA025, 1000));
			assertEquals(expected[tab], rows(list(category)));
			// substring(0, 21) keeps the name through ".mp", as in "20240115_083512_EA.mp", so the
			// screen must show the name without its trailing channel digit.
			assertTrue(Host.screenText(main).contains(expected[tab].substring(0, 21)));
		}
	}

	@Test
	public void listEntriesWhoseNameDoesNotStartWith2AreSkipped() throws Exception
	{
		Activity normal = openDashcamTab(true);
		passUntil(() -> list(normal).getCount() == 1, 8000);
		// Builds a list packet by hand: the ints 1 and 0, then three names each zero-padded to 32
		// bytes, 8 + 96 = 104 bytes in all.
		ByteBuffer packet = ByteBuffer.allocate(8 + 3 * 32).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(0);
		for(String name : new String[] { "19991231_235959_IA.mp4", "20240301_120000_IA.mp4", "X0240301_130000_IA.mp4" })
		{
			packet.put(Arrays.copyOf(name.getBytes("US-ASCII"), 32));
		}
		dashcam.push(0xA026, packet.array());
		passUntil(() -> list(normal).getCount() >= 2, 8000);
		Host.pass(500);
		// Only the entry starting with '2' joins the list, since the others start with '1' and
		// 'X'. The extra 500 ms give a wrongly accepted entry time to appear.
		assertEquals("20240115_083012_IA.mp2 20240301_120000_IA.mp1", rows(list(normal)));
	}

	@Test
	public void sortButtonReversesTheListSavesTheOrderAndSwapsItsImage() throws Exception
	{
		// Adds a real clip as a second Normal recording, newer than the existing one, so that
		// reversing the order shows.
		Files.copy(Paths.get("stubs/media/clip.h264"), dashcam.folder(0).resolve("20240116_090000_IA.h264"));
		Activity first = openDashcamTab(true);
		passUntil(() -> list(first).getCount() == 2, 8000);
		Activity event = openCategory(1);
		passUntil(() -> list(event).getCount() == 1 && Host.dialog() == null, 8000);
		// Leave the Dashcam tab for Live and come back: a new Dashcam tab opens on Normal.
		main.getTabHost().setCurrentTab(0);
		Host.pass(1500);
		Activity normal = showDashcamTab(true);
		passUntil(() -> list(normal).getCount() == 2 && Host.dialog() == null, 8000);
		// Takes the list request sent when the new Dashcam tab opened, so the await after the sort
		// click sees the request the click makes.
		dashcam.await(0xA025, 1000);
		View sort = files.findViewById(R.id.btn_descend);
		assertEquals(View.VISIBLE, sort.getVisibility());

		sort.performClick();
		passUntil(() -> rows(list(normal)).equals("20240116_090000_IA.mp1 20240115_083012_IA.mp2"), 8000);
		assertArrayEquals(le(0), dashcam.await(0xA025, 1000));
		// save_edit is 1 after the first click and 0 after the second. The default -1 fails the
		// test if the key was never written.
		assertEquals(1, main.getSharedPreferences("save_edit", 0).getInt("save_edit", -1));
		assertEquals(R.drawable.updown_down_eng, shadowOf(sort.getBackground()).getCreatedFromResId());
		// The top row is the dashcam's last recording: a tap plays index 1.
		list(normal).performItemClick(list(normal).getChildAt(0), 0, 0);
		assertEquals(1, shadowOf(normal).getNextStartedActivity().getIntExtra("file_index", -1));

		sort.performClick();
		passUntil(() -> rows(list(normal)).equals("20240115_083012_IA.mp2 20240116_090000_IA.mp1"), 8000);
		assertEquals(0, main.getSharedPreferences("save_edit", 0).getInt("save_edit", -1));
		assertEquals(R.drawable.updown_up_eng, shadowOf(sort.getBackground()).getCreatedFromResId());

		// Back on tab 0 of Files, the sort button must be hidden, so it appears only with the
		// Dashcam tab.
		files.getTabHost().setCurrentTab(0);
		Host.pass(200);
		assertEquals(View.GONE, sort.getVisibility());
	}

	@Test
	public void downloadVideoSavesAnMp4WithH264AndAacTracks() throws Exception
	{
		Activity normal = openDashcamTab(true);
		// A phone whose AAC encoder takes inputs larger than the parser's 8000-byte buffer.
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
		passUntil(() -> list(normal).getCount() == 1, 8000);
		// The row's send button opens a choice dialog. Its row 1 is picked after checking that the
		// rear camera label is on screen, and the download request must then carry le(0, 0, 1).
		list(normal).getChildAt(0).findViewById(R.id.sendBtn).performClick();
		Host.pass(100);
		AlertDialog choice = (AlertDialog) Host.dialog();
		assertTrue(Host.screenText(main).contains(main.getString(R.string.blackbox_camera_rear)));
		choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
		Host.pass(1000);
		assertArrayEquals(le(0, 0, 1), dashcam.await(0x2008, 1000));
		String complete = main.getString(R.string.file_download_complete);
		passUntil(() -> Host.screenText(main).contains(complete), 60000);

		File folder = new File(Environment.getExternalStorageDirectory(), "LOGON/NORMAL");
		// Picking the rear row saves the file under _IB, though the list shows _IA. No file
		// without an extension, no .pcm and no .pcm.aac may remain beside the mp4.
		File mp4 = new File(folder, "20240115_083012_IB.mp4");
		assertTrue(mp4.exists());
		assertFalse(new File(folder, "20240115_083012_IB").exists());
		assertFalse(new File(folder, "20240115_083012_IB.pcm").exists());
		assertFalse(new File(folder, "20240115_083012_IB.pcm.aac").exists());
		Movie movie = MovieCreator.build(mp4.getPath());
		assertEquals(2, movie.getTracks().size());
		Track video = movie.getTracks().get(0), audio = movie.getTracks().get(1);
		assertEquals("avc1", video.getSampleDescriptionBox().getSampleEntry().getType());
		// 12 video samples at timescale 25 make a clip of 12 / 25 = 0.48 s.
		assertEquals(12, video.getSamples().size());
		assertEquals(25, video.getTrackMetaData().getTimescale());
		assertEquals("mp4a", audio.getSampleDescriptionBox().getSampleEntry().getType());
		assertTrue(audio.getSamples().size() > 0);
	}

	@Test
	public void downloadWaitsForAudioThatEndsLate() throws Exception
	{
		byte[] pcm = Files.readAllBytes(Paths.get("stubs/media/clip.pcm"));
		// Port 0 picks a free port. The thread sends the first 2048 bytes of the PCM, sleeps five
		// seconds of real time, then sends the rest.
		ServerSocket audio = new ServerSocket(0);
		new Thread(() -> {
			try(Socket s = audio.accept())
			{
				s.getOutputStream().write(pcm, 0, 2048);
				Thread.sleep(5000);
				s.getOutputStream().write(pcm, 2048, pcm.length - 2048);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}).start();
		openDashcamTab(true);
		Activity event = openCategory(1);
		passUntil(() -> list(event).getCount() == 1 && Host.dialog() == null, 8000);
		// Set before the tap, so that the download's audio connection reaches the socket above.
		MainProtocol.AUDIOPORT = audio.getLocalPort();
		list(event).getChildAt(0).findViewById(R.id.sendBtn).performClick();
		Host.pass(100);
		AlertDialog choice = (AlertDialog) Host.dialog();
		choice.getListView().performItemClick(choice.getListView().getChildAt(0), 0, 0);
		String complete = main.getString(R.string.file_download_complete);
		passUntil(() -> Host.screenText(main).contains(complete), 60000);
		File mp4 = new File(Environment.getExternalStorageDirectory(), "LOGON/EVENT/20240115_083512_EA.mp4");
		// All the clip's audio: four 2048-byte encoder inputs and the closing sample.
		assertEquals(5, MovieCreator.build(mp4.getPath()).getTracks().get(1).getSamples().size());
		audio.close();
	}

	@Test
	public void downloadPhotoSavesTheJpeg() throws Exception
	{
		openDashcamTab(true);
		Activity photo = openCategory(3);
		passUntil(() -> list(photo).getCount() == 1 && Host.dialog() == null, 8000);
		list(photo).getChildAt(0).findViewById(R.id.sendBtn).performClick();
		Host.pass(100);
		assertTrue(Host.screenText(main).contains(main.getString(R.string.file_downloading)));
		File jpg = new File(Environment.getExternalStorageDirectory(), "LOGON/PHOTO/20240115_084500_JA.jpg");
		passUntil(() -> Host.dialog() == null, 15000);
		// The photo request body is le(3, 0, 0), where 3 is the category index that opened the
		// photo list.
		assertArrayEquals(le(3, 0, 0), dashcam.await(0x2008, 1000));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/photo.jpg")), Files.readAllBytes(jpg.toPath()));
	}

	@Test
	public void photoDownloadThatCannotConnectClosesTheDialogAndSaysSo() throws Exception
	{
		openDashcamTab(true);
		Activity photo = openCategory(3);
		passUntil(() -> list(photo).getCount() == 1 && Host.dialog() == null, 8000);
		// The Dashcam is closed before the tap, so the photo download cannot connect.
		dashcam.close();
		list(photo).getChildAt(0).findViewById(R.id.sendBtn).performClick();
		passUntil(() -> Host.dialog() == null, 8000);
		assertEquals(main.getString(R.string.file_download_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playShowsDurationFramesAndSoundUntilBack() throws Exception
	{
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		Activity normal = openDashcamTab(true);
		passUntil(() -> list(normal).getCount() == 1, 8000);
		list(normal).performItemClick(list(normal).getChildAt(0), 0, 0);
		Host.pass(100);
		AlertDialog choice = (AlertDialog) Host.dialog();
		choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
		Intent intent = shadowOf(normal).getNextStartedActivity();
		// The player activity is built from the intent the list started, because the test runner
		// does not launch started activities on its own.
		MainFileFreeView play = Robolectric.buildActivity(MainFileFreeView.class, intent).setup().get();
		Host.pass(1500);
		assertArrayEquals(le(0, 0, 1), dashcam.await(0x2008, 1000));
		SeekBar seek = play.findViewById(R.id.file_preview_seekbar);
		// The seek bar's maximum is the clip's 12 video samples. In the duration check, 12 / 25 is
		// integer division and gives 0, so the expected text is timeToText(0).
		passUntil(() -> seek.getMax() == 12, 8000);
		assertEquals(Utils.timeToText(12 / 25), ((TextView) play.findViewById(R.id.file_preview_duration)).getText().toString());

		ImageView screen = play.findViewById(R.id.musicimage);
		passUntil(() -> played.size() >= 2560 && screen.getDrawable() != null && Host.dialog() == null, 15000);
		// The first 2560 bytes handed to the audio track must equal the start of clip.pcm.
		assertArrayEquals(Arrays.copyOf(Files.readAllBytes(Paths.get("stubs/media/clip.pcm")), 2560), Arrays.copyOf(played.toByteArray(), 2560));
		// The mask ignores bits 8 to 15, the green byte. The rest of the pixel must be opaque,
		// with red 0 and blue 0x80.
		assertEquals(0xFF000080, frame(screen) & 0xFFFF00FF);
		assertTrue(framesChange(screen));

		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.pass(2000);
		// After the back key finishes the player, the frames must stop changing.
		assertTrue(play.isFinishing());
		assertFalse(framesChange(screen));
	}

	@Test
	public void backThenNoInTheExitDialogKeepsTheListOpen() throws Exception
	{
		openDashcamTab(true);
		Activity event = openCategory(1);
		passUntil(() -> list(event).getCount() == 1 && Host.dialog() == null, 8000);
		event.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		event.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.pass(500);
		assertFalse(event.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void offTheDashcamWifiEachCategoryShowsTheToastAndAnEmptyList() throws Exception
	{
		Activity category = openDashcamTab(false);
		for(int tab = 0; tab < 4; tab++)
		{
			// Tab 0 reuses the activity that openDashcamTab returned; each later tab is opened
			// here. Resetting the toast after each check means every category must raise its own
			// toast.
			category = tab == 0 ? category : openCategory(tab);
			Host.pass(3000);
			assertEquals(main.getString(R.string.wifi_connection_required), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			assertEquals(0, list(category).getCount());
			assertNull(Host.dialog());
		}
		// No list request may reach the dashcam while the phone is off its Wi-Fi.
		assertEquals(0, dashcam.count(0xA025));
	}

	@Test
	public void parkListLoadingDialogClosesByItselfWhenTheDashcamNeverAnswers() throws Exception
	{
		openDashcamTab(true);
		// The Dashcam is closed after the live tab has had its time, so Park's list request gets
		// no answer. The loading dialog then has up to 60 s to close, leaving an empty list.
		Host.pass(3000);
		dashcam.close();
		Activity park = openCategory(2);
		assertTrue(Host.screenText(main).contains(main.getString(R.string.file_list_loading)));
		passUntil(() -> Host.dialog() == null, 60000);
		assertEquals(0, list(park).getCount());
	}
}
