/*
 * Shows the files in the LOGON/PARK folder of external storage as a list, and lets the user open,
 * share or delete them. onResume rebuilds the list each time. ErrorFileDel first removes short or
 * .pcm names, then the rest are sorted by modification time and added one by one through addItems,
 * which posts each add to a Handler on the calling thread. A tap opens MainFileDownView2 with the
 * full path, a long press shares the file as video, and a swipe asks to delete it through
 * DialogSimple and deleteDir2. The class also writes fixed command frames to MainProtocol's output
 * stream, and Back closes that connection and ends the process.
 */
package com.drabera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainFileListView4 extends Activity {

	/**
	 * Set to the PARK folder path in onCreate only when storage is mounted, and again on every
	 * onResume.
	 */
	private String dirPath;
	public static ListView mListView;
	public static MyListAdapter mMyAdapter;

	/**
	 * Replaced by a new list on each refresh; addItems captures whichever list is current when it
	 * is called.
	 */
	public static ArrayList<MyItem> marItem;

	private LayoutInflater mInflater;
	/**
	 * Set true when an add is queued and cleared by each posted add once it has run.
	 */
	private static boolean mLockListView;
	/**
	 * Rebuilt as the same PARK folder path before each use.
	 */
	private String mRoot;
	private String mRoot2;

	/**
	 * Sort keys for sortFileList: 0 sorts by file name, 1 by last-modified time.
	 */
	public int COMPARETYPE_NAME = 0;
	public int COMPARETYPE_DATE = 1;


	/**
	 * Treats every pair as equal, so the sort in onCreate leaves marItem in its current order.
	 */
	private static final Comparator myComparator = new Comparator<Object>() {

		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(Object o1, Object o2) {
			return 0;
		}
	};

	/**
	 * Static reference to this activity, used as the FileProvider context in the long-press
	 * handler.
	 */
	private static Context mContext;
	MainProtocol mprotocol;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistview2);

		mContext = MainFileListView4.this;

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			// permitAll lifts the StrictMode thread checks, so disk and socket work on the main
			// thread, such as the stream writes in the command methods, is not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		MainFreeView.freeviewstop_flag = 1;

		// The adapter wraps marItem itself, so items added later through addItems appear after
		// notifyDataSetChanged.
		mListView = (ListView)findViewById(R.id.moreList);
		marItem = new  ArrayList<MyItem>();

		mLockListView = true;
		mInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mMyAdapter = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);
		mListView.setAdapter(mMyAdapter);
		mMyAdapter.notifyDataSetInvalidated();

		Collections.sort(marItem, myComparator);

		final SwipeDismissListViewTouchListener touchListener =
				new SwipeDismissListViewTouchListener(
						mListView,
						new SwipeDismissListViewTouchListener.DismissCallbacks() {
							@Override
							public boolean canDismiss(int position) {
								return true;
							}

							@Override
							public void onDismiss(ListView listView, int[] reverseSortedPositions) {
								// Positions arrive highest first. Each one opens its own
								// confirmation dialog, so no file is removed until the user
								// confirms, and the list then reloads from deleteDir2.
								for (int position : reverseSortedPositions) {
									// getItem joins the file name with the flag text "1" from
									// addItems, so all but the last character are the file name
									// itself.
									String filename = (String) listView.getAdapter().getItem(position);
									String filename_sub = filename.substring(0, filename.length() - 1);
									Log.e("HAN", "11filename_sub = " + filename_sub);

									File storageDir = Environment.getExternalStorageDirectory();
									Log.e("HAN", "str2 = " + storageDir);
									mRoot = storageDir + "/LOGON/PARK/";
									Log.e("HAN", "mRoot = " + mRoot);

									Log.e("HAN", "전체경로 :  = " + mRoot + filename_sub);

									DialogSimple(mRoot + filename_sub, 1);
								}
								mMyAdapter.notifyDataSetChanged();
							}
						});

		mListView.setOnTouchListener(touchListener);
		mListView.setOnScrollListener(touchListener.makeScrollListener());

		mMyAdapter.notifyDataSetChanged();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("HAN2", "파일리스트 클릭");
				String filename = (String) parent.getAdapter().getItem(position);
				String filename_sub = filename.substring(0, filename.length() - 1);
				Log.d("HAN3", "filename_sub =" + filename_sub);

				File storageDir = Environment.getExternalStorageDirectory();
				// The full path, not just the name, goes to the next screen as the "filename"
				// extra.
				Intent intent = new Intent(MainFileListView4.this, MainFileDownView2.class);
				intent.putExtra("filename", storageDir+"/LOGON/PARK/"+filename_sub);
				startActivity(intent);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = (String) parent.getAdapter().getItem(position);
				String filename_sub = filename.substring(0, filename.length() - 1);
				Log.e("HAN", "filename_sub = " + filename_sub);
				Log.e("HAN", "arg3 = " + id);

				File storageDir = Environment.getExternalStorageDirectory();
				Log.e("HAN", "str2 = " + storageDir);
				mRoot = storageDir + "/LOGON/PARK/";
				Log.e("HAN", "mRoot = " + mRoot);

				Log.e("HAN", "전체경로 :  = " + mRoot + filename_sub);

				File file = new File(mRoot, filename_sub);

				// On API 24 and later the file is shared as a FileProvider content URI with a
				// temporary read grant; older versions pass a plain file URI.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					Uri contentUri = FileProvider.getUriForFile(mContext, "com.drabera.fileprovider", file);

					// Set to 1 only on this branch, never on the older-version path.
					mShareValue_P = 1;
					Intent share = new Intent(Intent.ACTION_SEND);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.setType("video/*");
					share.putExtra(Intent.EXTRA_STREAM, contentUri);
					Intent chooser = Intent.createChooser(share, "");
					startActivity(chooser);
				} else {
					Uri contentUri = Uri.fromFile(file);
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("video/*");
					share.putExtra(Intent.EXTRA_STREAM, contentUri);
					Intent chooser = Intent.createChooser(share, "");
					startActivity(chooser);
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});

		File storageDir = Environment.getExternalStorageDirectory();
		String state = Environment.getExternalStorageState();
		
		// The folder is created only when external storage is mounted; otherwise dirPath stays
		// null here until onResume sets it.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			dirPath = storageDir+"/LOGON/PARK/";
			mRoot = storageDir+"/LOGON/PARK/";
			Log.e("HAN", "dirPath  = " + dirPath);
			File file = new File(dirPath);
			if (!file.exists())
				file.mkdirs();
		}
		
	}


	/**
	 * aFlag is not read. The positive button deletes filePath and then refreshes the list.
	 */
	private void DialogSimple(final String filePath, int aFlag){
		String sCancel = getResources().getString(R.string.action_cancel);
		String sRemove = getResources().getString(R.string.action_remove);
		String quest = getResources().getString(R.string.file_remove_quest);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.context);
		alertDialog.setMessage(quest)
				.setCancelable(false)
				.setPositiveButton(sRemove, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteDir2(filePath);
					}
				})
				.setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = alertDialog.create();
		alert.setTitle(sRemove);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * The result of delete is not checked and the method returns 1 in every case. It then reloads
	 * the whole folder so the list shows whatever remains.
	 */
	public int deleteDir2(String a_path) {
		File file = new File(a_path);
		file.delete();


		File storageDir = Environment.getExternalStorageDirectory();
		mRoot = storageDir + "/LOGON/PARK/";

		Log.e("HAN", "a_path = " + a_path);
		Log.e("HAN", "mRoot = " + mRoot);
		// 변경사항 반영.
		insertQueryDataToListView(mRoot);
		return 1;
	}

	/**
	 * Runs ErrorFileDel first so removed files never reach the list, then starts a new marItem and
	 * queues one addItems call per remaining file.
	 */
	public void insertQueryDataToListView(String str) {

		ErrorFileDel();
		marItem = new  ArrayList<MyItem>();

		File currPath = new File(str);
		File allPaths[] = currPath.listFiles();
		// listFiles returns null when the folder is missing or unreadable; the list is then empty.
		if (allPaths == null)
			allPaths = new File[0];

		// Date order puts the oldest file first, and the newest last.
		File[] currPathSortList = sortFileList(allPaths, COMPARETYPE_DATE);

		String filename;
		for(int nC = 0; nC < currPathSortList.length; nC++) {
			File file = currPathSortList[nC];
			filename = file.getName();
			addItems(filename, 1);
		}
		// A new adapter is needed because marItem was replaced. The queued items appear about 100
		// ms later, when each posted add runs.
		mMyAdapter = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);
		mListView.setAdapter(mMyAdapter);
		mMyAdapter.notifyDataSetChanged();
	}

	/**
	 * Sorts the array in place and returns the same array. Name order uses String.compareTo. Date
	 * order compares the decimal text of lastModified, so 1600000000000 sorts before
	 * 1700000000000.
	 */
	public File[] sortFileList(File[] files, final int sortType) {
		Arrays.sort(files, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				String s1 = "", s2 = "";

				if (sortType == COMPARETYPE_NAME) {
					s1 = ((File) o1).getName();
					s2 = ((File) o2).getName();
				} else if (sortType == COMPARETYPE_DATE){
					s1 = ((File) o1).lastModified() + "";
					s2 = ((File) o2).lastModified() + "";
				}

				return s1.compareTo(s2);
			}
		});

		return files;
	}

	/**
	 * Appends to the current marItem without clearing it and without running ErrorFileDel.
	 */
	private void getDir(String str) {
		String filename;

		File currPath = new File(str);
		File allPaths[] = currPath.listFiles();

		File [] currPathSortList = sortFileList(allPaths, COMPARETYPE_DATE);

		for(int nC = 0; nC < currPathSortList.length; nC++) {
			File file = currPathSortList[nC];
			filename = file.getName();

			addItems(filename, 1);
		}
	}

	public static MyItem items;
	/**
	 * Static, so it works on the shared marItem and mMyAdapter rather than on one instance.
	 */
	public static void addItems(final String filename, final int filech) {
		mLockListView = true;
		final ArrayList<MyItem> list = marItem;

		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The flag int becomes the item's second text, so filech 1 gives "1", the
				// character that callers strip from getItem.
				items = new MyItem(filename, String.valueOf(filech));
				list.add(items);
				mMyAdapter.notifyDataSetChanged();
				mLockListView = false;
			}
		};

		// Add the item after a short delay.
		Handler handle = new Handler();
		// The Handler is bound to the calling thread's Looper. Posts with equal delay run in
		// posting order, so the sorted order survives.
		handle.postDelayed(r, 100);
	}

	/**
	 * Builds an 8-byte frame: header, two command bytes, 0x04, three zero bytes and the EXT end
	 * byte. A ninth byte holds the checksum.
	 */
	public void PreViewOff() {
		byte[] m_buff;

		m_buff = new byte[256];
		m_buff[0] = MainProtocol.HEAD_PHONE;
		m_buff[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
		m_buff[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;
		m_buff[3] = 0x04;
		m_buff[4] = 0x00;
		m_buff[5] = 0;
		m_buff[6] = 0;
		m_buff[7] = MainProtocol.EXT;
		// XOR checksum over bytes 0..7
		m_buff[8] = m_buff[0];
		for (int i = 1; i < 8; i++)
			m_buff[8] ^= m_buff[i];

		try {
			// Only the first 9 bytes are sent; the rest of the 256-byte buffer stays unused.
			mprotocol.m_out_stream.write(m_buff, 0, 9);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "핸드폰 상시 프리뷰 정지");
	}

	/**
	 * Same frame layout as PreViewOff but with four payload bytes at 7..10, of which byte 7 is
	 * 0x01. The XOR at byte 12 covers bytes 0..11, and 13 bytes are sent.
	 */
	public void wificon() {
		byte[] m_buff;

		m_buff = new byte[256];
		m_buff[0] = MainProtocol.HEAD_PHONE;
		m_buff[1] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;
		m_buff[2] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;            // 062
		m_buff[3] = 0x04;
		m_buff[4] = 0x00;
		m_buff[5] = 0;
		m_buff[6] = 0;
		m_buff[7] = 0x01;
		m_buff[8] = (byte)0;
		m_buff[9] = 0;
		m_buff[10] = 0;
		m_buff[11] = MainProtocol.EXT;
		m_buff[12] = m_buff[0];
		for (int i = 1; i < 12; i++)
			m_buff[12] ^= m_buff[i];

		try {
			mprotocol.m_out_stream.write(m_buff, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "핸드폰 상시 wifi접속 데이터 보내기");
	}

	/**
	 * Same 13-byte layout as wificon, with all four payload bytes zero.
	 */
	public void RecordOnOff() {
		byte[] m_buff;

		m_buff = new byte[256];
		m_buff[0] = MainProtocol.HEAD_PHONE;
		m_buff[1] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;
		m_buff[2] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;            // 058
		m_buff[3] = 0x04;
		m_buff[4] = 0x00;
		m_buff[5] = 0;
		m_buff[6] = 0;
		m_buff[7] = 0;
		m_buff[8] = 0;
		m_buff[9] = 0;
		m_buff[10] = 0;
		m_buff[11] = MainProtocol.EXT;
		m_buff[12] = m_buff[0];
		for (int i = 1; i < 12; i++)
			m_buff[12] ^= m_buff[i];

		try {
			mprotocol.m_out_stream.write(m_buff, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "핸드폰 충격 영상 온오프보내기");
	}

	/**
	 * Holds a reference to the list it was given, not a copy, so later adds to that list show once
	 * notified.
	 */
	class MyListAdapter extends BaseAdapter {
		Context cContext;
		LayoutInflater lInflater;
		ArrayList<MyItem> alSrc;
		int layout;
		public MyListAdapter(Context context, int alayout,
							 ArrayList<MyItem> aarSrc) {
			cContext = context;
			lInflater = (LayoutInflater) cContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alSrc = aarSrc;
			layout = alayout;
		}

		@Override
		public int getCount() {
			return alSrc.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the joined text rather than the MyItem, so every click handler receives a
			// String.
			return alSrc.get(position).sCustId+ alSrc.get(position).sCustId2 ;
		}

		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Reuses a recycled row when one is offered, and inflates a new one only when it is
			// not.
			if (view == null)
				view = lInflater.inflate(layout, parent, false);

			Button bSend;

			String sFilein = alSrc.get(position).sCustId;
			((TextView) view.findViewById(R.id.tvCoustId))
					.setText(alSrc.get(position).sCustId);

			// The flag text is bound but then hidden with GONE, so only the file name shows.
			String sCustId2 = alSrc.get(position).sCustId2;
			((TextView) view.findViewById(R.id.tvCoustId2))
					.setText(alSrc.get(position).sCustId2);
			((TextView) view.findViewById(R.id.tvCoustId2)).setVisibility(View.GONE);

			// INVISIBLE hides the send button but keeps its space in the row.
			bSend = (Button) view.findViewById(R.id.sendBtn);
			((Button) view.findViewById(R.id.sendBtn)).setVisibility(View.INVISIBLE);

			return view;
		}

	}

	/**
	 * sCustId holds the file name and sCustId2 the flag text added by addItems.
	 */
	public static class MyItem {
		String sCustId;
		String sCustId2;

		MyItem(String filein, String custId2) {
			sCustId = filein;
			sCustId2 = custId2;
		}

	}

	@Override
	protected void onPause() {
		Log.e("HAN2", "onPause");

		super.onPause();

		// Reads the Wi-Fi gateway address from the current DHCP lease.
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wm.getDhcpInfo();

		int ipAddress = dhcpInfo.gateway;
		// The int stores the lowest byte first, so 0x04030201 is formatted with parts 1, 2, 3 and
		// 4 in that order.
		String tmpIp = String.format("%d.%d.%d.%d",
				(ipAddress & 0xff), (ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

		Log.e("HAN2", "ipAddress =" + tmpIp);

		tmpIp.equals(MainProtocol.SERVERIP);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the back and home keys
		switch (keyCode) {
			// Back shows an exit dialog and returns true, so the default finish of the activity
			// does not run.
			case KeyEvent.KEYCODE_BACK:
				String sExit = this.getResources().getString(R.string.app_exit);
				String sExitMsg = this.getResources().getString(R.string.app_exit_quest);
				String sYes = this.getResources().getString(R.string.action_yes);
				String sCancel = this.getResources().getString(R.string.action_no);

				new AlertDialog.Builder(MainActivity.context)
						.setTitle(sExit)
						.setMessage(sExitMsg)
						.setPositiveButton(sYes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
								MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();

								msg.setIndex(0x00);
								// Sends index 0 with the NAT_CMD_NET_CONNECT_STATE3 command. A
								// negative result is only logged, and shutdown continues either
								// way.
								if (MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, msg.getBytes(), -1) < 0)
								{
									Log.d("HAN5", "종료 실패");
								}
								else {
									Log.d("HAN5", "종료 성공");
								}

								try {
									// Closes only when a socket exists. An IOException from the
									// socket or the output stream skips the closes after it.
									if (MainProtocol.mSock != null) {
										MainProtocol.mSock.close();
										MainProtocol.m_out_stream.close();
										MainProtocol.m_in_stream.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Wi-Fi is switched off, if it is on, before the process is
								// killed.
								if (wifi != null && wifi.isWifiEnabled()) {
									wifi.setWifiEnabled(false);
								}
								android.os.Process.killProcess(android.os.Process.myPid());
							}

						}).setNegativeButton(sCancel, null).show();
		
			return true;

			// Home kills the process at once, with no dialog.
			case KeyEvent.KEYCODE_HOME:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;

		}
		return super.onKeyDown(keyCode, event);
	
	}
	/**
	 * Static, so it keeps its value across instances of this activity; it becomes 1 after a share
	 * on API 24 and later.
	 */
	public static int mShareValue_P = 0;

	/**
	 * Rebuilds the list each time the activity returns to the front, so deleted or new files show
	 * up.
	 */
	protected void onResume() {
		Log.d("mhhan", "#### " + getClass().getName() + "::onResume ####");
		File storageDir = Environment.getExternalStorageDirectory();
		dirPath = storageDir+"/LOGON/PARK/";
		insertQueryDataToListView(dirPath);

		super.onResume();
	}

	/**
	 * Cleans the PARK folder before each list refresh, working on names from File.list.
	 */
	public void ErrorFileDel(){
		File storageDir = Environment.getExternalStorageDirectory();
		String parkDir = storageDir + "/LOGON/PARK/";
		Log.e("HAN", "mRoot = " + parkDir);

		File fi = new File(parkDir);
		String[] arr = fi.list();

		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				String filename = arr[i];

				// Names shorter than a recording's 22 characters are deleted here.
				if (filename.length() < 22) {
					File file = new File(parkDir + filename);
					if (file.exists()) {
						file.delete();
					}
				} else {
					// For longer names, characters 18 to 21 are checked. A 22-character name
					// ending in ".pcm" is deleted, and so is a longer name with ".pcm" at that
					// position; all other files are kept.
					if (".pcm".equals(filename.substring(18, 22))) {
						File file = new File(parkDir + filename);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
		}
	}
}
