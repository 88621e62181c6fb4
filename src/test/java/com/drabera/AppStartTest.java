/*
 * Drives the app under Robolectric from launch: the intro screen with its firmware text and
 * permission handling, the main activity's three tabs, and the bytes MainProtocol writes for one
 * command. Each test first sets up permissions and the Wi-Fi state through Host, then advances app
 * time with Host.pass and checks the activities, dialogs and started intents.
 */
package com.drabera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.brameto.e100.setting.ActivitySetting;
import com.brameto.e100.utils.Utils;
import com.drabera.intro.MainIntro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void startShowsVersionThenMainActivityWithThreeTabs() throws Exception
	{
		Host.grantPermissions();
		Host.dashcamWifi(null, false);
		Activity intro = Host.launch();
		assertTrue(intro instanceof MainIntro);
		assertEquals("1.0", ((TextView) intro.findViewById(R.id.textview_firmware)).getText().toString());
		Host.pass(900);
		// The intro gets 900 ms of app time first. The loop then drains every intent it started
		// and requires each to have a null component, so none of them names an activity class
		// directly.
		for(Intent next = shadowOf(intro).getNextStartedActivity(); next != null; next = shadowOf(intro).getNextStartedActivity())
		{
			assertEquals(null, next.getComponent());
		}

		MainActivity main = Host.start();
		TabHost tabs = main.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		Class<?>[] expected = { MainFreeView.class, MainFileListView.class, ActivitySetting.class };
		String[] labels = { "Live", "Files", "Settings" };
		// Tabs are checked in index order: index i must carry labels[i] as its tag and host an
		// instance of expected[i]. For example, index 2 is tagged "Settings" and runs
		// ActivitySetting.
		for(int i = 0; i < 3; i++)
		{
			tabs.setCurrentTab(i);
			Host.pass(100);
			assertEquals(labels[i], tabs.getCurrentTabTag());
			assertTrue(expected[i].isInstance(main.getLocalActivityManager().getCurrentActivity()));
		}
	}

	@Test
	public void deniedPermissionShowsDialogWhoseButtonClosesTheApp() throws Exception
	{
		MainIntro intro = (MainIntro) Host.launch();
		// Request code 2 arrives with the second of two results denied. The permission names are
		// left null, so only the result codes matter here.
		intro.onRequestPermissionsResult(2, new String[2], new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		Host.pass(100);
		AlertDialog dialog = (AlertDialog) Host.dialog();
		assertNotNull(dialog);
		assertTrue(Host.screenText(intro).contains(intro.getString(R.string.App_authority)));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pass(1100);
		assertTrue(intro.isFinishing());
		for(Intent next = shadowOf(intro).getNextStartedActivity(); next != null; next = shadowOf(intro).getNextStartedActivity())
		{
			assertEquals(null, next.getComponent());
		}
	}

	@Test
	public void sentFramesMatchTheHandBuiltOnesAndRepliesDecode() throws Exception
	{
		Host.grantPermissions();
		Host.dashcamWifi(null, false);
		MainActivity main = Host.start();
		MainFreeView live = (MainFreeView) main.getLocalActivityManager().getActivity(main.getString(R.string.tab_live_stream));

		// WiFiConnect's output lands in handBuilt, and a direct send of NAT_CMD_NET_CONNECT_STATE3
		// with index 1 lands in sent. Equal arrays show that WiFiConnect writes exactly that
		// frame.
		ByteArrayOutputStream handBuilt = new ByteArrayOutputStream();
		MainProtocol.m_out_stream = new BufferedOutputStream(handBuilt);
		live.WiFiConnect();
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		MainProtocol.m_out_stream = new BufferedOutputStream(sent);
		MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
		index.index = 1;
		MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, index.getBytes(), 0);
		assertArrayEquals(handBuilt.toByteArray(), sent.toByteArray());
		// The frame reads as the byte 2, then the command 0xA03E in big-endian order (0xA0, 0x3E),
		// then the little-endian ints 4 and 1, then the bytes 3 and 0x9A.
		assertArrayEquals(new byte[] { 2, (byte) 0xA0, 0x3E, 4, 0, 0, 0, 1, 0, 0, 0, 3, (byte) 0x9A }, sent.toByteArray());

		byte[] header = { 1, (byte) 0xA0, 0x35, 0, 1, 0, 0 };
		// Bytes 1 and 2 of a reply header, read big-endian, give the command: 0xA0, 0x35 becomes
		// 0xA035, which must equal NAT_CMD_GET_CONFIG_RESP.
		assertEquals(MainProtocol.NAT_CMD_GET_CONFIG_RESP, Utils.byteArrayToInt_Big(new byte[] { header[1], header[2] }));
		// Read little-endian from offset 3, the bytes 0, 1, 0, 0 give 1 × 256 = 256.
		assertEquals(256, Utils.byteArrayToInt_Little(header, 3));
		// Four 0xFF bytes must come back as -1, not 4294967295, so the reader keeps the sign.
		assertEquals(-1, Utils.byteArrayToInt_Little(new byte[] { -1, -1, -1, -1 }));
	}
}
