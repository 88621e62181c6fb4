/*
 * An Android screen that lists the event recordings stored on a Wi-Fi camera device and lets the
 * user play one or download it to the phone. onCreate checks that the Wi-Fi gateway is the device
 * address, then sends a command frame after 1.5 s and the file-list request after 2 s. Entries
 * arriving later go through the static liststart/addItems into the shared static list behind the
 * adapter. Hand-built command frames are a header byte, two command bytes, fixed bytes and
 * payload, an EXT marker and a final XOR checksum. A download runs two socket threads in parallel,
 * one for video and one for audio, and hands both files to MainMP4ParSer.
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
import android.os.Message;
import android.os.Process;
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

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainFileListView_blackbox3 extends Activity
{
    // Used here only to reach MainProtocol's output stream, server address and download ports.
    MainProtocol mprotocol;

    // Static so the static list methods and other classes can reach the screen's widgets and data;
    // they are assigned in onCreate.
    public static TextView tvCustId2;
    // Holds the item most recently built by addItems.
    public static MyItem items;
    // The same list object the adapter reads as alSrc, so adding to or clearing it here changes
    // what the ListView shows after notifyDataSetChanged.
    public static ArrayList<MyItem> marItem;
    public static MyListAdapter mMyAdapter;   
    // Set to this activity in onCreate; the download threads use it for resources, and
    // displayFileDownAlert casts it back to this class to finish it.
    private static Context mContext;
    public static ListView mListView;
    private LayoutInflater mInflater;
    // The list-loading dialog created by FileListDialog; the checkUpdate thread dismisses it after
    // about ten seconds.
    public static ProgressDialog mProgressDialog2;
    // Reset to 1 in onCreate and increased once for each entry that addItems adds.
    static int flag_count=1;
    // Set true when an add is scheduled and false once the adapter has been refreshed.
    private static boolean mLockListView;
	private String country;
	String file_vo;
    // The sort direction taken from FileList's argument; when it is 1 the shown list is reversed,
    // so clicked rows are mapped back to device indexes with total_filecount-1-row.
    static int file_flag = 0;
    // Streams of the current video and audio download; as fields they stay reachable from the
    // finally blocks that close them.
    private InputStream in,in_audio;
    private FileOutputStream out,out_audio;
    // Refreshed to the list size on every getView call and used for the reversed-order index
    // mapping.
    int total_filecount;
    byte []readdata = new byte [8199];
    byte []readsize = new byte [8199];
	Socket socket=null;
	// The download progress dialog; FileDownDialog creates it, and it is dismissed when a download
	// completes or fails.
	private ProgressDialog mProgressDialog;
	private Handler mHandler;
	// Counts two-second ticks of the checkUpdate thread.
	int time_sec=0;
	// Device-side index of the file whose download button was pressed last.
	int down_pos=0;
	private native static int[] naGetVideoRes();
    private native static int renderFrame(Bitmap bitmap);
    private native static int  naPrepare(String data,String data2,int file_ch);
    private native static int  naSetSurface(Surface surface);
    private native static void  naStop();
    private native static int  naPlay();
    private native static int  naIsFirstFrameReceived();
    private native static int  naFileAvi();
    private native static int  naInit(String data,String data2,String data3,int file_ch);
    private native static int  naSetup(int index,int port);
    
    static {
        // Loaded once at class initialization; if a library is missing, loadLibrary throws
        // UnsatisfiedLinkError and the activity class cannot be used.
        System.loadLibrary("avutil-54");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swresample-1");
        System.loadLibrary("swscale-3");
        System.loadLibrary("tutorial02");
    }
    
	// Read from the "save_edit" preferences in onCreate and passed to FileList, where it becomes
	// file_flag.
	int up_down_flag = 0;//0 오름 , 1 내림
	
	
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_filelistviewblackbox3);
        mContext=this;
        Log.e("HAN2", "MainFileListView_blackbox3 시작 블랙박스 충격");
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	            // permitAll lets the command methods write to the socket from the main thread and
	            // from Handler callbacks without StrictMode complaints.
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	            StrictMode.setThreadPolicy(policy);
	      } 

		// Downloads are written into /LOGON/EVENT/ on external storage, so the folder is created
		// here when storage is mounted; when it is not mounted nothing is created.
		File root = Environment.getExternalStorageDirectory();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String filePath = String.valueOf(root)+ "/LOGON/EVENT/";
			String dirPath = String.valueOf(root)+ "/LOGON/EVENT/";
			Log.e("HAN", "dirPath  = "+dirPath);
			File mFilePath = new File(dirPath);
			if (!mFilePath.exists()) {
				mFilePath.mkdirs();
			 }
		}
	
		country = getResources().getConfiguration().locale.getCountry();
		
		SharedPreferences prefs = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
	       if (prefs != null) {
	    	   // Defaults to 0 (ascending) when nothing was saved.
	    	   up_down_flag = prefs.getInt("save_edit", 0);
	   		Log.e("HAN7", "up_down_flag3 ="+up_down_flag);
	       }
	       // Chooses the sort button image from direction and country: the plain image for KR, the
	       // _eng image otherwise, and the later HK/TW/CN check then overwrites it with the _chn
	       // image.
	       if(up_down_flag==0)
	       {
	    	   if(country.equals("KR"))
	   		{
	   			MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up);
	   		}
	   		else
	   		{
	   			MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
	   		}
	   		if(country.equals("HK")||country.equals("TW")||country.equals("CN"))
	   		{
	   			MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
	   		}
	       }
	       else
	       {
	    	   if(country.equals("KR"))
	   		{
	   			MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down);
	   		}
	   		else
	   		{
	   			MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
	   		}
	   		if(country.equals("TW")||country.equals("HK")||country.equals("CN"))
	   		{
	   			MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
	   		}
	       }
	 
		// A Thread object can be started only once, and checkUpdate is a per-instance field, so
		// each new activity instance starts its own timer.
		checkUpdate.start();
		flag_count=1;
		MainFreeView.freeviewstop_flag=1;
		tvCustId2 = (TextView)findViewById(R.id.tvCoustId2);
		// DhcpInfo packs the gateway with the first octet in the lowest byte, so bytes b0,b1,b2,b3
		// from low to high print as "b0.b1.b2.b3".
		int gateway = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getDhcpInfo().gateway;
		String ipAddress = String.format("%d.%d.%d.%d", (gateway & 0xff), (gateway >> 8 & 0xff), (gateway >> 16 & 0xff), (gateway >> 24 & 0xff));
		Log.e("HAN2", "ipAddress =" + ipAddress);
		// The list is requested only when the phone's gateway equals the device address; otherwise
		// a toast appears and the list stays empty.
		if (ipAddress.equals(MainProtocol.SERVERIP)) {

			FileListDialog();
			
			// Both Handlers use the main looper, so the 1.5 s RecordOnOff frame always goes out
			// before the 2 s file-list request; both run after onCreate returns, by which point
			// marItem and the adapter exist.
			new Handler().postDelayed(new Runnable() {   
				public void run() {
					RecordOnOff();
				}
			}, 1500);

			new Handler().postDelayed(new Runnable() {   
				public void run() {
					FileList(up_down_flag);
				}
			}, 2000);
		}
		else
		{
			Toast.makeText(this,getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();
		}

		// The list and adapter are created after the delayed requests are scheduled, which works
		// because those callbacks cannot run until onCreate has finished.
		mListView=(ListView)findViewById(R.id.moreList);
		marItem = new ArrayList<MyItem>();

		mLockListView = true;
		mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		mMyAdapter=new MyListAdapter(this, R.layout.activity_fileviewblackboc_item ,marItem);
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// position becomes the device-side file index, while row stays the displayed row used
			// for getItem; with 10 files in reversed order, row 0 gives position 9.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.e("HAN2", "파일리스트 클릭");
				int row = position;
				if(file_flag==1)
				{
					position = total_filecount-1-row;
					Log.e("HAN2", "position =  "+position);
				}
				file_vo = (String) parent.getAdapter().getItem(row);
				Log.e("HAN2", "file_vo =" + file_vo);
				// The item string is the file name plus the channel string, so character 21 is the
				// channel count appended from sCustId2 and character 16 is passed on as file_state;
				// names shorter than 22 characters throw here.
				Log.e("HAN2", "file_vo =" + file_vo.substring(21,22));
				String file_state = file_vo.substring(16, 17);
				// A channel count of "2" asks which camera to play; any other value starts
				// playback of channel 0 straight away.
				if(file_vo.substring(21,22).equals("2"))
				{
					SetupList(file_state, 1, position);
				}
				else
				{
					Intent intent = new Intent(MainFileListView_blackbox3.this,MainFileFreeView.class);
					intent.putExtra("file_index", position);
					intent.putExtra("file_stae", file_state);
					intent.putExtra("file_ch", 0);
					startActivity(intent);
				}
			}

		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{


			// The sort button is disabled while the list is being dragged or flung and enabled
			// again once scrolling stops.
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				Log.d("namh","scrollStateChanged = " + scrollState);                
				mListView.getFirstVisiblePosition();
				mListView.getChildCount();
                    switch(scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                      Log.d("namh", "스크롤 정지");
                      MainFileListView.btn_descend.setEnabled(true);
                      break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                      Log.d("namh","SCROLL_STATE_TOUCH_SCROLL = ");
                      Log.d("namh", "스크롤 이동중");
                         MainFileListView.btn_descend.setEnabled(false);
                      break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                      Log.d("namh","SCROLL_STATE_FLING = ");
                        MainFileListView.btn_descend.setEnabled(false);
                      break;
                    }
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount)
			{


			}

		});

	}
	
	
	// Static, so it can be called without a reference to the activity; it simply forwards to
	// addItems.
	public static void liststart(final String filename, final int filech, final int order)
	{
		addItems(filename,filech, order);	
	}
	
	// new Handler() binds to the calling thread's Looper, so this must be called on a thread that
	// has one; the item is added 100 ms later on that thread.
	public static void addItems(final String filename, final int filech, final int order)
	{
		mLockListView = true;
		Runnable run = new Runnable()
		{

			public void run() 
			{
				items = new MyItem(filename,String.valueOf(filech), order);

				marItem.add(items);
					
					if(file_flag !=0)
					{
						// Sorting ascending by order and then reversing leaves the list
						// descending, e.g. orders 1,3,2 become 3,2,1; with file_flag 0 items keep
						// their arrival order.
						Collections.sort(marItem,myComparator);
						Collections.reverse(marItem);
					}
				
				flag_count = flag_count+1;

				mMyAdapter.notifyDataSetChanged();
				mLockListView = false;
			}
		};

		Handler h = new Handler();
		h.postDelayed(run, 100);         
	}
	
	
	// Sends a 13-byte frame to the device; on a write failure it closes the download dialog and
	// shows a connection alert through displayAlertHandler on the UI thread.
	public void wificon() {

		byte pbuf[] = new byte[256];

		pbuf[0] = MainProtocol.HEAD_PHONE;
		pbuf[1] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;
		pbuf[2] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;
		pbuf[3] = (byte) 0x04;
		pbuf[4] = (byte) 0x00;// leng
		pbuf[5] = (byte) 0x00;// leng
		pbuf[6] = (byte) 0x00;
		pbuf[7] = (byte) 0x01;
		pbuf[8] = (byte) 0x00;
		pbuf[9] = (byte) 0x00;
		pbuf[10] = (byte) 0x00;
		pbuf[11] = MainProtocol.EXT;
		pbuf[12] = pbuf[0];

		// The checksum is the XOR of bytes 0 to 11: byte 12 starts as the header and folds in
		// bytes 1 to 11.
		for (int i = 1; i < 12; i++) {

			pbuf[12] = (byte) (pbuf[12] ^ pbuf[i]);
		}

		try {
			mprotocol.m_out_stream.write(pbuf, 0, 13);
			mprotocol.m_out_stream.flush();

		} catch (IOException e) {
			e.printStackTrace();

			dismissProgress();
			String title = "";
			String errorMsg = mContext.getResources().getString(R.string.network_check_connection);
			String[] args = {title, errorMsg};
			Message msg = displayAlertHandler.obtainMessage();
			msg.obj = args;
			displayAlertHandler.sendMessage(msg);

			return;
		}

		Log.e("HAN2", "블랙박스 3wifi접속 데이터 보내기");
	}


	// Sends a 13-byte frame whose fixed bytes after the command are all zero; a write failure is
	// only printed.
	public void RecordOnOff(){

					
			byte pbuf[]= new byte[256];

			pbuf[0]=MainProtocol.HEAD_PHONE;
			pbuf[1]=(byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;
			pbuf[2]=(byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;
			pbuf[3]=(byte) 0x04;
			pbuf[4]=(byte) 0x00;// leng
			pbuf[5]=(byte) 0x00;// leng
			pbuf[6]=(byte) 0x00;
			pbuf[7]=(byte) 0x00;
			pbuf[8]=(byte) 0x00;
			pbuf[9]=(byte) 0x00;
			pbuf[10]=(byte) 0x00;
			pbuf[11]=MainProtocol.EXT;
			pbuf[12]=pbuf[0];

			// Byte 12 ends up as the XOR of bytes 0 to 11, the same checksum rule as wificon.
			for(int i=1;i<12;i++)
			{
				pbuf[12]=(byte) (pbuf[12]^pbuf[i]);				
			}

			try {
				mprotocol.m_out_stream.write(pbuf, 0, 13);
				mprotocol.m_out_stream.flush();

			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.e("HAN2", "블랙박스 상시 영상 온오프보내기");

	}
	
	
	
	// Shorter 9-byte frame: the EXT marker is at byte 7 and the checksum at byte 8, the XOR of
	// bytes 0 to 7.
	public void PreViewOff(){

		byte pbuf[]= new byte[256];

		pbuf[0]=MainProtocol.HEAD_PHONE;
		pbuf[1]=(byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
		pbuf[2]=(byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;
		pbuf[3]=(byte) 0x04;
		pbuf[4]=(byte) 0x00;// leng
		pbuf[5]=(byte) 0x00;// leng
		pbuf[6]=(byte) 0x00;
		pbuf[7]=MainProtocol.EXT;
		pbuf[8]=pbuf[0];

		for(int i=1;i<8;i++)
		{
			pbuf[8]=(byte) (pbuf[8]^pbuf[i]);				
		}

		try {
			mprotocol.m_out_stream.write(pbuf, 0, 9);
			mprotocol.m_out_stream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "프리뷰 정지");
	}

	// 12-byte frame with literal command bytes; EXT is at byte 10 and the checksum at byte 11, the
	// XOR of bytes 0 to 10. Write failures are only printed.
	public void SdCardCheck(){

		byte pbuf[]= new byte[256];

		pbuf[0]=MainProtocol.HEAD_PHONE;
		pbuf[1]=(byte) 0x2A;
		pbuf[2]=(byte) 0x04;
		pbuf[3]=(byte) 0x00;
		pbuf[4]=(byte) 0x00;// leng
		pbuf[5]=(byte) 0x00;// leng
		pbuf[6]=(byte) 0x00;
		pbuf[7]=(byte) 0x00;
		pbuf[8]=(byte) 0x00;
		pbuf[9]=(byte) 0x00;
		pbuf[10]=MainProtocol.EXT;
		pbuf[11]=pbuf[0];

		for(int i=1;i<11;i++)
		{
			pbuf[11]=(byte) (pbuf[11]^pbuf[i]);				
		}

		try {
			mprotocol.m_out_stream.write(pbuf, 0, 12);
			mprotocol.m_out_stream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "sd체크 보내기");
	}
	
	
	
	// The parameter hides the static field, so the class-qualified name is needed to store it. The
	// list is cleared before the request so that the replies delivered through liststart build a
	// fresh list.
	public void FileList(int file_flag){

		MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
		index.setIndex(1);

		MainFileListView_blackbox3.file_flag = file_flag; 
		
		marItem.clear();

		// Unlike the hand-built frames, this request goes through MainProtocol.send with a simple
		// index payload of 1, tagged with the event file-list activity id.
		MainProtocol.send(MainProtocol.NAT_CMD_GET_FILE_LIST3 , index.getBytes(), MainProtocol.ACTIVITY_ID_FILELIST_EVENT);
		
		
		Log.e("HAN2", "파일 리스트");
	}
	
	// Same 12-byte layout as SdCardCheck, but with byte 6 set to 1 and different command bytes.
	public void FileListTrans(){

		byte pbuf[]= new byte[256];

		pbuf[0]=MainProtocol.HEAD_PHONE;
		pbuf[1]=(byte) 0x20;
		pbuf[2]=(byte) 0x04;
		pbuf[3]=(byte) 0x00;
		pbuf[4]=(byte) 0x00;// leng
		pbuf[5]=(byte) 0x00;// leng
		pbuf[6]=(byte) 0x01;
		pbuf[7]=(byte) 0x00;
		pbuf[8]=(byte) 0x00;
		pbuf[9]=(byte) 0x00;
		pbuf[10]=MainProtocol.EXT;
		pbuf[11]=pbuf[0];

		for(int i=1;i<11;i++)
		{
			pbuf[11]=(byte) (pbuf[11]^pbuf[i]);				
		}

		try {
			mprotocol.m_out_stream.write(pbuf, 0, 12);
			mprotocol.m_out_stream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "파일리스트 트랜");
	}
	
	
	// Offers front and rear camera; choice 0 opens the player with file_ch 0 and choice 1 with
	// file_ch 1. The dialog is built on MainActivity.context, not on this activity.
	public void SetupList(final String file_state,int file_ch,final int file_pos) {
	
		String title = getResources().getString(R.string.file_playback_title);
		String camera1 = mContext.getResources().getString(R.string.blackbox_camera_front);
		String camera2 = mContext.getResources().getString(R.string.blackbox_camera_rear);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
		final CharSequence[] items = { camera1, camera2 };

		builder.setTitle(title)
		.setIcon(R.drawable.ic_launcher).setItems(items,
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int index) {
					switch (index) {
					case 0:
						{
							Log.e("HAN2", "1채널 재생");
							Intent intent = new Intent(MainFileListView_blackbox3.this,MainFileFreeView.class);
							intent.putExtra("file_index", file_pos);
							intent.putExtra("file_stae", file_state);
							intent.putExtra("file_ch", 0);
							Log.e("HAN2", "file_pos3 ="+file_pos);
							Log.e("HAN2", "file_stae3 ="+file_state);
							Log.e("HAN2", "file_ch =0");
							
							startActivity(intent);
							break;
						}

					case 1:
						{
							Log.e("HAN2", "2채널 재생");
							Intent intent = new Intent(MainFileListView_blackbox3.this,MainFileFreeView.class);
							intent.putExtra("file_index", file_pos);
							intent.putExtra("file_stae", file_state);
							intent.putExtra("file_ch", 1);
							
							startActivity(intent);
							break;
						}
					}

				}
			}).show();
	}
	
	// filename is already cut to 18 characters by getView and is cut again here to 17, so it needs
	// at least 17 characters. The chosen camera's suffix, "A" for front or "B" for rear, makes the
	// local file name.
	public void SetupDownList(String filename,int file_ch,final int file_pos) {
		String title = mContext.getResources().getString(R.string.file_download_title);
		String camera1 = mContext.getResources().getString(R.string.blackbox_camera_front);
		String camera2 = mContext.getResources().getString(R.string.blackbox_camera_rear);
		final String fileroot = filename.substring(0, 17);
		
		Log.e("HAN2", "fileroot3 =" + fileroot);
		Log.e("HAN2", "fileroot3 = "+fileroot);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
		final CharSequence[] items = {camera1,camera2};

		builder.setTitle(title)
		.setIcon(R.drawable.ic_launcher).setItems(items,
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int index) {
					switch (index) {
					case 0:
						Log.e("HAN2", "1채널 다운로드");
						// Timed relative to the click: the progress dialog appears at once, the
						// transfer request goes out after 500 ms, and the socket thread starts
						// after 2000 ms so the request reaches the device first.
						FileDownDialog();
						new Handler().postDelayed(new Runnable() {   
							public void run() {
								Filedown(file_pos, 0);
								Log.e("HAN2", "file_pos3 " + file_pos);
							}
						}, 500);
						
						new Handler().postDelayed(new Runnable() { 
			                  public void run() {
		                		  
			                	  Log.e("HAN2", "비디오 받기");
								  TCPclient rd = new TCPclient(fileroot+"A",0);
								  Thread rt=new Thread(rd);
								  rt.start();
			                	 
			                  }
			              }, 2000);
						
						break;

					case 1:
						Log.e("HAN2", "2채널 다운로드");
						FileDownDialog();
						new Handler().postDelayed(new Runnable() {   
							public void run() {
								Filedown(file_pos, 1);
							}
						}, 500);


						new Handler().postDelayed(new Runnable() { 
			                  public void run() {
			                	  
							  TCPclient rd = new TCPclient(fileroot+"B",1);
							  Thread rt=new Thread(rd);
							  rt.start();
			                	  
			                  }
			              }, 2000);
						
						break;					

					}
				}
			}).show();
	}
	
	// Single-camera variant: only the front option is offered, and the caller's file_ch is passed
	// on to the socket thread instead of a fixed value.
	public void SetupDownList2(String filename,final int file_ch,final int file_pos) {
		String title = mContext.getResources().getString(R.string.file_download_title);
		String camera1 = mContext.getResources().getString(R.string.blackbox_camera_front);
		final String fileroot = filename.substring(0, 17);
		
		
		Log.e("HAN2", "fileroot3 =" + fileroot);
		Log.e("HAN2", "fileroot3 = "+fileroot);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
		final CharSequence[] items = {camera1};

		builder.setTitle(title)
		.setIcon(R.drawable.ic_launcher).setItems(items,
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int index) {
					switch (index) {
					case 0:
						Log.e("HAN2", "1채널 다운로드");
						FileDownDialog();
						new Handler().postDelayed(new Runnable() {   
							public void run() {
								Filedown(file_pos, 0);
								Log.e("HAN2", "file_pos3 " + file_pos);
							}
						}, 500);
						
						new Handler().postDelayed(new Runnable() { 
			                  public void run() {
			                	  
							  TCPclient rd = new TCPclient(fileroot+"A",file_ch);
							  Thread rt=new Thread(rd);
							  rt.start();
			                	  
			                  }
			              }, 2000);
						
						break;

					}
				}
			}).show();
	}
	
	
	// Builds a 21-byte transfer request carrying the file index and channel; a write failure is
	// only printed, and the download threads still run.
	public void Filedown(int file_index, int file_ch){

		Log.e("HAN2", "충격 file_index ="+file_index);
		Log.e("HAN2", "충격 file_ch = "+file_ch);
		byte pbuf[]= new byte[256];

		pbuf[0]=MainProtocol.HEAD_PHONE;
		pbuf[1]=(byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START;
		pbuf[2]=(byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START2;
		pbuf[3]=(byte) 0x0C;
		pbuf[4]=(byte) 0x00;// leng
		pbuf[5]=(byte) 0x00;// leng
		pbuf[6]=(byte) 0x00;
		pbuf[7]=(byte) 0x01;
		pbuf[8]=(byte) 0x00;
		pbuf[9]=(byte) 0x00;
		pbuf[10]=(byte) 0x00;
		// The index is stored low byte first in bytes 11 to 14; e.g. 300 (0x12C) becomes 0x2C,
		// 0x01, 0x00, 0x00.
		pbuf[11]=(byte) (file_index & 0x000000FF);
		pbuf[12]=(byte) ((file_index>>8) & 0x000000FF);
		pbuf[13]=(byte) ((file_index>>16) & 0x000000FF);
		pbuf[14]=(byte) ((file_index>>24)&0x000000FF);
		// Only the low 8 bits of file_ch are sent.
		pbuf[15]=(byte) file_ch;
		pbuf[16]=(byte) 0x00;
		pbuf[17]=(byte) 0x00;
		pbuf[18]=(byte) 0x00;
		pbuf[19]=MainProtocol.EXT;
		pbuf[20]=pbuf[0];

		for(int i=1;i<20;i++)
		{
			pbuf[20]=(byte) (pbuf[20]^pbuf[i]);				
		}

		try {
			mprotocol.m_out_stream.write(pbuf, 0, 21);
			mprotocol.m_out_stream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "파일다운로드");
	}

		
	// Each pass sleeps 2 s and increments time_sec. The dialog is dismissed at time_sec 5 (about
	// 10 s) and again at 6 (about 12 s), then the loop ends because 6 exceeds 5. Any exception,
	// including an interrupt, ends the thread without a message.
	private Thread checkUpdate = new Thread()
	{
		public void run()
		{
			try
			{	
				while (time_sec<=5)
				{
					Thread.sleep(2000);
					time_sec++;
					if(time_sec>=5)
					{
						if(mProgressDialog2!=null)
						{
							mProgressDialog2.dismiss();
						}
					}
				}
				
			}
			catch (Exception e)
			{

			}
		}
	};
	
	// An inner class, so it can read and write the activity's total_filecount and down_pos and
	// call its download dialogs.
	class MyListAdapter extends BaseAdapter
	{
		ArrayList<MyItem> alSrc;
		LayoutInflater lInflater;
		int layout;
		Context cContext;

		public MyListAdapter(Context c, int l, ArrayList<MyItem> a)
		{
			this.cContext = c;
			this.lInflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.alSrc = a;
			this.layout = l;
		}



		public int getCount()
		{
			return alSrc.size();
		}

		public Object getItem(int position)
		{
			
			// Returns the file name joined with the channel string; the click handler slices this
			// combined string by character position.
			return alSrc.get(position).sCustId+alSrc.get(position).sCustId2;
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Reuses convertView when the ListView supplies one. The channel view is filled and then
		 * hidden, and each button gets a new listener that captures this row's pos.
		 */
		public View getView(final int pos, View convertView, ViewGroup parent)
		{

			if (convertView == null)
				convertView = lInflater.inflate(layout, parent, false);

			// Coustid Text
			String custid = alSrc.get(pos).sCustId;

			TextView custidtext = (TextView) convertView.findViewById(R.id.tvCoustId);
			custidtext.setText(alSrc.get(pos).sCustId);

			// Channel Text
			String channel = alSrc.get(pos).sCustId2;

			TextView channeltext = (TextView) convertView.findViewById(R.id.tvCoustId2);
			channeltext.setText(alSrc.get(pos).sCustId2);
			convertView.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);

			// Because it is refreshed here, total_filecount matches the list only after at least
			// one row has been drawn.
			total_filecount = alSrc.size();

			 Button bt =(Button) convertView.findViewById(R.id.sendBtn);
		      bt.setOnClickListener(new View.OnClickListener() {

		         public void onClick(View v) {
		        	 down_pos = pos;
		        	    Log.d("HAN3","파일 다운로드  클릭");
		        	    // Same reversed-order mapping as the item click: with 10 files, row 2
		        	    // becomes device index 7.
		        	    if(file_flag==1)
		        	    {
		        	    	down_pos = total_filecount-1-down_pos;
		        	    	Log.e("HAN2", "11111position =  "+down_pos);
		        	    }
		        	    String filename;
		    			String file_ch;
		    			filename = alSrc.get(pos).sCustId;
		    			file_ch = alSrc.get(pos).sCustId2;

		    			Log.d("HAN3", "다운로드  filename ="+filename);
		    			
		    		// The name must have at least 18 characters or substring throws.
		    		String filename_sub= filename.substring(0,18);
		    			
		    			Log.d("HAN3","filename_sub ="+filename_sub);
		    			Log.d("HAN3","file_ch=" + file_ch);
		    			// A channel count of "2" offers both cameras; anything else offers only
		    			// the front camera with channel 0.
		    			if(file_ch.equals("2"))
		    			{
		    				SetupDownList(filename_sub, 1,down_pos);
		    			}
		    			else
		    			{
				    			SetupDownList2(filename_sub, 0,down_pos);
		    			}
		         }
		      });
			return convertView;
		}

	}
	
	// Compares on order alone, so items with equal order count as equal and keep their relative
	// position under the stable Collections.sort. Static so the static addItems can use it.
	private final static Comparator<MyItem> myComparator = new Comparator<MyItem>() {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(MyItem lhs, MyItem rhs) {

			if (lhs.order < rhs.order) {
				return -1;
			} else if (lhs.order > rhs.order) {
				return 1;
			} else
				return 0;
		}
	};
	
	// One list row: sCustId is the file name shown, sCustId2 the channel count string, and order
	// the sort key.
	public static class MyItem {

		int order;
		String sCustId;
		String sCustId2;

		MyItem(String sCustId, String sCustId2, int order) {

			this.order = order;
			this.sCustId = sCustId;
			this.sCustId2 = sCustId2;

		}
	}
	
	// Does nothing when no download dialog was created or when it is already closed.
	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	
	// runOnUiThread runs the work at once on the UI thread, or queues it when called from
	// elsewhere. Each call replaces the mProgressDialog reference with a new dialog.
	public void FileDownDialog() {

		runOnUiThread(new Runnable() {
			public void run() {
					String title = mContext.getResources().getString(R.string.file_downloading);
					mProgressDialog = ProgressDialog.show(MainActivity.context, "", title,true);

			}
		});
	}

	
	// Stored in the static mProgressDialog2 so the checkUpdate thread can close it.
	public void FileListDialog() {

		runOnUiThread(new Runnable() {
			public void run() {
				String title = getResources().getString(R.string.file_list_loading);
				mProgressDialog2 = ProgressDialog.show(MainActivity.context, "",title , true);

			}
		});
	}
    
	
	  // Back asks for confirmation and returns true, so the default back handling, which would
	  // finish the activity, does not run. Home kills the process, and every other key goes to the
	  // superclass.
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		    switch (keyCode) {
		    case KeyEvent.KEYCODE_HOME: {
		      Process.killProcess(Process.myPid());
		      break;
		    }
		    case KeyEvent.KEYCODE_BACK: {
		    	
		    	String title = getResources()
						.getString(R.string.app_exit);
				String warn = getResources()
						.getString(R.string.app_exit_quest);
				String yes = getResources().getString(
						R.string.action_yes);
				String no = getResources().getString(
						R.string.action_no);
				
		      new AlertDialog.Builder(MainActivity.context).setTitle(title).setMessage(warn)
		      .setPositiveButton(yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		          
		        	WifiManager Mainwifi;
		        	Mainwifi =  (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		        	
	        		MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
	        		index.setIndex(0);
	        		
	        		// On confirm, a disconnect command with index 0 is sent first, then the socket
	        		// and its streams are closed, then Wi-Fi is switched off after a 100 ms pause,
	        		// and finally the process is killed.
	        		MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3 , index.getBytes(), -1);
	        		
	        		try {
	        			if ( MainProtocol.mSock != null ) { 
	        				MainProtocol.mSock.close();
	        				MainProtocol.m_out_stream.close();
	        				MainProtocol.m_in_stream.close();
	        			} 
	        		} catch(IOException e) {
	        			e.printStackTrace();
	        		}
	        		
	        		/** Wifi 접속 끊기 */
		        	SystemClock.sleep(100);
	        		if ( Mainwifi != null && Mainwifi.isWifiEnabled() ) 
	        		{ 
	        			Mainwifi.setWifiEnabled(false); 
	        		}
		          Process.killProcess(Process.myPid());
		        }
		      }).setNegativeButton(no, null).show();
		      return true;
		    }
		    default: break;
		    }

		    return super.onKeyDown(keyCode, event);
		}
	  
	  
		// A non-cancelable alert whose OK button only closes it.
		public void displayInfoAlert(final String title, String msg) {
		    String okText = MainActivity.context.getResources().getString(R.string.action_confirm);

		    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);

		    builder.setMessage(msg).setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {

		        }
		    });

		    AlertDialog alert = builder.create();
		    alert.setTitle(title);
		    alert.setIcon(R.drawable.ic_launcher);
		    alert.show();
		}
		
		// Created on the main thread with the activity, so background download threads can post
		// here to show alerts on the UI thread; msg.obj must be a String[] of {title, message}.
		Handler displayAlertHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        String[] args = (String[])msg.obj;

		        displayInfoAlert(args[0], args[1]);
		    }
		};
		
		// Unlike displayInfoAlert, OK here restarts MainActivity, finishes this screen, closes the
		// shared socket and kills the process, so a failed download ends the session.
		public void displayFileDownAlert(final String title, String msg) {
		    String okText = MainActivity.context.getResources().getString(R.string.action_confirm);

		    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);

		    builder.setMessage(msg).setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	
		        	Intent logintent = new Intent(mContext , MainActivity.class);
	                mContext.startActivity(logintent);
	                ((MainFileListView_blackbox3)mContext).finish();
	                
	                if (com.drabera.MainProtocol.mSock != null) {
		        		
		    			try {
		    				com.drabera.MainProtocol.mSock.close();
		    				com.drabera.MainProtocol.m_out_stream.close();
		    				com.drabera.MainProtocol.m_in_stream.close();
		    				Log.e("HAN", "소켓 클로즈");
		    			} catch (IOException e) {
		    				e.printStackTrace();
		    				Log.e("HAN", "소켓 클로즈 = "+e);
		    			}
		    		}
					  
					  Process.killProcess(Process.myPid());
		        }
		    });

		    AlertDialog alert = builder.create();
		    alert.setTitle(title);
		    alert.setIcon(R.drawable.ic_launcher);
		    alert.show();
		}
		
		Handler displayAlertFileDownFailHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        String[] args = (String[])msg.obj;

		        displayFileDownAlert(args[0], args[1]);
		    }
		};
		  
		

	// Downloads one recording: it connects to the file port, starts the audio download in
	// parallel, writes the video, waits for the audio, then hands both files to MainMP4ParSer. The
	// intermediate files are deleted whether it succeeds or fails.
	private class TCPclient implements Runnable {
		
		private String filename;
		private int file_ch;
				
				 public TCPclient(String filename,int file_ch)
				 {
					
					this.filename = filename;
					this.file_ch = file_ch;
				 }
		
				public void run() {
		try {
			File root = Environment.getExternalStorageDirectory();
				
			Socket socket=null;
			socket = new Socket(mprotocol.SERVERIP , mprotocol.FILEDOWNPORT);
			// The audio thread is started before any video is read, so both streams arrive at the
			// same time on separate sockets.
			TCPclient_audio rd = new TCPclient_audio(filename,file_ch);
			 Thread rt_audio=new Thread(rd);
			 rt_audio.start();
			 
			try {
				in  = socket.getInputStream();
				Log.d("HAN3", "파일 다운로드 222 ="+root +"/LOGON/EVENT/"+filename );
						// The local file is named after the requested file plus its camera suffix;
						// an existing file of the same name is overwritten.
						out = new FileOutputStream( root +"/LOGON/EVENT/"+filename);
						 BufferedOutputStream bos = new BufferedOutputStream(out);
		                  byte[] buffer = new byte[4096]; // 버퍼
		                 
		                  int bytesRead; 
		                  long startTime = System.currentTimeMillis();
						 // There is no length header; the loop ends only when the device closes
						 // the connection and read returns -1.
						 while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
							 bos.write(buffer, 0, bytesRead);             
						 bos.flush();
						}
						Log.d("HAN3",  "HAN5 = bytesRead == -1");
						
						bos.close();
                        out.close();   		
                     
                        Log.d("HNA5", "비디오 파일 받기 종료");
                        long endTime = System.currentTimeMillis();
                        Log.d("HAN3", "elapsedTime : " + (endTime - startTime));
                        Log.d("HNA5", "sleep 2000초 시작");
                        // Waits for the parallel audio download to finish before the parser reads
                        // the .pcm file.
                        rt_audio.join();
                        // join() makes the audio thread's writes, including received, visible
                        // here. received is true only if the whole audio stream was written and
                        // closed; otherwise the thrown exception sends control to the cleanup path
                        // below.
                        if (!rd.received) {
                            throw new IOException("audio download failed");
                        }
                        Log.d("HNA5", "sleep 2000占쏙옙 占쏙옙占쏙옙");

						String movie_path = String.valueOf(root) + "/LOGON/EVENT/" +filename;
						// MainMP4ParSer receives the raw video path, the .pcm audio path and the
						// channel; the files removed afterwards include one with a .pcm.aac
						// suffix.
						MainMP4ParSer.MainMP4ParSer(movie_path, movie_path + ".pcm", file_ch);

						// Remove the downloaded source files
						File file1 = new File(movie_path);
						File file2 = new File(movie_path + ".pcm");
						File file3 = new File(movie_path + ".pcm.aac");
						file1.delete();
						file2.delete();
						file3.delete();

						mProgressDialog.dismiss();

						String[] args = {mContext.getResources().getString(R.string.file_download_title2),mContext.getResources().getString(R.string.file_download_complete)};
						Message msg = displayAlertHandler.obtainMessage();
						msg.obj = args;
						displayAlertHandler.sendMessage(msg);
				}
			 catch (Exception e) {
				// Any failure after connecting comes here: the dialog is closed, leftover video,
				// .pcm and .aac files are removed, and the failure alert is posted, which ends the
				// app when confirmed.
				Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = "+e);
				dismissProgress();
				String filename_t = String.valueOf(root) + "/LOGON/EVENT/" +filename;
		 		File file1 = new File(filename_t);
		 				
		 		
                String filename_pcm = String.valueOf(root) + "/LOGON/EVENT/" +filename+".pcm";                   				
				File file2 = new File(filename_pcm);
				String filename_aac = String.valueOf(root) + "/LOGON/EVENT/" +filename+".aac";                   				
				File file3 = new File(filename_aac);
		
                if( file1.exists()) {	
					//검색 파일이 있을  파일 삭제
						file1.delete();
					
				}
                if( file2.exists()) {	
					//검색 파일이 있을  파일 삭제
						file2.delete();
					
				}
                if( file3.exists()) {				
					//검색 파일이 있을  파일 삭제
						file3.delete();
				}		

				String[] args = {mContext.getResources().getString(R.string.file_download_title2),mContext.getResources().getString(R.string.file_download_error)};
				Message msg = displayAlertFileDownFailHandler.obtainMessage();
				msg.obj = args;
				displayAlertFileDownFailHandler.sendMessage(msg);
				
			}finally {
				Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");
				// If the file failed to open, out may be null or left from a previous download.
				if (out != null) {
					out.flush();
					out.close();
				}
				// An exception from these closes skips the rest of this block and reaches the
				// outer catch, which posts a second failure alert.
				socket.close();
			}
		} catch (Exception e) {
			// Reached when the socket cannot be opened, or when closing in the finally block
			// throws.
			Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = "+e);
			dismissProgress();
			String[] args = {mContext.getResources().getString(R.string.file_download_title2),mContext.getResources().getString(R.string.file_download_error)};
			Message msg = displayAlertFileDownFailHandler.obtainMessage();
			msg.obj = args;
			displayAlertFileDownFailHandler.sendMessage(msg);
		}
	}
	}
     //오디오 받기
     private class TCPclient_audio implements Runnable {
			
			/**
			 * file_ch is stored but not read in run().
			 */
			private String filename;
			private int file_ch;
			/**
			 * Written only by this thread and read by TCPclient after join(); it stays false if
			 * any step before the streams close fails.
			 */
			private boolean received;
					
					 public TCPclient_audio(String filename,int file_ch)
					 {
						
						this.filename = filename;
						this.file_ch = file_ch;
					 }
			
					public void run() { 
			try {
				File root = Environment.getExternalStorageDirectory();
				Socket socket=null;
				// Connects to the audio port at the same device address as the video socket.
				socket = new Socket(mprotocol.SERVERIP, mprotocol.AUDIOPORT);
			
				try {
				
					in_audio  = socket.getInputStream();
					Log.d("HAN3", "오디오도 받니?222 ="+root +"/LOGON/EVENT/"+filename+".pcm" );
							// The audio is saved next to the video under the same name plus
							// ".pcm", the path TCPclient later passes to the parser.
							out_audio = new FileOutputStream( root +"/LOGON/EVENT/"+filename+".pcm");
							 BufferedOutputStream bos = new BufferedOutputStream(out_audio);
			                  byte[] buffer = new byte[2048]; // 버퍼
			                 
			                  int bytesRead; 
			                  long startTime = System.currentTimeMillis();
							  while ((bytesRead = in_audio.read(buffer, 0, buffer.length)) != -1) {
								 
							    bos.write(buffer, 0, bytesRead);             
							    bos.flush();
							  }
							Log.d("HAN3",  "HAN5 = audio bytesRead == -1");
							
							bos.close();
	                   		out_audio.close();
	                   		received = true;
	                        Log.d("HNA5", "오디오 파일 받기 종료");
	                        long endTime = System.currentTimeMillis();
	                        Log.d("HAN3", "elapsedTime : " + (endTime - startTime));
	                        
							
						}
				
				 catch (Exception e) {
					// Errors are only logged here; the caller learns of the failure through
					// received remaining false.
					Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = "+e);
				}
				finally {
					if (out_audio != null) {
						out_audio.close();
					}
					// Closing the socket also ends the read loop if it is still blocked, and the
					// outer catch logs any error thrown by these closes.
					socket.close();
					Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");
				}
			} catch (Exception e) {
				Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = "+e);
			}
		}
		}

}
