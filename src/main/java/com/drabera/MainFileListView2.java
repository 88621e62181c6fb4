/*
 * Lists the files in the LOGON/NORMAL folder on external storage and lets the user open, share or
 * delete them. Each onResume rebuilds the list: insertQueryDataToListView first removes short or
 * .pcm-named files, orders the rest by modification time, and passes each name to addItems, which
 * appends it to the shared static list after a 100 ms delay and refreshes the adapter. A tap opens
 * a viewer activity with the full path, a long press shares the file as video, and a swipe asks
 * for confirmation before deleting and reloading. The class also builds XOR-checked command frames
 * for the device connection, and on Back it sends a disconnect command, closes the socket, turns
 * Wi-Fi off and ends the process.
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
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brameto.e100.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainFileListView2 extends Activity {

	/**
	 * Folder path rebuilt in onCreate and onResume; onResume passes it to
	 * insertQueryDataToListView.
	 */
	private String dirPath;
	/**
	 * Folder path reassigned by the swipe and long-press handlers, onCreate and deleteDir2, each
	 * time to the same LOGON/NORMAL path.
	 */
	private String mRoot;
	private String mRoot2;

	/**
	 * Set to 1 only when a share goes through a FileProvider URI on API 24 and later.
	 */
	public static int mShareValue_I;

	private LayoutInflater mInflater;

	MainProtocol mprotocol;

	/**
	 * Sort keys for sortFileList: 0 compares file names, 1 compares modification times.
	 */
	public int COMPARETYPE_NAME = 0;
	public int COMPARETYPE_DATE = 1;

	/**
	 * The list view, item list and adapter are static so that the static addItems can reach the
	 * current ones; insertQueryDataToListView replaces the list and the adapter together.
	 */
	public static ListView mListView;
	public static ArrayList<MyItem> marItem;
	public static MyItem items;
	public static MyListAdapter mMyAdapter;
	private static boolean mLockListView;
	private static Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistview2);
		mContext = this;
		// permitAll lets disk and socket work run on the UI thread, which the command-frame
		// methods and the exit handler do.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			android.os.StrictMode.setThreadPolicy(policy);
		}
		MainFreeView.freeviewstop_flag = 1;

		mListView = (ListView) findViewById(R.id.moreList);
		marItem = new ArrayList<MyItem>();
		mLockListView = true;

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMyAdapter = new MyListAdapter(this, R.layout.activity_fileview_item,
				marItem);

		mListView.setAdapter(mMyAdapter);
		mMyAdapter.notifyDataSetInvalidated();
		// myComparator returns 0 for every pair, and the list is still empty here, so this sort
		// changes nothing.
		Collections.sort(marItem, myComparator);

		// 스와이프제스쳐
		SwipeDismissListViewTouchListener swipeListener;
		swipeListener = new SwipeDismissListViewTouchListener(mListView,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					public boolean canDismiss(int position) {
						// 왼쪽이나 오른쪽으로 스와이프되면 아이탬을 지우겠다
						return true;
					}

					// Swiping does not remove the row itself; each position only opens a delete
					// confirmation, and the list changes only after deleteDir2 reloads it.
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						for (int position : reverseSortedPositions) {

							ListAdapter adapter = listView.getAdapter();
							String filename_sub = (String) adapter
									.getItem(position);
							// Drops the "1" flag that getItem appends, leaving the file name
							// whatever its length.
							filename_sub = filename_sub.substring(0, filename_sub.length() - 1);
							Log.e("HAN", "11filename_sub = " + filename_sub);
							File storageDir = Environment.getExternalStorageDirectory();
		          			Log.e("HAN", "str2 = " + storageDir);
		          			mRoot = storageDir + "/LOGON/NORMAL/";
		          			Log.e("HAN", "mRoot = " + mRoot);
		          			Log.e("HAN", "전체경로 :  = " + mRoot + filename_sub);

		          			DialogSimple(mRoot + filename_sub, 1);


						}
						// This runs as soon as the dialogs are shown, before the user answers
						// them, so the rows stay as they were until a deletion reloads the list.
						mMyAdapter.notifyDataSetChanged();
					}
				});

		mListView.setOnTouchListener(swipeListener);
		mListView.setOnScrollListener(swipeListener.makeScrollListener());
		mMyAdapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("HAN2", "파일리스트 클릭");
				ListAdapter adapter = (ListAdapter) parent.getAdapter();
				String filename_sub = (String) adapter.getItem(position);
				filename_sub = filename_sub.substring(0, filename_sub.length() - 1);
				Log.d("HAN3","filename_sub =" + filename_sub);
				File mRoot = Environment.getExternalStorageDirectory();
				

				Intent intent =  new Intent(MainFileListView2.this,MainFileDownView2.class);
				// The viewer gets the absolute path under the "filename" extra.
				intent.putExtra("filename",mRoot + "/LOGON/NORMAL/" + filename_sub);
				
				startActivity(intent);
				
				
        	}
        });
        
        // A long press shares the file with a chooser instead of opening it, and returning true
        // stops the tap handler from also firing.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			ListAdapter adapter = (ListAdapter) parent.getAdapter();
			String filename_sub = (String) adapter.getItem(position);
			filename_sub = filename_sub.substring(0, filename_sub.length() - 1);
			Log.e("HAN", "filename_sub = " + filename_sub);
			Log.e("HAN", "arg3 = " + id);
			File storageDir = Environment.getExternalStorageDirectory();
			Log.e("HAN", "str2 = " + storageDir);
			mRoot = storageDir + "/LOGON/NORMAL/";
			Log.e("HAN", "mRoot = " + mRoot);
			Log.e("HAN", "전체경로 :  = " + mRoot + filename_sub);
			Uri uri = null;
			Intent i = null;
			File file = new File(mRoot, filename_sub);
			
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
	    		Logger.e("Dev 타긴타? " + 24);
	    		uri = FileProvider.getUriForFile(mContext, "com.drabera.fileprovider", file);
    			mShareValue_I = 1;
				i = new Intent(Intent.ACTION_SEND);
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.setType("video/*");
				i.putExtra(Intent.EXTRA_STREAM, uri);
				
				Intent chooser = Intent.createChooser(i, "");
				startActivity(chooser);	
	    	}
	    	else{	    		
				Logger.e("Dev 타긴타?");
				uri = Uri.fromFile(file);
				i = new Intent(Intent.ACTION_SEND);
				i.setType("video/*");
				i.putExtra(Intent.EXTRA_STREAM, uri);
																
				Intent chooser = Intent.createChooser(i, "");
				startActivity(chooser);				
	    	}			
			return true;
		}
        });

	File f = Environment.getExternalStorageDirectory();
	// The folder is created only when external storage is mounted; otherwise dirPath and mRoot
	// stay null until onResume sets dirPath.
	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		dirPath = f + "/LOGON/NORMAL/";
		mRoot = f + "/LOGON/NORMAL/";
		Log.e("HAN","dirPath  = "+ dirPath );
		File dirFile = new File(dirPath);
		if (!dirFile.exists())
			dirFile.mkdirs();
	}
}



	/**
	 * Adapter over a MyItem list; the list it wraps is the one passed in, so later additions to
	 * that list appear after notifyDataSetChanged.
	 */
	class MyListAdapter extends BaseAdapter {
		Context cContext;
		LayoutInflater lInflater;

		int layout;
		ArrayList<MyItem> alSrc;

		public MyListAdapter(Context c, int l, ArrayList<MyItem> a) {
			cContext = c;
			lInflater = (LayoutInflater) cContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alSrc = a;
			layout = l;
		}

		@Override
		public int getCount() {
			return alSrc.size();
		}

		@Override
		public Object getItem(int position) {
			// The item key is the file name followed by the second field ("1" for every entry
			// added here); callers drop that last character to recover the file name.
			return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Recycled rows are reused and only get their text refreshed; the second field and the
			// send button are hidden on every row.
			if (v == null)
				v = lInflater.inflate(layout, parent, false);

			String mCustId = alSrc.get(position).sCustId;
			((TextView) v.findViewById(R.id.tvCoustId)).setText(alSrc
					.get(position).sCustId);

			String mCustId2 = alSrc.get(position).sCustId2;
			((TextView) v.findViewById(R.id.tvCoustId2)).setText(alSrc
					.get(position).sCustId2);
			((TextView) v.findViewById(R.id.tvCoustId2)).setVisibility(View.GONE);
			Button btn = (Button) v.findViewById(R.id.sendBtn);
			((Button) v.findViewById(R.id.sendBtn)).setVisibility(View.INVISIBLE); 

			return v;
		}

	}

	/**
	 * The dialog cannot be dismissed by tapping outside it, so the user must pick Remove or
	 * Cancel; flag does not change its behaviour.
	 */
	private void DialogSimple(final String filePath, final int flag) {

		String strCancel = getResources().getString(R.string.action_cancel);
		String strRemove = getResources().getString(R.string.action_remove);
		String strMessage = getResources().getString(R.string.file_remove_quest);

		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.context);

		alert.setMessage(strMessage).setCancelable(false)
		.setPositiveButton(strRemove, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Deleting also reloads the whole list, which is how a swiped row disappears.
				deleteDir2(filePath);
			}
		})
		.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alert.create();

		alertDialog.setTitle(strRemove);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.show();
	}


	/**
	 * Returns 1 whether or not File.delete succeeded, and then rebuilds the list from the folder.
	 */
	public int deleteDir2(String path) {

		File file = new File(path);

		file.delete(); // 파일 삭제
		mRoot = "" + "/LOGON/NORMAL/";
		mRoot = Environment.getExternalStorageDirectory() + mRoot;
		Log.e("HAN", "a_path = " + path);
		Log.e("HAN", "mRoot = " + mRoot);
		insertQueryDataToListView(mRoot);

		return 1;
	}


	/**
	 * Runs ErrorFileDel first so that the files it removes are never listed. The new adapter is
	 * attached at once over the new, still-empty list, and rows appear as the delayed addItems
	 * calls run about 100 ms later.
	 */
	public void insertQueryDataToListView(String dirstr) {
		ErrorFileDel();
		marItem = new ArrayList<MyItem>();

		File[] allFiles = null;
		File f = new File(dirstr);
		// listFiles returns null when the folder is missing or unreadable, and sortFileList turns
		// that into an empty array, so the loop simply adds nothing.
		allFiles = sortFileList(f.listFiles(), COMPARETYPE_DATE);

		String path;

		for (int i = 0; i < allFiles.length; i++) {
			File file = allFiles[i];
			path = file.getName();
			addItems(file.getName(), 1);
		}

				mMyAdapter = new MyListAdapter(this,
						R.layout.activity_fileview_item, marItem);
				mListView.setAdapter(mMyAdapter);
				mMyAdapter.notifyDataSetChanged();

	}

	/**
	 * Sorts the given array in place and returns that same array.
	 */
	public File[] sortFileList(File[] fList, final int sortMode) {
		// 디렉토리를 읽을 수 없으면 빈 목록
		if (fList == null)
			return new File[0];
		Arrays.sort(fList, new Comparator<Object>() {
			public int compare(Object arg0, Object arg1) {
				String str1 = "";
				String str2 = "";
				if (sortMode == COMPARETYPE_NAME) {
					str1 = ((File) arg0).getName();
					str2 = ((File) arg1).getName();
				} else if (sortMode == COMPARETYPE_DATE) {
					// Timestamps are compared as decimal strings, so two files whose millisecond
					// times have the same number of digits sort oldest first, as numbers would.
					str1 = "" + ((File) arg0).lastModified();// Convert
																// modifiedtime
																// String object
					str2 = "" + ((File) arg1).lastModified();// Convert
																// modifiedtime
																// String object
				}
				return str1.compareTo(str2);
			}
		});

		return fList;
	}

	/**
	 * Works like insertQueryDataToListView but appends to the current list and leaves the adapter
	 * as it is.
	 */
	private void getDir(String dirstr) {

		File[] allFiles = null;
		File f = new File(dirstr);
		allFiles = sortFileList(f.listFiles(), COMPARETYPE_DATE);

		String path;

		for (int i = 0; i < allFiles.length; i++) {
			File file = allFiles[i];
			path = file.getName();
			addItems(file.getName(), 1);
		}
	}


	/**
	 * Needs a thread with a Looper, such as the UI thread, for the Handler. It captures marItem at
	 * call time, so a later replacement of the list does not redirect this item; each call posts
	 * its own 100 ms delay, so items are appended in call order.
	 */
	public static void addItems(final String filename,final int filech)
	 {
				 mLockListView = true;
				 final ArrayList<MyItem> list = marItem;

				 final Runnable r = new Runnable()
                 {
                 public void run()
                  	 {
                		 // The second field holds the flag as text, so 1 becomes "1", the
                		 // character that getItem appends and callers remove.
                		 items = new MyItem(filename, String.valueOf(filech));
                		 list.add(MainFileListView2.items);
                		 mMyAdapter.notifyDataSetChanged();
                		 mLockListView = false;
                  	 	}
                 };

				 Handler h = new Handler();
				 h.postDelayed(r, 100);
	 }



	/**
	 * Row data: the file name and a one-character flag.
	 */
	public static class MyItem {
		String sCustId;
		String sCustId2;

		MyItem(String sCustId, String sCustId2) { // 생성자
			this.sCustId = sCustId;
			this.sCustId2 = sCustId2;
		}
	}


	public void PreViewOff() {
		// Nine-byte frame: head, two command bytes, a length byte, three zeros, the EXT marker,
		// then a checksum that XORs all eight preceding bytes; only the first 9 bytes of the
		// buffer are sent.
		byte[] buffer = new byte[256];

		buffer[0]=MainProtocol.HEAD_PHONE;
		buffer[1]=(byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;	//코드
		buffer[2]=(byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;	//cmd
		buffer[3]=0x04; // data
		buffer[4]=0x00;
		buffer[5]=0x00;
		buffer[6]=0x00;
		buffer[7]=MainProtocol.EXT;
		buffer[8]=buffer[0];
		for (int i = 1; i < 8; i++)
			buffer[8] = (byte) (buffer[8] ^ buffer[i]);
		try {
			mprotocol.m_out_stream.write(buffer, 0, 9);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2","핸드폰 상시 프리뷰 정지");
	}

	public void wificon() {
		// Thirteen-byte frame with the same layout as PreViewOff but with a longer body, where
		// byte 7 is 1; byte 12 is the XOR of bytes 0 to 11.
		byte[] buffer = new byte[256];

		buffer[0]=MainProtocol.HEAD_PHONE;
		buffer[1]=(byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;
		buffer[2]=(byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;
		buffer[3]=0x04; // length

		buffer[4]=0x00;
		buffer[5]=0x00;
		buffer[6]=0x00;

		buffer[7]=(byte)0x01;

		buffer[8]=0x00;
		buffer[9]=0x00;
		buffer[10]=0x00;
		buffer[11]=MainProtocol.EXT;



		buffer[12]=buffer[0];
		for (int i = 1; i < 12; i++)
			buffer[12] = (byte) (buffer[12] ^ buffer[i]);
		try {
			mprotocol.m_out_stream.write(buffer, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2","핸드폰 상시 wifi접속 데이터 보내기");
	}

	public void RecordOnOff() {
		// Same 13-byte frame as wificon, except that byte 7 is 0 here.
		byte[] buffer = new byte[256];

		buffer[0]=MainProtocol.HEAD_PHONE;
		buffer[1]=(byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;
		buffer[2]=(byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;
		buffer[3]=0x04; // length

		buffer[4]=0x00;
		buffer[5]=0x00;
		buffer[6]=0x00;

		buffer[7]=(byte)0x00;

		buffer[8]=0x00;
		buffer[9]=0x00;
		buffer[10]=0x00;
		buffer[11]=MainProtocol.EXT;

		buffer[12]=buffer[0];
		for (int i = 1; i < 12; i++)
			buffer[12] = (byte) (buffer[12] ^ buffer[i]);
		try {
			mprotocol.m_out_stream.write(buffer, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	Log.e("HAN2","핸드폰 충격 영상 온오프보내기");
	}

	@Override
	protected void onPause() {
		Log.e("HAN2","onPause");
		super.onPause();
		WifiManager mWiFiManager =  (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		DhcpInfo dhcpInfo = mWiFiManager.getDhcpInfo();
		// DhcpInfo stores the gateway in an int whose low byte is the first octet, so each shift
		// and mask below pulls out one octet in dotted order.
		int ip = dhcpInfo.gateway;

		String ipAddress = String.format("%d.%d.%d.%d",(ip & 0xff),(ip >> 8 & 0xff),(ip >> 16 & 0xff), (ip >> 24 & 0xff));
		Log.e("HAN2","ipAddress =" + ipAddress);
			   
		if (ipAddress.equals(MainProtocol.SERVERIP)) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back never closes the activity directly; it returns true and leaves any exit to the
		// dialog's Yes button.
		case KeyEvent.KEYCODE_BACK: {

			String strExitTitle = getResources().getString(
					R.string.app_exit);
			String strExitMsg = getResources().getString(
					R.string.app_exit_quest);
			String strOK = getResources().getString(
					R.string.action_yes);
			String strCancel = getResources().getString(
					R.string.action_no);
			new AlertDialog.Builder(MainActivity.context)
					.setTitle(strExitTitle)
					.setMessage(strExitMsg)
					.setPositiveButton(strOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService (Context.WIFI_SERVICE);

									
									MainProtocol.CNSSimpleIndex mCNSSimpleIndex = new MainProtocol.CNSSimpleIndex();
									mCNSSimpleIndex.setIndex(0);
									// The disconnect command goes out before the socket is closed;
									// a negative result is only logged, and the shutdown continues
									// either way.
									if(MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, mCNSSimpleIndex.getBytes(), -1) < 0)
									{
										Log.d("HAN5", "종료 실패");
									}
									else
									{
										Log.d("HAN5", "종료 성공");
									}
									try {

										// The streams are closed only when a socket exists, and an
										// IOException from any of the three closes skips the ones
										// after it.
										if(MainProtocol.mSock != null) {
											MainProtocol.mSock.close();
											MainProtocol.m_out_stream.close();
											MainProtocol.m_in_stream.close();
										}

									} catch (IOException e) {
										e.printStackTrace();
									}

									if(wifiManager != null)
									{
										if(wifiManager.isWifiEnabled()){
											wifiManager.setWifiEnabled(false);
										}
									}

									// Wi-Fi is turned off before the process is killed, because
									// nothing after killProcess runs.
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).setNegativeButton(strCancel, null).show();

			return true;

		}
			case KeyEvent.KEYCODE_HOME: {

				android.os.Process.killProcess(android.os.Process.myPid());

				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// The list is rebuilt on every resume, so files added, deleted or shared while another
		// screen was open show up when the user comes back.
		Log.d("mhhan", "#### " + getClass().getName() + "::onResume ####");
		File f = Environment.getExternalStorageDirectory();
		dirPath = f + "/LOGON/NORMAL/";

		insertQueryDataToListView(dirPath);
		super.onResume();
	}
	
	/**
	 * Returns 0 for every pair, so a sort with it keeps the existing order.
	 */
	private static final Comparator myComparator = new Comparator() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Object obj1, Object obj2) {
			return 0;
		}
	};


	public void ErrorFileDel() {
		String normalDir = Environment.getExternalStorageDirectory()
				+ "/LOGON/NORMAL/";
		Log.e("HAN", "mRoot = " + normalDir);
		File dir = null;
		String[] filelist;
		dir = new File(normalDir);
		filelist = dir.list();

		if (filelist != null) {
			for (int i = 0; i < filelist.length; i++) {
				// Names shorter than 22 characters are deleted outright; the length check also
				// keeps substring(18, 22) below in range.
				if (filelist[i].length() < 22) {
					File filename = new File(normalDir + filelist[i]);
					if (filename.exists()) {
						filename.delete();
					}
				} else if (".pcm".equals(filelist[i].substring(18, 22))) {
					File filename = new File(normalDir + filelist[i]);
					if (filename.exists()) {
						filename.delete();
					}
				}
			}
		}

	}
}
