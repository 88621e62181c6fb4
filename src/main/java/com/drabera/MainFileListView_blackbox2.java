/*
 * Lists recordings held on a device reached over Wi-Fi, plays them, and downloads them to external
 * storage. onCreate checks that the Wi-Fi gateway matches MainProtocol.SERVERIP, then on timers
 * sends a record command and a file-list request. Replies come in through the static liststart and
 * addItems, which fill the shared marItem list behind the ListView adapter and sort it in reverse
 * when file_flag is nonzero. A row tap opens MainFileFreeView with the row's device index. The
 * row's download button picks a channel, sends a transfer-start frame through Filedown, then
 * starts TCPclient, which fetches video and audio on two sockets, hands both to MainMP4ParSer and
 * reports through the alert handlers.
 */
package com.drabera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

/**
 * List contents, the adapter, the sort flag and the expected download size are static, so the
 * static entry points such as addItems and onReceive can reach them without an instance;
 * per-download counters stay on the instance.
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainFileListView_blackbox2 extends Activity {

	byte[] readdata = new byte[8200 - 1];
	byte[] readsize = new byte[8200 - 1];
	Socket socket = null;
	int time_sec = 0;
	private InputStream in;
	private FileOutputStream out;
	MainProtocol mprotocol;
	Button button;
	private LayoutInflater mInflater;
	private static Context mContext;
	public static ProgressDialog mProgressDialog2;
	// Reset to 1 in onCreate and incremented once for each row that addItems adds, so after n rows
	// it holds n + 1.
	static int flag_count = 1;
	// Sort direction read from the "save_edit" preference; 0 keeps the list in arrival order and
	// any other value makes addItems sort it by order and reverse it.
	int up_down_flag = 0;

	// Closes the list-loading dialog as a fallback: time_sec rises by one every 2 seconds, so
	// dismiss first runs after about 10 seconds (time_sec 5) and once more at 12 seconds, when
	// time_sec reaches 6 and the loop ends.
	private Thread checkUpdate = new Thread() {

		public void run() {
			try {
				while (time_sec <= 5) {
					sleep(2000);
					time_sec++;
					if (time_sec >= 5 && mProgressDialog2 != null) {
						mProgressDialog2.dismiss();
					}
				}
			} catch (Exception e) {
			}
		}
	};

	// Messages must carry a String array of two entries, title then message. Because the handler
	// is created while the activity is constructed on the main thread, the download threads can
	// raise an ordinary alert through it.
	Handler displayAlertHandler = new Handler() {

		public void handleMessage(Message msg) {
			String[] obj0 = (String[]) msg.obj;
			displayInfoAlert(obj0[0], obj0[1]);
		}
	};

	// Same String[2] message shape as displayAlertHandler, but it routes to displayFileDownAlert,
	// whose confirm button ends the process.
	Handler displayAlertFileDownFailHandler = new Handler() {

		public void handleMessage(Message msg) {
			String[] obj0 = (String[]) msg.obj;
			displayFileDownAlert(obj0[0], obj0[1]);
		}
	};

	// 음성데이터 받기
	private InputStream in_audio;
	private FileOutputStream out_audio;

	// 진행바
	ProgressDialog progressDialog;

	static final int PROGRESS_DIALOG = 0;
	ProgressThread progressThread;
	// Row count, refreshed from the adapter's list size each time getView runs. It is used to turn
	// a visible position into the device's index when the list is shown reversed.
	int total_filecount;
	// Set by onReceive from the transfer-start reply; the progress dialog uses it as its maximum,
	// and handler stops polling once the byte count reaches it.
	static int max_filesize;
	// 파일크기에 따라 파일다운로드 진행바
	int downloaded_size = 0;
	int total = 0;
	// Device-side index of the row whose download button was pressed last, after any reverse-order
	// conversion.
	int down_pos = 0;
	///////////////
	private String country;
	String file_vo;
	public static MyItem items;
	
	public static TextView tvCustId2;

	//////////////////////////////////////
	private Handler mHandler;
	private ProgressDialog mProgressDialog;

	static {
		// These libraries load once, when the class is first initialized. If any one is missing,
		// class initialization fails with UnsatisfiedLinkError before onCreate runs.
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");
		System.loadLibrary("tutorial02");
	}

	// Deletes a directory tree depth-first. A plain file or a missing path gives a null listing,
	// so only the final delete call is attempted on it.
	public static void removeDir(String path) {

		File dir = new File(path);
		File[] files = dir.listFiles();

		// 디렉터리가 아니거나 없으면 목록이 null
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					removeDir(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		}
		// The directory is deleted last because File.delete fails on a directory that still has
		// entries.
		dir.delete();
	}

	///////////////////////////////////////////
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message carries the latest byte count from ProgressThread under the key
			// "total"; it moves the bar and, once it reaches max_filesize, closes the dialog and
			// sets the thread's stop state.
			total = msg.getData().getInt("total");
			progressDialog.setProgress(total);
			if (total >= max_filesize) {
				dismissDialog(PROGRESS_DIALOG);
				progressThread.setState(ProgressThread.STATE_DONE);
			}
		}
	};
	///////////////////////////////////////////

	/** Called when the activity is first created. */
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so that the inflated views pick it up.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);

		setContentView(R.layout.activity_filelistviewblackbox2);
		mContext = this;
		Log.e("HAN2", "MainFileListView_blackbox2 시작 블랙박스 상시");

		// Permitting everything on the main thread lets the delayed command senders below write to
		// the socket straight from main-thread callbacks.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()

			.permitAll().build();

			StrictMode.setThreadPolicy(policy);
		}
		String dirPath = "";
		File root = Environment.getExternalStorageDirectory();

		// The download folder is created only when external storage is mounted; otherwise dirPath
		// stays empty and no folder is made.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			dirPath = String.valueOf(root) + "/LOGON/NORMAL/";
			dirPath = String.valueOf(root) + "/LOGON/NORMAL/";

			Log.e("HAN", "dirPath  = " + dirPath);
			File downLoadMkDir = new File(dirPath);

			if (!downLoadMkDir.exists()) {
				downLoadMkDir.mkdirs();
			}
		}
		// The locale's country code picks the language of the sort-button image.
		country = getResources().getConfiguration().locale.getCountry();
		SharedPreferences prefs = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
		if (prefs != null) {
			// getSharedPreferences does not return null in practice, so up_down_flag takes the
			// stored value or the default 0.
			up_down_flag = prefs.getInt("save_edit", 0);
			Log.e("HAN7", "up_down_flag3 =" + up_down_flag);

		}

		// The button image follows the stored direction: KR gets the Korean image and every other
		// country the English one. TW, HK and CN then overwrite that choice with the Chinese
		// image.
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
		// A Thread object can be started only once; each new instance of the activity builds its
		// own checkUpdate, so this is safe on every onCreate.
		checkUpdate.start();
		flag_count = 1;
		MainFreeView.freeviewstop_flag = 1;
		tvCustId2 = (TextView) findViewById(R.id.tvCoustId2);
		WifiManager wifiMgr = (WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);

		DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
		int ipint = dhcpInfo.gateway;

		String ipAddress = String.format("%d.%d.%d.%d", (ipint & 0xff),
				(ipint >> 8 & 0xff), (ipint >> 16 & 0xff), (ipint >> 24 & 0xff));
		Log.e("HAN2", "ipAddress =" + ipAddress);
		// Only when the phone's gateway is the device does the screen talk to it; on any other
		// network it only shows a toast and the list stays empty.
		if (ipAddress.equals(MainProtocol.SERVERIP)) {

			// The loading dialog appears at once, the record command goes out after 1.5 seconds,
			// and the list request follows after 2 seconds, so the two frames leave in that order.
			FileListDialog();
			Handler mHandler3 = new Handler();
			mHandler3.postDelayed(new Runnable() {
				@Override
				public void run() {
					RecordOnOff();
				}
			}, 1500);
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FileList(up_down_flag);
				}
			}, 2000);
		} else {
			Toast.makeText(MainFileListView_blackbox2.this,
					getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG)
					.show();
		}
		// marItem is replaced with a new empty list here. Rows that addItems adds later go into
		// this list, which the adapter below shows.
		mListView = (ListView) findViewById(R.id.moreList);
		marItem = new ArrayList<MyItem>();
		mLockListView = true;

		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMyAdapter = new MyListAdapter(this,
				R.layout.activity_fileviewblackboc_item, marItem);
		mListView.setAdapter(mMyAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("HAN2", "파일리스트 클릭");
				Log.e("HAN2", "file_flag =" + file_flag);
				int file_pos = position;
				// When the list is reversed, the visible position is mapped back to the device
				// index. For example, with 10 rows a tap on position 2 gives 10 - 1 - 2 = 7.
				if (file_flag == 1) {

					// 역순 정렬일 때 장치 쪽 파일 인덱스로 변환
					file_pos = (total_filecount - 1) - position;
					Log.e("HAN2", "position =  " + file_pos);

				}

				Log.e("HAN2", "2position =  " + file_pos);
				// getItem returns the name joined with the channel text, so the substrings below
				// index into that combined string.
				file_vo = (String) parent.getAdapter().getItem(position);
				Log.e("HAN2", "file_vo =" + file_vo);
				// The combined string must hold at least 22 characters; a shorter one makes
				// substring throw and the click handler fail.
				Log.e("HAN2", "file_vo =" + file_vo.substring(21, 22));
				final String file_state = file_vo.substring(16, 17);
				Log.e("HAN2", "file_stae =" + file_state);

				Log.e("HAN2", "11111111position =" + file_pos);

				// A "2" at index 21 means two channels, so a front/rear chooser is shown; any
				// other character plays channel 0 straight away.
				if (file_vo.substring(21, 22).equals("2")) {
					SetupList(file_state, 1, file_pos);
					Log.e("HAN2", "2채널 재생 file_vo =" + file_vo);
				} else {
					Log.e("HAN2", "1채널 재생 file_vo =" + file_vo);
					Intent intent = new Intent(MainFileListView_blackbox2.this,
							MainFileFreeView.class);

					intent.putExtra("file_index", file_pos);
					intent.putExtra("file_stae", file_state);

					intent.putExtra("file_ch", 0);
					startActivity(intent);
				}

			}
		});
		// The sort button is disabled while the list moves (touch scroll or fling) and enabled
		// again when scrolling stops, so the order cannot be switched mid-scroll.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("SCROLL_LOG", "scrollStateChanged = " + scrollState);
				int first = mListView.getFirstVisiblePosition();
				int count = mListView.getChildCount();

				switch (scrollState) {
				// 스크롤이 이동하다가 멈추었을때 발생되는 스크롤 상태 값
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Log.d("SCROLL_LOG", "스크롤 정지");
					MainFileListView.btn_descend
							.setEnabled((true));
					break;
				// 사용자가 스크롤하고 있는 상태
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Log.d("SCROLL_LOG", "SCROLL_STATE_TOUCH_SCROLL = ");
					Log.d("SCROLL_LOG", "스크롤 이동중");
					MainFileListView.btn_descend
					.setEnabled(false);
					break;
				// 화면이 fling 하고 있는 상태
				// 손을 떼었을때 관성에 의해 스크롤이 이어질 때의 상태 값
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Log.d("SCROLL_LOG", "SCROLL_STATE_FLING = ");
					MainFileListView.btn_descend
					.setEnabled(false);
					break;
				default:
					break;
				}

			}
		});

	}

	// Shows each row of a shared list without copying it, so changes that addItems makes appear
	// after notifyDataSetChanged.
	class MyListAdapter extends BaseAdapter {

		Context cContext;
		LayoutInflater lInflater;
		ArrayList<MyItem> alSrc;
		int layout;

		public MyListAdapter(Context context, int alayout,
				ArrayList<MyItem> asrc) {
			cContext = context;
			lInflater = (LayoutInflater) cContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.alSrc = asrc;
			layout = alayout;
		}

		public int getCount() {
			return alSrc.size();
		}

		/**
		 * Returns the display name joined with the channel text, for example "name" + "2"; the row
		 * click handler parses this string.
		 */
		public Object getItem(int position) {
			return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list provides one and inflates a new row only otherwise. The
		 * channel text is set but kept hidden.
		 */
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = lInflater.inflate(layout, parent, false);
			} else {

				view = convertView;
			}

			String s = alSrc.get(pos).sCustId;

			TextView text = (TextView) view.findViewById(R.id.tvCoustId);

			text.setText(alSrc.get(pos).sCustId);

			String ss = alSrc.get(pos).sCustId2;

			text = (TextView) view.findViewById(R.id.tvCoustId2);

			text.setText(alSrc.get(pos).sCustId2);

			view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);
			total_filecount = alSrc.size();

			Button infoBtn = (Button) view.findViewById(R.id.sendBtn);

			// A new listener is attached on each bind, and it captures this bind's pos, so a
			// recycled row always acts on the row it now shows.
			infoBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					down_pos = pos;
					Log.d("HAN3", "파일 다운로드  클릭 = " + down_pos);
					Log.d("HAN3", "파일 pos  클릭 = " + pos);
					// Same reverse mapping as a row tap: with 10 rows, pos 0 maps to device index
					// 9.
					if (file_flag == 1) {
						down_pos = total_filecount - 1 - down_pos;
						Log.e("HAN2", "11111position =  " + down_pos);
					}
					String file = alSrc.get(pos).sCustId;
					String file_ch = alSrc.get(pos).sCustId2;

					Log.d("HAN3", "다운로드  pos =" + down_pos);
					Log.d("HAN3", "다운로드  filename =" + file);

					// The name must be at least 18 characters long, or substring throws inside the
					// click handler.
					String filename_sub = file.substring(0, 18);
					Log.d("HAN3", "filename_sub =" + filename_sub);
					Log.d("HAN3", "file_ch=" + file_ch);

					// Channel "2" offers front and rear downloads; any other value offers only the
					// front camera and downloads channel 0.
					if (file_ch.equals("2")) {
						SetupDownList(filename_sub, 1, down_pos);
					} else {
						SetupDownList2(filename_sub, 0, down_pos);
					}
				}
			});

			return view;
		}
	}

	// Sends a 13-byte network-state frame on the shared protocol stream. On a write failure it
	// closes the progress dialog and posts a "check connection" alert instead of throwing.
	public void wificon() {

		// ///////////////////////////////////////////////////////////////////////////
		byte[] buf = new byte[256];
		// 전송을 위한 버퍼

		buf[0] = MainProtocol.HEAD_PHONE;
		buf[1] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;
		buf[2] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;

		buf[3] = (byte) 4;
		buf[4] = (byte) 0;
		buf[5] = (byte) 0;
		buf[6] = (byte) 0;
		buf[7] = (byte) 1;
		buf[8] = (byte) 0;
		buf[9] = (byte) 0;
		buf[10] = (byte) 0;
		buf[11] = MainProtocol.EXT;
		// XOR 체크섬
		buf[12] = buf[0];
		// The last byte is the XOR of bytes 0 to 11. Because x ^ x = 0, XOR-ing all 13 bytes of a
		// correct frame gives zero.
		for (int i = 1; i < 12; i++) {
			buf[12] ^= buf[i];
		}
		// /////////////////////////////////////////////////////////////////////////

		try {
			// Only the first 13 bytes of the 256-byte buffer are sent; flush pushes the frame out
			// immediately.
			mprotocol.m_out_stream.write(buf, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// The alert goes through displayAlertHandler so that it is built on the handler's
			// thread, whichever thread called wificon.
			dismissProgress();
			String[] str1 = { "",
					getResources().getString(R.string.network_check_connection) };

			Message mesg = displayAlertHandler.obtainMessage();
			mesg.obj = str1;
			displayAlertHandler.sendMessage(mesg);
			return;
		}
		Log.e("HAN2", "wifi접속 데이터 보내기");
	}

	// Builds the same 13-byte layout as wificon with byte 7 set to 0. Write errors are only
	// printed, so callers get no signal that the send failed.
	public void RecordOnOff() {

		// ///////////////////////////////////////////////////////////////////////////
		byte[] buf = new byte[256];
		// 전송을 위한 버퍼

		buf[0] = MainProtocol.HEAD_PHONE;
		buf[1] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;
		buf[2] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;

		buf[3] = (byte) 4;
		buf[4] = (byte) 0;
		buf[5] = (byte) 0;
		buf[6] = (byte) 0;
		buf[7] = (byte) 0;
		buf[8] = (byte) 0;
		buf[9] = (byte) 0;
		buf[10] = (byte) 0;
		buf[11] = MainProtocol.EXT;
		// XOR 체크섬
		buf[12] = buf[0];
		for (int i = 1; i < 12; i++) {
			buf[12] ^= buf[i];
		}
		// /////////////////////////////////////////////////////////////////////////

		try {
			mprotocol.m_out_stream.write(buf, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "블랙박스 상시 영상 온오프보내기");
	}

	// A shorter 9-byte frame: the terminator is at byte 7 and the XOR of bytes 0 to 7 is at byte
	// 8.
	public void PreViewOff() {

		// ///////////////////////////////////////////////////////////////////////////
		byte[] buf = new byte[256];
		// 전송을 위한 버퍼

		buf[0] = MainProtocol.HEAD_PHONE;
		buf[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
		buf[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;

		buf[3] = (byte) 4;
		buf[4] = (byte) 0;
		buf[5] = (byte) 0;
		buf[6] = (byte) 0;
		buf[7] = MainProtocol.EXT;
		// XOR 체크섬
		buf[8] = buf[0];
		for (int i = 1; i < 8; i++) {
			buf[8] ^= buf[i];
		}
		// /////////////////////////////////////////////////////////////////////////

		try {
			mprotocol.m_out_stream.write(buf, 0, 9);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "프리뷰 정지");
	}

	// A 12-byte frame whose command bytes are written as literal values; the XOR of bytes 0 to 10
	// goes into byte 11.
	public void SdCardCheck() {

		// ///////////////////////////////////////////////////////////////////////////
		byte[] buf = new byte[256];
		// 전송을 위한 버퍼

		buf[0] = MainProtocol.HEAD_PHONE;
		buf[1] = (byte) 42;
		buf[2] = (byte) 4;
		buf[3] = (byte) 0;
		buf[4] = (byte) 0;
		buf[5] = (byte) 0;
		buf[6] = (byte) 0;
		buf[7] = (byte) 0;
		buf[8] = (byte) 0;
		buf[9] = (byte) 0;
		buf[10] = MainProtocol.EXT;
		// XOR 체크섬
		buf[11] = buf[0];
		for (int i = 1; i < 11; i++) {
			buf[11] ^= buf[i];
		}
		// /////////////////////////////////////////////////////////////////////////

		try {
			mprotocol.m_out_stream.write(buf, 0, 12);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "sd체크 보내기");
	}

	// Starts a fresh list request: the old rows are dropped, and the sort flag is stored before
	// sending so every reply row that addItems adds is sorted the new way.
	public void FileList(int file_flag) {

		MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
		data.setIndex(0);
		// The flag is assigned through the class name because it is static and is read later by
		// addItems and the click handlers.
		MainFileListView_blackbox2.file_flag = file_flag;
		marItem.clear();
		// The activity ID sent with the request lets the protocol layer send the reply rows back
		// to this screen.
		MainProtocol.send(MainProtocol.NAT_CMD_GET_FILE_LIST3, data.getBytes(), MainProtocol.ACTIVITY_ID_FILELIST_REGULAR);

		Log.e("HAN2", "파일 리스트");
	}

	// Sends a 12-byte frame with literal command bytes and byte 6 set to 1; the XOR of bytes 0 to
	// 10 is in byte 11.
	public void FileListTrans() {

		// ///////////////////////////////////////////////////////////////////////////
		byte[] buf = new byte[256];
		// 전송을 위한 버퍼

		buf[0] = MainProtocol.HEAD_PHONE;
		buf[1] = (byte) 32;
		buf[2] = (byte) 4;

		buf[3] = (byte) 0;
		buf[4] = (byte) 0;
		buf[5] = (byte) 0;

		buf[6] = (byte) 1;
		buf[7] = (byte) 0;
		buf[8] = (byte) 0;
		buf[9] = (byte) 0;
		buf[10] = MainProtocol.EXT;
		// XOR 체크섬
		buf[11] = buf[0];
		for (int i = 1; i < 11; i++) {
			buf[11] ^= buf[i];
		}
		// /////////////////////////////////////////////////////////////////////////

		try {
			mprotocol.m_out_stream.write(buf, 0, 12);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "파일리스트 트렌");
	}

	// Shows a front/rear chooser; choice 0 or 1 becomes the file_ch extra passed to
	// MainFileFreeView along with the device index and state.
	public void SetupList(String file_state, int a, final int file_pos) {

		String file_title = getResources().getString(
				R.string.file_playback_title);
		String camera_title = mContext.getResources().getString(
				R.string.blackbox_camera_front);

		String camera_title2 = mContext.getResources().getString(
				R.string.blackbox_camera_rear);

		// The dialog is built on MainActivity.context rather than this activity, so that context
		// must still be valid when the dialog is shown.
		final AlertDialog.Builder alt_bld = new AlertDialog.Builder(
				MainActivity.context);

		final CharSequence[] items = new CharSequence[] { camera_title,
				camera_title2 };

		alt_bld.setTitle(file_title)
				.setIcon(R.drawable.ic_launcher)
				.setItems(items,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Both branches start the same viewer and differ only in the
								// channel extra, 0 for front and 1 for rear.
								switch (which) {
								case 0:
									Log.e("HAN2", "1채널 재생");
									Intent intent = new Intent(
											MainFileListView_blackbox2.this,
											MainFileFreeView.class);

									intent.putExtra("file_index", file_pos);
									intent.putExtra("file_stae", file_state);

									intent.putExtra("file_ch", 0);
									Log.e("HAN2", "file_pos3 =" + file_pos);
									Log.e("HAN2", "file_stae3 =" + file_state);
									Log.e("HAN2", "file_ch =" + 0);
									startActivity(intent);
									break;

								case 1:
									Log.e("HAN2", "2채널 재생");
									Intent intent2 = new Intent(
											MainFileListView_blackbox2.this,
											MainFileFreeView.class);

									intent2.putExtra("file_index", file_pos);
									intent2.putExtra("file_stae", file_state);

									intent2.putExtra("file_ch", 1);
									startActivity(intent2);
									break;

								default:
									break;
								}
							}
						}).show();
	}

	// Download chooser for two-channel recordings. The chosen camera decides both the channel in
	// the start frame and the suffix of the saved file name.
	public void SetupDownList(String filename_sub, int a, final int pos) {
		// Takes a 17-character base from the 18-character prefix; the channel letter "A" or "B" is
		// added to it later to name the local file.
		final String fileroot = filename_sub.substring(0, 17);
		Log.e("HAN2", "fileroot3 =" + fileroot);

		String file_down_title = mContext.getResources().getString(
				R.string.file_download_title);

		String camera_title = mContext.getResources().getString(
				R.string.blackbox_camera_front);

		String camera_title2 = mContext.getResources().getString(
				R.string.blackbox_camera_rear);

		Log.e("HAN2", "fileroot3 = " + fileroot);
		final AlertDialog.Builder alt_bld = new AlertDialog.Builder(
				MainActivity.context);

		final CharSequence[] items = new CharSequence[] { camera_title,
				camera_title2 };
		alt_bld.setTitle(file_down_title)
				.setIcon(R.drawable.ic_launcher)
				.setItems(items,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Log.e("HAN2", "1채널 다운로드");
									// Order matters: the dialog appears now, the transfer-start
									// frame is sent after 0.5 seconds, and the receiving sockets
									// open after 2 seconds, once the device has had the request.
									FileDownDialog();

									Handler mHandler = new Handler();
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {

											Filedown(pos, 0);
											Log.e("HAN2", "file_pos3 " + pos);
										}
									}, 500);

									Handler mHandler2 = new Handler();
									mHandler2.postDelayed(new Runnable() {
										@Override
										public void run() {

											Log.e("HAN2", "비디오 받기");
											// Front camera: local file name is the base plus "A",
											// channel 0.
											Runnable worker = new TCPclient(
													fileroot + "A", 0);
											new Thread(worker).start();
										}
									}, 2000);

									break;

								case 1:
									Log.e("HAN2", "2채널 다운로드");
									FileDownDialog();
									Handler mHandler3 = new Handler();
									mHandler3.postDelayed(new Runnable() {
										@Override
										public void run() {

											Filedown(pos, 1);
										}
									}, 500);

									Handler mHandler4 = new Handler();
									mHandler4.postDelayed(new Runnable() {
										@Override
										public void run() {

											// Rear camera: local file name is the base plus "B",
											// channel 1.
											Runnable worker = new TCPclient(
													fileroot + "B", 1);
											new Thread(worker).start();
										}
									}, 2000);

									break;

								default:
									break;
								}
							}
						}).show();
	}

	// Single-channel download chooser with only the front camera. The transfer-start frame always
	// asks for channel 0, and the file_ch argument goes only to TCPclient.
	public void SetupDownList2(String filename_sub, final int file_ch, final int pos) {
		final String fileroot = filename_sub.substring(0, 17);
		Log.e("HAN2", "fileroot3 =" + fileroot);

		String file_down_title = mContext.getResources().getString(
				R.string.file_download_title);

		String camera_title = mContext.getResources().getString(
				R.string.blackbox_camera_front);

		Log.e("HAN2", "fileroot3 = " + fileroot);
		final AlertDialog.Builder alt_bld = new AlertDialog.Builder(
				MainActivity.context);

		// With one item, which is always 0, so the switch needs no default branch.
		final CharSequence[] items = new CharSequence[] { camera_title };
		alt_bld.setTitle(file_down_title)
				.setIcon(R.drawable.ic_launcher)
				.setItems(items,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Log.e("HAN2", "1채널 다운로드");
									FileDownDialog();

									Handler mHandler = new Handler();
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {

											Filedown(pos, 0);
											Log.e("HAN2", "file_pos3 " + pos);
										}
									}, 500);

									Handler mHandler2 = new Handler();
									mHandler2.postDelayed(new Runnable() {
										@Override
										public void run() {

											Runnable worker = new TCPclient(
													fileroot + "A", file_ch);
											new Thread(worker).start();
										}
									}, 2000);

									break;

								}
							}
						}).show();
	}

	// Builds the 21-byte transfer-start frame: length byte 12 at position 3, the device file index
	// at 11 to 14, the channel at 15, the terminator at 19 and the checksum at 20.
	public void Filedown(int file_index, int file_ch) {
		Log.e("HAN2", "상시 file_index =" + file_index);
		Log.e("HAN2", "상시 file_ch = " + file_ch);

		// ///////////////////////////////////////////////////////////////////////////
		byte[] buf = new byte[256];
		// 전송을 위한 버퍼

		buf[0] = MainProtocol.HEAD_PHONE;
		buf[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START;
		buf[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START2;

		buf[3] = (byte) 12;
		buf[4] = (byte) 0;
		buf[5] = (byte) 0;
		buf[6] = (byte) 0;
		buf[7] = (byte) 0;
		buf[8] = (byte) 0;
		buf[9] = (byte) 0;
		buf[10] = (byte) 0;
		// 파일 인덱스 (리틀 엔디언)
		buf[11] = (byte) (file_index & 0xFF);
		// Little-endian split of the index; for example 300 (0x12C) becomes 0x2C at byte 11, 0x01
		// at byte 12 and 0 in bytes 13 and 14.
		buf[12] = (byte) (file_index >> 8 & 0xFF);
		buf[13] = (byte) (file_index >> 16 & 0xFF);
		buf[14] = (byte) (file_index >> 24 & 0xFF);
		// Only the low byte of file_ch is kept, so callers pass 0 or 1.
		buf[15] = (byte) file_ch;
		buf[16] = (byte) 0;
		buf[17] = (byte) 0;
		buf[18] = (byte) 0;
		buf[19] = MainProtocol.EXT;
		// XOR 체크섬
		buf[20] = buf[0];

		// The checksum covers bytes 0 to 19; XOR-ing all 21 bytes of a correct frame gives zero.
		for (int i = 1; i < 20; i++) {
			buf[20] ^= buf[i];
		}
		// /////////////////////////////////////////////////////////////////////////

		try {
			// Write errors are only printed; the receiving sockets still open 1.5 seconds later,
			// and the failure shows up there.
			mprotocol.m_out_stream.write(buf, 0, 21);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "파일다운로드");
	}

	// Safe to call when no dialog was ever shown or it is already closed, because both cases are
	// checked first.
	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// Shows the indeterminate "downloading" dialog that TCPclient later closes on success or
	// failure.
	public void FileDownDialog() {

		// Posting through runOnUiThread lets this be called from any thread, since dialogs must be
		// created on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = mContext.getResources().getString(
						R.string.file_downloading);

				mProgressDialog = ProgressDialog.show(MainActivity.context,
						"", msg, true);

			}
		});

	}

	// Like FileDownDialog, but it also schedules its own dismissal after 200 × 1000 ms, which is
	// 200 seconds.
	public void FileDownDialog2() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = mContext.getResources().getString(
						R.string.file_download_wait);

				// This assignment replaces the dialog that dismissProgress and TCPclient close, so
				// a dialog shown earlier is no longer reachable through this field.
				mProgressDialog = ProgressDialog.show(MainActivity.context,
						"", msg, true);
				// 일정 시간이 지나면 대화상자를 닫음
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 200 * 1000);
			}
		});
	}

	// Shown at list load; it is closed only by checkUpdate's timer, which runs out after about 10
	// seconds.
	public void FileListDialog() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = getResources().getString(
						R.string.file_list_loading);
				mProgressDialog2 = ProgressDialog.show(MainActivity.context,
						"", msg, true);
			}
		});
	}

	// Back asks before exiting and returns true; other keys fall through to the default handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// 홈 버튼 클릭시
		case KeyEvent.KEYCODE_HOME: {
			// Ends the whole process at once; no later code in this branch runs.
			android.os.Process.killProcess(android.os.Process.myPid());

			break;
		}
		// 뒤로 가기 버튼 클릭시
		case KeyEvent.KEYCODE_BACK: {

			String quit = getResources().getString(R.string.app_exit);

			String quit2 = getResources().getString(R.string.app_exit_quest);

			String quit_yes = getResources().getString(R.string.action_yes);
			String quit_no = getResources().getString(R.string.action_no);

			new AlertDialog.Builder(MainActivity.context).setTitle(quit)
					.setMessage(quit2)
					.setPositiveButton(quit_yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							WifiManager wifi = (WifiManager) getApplicationContext()
									.getSystemService(Context.WIFI_SERVICE);
							
							MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
							index.setIndex(0);
							// Sends a connect-state notice through MainProtocol before the socket
							// is closed, so the device is told before the link drops.
							MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, index.getBytes(), -1);

							try {

								// Closes the shared socket and then the protocol streams; an
								// IOException here is printed and exit continues anyway.
								if (MainProtocol.mSock != null) {

									MainProtocol.mSock.close();

									mprotocol.m_out_stream.close();
									mprotocol.m_in_stream.close();

								}

							} catch (IOException e) {
								e.printStackTrace();

							}
							// A 100 ms pause before Wi-Fi is turned off and the process is ended.
							SystemClock.sleep(100);
							if (wifi != null && wifi.isWifiEnabled()) {

								wifi.setWifiEnabled(false);

							}
							// Exit ends with killing the process, so onPause, onStop and onDestroy
							// do not run.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton(quit_no, null).show();

			return true;
		}

		default:
			break;
		}
		// Back is consumed above, so the screen stays while the exit dialog asks; other keys reach
		// the default handling.
		return super.onKeyDown(keyCode, event);
	}

	// A single-button, non-cancelable alert whose button only closes it; it is built on
	// MainActivity.context.
	public void displayInfoAlert(String title, String message) {

		String positiveLabel = MainActivity.context.getResources().getString(
				R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.context);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positiveLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// Failure alert: its only button restarts MainActivity, closes the shared socket and streams,
	// and then kills the process.
	public void displayFileDownAlert(String title, String message) {

		String positiveLabel = MainActivity.context.getResources().getString(
				R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.context);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positiveLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// mContext is cast to this activity to finish it, so it must still
								// refer to an instance of this class.
								Intent intent = new Intent(mContext,
										MainActivity.class);
								mContext.startActivity(intent);
								((MainFileListView_blackbox2) mContext).finish();

								if (MainProtocol.mSock != null) {
									try {
										MainProtocol.mSock.close();

										mprotocol.m_out_stream.close();
										mprotocol.m_in_stream.close();
										Log.e("HAN", "소켓 클로즈");
									} catch (IOException e) {
										e.printStackTrace();
										Log.e("HAN", "소켓 클로즈 = " + e);
									}

								}

								// Killing the process right after startActivity means the new
								// MainActivity starts in a fresh process.
								android.os.Process.killProcess(android.os.Process.myPid());

							}
						});

		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// Static hook for protocol replies; only the transfer-start reply is handled here, and other
	// commands are ignored apart from logging.
	public static void onReceive(int cmd, byte[] data) {
		Log.d("FILE_DOWN", "#### 파일 다운 onReceive cmd = " + cmd + " size = " + data.length + " ####");
		if (cmd == MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START_RESP) {
			// After the start reply, targetActivity is set to the setting screen's ID, which
			// changes where MainProtocol sends later replies.
			MainProtocol.targetActivity = MainProtocol.ACTIVITY_ID_SETTING;
			MainProtocol.CNSResultFileStart start = new MainProtocol.CNSResultFileStart(data);
			Log.d("FILE_DOWN", "#### file size = " + start.getFileSize() + " duration = " + start.getDuration() + " ####");
			// The reported file size becomes the progress maximum and the stop threshold for
			// handler.
			max_filesize = start.getFileSize();
		}
	}

	@Override
	protected void onResume() {
		Log.d("HAN4", "#### " + getClass().getName() + "::onResume ####");
		super.onResume();
	}

	// 0 keeps arrival order; any nonzero value makes addItems sort and reverse, while the index
	// conversions only apply when it is exactly 1.
	static int file_flag;

	///////////////////////////////////////////////////////////////////

	public static class MyItem {

		/**
		 * Display name and channel text of one row; the channel comes from an int turned into a
		 * string by addItems.
		 */
		String sCustId;
		String sCustId2;
		/**
		 * Sort key used by myComparator; after sort and reverse the highest order comes first.
		 */
		int order;

		MyItem(String s, String s2,int i) 
		{
			order = i;
			sCustId = s;
			sCustId2 = s2;

		}
	}

	// Shared list behind mMyAdapter. It is replaced in onCreate and cleared by FileList, and only
	// the posted runnable in addItems changes it.
	public static ArrayList<MyItem> marItem;
	public static ListView mListView;
	public static MyListAdapter mMyAdapter;
	// Set to true when an add is queued and back to false once the adapter has been told of it.
	private static boolean mLockListView;

	//
	public static void liststart(String sCustId, int sCustId2, int order) {
		// Static entry point for each list row; it forwards the name, channel number and order
		// unchanged.
		addItems(sCustId, sCustId2, order);
	}

	///////////////////////////////////////////////////////////////////
	public static void addItems(final String filename,
			final int filename2, final int order) {

		// Creates its Handler on the calling thread, so that thread must have a Looper. The add
		// runs there 100 ms later, so it must be the same thread that owns the ListView.
		mLockListView = true;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				// The channel number is stored as text, so 2 becomes "2", which is what the row
				// and download handlers compare against.
				items = new MyItem(filename, String.valueOf(filename2),order);

				marItem.add(items);

				// Each add sorts the whole list ascending and then reverses it, so n rows sort n
				// times; with orders 3, 1, 2 the list reads 3, 2, 1.
				if (file_flag != 0) {
					Collections.sort(marItem, myComparator);
					Collections.reverse(marItem);
				}

				flag_count++;

				mMyAdapter.notifyDataSetChanged();

				mLockListView = false;
			}
		};
		Handler hdlr = new Handler();
		hdlr.postDelayed(runnable, 100);
	}

	// Orders rows by their order field only. Explicit comparisons instead of subtraction avoid int
	// overflow for far-apart values.
	private static final Comparator<MyItem> myComparator = new Comparator<MyItem>() {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(MyItem object1, MyItem object2) {

			return object1.order < object2.order ? -1
					: object1.order > object2.order ? 1 : 0;
		}
	};

	// 진행바
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called for showDialog(PROGRESS_DIALOG): builds a horizontal bar whose maximum is
		// max_filesize and starts a polling ProgressThread.
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(MainActivity.context);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Loading...");
			progressThread = new ProgressThread(handler);
			// max_filesize must already be set by onReceive; if it is still 0, the first poll
			// already reaches it and the dialog closes right away.
			progressDialog.setMax(max_filesize);
			progressThread.start();
			return progressDialog;
		default:
			return null;
		}
	}

	// Polls every 100 ms and sends downloaded_size to the handler it was built with, until
	// setState(STATE_DONE) stops the loop.
	private class ProgressThread extends Thread {

		// 다운로드된 크기를 주기적으로 핸들러에 전달하는 쓰레드
		Handler mHandler;
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;
		int mState;
		int total;

		ProgressThread(Handler h) {
			mHandler = h;
		}

		public void run() {
			mState = STATE_RUNNING;
			total = 0;
			// The state is only checked between sleeps, so stopping can take up to one more 100 ms
			// cycle and one more message.
			while (mState == STATE_RUNNING) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				// Reads the outer activity's running byte count, which TCPclient updates while it
				// receives.
				total = downloaded_size;

				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("total", total);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}

		/*
		 * sets the current state for the thread, used to stop the thread
		 */
		public void setState(int state) {
			// Written from the handler thread and read by the polling loop; that is how the loop
			// is told to stop.
			mState = state;
		}
	}

	////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////
	private class TCPclient implements Runnable {
		private String filename;
		private int file_ch;

		public TCPclient(String filename, int file_ch) {
			this.filename = filename;
			this.file_ch = file_ch;
		}

		/**
		 * Receives one recording: video bytes go to LOGON/NORMAL/<name> and audio to <name>.pcm on
		 * a second thread; after both are done it converts, deletes the intermediates and reports.
		 */
		@Override
		public void run() {

			try {
				File root = Environment.getExternalStorageDirectory();
				// Opens a separate connection to the device's file port; if it fails, the outer
				// catch reports a download error.
				Socket socket = new Socket(mprotocol.SERVERIP,
						mprotocol.FILEDOWNPORT);
				// Both counters are reset for each download because the progress thread reads
				// downloaded_size as the running byte count.
				total = 0;
				downloaded_size = 0;
				TCPclient_audio my_audio = new TCPclient_audio(filename,
						file_ch);
				// 음성데이터 받기 쓰레드 시작
				// Audio comes on its own socket and thread at the same time as the video, and it
				// writes the .pcm file the parser reads later.
				Thread audio = new Thread(my_audio);
				audio.start();

				try {
					in = socket.getInputStream();
					Log.d("HAN3",
							"파일 다운로드 222 =" + root + "/LOGON/NORMAL/"
									+ filename);
					// Assigns the shared field out, which the finally block below closes.
					out = new FileOutputStream(root
							+ "/LOGON/NORMAL/"
							+ filename);
					BufferedOutputStream bos = new BufferedOutputStream(out);

					byte[] byteArray = new byte[1024 * 4];

					int bytesRead = 0;
					final long startTime = System.currentTimeMillis();
					// Reads in 4 KB chunks until the stream returns -1 and flushes each chunk to
					// the file; the -1 branch does all completion work and then leaves the loop.
					while (true) {
						bytesRead = in.read(byteArray, 0,
								byteArray.length);

						downloaded_size += bytesRead;
						if (bytesRead == -1) {
							Log.d("HAN3", "HAN5 = bytesRead == -1");

							bos.close();
							out.close();

							Log.d("HNA5", "비디오 파일 받기 종료");
							long elapsedTime = System.currentTimeMillis()
									- startTime;
							Log.d("HAN3","elapsedTime : " + elapsedTime);
							Log.d("HNA5", "sleep 2000초 시작");

							// Parsing waits for the audio thread to finish writing its .pcm file.
							audio.join();
							if (!my_audio.received) {
								throw new IOException("audio download failed");
							}
							
							
							Log.d("HNA5", "sleep 2000\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc3d9\uc619");

							// The parser gets the video path, the matching .pcm audio path and the
							// channel; the output it writes is not deleted here.
							MainMP4ParSer.MainMP4ParSer(root
									+ "/LOGON/NORMAL/"
									+ filename, root
									+ "/LOGON/NORMAL/"
									+ filename + ".pcm", file_ch);

							String aviFile = root
									+ "/LOGON/NORMAL/"
									+ filename;
							File del = new File(aviFile);

							String pcmFile = root
									+ "/LOGON/NORMAL/"
									+ filename + ".pcm";
							File del1 = new File(pcmFile);

							String aacFile = root
									+ "/LOGON/NORMAL/"
									+ filename + ".pcm.aac";
							File dele = new File(aacFile);

							// The downloaded video, the .pcm audio and the .pcm.aac file are all
							// removed once the parser returns.
							del.delete();
							del1.delete();
							dele.delete();

							// The dialog is closed straight from this worker thread, and the
							// success alert goes through the handler after it.
							mProgressDialog.dismiss();
							String filedown_title = mContext
									.getResources()
									.getString(R.string.file_download_title2);
							String filedown_ok = mContext.getResources()
									.getString(R.string.file_download_complete);

							String[] str = { filedown_title, filedown_ok };

							// The success alert is posted to the main-thread handler because this
							// code runs on the worker thread.
							Message mesg = displayAlertHandler
									.obtainMessage();
							mesg.obj = str;
							displayAlertHandler.sendMessage(mesg);
							break;
						}

						bos.write(byteArray, 0, bytesRead);
						bos.flush();

					}

				} catch (Exception e) {
					Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = "
							+ e);
					// Any failure while receiving, including the audio-failed exception, lands
					// here: partial files are deleted and the fatal alert is posted.
					dismissProgress();

					String filepath = root
							+ "/LOGON/NORMAL/" + filename;
					File del = new File(filepath);

					String filepath2 = root
							+ "/LOGON/NORMAL/" + filename
							+ ".pcm";
					File del1 = new File(filepath2);

					String filepath3 = root
							+ "/LOGON/NORMAL/" + filename
							+ ".aac";
					File dele = new File(filepath3);

					// Each file is deleted only if it exists, because the failure can happen
					// before some of them are created.
					if (del.exists()) {
						del.delete();
					}
					if (del1.exists()) {
						del1.delete();
					}
					if (dele.exists()) {
						dele.delete();
					}

					String filedown_title = mContext.getResources().getString(
							R.string.file_download_title2);
					String filedown_error = mContext.getResources().getString(
							R.string.file_download_error);
					String[] str = { filedown_title, filedown_error };

					// This handler's alert ends the app when confirmed, so a failed download
					// always leads to exit.
					Message mesg = displayAlertFileDownFailHandler
							.obtainMessage();
					mesg.obj = str;
					displayAlertFileDownFailHandler.sendMessage(mesg);

				} finally {
					Log.e("HAN3", "finally  111111111111111111111111111111111111111 = "
							);
					// The finally block flushes and closes out even on the normal path where it is
					// already closed; if the file fails to open, out is null or left over from an
					// earlier download.
					if (out != null) {
						out.flush();
						out.close();
					}
					// The socket is closed in finally so the connection is released on both
					// success and failure.
					socket.close();
				}
			} catch (Exception e) {
				Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = "
						+ e);
				// Reached when the socket cannot be opened or the finally block throws; it shows
				// the same fatal download alert.
				dismissProgress();
				String filedown_title = mContext.getResources().getString(
						R.string.file_download_title2);
				String filedown_error = mContext.getResources().getString(
						R.string.file_download_error);
				String[] str = { filedown_title, filedown_error };

				Message mesg = displayAlertFileDownFailHandler.obtainMessage();
				mesg.obj = str;
				displayAlertFileDownFailHandler.sendMessage(mesg);

			}
		}
	}

	// ////////////////////////////////////////////////////////
	// 음성데이터
	// ////////////////////////////////////////////////////////
	private class TCPclient_audio implements Runnable {
		private String filename;
		private int file_ch;
		/**
		 * True only after the audio stream reached end of stream and the file was closed. It stays
		 * false on any exception, which TCPclient checks after join.
		 */
		private boolean received;

		public TCPclient_audio(String filename, int file_ch) {
			this.filename = filename;
			this.file_ch = file_ch;
		}

		@Override
		public void run() {

			try {
				File root = Environment.getExternalStorageDirectory();
				// Audio uses its own port, so it streams alongside the video connection.
				Socket socket = new Socket(mprotocol.SERVERIP,
						mprotocol.AUDIOPORT);

				try {
					in_audio = socket.getInputStream();
					Log.d("HAN3",
							"오디오도 받니?222 =" + root
									+ "/LOGON/NORMAL/"
									+ filename + ".pcm");
					// Writes to the .pcm path that TCPclient passes to the parser, so both sides
					// must build the name the same way.
					out_audio = new FileOutputStream(root
							+ "/LOGON/NORMAL/" + filename
							+ ".pcm");
					BufferedOutputStream bos = new BufferedOutputStream(
							out_audio);

					// The audio is read in 2048-byte chunks and only appended to the file; a
					// failure is logged here and the video thread reports it.
					byte[] byteArray = new byte[4096 / 2];

					int bytesRead = 0;
					final long startTime = System.currentTimeMillis();
					while (true) {
						bytesRead = in_audio.read(byteArray, 0,
								byteArray.length);
						// End of stream is the only normal exit; both streams are closed before
						// received is set.
						if (bytesRead == -1) {
							Log.d("HAN3", "HAN5 = audio bytesRead == -1");

							bos.close();
							out_audio.close();
							received = true;
							Log.d("HNA5", "오디오 파일 받기 종료");
							long elapsedTime = System.currentTimeMillis()
									- startTime;
							Log.d("HAN3","elapsedTime : " + elapsedTime);

							break;
						}

						bos.write(byteArray, 0, bytesRead);
						bos.flush();

					}

				} catch (Exception e) {
					Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = "
							+ e);
				} finally {
					// The shared file stream is closed again in finally so it is released even
					// when an exception interrupts the loop.
					if (out_audio != null) {
						out_audio.close();
					}
					socket.close();
					Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");
				}
			} catch (Exception e) {
				Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = "
						+ e);
			}
		}
	}

	// //////////JNI

	private static native int naFileAvi();

	// JNI entry points served by the native libraries loaded in the static block; calling one
	// needs those libraries loaded first.
	private static native int[] naGetVideoRes();

	private static native int naInit(String path, String path2, String path3, int mode);

	private static native int naIsFirstFrameReceived();

	private static native int naPlay();

	private static native int naPrepare(String path, String path2, int mode);

	private static native int naSetSurface(Surface surface);

	private static native int naSetup(int width, int height);

	private static native void naStop();

	private static native int renderFrame(Bitmap bitmap);

}
