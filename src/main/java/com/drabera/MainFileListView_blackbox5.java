/*
 * Lists files held on a device reached over Wi-Fi at MainProtocol.SERVERIP and downloads a chosen
 * one into LOGON/PHOTO on external storage. onCreate checks that the Wi-Fi gateway is that
 * address, then posts a record command and a file-list request; rows are appended through the
 * static liststart/addItems, which sort them by order and reverse them when file_flag is nonzero.
 * Each row's button sends a Filedown command frame on the shared MainProtocol.m_out_stream and,
 * one second later, starts a TCPclient thread that copies the data socket's bytes into a file
 * checked by photoFile. Command frames end with MainProtocol.EXT and an XOR checksum byte. List
 * state lives in static fields (marItem, mMyAdapter, file_flag, the progress dialogs), so the
 * static methods rely on onCreate having set them.
 */
package com.drabera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainFileListView_blackbox5 extends Activity {
	byte[] readdata = new byte[8199];
	byte[] readsize = new byte[8199];
	/**
	 * Shared with mCheckRecv, which reads in and writes out; onBtnConnect assigns both before
	 * starting that thread.
	 */
	private InputStream in;
	private FileOutputStream out;
	/**
	 * Download progress dialog, shown by FileDownDialog and dismissed when a transfer ends or
	 * fails.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * List-loading dialog shown by FileListDialog; it is public static, so it can be reached
	 * without an instance of this activity.
	 */
	public static ProgressDialog mProgressDialog2;
	public static MyItem items;
	public static Context context;
	public static ArrayList<MyItem> marItem;
	public static MyListAdapter mMyAdapter;
	int up_down_flag = 0;
	Socket socket = null;
	private String country;
	private Handler mHandler;
	MainProtocol mprotocol;
	int time_sec = 0;
	String file_vo;
	private static boolean mLockListView;
	public static TextView tvCustId2;
	/**
	 * Reset to 1 in onCreate and raised by one for each row that addItems appends.
	 */
	static int flag_count = 1;
	/**
	 * Sort direction set by FileList: nonzero makes addItems reverse the list, and 1 makes clicks
	 * map a row position back to the device's index.
	 */
	static int file_flag;
	private LayoutInflater mInflater;
	public static ListView mListView;
	/**
	 * Written by getView as the adapter's row count, then used to turn a displayed position into
	 * the device's index.
	 */
	int total_filecount;
	int down_pos = 0;

	static {
	    // Runs once when the class is loaded; if any library is missing, UnsatisfiedLinkError is
	    // thrown and the class fails to initialize.
	    System.loadLibrary("avutil-54");
	    System.loadLibrary("avcodec-56");
	    System.loadLibrary("avformat-56");
	    System.loadLibrary("swresample-1");
	    System.loadLibrary("swscale-3");
	    System.loadLibrary("tutorial02");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that it applies to the inflated layout.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistviewblackbox5);
		Log.e("HAN2", "MainFileListView_blackbox4 시작 블랙박스 사진");

		if (android.os.Build.VERSION.SDK_INT > 9) {
			// Permitting everything lets the command writes that run from Handler posts on the
			// main thread reach the socket without StrictMode network errors.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);
		}
		File sdcard = Environment.getExternalStorageDirectory();
		String strSDCardPath;
		String strSDCardFile;
		String ext = Environment.getExternalStorageState();
		// The PHOTO directory is created only when storage is mounted, and photoFile later
		// resolves download targets under it.
		if (ext.equals(Environment.MEDIA_MOUNTED)) {
			strSDCardPath = sdcard + "/LOGON/PHOTO/";
			strSDCardFile = sdcard + "/LOGON/PHOTO/";
			Log.e("HAN", "dirPath  = " + strSDCardPath);
			File dirs = new File(strSDCardPath);
			if (!dirs.exists())
				dirs.mkdirs();
		}
		country = getResources().getConfiguration().locale.getCountry();
		SharedPreferences prefs = getSharedPreferences("save_edit",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			up_down_flag = prefs.getInt("save_edit", 0); // 0은 기본값임
			Log.e("HAN7", "up_down_flag5 =" + up_down_flag);
		}
		// Stored flag 0 picks the "up" image and any other value the "down" image. For TW, HK and
		// CN the Chinese image replaces the KR/English choice made just above.
		if (up_down_flag == 0) {

			if (country.equals("KR")) {
				MainFileListView.btn_descend
						.setBackgroundResource(R.drawable.updown_up);
			} else {
				MainFileListView.btn_descend
						.setBackgroundResource(R.drawable.updown_up_eng);
			}

			if (country.equals("TW") || country.equals("HK")
					|| country.equals("CN")) {
				MainFileListView.btn_descend
						.setBackgroundResource(R.drawable.updown_up_chn);
			}

		} else {
			if (country.equals("KR")) {
				MainFileListView.btn_descend
						.setBackgroundResource(R.drawable.updown_down);
			} else {
				MainFileListView.btn_descend
						.setBackgroundResource(R.drawable.updown_down_eng);
			}
			if (country.equals("TW") || country.equals("HK")
					|| country.equals("CN")) {
				MainFileListView.btn_descend
						.setBackgroundResource(R.drawable.updown_down_chn);
			}
		}
		flag_count = 1;
		MainFreeView.freeviewstop_flag = 1;

		tvCustId2 = (TextView) findViewById(R.id.tvCoustId2);
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		android.net.DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// DhcpInfo stores the gateway with its first octet in the lowest byte, so the shifts read
		// the bytes from least to most significant to build the dotted form compared with
		// SERVERIP.
		int ip = dhcpInfo.gateway;
		String ipAddress = String.format("%d.%d.%d.%d", (ip & 0xff),
				(ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		Log.e("HAN2", "ipAddress =" + ipAddress);
		if (ipAddress.equals(MainProtocol.SERVERIP)) {
			// The two posts run after onCreate returns, so marItem and mMyAdapter are already
			// assigned below when FileList clears the list. The 300 ms and 350 ms delays send the
			// record command before the list request.
			FileListDialog();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					RecordOnOff();
				}
			}, 300);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					FileList(up_down_flag);
				}
			}, 350);

		} else {
			Toast.makeText(MainFileListView_blackbox5.this,
					getResources().getString(R.string.wifi_connection_required),
					Toast.LENGTH_LONG).show();

		}

		mListView = (ListView) findViewById(R.id.moreList);
		marItem = new ArrayList<MainFileListView_blackbox5.MyItem>();

		// mLockListView is set here and by addItems; no shown code reads it.
		mLockListView = true;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMyAdapter = new MyListAdapter(this, R.layout.activity_fileviewblackboc_item, marItem);
		mListView.setAdapter(mMyAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("HAN2", "파일리스트 클릭");
				int file_index;
				if (file_flag == 1) {
					// Example: with 10 rows in reversed order, position 0 maps to device index 9.
					file_index = (total_filecount - 1) - position; // 원래 순서로 변환하는거
					Log.e("HAN2", "position =  " + file_index);
				} else {
					file_index = position;
				}

				// getItem returns sCustId followed by sCustId2, so this is the file name, the "g"
				// appended by addItems, then the flag digit. The string must be at least 18
				// characters long, or substring throws StringIndexOutOfBoundsException.
				file_vo = (String) parent.getAdapter().getItem(position);

				String file_state = file_vo.substring(16, 17);
				// Character 17 picks the channel passed to the player: "B" gives channel 1 and
				// anything else gives channel 0. Character 16 is passed along unchanged as
				// file_stae.
				if (file_vo.substring(17, 18).equals("B")) {
					Log.e("HAN2", "2채널 재생 file_vo =" + file_vo);
					Intent intent = new Intent(MainFileListView_blackbox5.this,
							MainFileFreeView.class);
					intent.putExtra("file_index", file_index);
					intent.putExtra("file_stae", file_state);
					intent.putExtra("file_ch", 1);
					startActivity(intent);
				} else {
					Log.e("HAN2", "1채널 재생 file_vo =" + file_vo);
					Intent intent = new Intent(MainFileListView_blackbox5.this,
							MainFileFreeView.class);
					intent.putExtra("file_index", file_index);
					intent.putExtra("file_stae", file_state);
					intent.putExtra("file_ch", 0);
					startActivity(intent);
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("namh", "scrollStateChanged = " + scrollState);
				int position = mListView.getFirstVisiblePosition();
				int mChildCount = mListView.getChildCount();
				// The sort button in MainFileListView is disabled while the list moves and enabled
				// again when scrolling stops, so the list cannot be re-sorted mid-scroll.
				switch (scrollState) {

				case SCROLL_STATE_IDLE:
					Log.d("namh", "스크롤 정지");
					MainFileListView.btn_descend.setEnabled(true);
					break;

				case SCROLL_STATE_TOUCH_SCROLL:
					Log.d("namh", "SCROLL_STATE_TOUCH_SCROLL = ");
					Log.d("namh", "스크롤 이동중");
					MainFileListView.btn_descend.setEnabled(false);
					break;
				case SCROLL_STATE_FLING:
					Log.d("namh", "SCROLL_STATE_FLING = ");
					MainFileListView.btn_descend.setEnabled(false);
					break;

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * One list row: sCustId holds the displayed file name, sCustId2 the flag as text, and order
	 * the position used for sorting.
	 */
	public static class MyItem {
		int order;
		String sCustId, sCustId2;

		MyItem(String custID, String prodID, int order) {
			this.order = order;
			this.sCustId = custID;
			this.sCustId2 = prodID;

		}
	}

	/**
	 * Forwards to addItems with the same arguments.
	 */
	public static void liststart(final String file_info, final int file_flag_t,
			final int file_order) {
		addItems(file_info, file_flag_t, file_order);
	}

	/**
	 * This method is static and reaches the list only through the static marItem and mMyAdapter,
	 * so it must not run before onCreate assigns them. new Handler() binds to the calling thread's
	 * Looper, so the caller needs one, and the row is added 100 ms later on that thread.
	 */
	public static void addItems(final String file_info, final int file_flag_t,
			final int file_order) { // 리스트에 아이템을 더하는것 파일 정보 및 순서등 삽입하기!!
		mLockListView = true;
		Runnable r = new Runnable() {

			public void run() {
				items = new MyItem(file_info+"g", String.valueOf(file_flag_t),
						file_order);

				marItem.add(items);
				// The whole list is re-sorted after each addition. Example: orders 1, 2, 3 sort
				// ascending, and the reverse puts 3 first, so the newest order is shown on top.
				if(file_flag != 0){
					Collections.sort(marItem, myComparator); // Order제일 낮은 것부터 제일 높은 순서대로 마지막에들어가는 아이템이 젤 초순위 순서가됨 , 한번뒤집어주기
					Collections.reverse(marItem);
				}
				flag_count = flag_count + 1;
				mMyAdapter.notifyDataSetChanged(); // 변경사항이 있다는 통지를 보내줌
				mLockListView = false;
			}
		};

		new Handler().postDelayed(r, 100);

	}

	/**
	 * Compares only the order field, ascending; rows with equal order compare as 0, and
	 * Collections.sort keeps them in insertion order.
	 */
	private static final Comparator<MyItem> myComparator = new Comparator<MyItem>() {
		private final Collator collator = Collator.getInstance();

		public int compare(final MyItem object1, final MyItem object2) {
			return (object1.order < object2.order) ? -1 : (object1.order > object2.order) ? 1
					: 0;
		}
	};

	/**
	 * Builds a 13-byte frame: head byte, two command bytes, fixed bytes, the EXT trailer at byte
	 * 11, and at byte 12 the XOR of bytes 0 through 11. Only those 13 bytes of the 256-byte buffer
	 * are written.
	 */
	public void wificon() {
		byte[] packet = new byte[256];
		packet[0] = MainProtocol.HEAD_PHONE;
		packet[1] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;
		packet[2] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;
		packet[3] = (byte) 0x04;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x00;
		packet[6] = (byte) 0x00;
		packet[7] = (byte) 0x01;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		packet[10] = (byte) 0x00;
		packet[11] = MainProtocol.EXT;
		packet[12] = packet[0];
		// The checksum starts from byte 0 and XORs each following byte in. Example: bytes 0x01,
		// 0x02, 0x03 give 0x01^0x02^0x03 = 0x00.
		for (int i = 1; i < 12; i++) {
			packet[12] = (byte) (packet[12] ^ packet[i]);
		}

		// A write failure is only printed; the caller is not told, and no list or recording state
		// changes.
		try {
			MainProtocol.m_out_stream.write(packet, 0, 13);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "wifi접속 데이터 보내기");
	}

	/**
	 * Same 13-byte frame layout as wificon, with the record on/off command and byte 7 left at
	 * zero; onCreate posts it 300 ms in.
	 */
	public void RecordOnOff() {
		byte[] packet = new byte[256];
		packet[0] = MainProtocol.HEAD_PHONE;
		packet[1] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;
		packet[2] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;
		packet[3] = (byte) 0x04;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x00;
		packet[6] = (byte) 0x00;
		packet[7] = (byte) 0x00;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		packet[10] = (byte) 0x00;
		packet[11] = MainProtocol.EXT;
		packet[12] = packet[0];
		for (int i = 1; i < 12; i++) {
			packet[12] = (byte) (packet[12] ^ packet[i]);
		}

		try {
			MainProtocol.m_out_stream.write(packet, 0, 13);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "블랙박스 상시 영상 온오프보내기");
	}

	/**
	 * A shorter 9-byte frame: EXT sits at byte 7 and the checksum at byte 8 covers bytes 0 through
	 * 7.
	 */
	public void PreViewOff() {
		byte[] packet = new byte[256];
		packet[0] = MainProtocol.HEAD_PHONE;
		packet[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
		packet[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;
		packet[3] = (byte) 0x04;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x00;
		packet[6] = (byte) 0x00;
		packet[7] = MainProtocol.EXT;
		packet[8] = packet[0];
		for (int i = 1; i < 8; i++) {
			packet[8] = (byte) (packet[8] ^ packet[i]);
		}

		try {
			MainProtocol.m_out_stream.write(packet, 0, 9);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "프리뷰 정지");
	}

	/**
	 * A 12-byte frame with literal command bytes; EXT sits at byte 10 and the checksum at byte 11
	 * covers bytes 0 through 10.
	 */
	public void SdCardCheck() {
		byte[] packet = new byte[256];
		packet[0] = MainProtocol.HEAD_PHONE;
		packet[1] = (byte) 0x2a;
		packet[2] = (byte) 0x04;
		packet[3] = (byte) 0x00;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x00;
		packet[6] = (byte) 0x00;
		packet[7] = (byte) 0x00;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		packet[10] = MainProtocol.EXT;
		packet[11] = packet[0];
		for (int i = 1; i < 11; i++) {
			packet[11] = (byte) (packet[11] ^ packet[i]);
		}

		try {
			MainProtocol.m_out_stream.write(packet, 0, 12);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "sd체크 보내기");
	}

	/**
	 * Records the sort direction and empties the list before the request goes out, so rows added
	 * afterward start from an empty list sorted the chosen way.
	 */
	public void FileList(int up_down_flag_t) {
		MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
		data.setIndex(3);
		file_flag = up_down_flag_t;
		marItem.clear();
		MainProtocol.send(MainProtocol.NAT_CMD_GET_FILE_LIST3, data.getBytes(), MainProtocol.ACTIVITY_ID_FILELIST_PHOTO);
		Log.e("HAN2", "파일 리스트");
	}

	/**
	 * Uses the same 12-byte layout as SdCardCheck, with different command bytes and byte 6 set to
	 * 1.
	 */
	public void FileListTrans() { // 파일정보 리스트 보내기

		byte[] packet = new byte[256];
		packet[0] = MainProtocol.HEAD_PHONE;
		packet[1] = (byte) 0x20;
		packet[2] = (byte) 0x04;
		packet[3] = (byte) 0x00;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x00;
		packet[6] = (byte) 0x01;
		packet[7] = (byte) 0x00;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		packet[10] = MainProtocol.EXT;
		packet[11] = packet[0];
		for (int i = 1; i < 11; i++) {
			packet[11] = (byte) (packet[11] ^ packet[i]);
		}

		try {
			MainProtocol.m_out_stream.write(packet, 0, 12);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "파일리스트 트랜");
	}

	/**
	 * Both choices open MainFileFreeView with the same index and state and differ only in file_ch
	 * (0 or 1). The dialog is built on MainActivity.context rather than on this activity.
	 */
	public void SetupList(final String file_state, final int file_ch, final int file_pos) {
		final String dialogTitle = getResources().getString(
				R.string.file_playback_title);
		final String frontCameraLabel = getResources().getString(
				R.string.blackbox_camera_front);
		final String rearCameraLabel = getResources().getString(
				R.string.blackbox_camera_rear);

		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.context);
		String[] items = { frontCameraLabel, rearCameraLabel };

		alert.setTitle(dialogTitle).setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Log.e("HAN2", "1채널 재생");
							Intent intent = new Intent(MainFileListView_blackbox5.this,
									MainFileFreeView.class);
							intent.putExtra("file_index", file_pos);
							intent.putExtra("file_stae", file_state);
							intent.putExtra("file_ch", 0);
							startActivity(intent);

								break;

						case 1:
							Log.e("HAN2", "2채널 재생");
							Intent intent2 = new Intent(
									MainFileListView_blackbox5.this,
									MainFileFreeView.class);
							intent2.putExtra("file_index", file_pos);
							intent2.putExtra("file_stae", file_state);
							intent2.putExtra("file_ch", 1);
								startActivity(intent2);

							break;

						}

					}
				}).show();
	}

	/**
	 * Each choice shows the progress dialog, sends Filedown for its channel after 1 s, and starts
	 * the transfer thread at 4 s, which gives the device 3 s between the command and the data
	 * connection.
	 */
	public void SetupDownList(final String fileroot, final int file_size,
			final int file_pos) {
		final String dialogTitle = getResources().getString(
				R.string.file_download_title);
		Log.e("HAN2", "fileroot3 =" + fileroot);
		Log.e("HAN2", "fileroot3 = " + fileroot);
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.context);
		String[] items = { "전방", "후방" };
		alert.setTitle(dialogTitle).setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Log.e("HAN2", "1채널 다운로드");
							FileDownDialog();
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Filedown(file_pos, 0);
								}
							}, 1000);

							new Handler().postDelayed(new Runnable() {
								public void run() {
									TCPclient pclient = new MainFileListView_blackbox5.TCPclient(
											fileroot);
									new Thread(pclient).start();
								}
							}, 4000);
							break;

						case 1:
							Log.e("HAN2", "2채널 다운로드");
							FileDownDialog();
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Filedown(file_pos, 1);

								}
							}, 1000);

							new Handler().postDelayed(new Runnable() {
								public void run() {
									TCPclient pclient = new MainFileListView_blackbox5.TCPclient(
											fileroot);
									new Thread(pclient).start();

								}
							}, 4000);
							break;

						}

					}
				}).show();
	}

	/**
	 * Offers the single file name as the only item, so only case 0 can be chosen; here the
	 * transfer thread starts 2 s after the click instead of 4 s.
	 */
	public void SetupDownList2(final String fileroot, final int file_size,
			final int file_pos) {
		Log.e("HAN2", "fileroot3 =" + fileroot);
		Log.e("HAN2", "fileroot3 = " + fileroot);
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.context);
		String[] items = { fileroot };
		alert.setTitle("사진 다운로드").setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Log.e("HAN2", "1채널 다운로드");
							FileDownDialog();
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Filedown(file_pos, 0);
									Log.e("HAN2", "file_pos3 " + file_pos);
								}
							}, 1000);

							new Handler().postDelayed(new Runnable() {
								public void run() {
									Log.e("HAN2", "사진 다운 11111111111111111111");
									TCPclient pclient = new MainFileListView_blackbox5.TCPclient(
											fileroot);
									Log.e("HAN2", "사진 다운 22222222222222222");
									new Thread(pclient).start();
									Log.e("HAN2", "사진 다운 33333333333333");
								}
							}, 2000);
							break;

						}

					}
				}).show();
	}

	/**
	 * Builds a 21-byte frame with the file index at bytes 11 to 14, the channel at byte 15, EXT at
	 * byte 19 and the XOR of bytes 0 through 19 at byte 20.
	 */
	public void Filedown(int file_index, int file_ch) {
		Log.e("HAN2", "상시 file_index =" + file_index);
		Log.e("HAN2", "상시 file_ch = " + file_ch);
		byte[] packet = new byte[256];

		packet[0] = MainProtocol.HEAD_PHONE;
		packet[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START;
		packet[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START2;
		packet[3] = (byte) 0x0c;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x00;
		packet[6] = (byte) 0x00;
		packet[7] = (byte) 0x03;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		packet[10] = (byte) 0x00;
		// The index goes out least significant byte first. Example: 300 is 0x12C, so bytes 11 to
		// 14 are 0x2C, 0x01, 0x00, 0x00.
		packet[11] = (byte) (file_index & 0xff);
		packet[12] = (byte) ((file_index >> 8) & 0xff);
		packet[13] = (byte) ((file_index >> 16) & 0xff);
		packet[14] = (byte) ((file_index >> 24) & 0xff);
		// Only the low byte of the channel is kept, so channel values 0 and 1 fit unchanged.
		packet[15] = (byte) file_ch;
		packet[16] = (byte) 0x00;
		packet[17] = (byte) 0x00;
		packet[18] = (byte) 0x00;
		packet[19] = MainProtocol.EXT;

		packet[20] = packet[0];
		for (int i = 1; i < 20; i++) {
			packet[20] = (byte) (packet[20] ^ packet[i]);
		}

		try {

			MainProtocol.m_out_stream.write(packet, 0, 21);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "파일다운로드");
	}

	/**
	 * A Thread object can be started only once, so this reader can run once for each instance of
	 * the activity; a second start throws IllegalThreadStateException.
	 */
	private Thread mCheckRecv = new Thread() {
		public void run() {
			try {
				Log.e("HAN2", "파일 리드 시작");

				byte[] buf = new byte[1024 * 8];

				int len = 0;
				// The loop stops at end of stream or a zero-length read. out and the socket are
				// closed at the end, whether the transfer ends or fails.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

			} catch (Exception error) {
				Log.d("tag", "File Receive error =" + error);

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			} finally {
				try {
					out.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * An existing socket is reused; otherwise a new connection is opened to the download port. Any
	 * failure, including a rejected file name from photoFile, reaches the catch, which closes the
	 * progress dialog.
	 */
	public void onBtnConnect(String fileName) { // 버튼 클릭 했을때 이벤트 서버와
		// 연결
		try {

			File sdcard = Environment.getExternalStorageDirectory();
			if (socket == null)
				socket = new Socket(MainProtocol.SERVERIP,
						MainProtocol.FILEDOWNPORT);
			in = socket.getInputStream();

			out = new FileOutputStream(photoFile(sdcard, fileName));

			mCheckRecv.start();
			Log.e("HAN2", "파일 서버 접속");

		} catch (Exception error) {
			Log.d("tag", "Socket connect error =." + error);
			mProgressDialog.dismiss();
		}

	}

	/**
	 * Resolves the name under LOGON/PHOTO and compares canonical paths. Example: "../../x.jpg"
	 * resolves outside the base, its path does not start with the base plus a separator, and
	 * IOException is thrown. Adding the separator also stops a sibling such as PHOTO2 from passing
	 * the prefix test.
	 */
	private static File photoFile(File sdcard, String name) throws IOException {
		File base = new File(sdcard + "/LOGON/PHOTO/");
		File target = new File(base, name);
		String basePath = base.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * A Runnable that performs one download per instance, with its own socket and streams. It is
	 * started on a new thread by the row button and by both SetupDownList methods.
	 */
	private class TCPclient implements Runnable {

		public TCPclient(String filename) {

			this.filename = filename;

		}

		private String filename;

		@Override
		public void run() {
			File sdcard = Environment.getExternalStorageDirectory();
			Socket socket = null;
			FileOutputStream out = null;
			try {

				// The name is checked before the socket opens, so a rejected name never connects.
				// That exception reaches the outer catch, which reports the failure.
				File target = photoFile(sdcard, filename);

				socket = new Socket(MainProtocol.SERVERIP,
						MainProtocol.FILEDOWNPORT);

				try {
					InputStream in = socket.getInputStream();

					Log.d("HAN3",
							"222 =" + sdcard + "/LOGON/PHOTO/" + filename);

					out = new FileOutputStream(target);
					BufferedOutputStream bos = new BufferedOutputStream(out);
					Log.d("HAN3", "filename =" + filename);

					byte[] array = new byte[2048];
					int bytesRead = 0;

					// Copies in 2048-byte chunks until read returns -1 when the device closes the
					// connection; each chunk is flushed at once, so bytes already received are on
					// disk if the copy fails midway.
					while (true) {

						bytesRead = in.read(array, 0, array.length);

						if (bytesRead == -1) {
							Log.d("HAN3", "HAN5 = bytesRead == -1");
							break;
						}
						bos.write(array, 0, bytesRead);

						bos.flush();
					}
					bos.close();
					out.close();

					// The progress dialog is dismissed here when the copy succeeds. A failure is
					// reported by the outer catch.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

				} catch (Exception e2) {
					// The exception is logged and rethrown, so the outer catch still dismisses the
					// dialog and shows the error toast after the finally block has closed the file
					// and the socket.
					Log.e("TCP", "C: Error1", e2);
					throw e2;
				} finally {
					// in and out belong to this download, so two downloads at once keep apart.
					if (out != null) {
						out.flush();
						out.close();
					}
					socket.close();
				}

			} catch (Exception e) {
				Log.e("TCP", "C: Error2", e);
				// Dialog and Toast calls are posted to the UI thread because this code runs on the
				// transfer thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(MainFileListView_blackbox5.this,
								getResources().getString(R.string.file_download_error),
								Toast.LENGTH_LONG).show();
					}
				});
			}

		}
	}

	/**
	 * The dialog is created on the UI thread, so this method can be called from any thread. It is
	 * built on MainActivity.context, and mProgressDialog is replaced with each call.
	 */
	public void FileDownDialog() {

		runOnUiThread(new Runnable() {

			public void run() {
				String message = getResources()
						.getString(R.string.file_downloading);

				mProgressDialog = ProgressDialog.show(MainActivity.context, "",
						message, true);
			}

		});
	}

	/**
	 * Works like FileDownDialog, but stores the dialog in the static mProgressDialog2, which is
	 * not dismissed anywhere in this class.
	 */
	public void FileListDialog() {

		runOnUiThread(new Runnable() {

			public void run() {
				String message = getResources()
						.getString(R.string.file_list_loading);

				mProgressDialog2 = ProgressDialog.show(MainActivity.context, "",
						message, true);
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed here by returning true, and the exit dialog replaces the default
		// finish.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			String grantTitle = getResources().getString(R.string.app_exit);
			String grantQuestion = getResources().getString(
					R.string.app_exit_quest);
			String yesLabel = getResources().getString(R.string.action_yes);
			String noLabel = getResources().getString(R.string.action_no);
			new AlertDialog.Builder(MainActivity.context).setTitle(grantTitle)
					.setMessage(grantQuestion)
					.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirmation, the disconnect request is sent first and the
							// control socket and its streams are closed afterward. The 100 ms
							// pause comes before Wi-Fi is turned off and the process is killed.
							WifiManager wm = (WifiManager) getApplicationContext()
									.getSystemService(Context.WIFI_SERVICE);

							MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
							data.setIndex(0);
							MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3,
									data.getBytes(), -1);
							try {
								// Only mSock is checked for null; the streams are closed inside
								// the same block.
								if (MainProtocol.mSock != null) {
									MainProtocol.mSock.close();
									MainProtocol.m_out_stream.close();
									MainProtocol.m_in_stream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							SystemClock.sleep(100);
							if (wm != null && wm.isWifiEnabled()) {
								wm.setWifiEnabled(false);
							}

							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}).setNegativeButton(noLabel, null).show();

			return true;
		// Home kills the process at once with no dialog or disconnect message; the break is never
		// reached after killProcess.
		case KeyEvent.KEYCODE_HOME:
			android.os.Process.killProcess(android.os.Process.myPid());
			break;

		}

		return super.onKeyDown(keyCode, event);
	}

	private native static int naPrepare(String videoFilepath, String audioFilepath, int frame_interval);

	private native static int naSetSurface(Surface pSurface);

	private native static int[] naGetVideoRes();

	private native static int naIsFirstFrameReceived();

	private native static int naPlay();

	private native static void naStop();

	private native static int naSetup(int width, int height);

	private native static int naInit(String videoFileName, String audioFileName, String jpgFileName, int scale);

	private native static int naFileAvi();

	private native static int renderFrame(Bitmap bmp);

	/**
	 * Binds each MyItem to a row inflated from the given layout. The list it reads is the same
	 * marItem that addItems changes, so notifyDataSetChanged must follow each change.
	 */
	class MyListAdapter extends BaseAdapter {
        Context cContext;
        LayoutInflater lInflater;
        ArrayList<MyItem> alSrc;
        int layout = -1;

        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aSrc) {
            cContext = context;
            lInflater = (LayoutInflater) cContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            alSrc = aSrc;
            layout = alayout;
        }

        public int getCount() {
            return alSrc.size();
        }

        // 아이템 데이터 획득
        public Object getItem(int position) {
            // Example: a row added with name N and flag 1 returns N + "g" + "1". The click handler
            // reads characters 16 and 17 from this string.
            return alSrc.get(position).sCustId + alSrc.get(position).sCustId2; // 리턴
            // 값에
            // 두개
        }

        // 아이템 id 획득
        public long getItemId(int position) {
            return position;
        }

        // 출력을 위한 뷰 생성
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;

            // Rows are reused when the ListView supplies convertView, so every field and the click
            // listener are reset on each bind.
            if (view == null)
                view = lInflater.inflate(layout, parent, false);

            String sCustId = alSrc.get(pos).sCustId;
            TextView tv = ((TextView) view.findViewById(R.id.tvCoustId));
            tv.setText(alSrc.get(pos).sCustId);

            String sCustId2 = alSrc.get(pos).sCustId2;
            TextView tv2 = ((TextView) view.findViewById(R.id.tvCoustId2));
            tv2.setText(alSrc.get(pos).sCustId2);

            // The flag text is set but kept hidden, so only the file name shows.
            tv2.setVisibility(View.GONE);
            // Refreshed on every bind, so it matches the row count at the time of the last draw.
            total_filecount = (alSrc.size());

			Button sendBtn = (Button) view.findViewById(R.id.sendBtn);
			sendBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// pos is the displayed position; when the list is reversed, it is mapped to
					// the device index exactly as in the item click handler.
					down_pos = pos;
					Log.d("HAN3", "파일 다운로드  클릭");
					if (file_flag == 1) {
						down_pos = (total_filecount - 1) - down_pos;
						Log.e("HAN2", "11111position =  " + down_pos);
					}
					final int index = down_pos;
					FileDownDialog();

					// The file name, with its appended "g", becomes the local file name under
					// LOGON/PHOTO through photoFile in TCPclient.
					final String filename = alSrc.get(pos).sCustId;
					final String file_ch = alSrc.get(pos).sCustId2;
					Log.d("HAN3", "다운로드  filename =" + filename);
					Log.d("HAN3", "filename =" + filename);
					Log.d("HAN3", "file_ch=" + file_ch);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// The download command goes out 1 s after the click, and the data
							// socket opens at 2 s. The device is given that 1 s to prepare the
							// file. The index is the one this click computed.
							Filedown(index, 0);
						}
					}, 1000);

					new Handler().postDelayed(new Runnable() {
						public void run() {
							TCPclient pclient = new MainFileListView_blackbox5.TCPclient(
									filename);
							// The transfer runs on its own thread, as in SetupDownList and
							// SetupDownList2.
							new Thread(pclient).start();

						}
					}, 2000);

				}
			});

			return view;
		}

	}

}
