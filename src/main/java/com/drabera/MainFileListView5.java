/*
 * Lists the photo files in the external storage folder /LOGON/PHOTO/ and lets the user open, share
 * or delete them. The list is rebuilt from disk in onResume and after each delete.
 * insertQueryDataToListView replaces marItem, queues one addItems call per file, and binds a new
 * MyListAdapter to that same list, which the queued Runnables fill about 100 ms later. Each row's
 * adapter item is the file name with the filech digit appended, so the click, long-click and swipe
 * handlers strip one character to rebuild the path. A swipe opens DialogSimple, whose remove
 * button calls deleteDir2 to delete the file and refresh the list. The back key opens an exit
 * dialog; on confirm it sends a final command through MainProtocol, closes its socket and streams,
 * turns Wi-Fi off and kills the process.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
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
@TargetApi(android.os.Build.VERSION_CODES.KITKAT) 
		public class MainFileListView5 extends Activity {
		    /**
		     * Sort keys for sortFileList, compared to st_type with ==. Any other value leaves both
		     * keys empty, so every pair compares equal.
		     */
		    public int COMPARETYPE_NAME = 0 ,COMPARETYPE_DATE = 1;
		    
			private LayoutInflater mInflater ;
			/**
			 * Holds the last MyItem built by an addItems Runnable; each run overwrites it.
			 */
			public static MyItem items ;
		    /**
		     * Backing list of the visible rows. It is static, and insertQueryDataToListView
		     * replaces it whole; queued addItems Runnables keep the list that was current when
		     * they were queued.
		     */
		    public static ArrayList<MyItem> marItem ;
			/**
			 * Static so the static addItems can notify it. It must be non-null by the time a
			 * queued Runnable runs.
			 */
			public static MyListAdapter mMyAdapter ;
			public static ListView mListView ;
			/**
			 * dirPath and mRoot are set to the same /LOGON/PHOTO/ path with a trailing slash, so
			 * file names are appended to it directly.
			 */
			private String dirPath, mRoot, mRoot2;
			/**
			 * Set true when rows are queued and false after each queued row is added.
			 */
			private static boolean mLockListView;
			/**
			 * Its m_out_stream carries the frames built by PreViewOff, wificon and RecordOnOff.
			 */
			MainProtocol mprotocol;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
			setContentView(R.layout.activity_filelistview5);			
			
			// On any Android version above Gingerbread, permitAll lifts every thread-policy check,
			// so disk and network calls are allowed on this thread.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			    StrictMode.setThreadPolicy(policy);
			  }
			MainFreeView.freeviewstop_flag = 1;
			
			mListView = (ListView) findViewById(R.id.moreList);
			// Starts empty; onResume fills the rows through insertQueryDataToListView.
			marItem = new ArrayList<MyItem>();
			mLockListView = true;
			
			mInflater = ( LayoutInflater )getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mMyAdapter = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);
			mListView.setAdapter(mMyAdapter);
			mMyAdapter.notifyDataSetInvalidated();
			Collections.sort(marItem, myComparator); //아이템 생성 후 소팅  
				
			
			   // One object serves as both touch and scroll listener. A swipe on a row calls
			   // onDismiss with the swiped positions.
			   SwipeDismissListViewTouchListener touchListener =
	                    new SwipeDismissListViewTouchListener(
	                    		mListView,
	                    
	                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
	                                @Override
	                                public boolean canDismiss(int position) {
	                                    
	                                	
	                                    // Every row can be swiped.
	                                    return true;
	                                }
	                                @Override
	                                public void onDismiss(final ListView listView,int[] reverseSortedPositions) {
	                                   
	                                    // Positions arrive highest first. No row is removed here:
	                                    // each position only opens a delete confirmation, and the
	                                    // list is rebuilt from disk only if the user confirms.
	                                    for (int position : reverseSortedPositions) {
	                                    		///여기서 파일이름을 얻어옴
	                                             String filename_full = (String) listView.getAdapter().getItem(position);
	                                             // Drops the filech digit after the file name. The
	                                             // click and long-click handlers do the same.
	                                             String filename_sub = filename_full.substring(0, filename_full.length() - 1); 
	                                             Log.e("PHL","11filename_sub = "+filename_sub);
		                                            final File storageDir_photo = Environment.getExternalStorageDirectory();//장치 루트 +/LOGON부터 시작이니까.
		                                            Log.e("PHL","str2 = "+storageDir_photo);
		                                            // The folder path is rebuilt on each swipe, so it
		                                            // follows the current external storage root.
		                                            mRoot = storageDir_photo +"/LOGON/PHOTO/";
		                                            Log.e("PHL","mRoot = "+mRoot);
		    	                                   Log.e("PHL","전체경로 :  = "+ mRoot + filename_sub);
	                                            DialogSimple(mRoot + filename_sub,1);//여기서 팝업창 띄운다
	                                    }
	                                    // Redraws the rows once the dialogs are open; marItem
	                                    // itself has not changed at this point.
	                                    mMyAdapter.notifyDataSetChanged();
	                                    
	                                }
	                            });
			    mListView.setOnTouchListener(touchListener);
	            // Setting this scroll listener is required to ensure that during ListView scrolling,
	            // we don't look for swipes.
	            mListView.setOnScrollListener(touchListener.makeScrollListener());
	            mMyAdapter.notifyDataSetChanged();
			    
			    // A tap opens MainPhotoView with the full file path in the "filename" extra, built
			    // the same way as in the swipe and long-click handlers.
			    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
						Log.e("PHL2", "파일리스트 클릭");
						 //여기서 파일이름을 얻어옴 리스트뷰 클릭시
			             String filename_full = (String) parent.getAdapter().getItem(position);
			             // Example: a row built from name a.jpg and filech 1 makes getItem return
			             // "a.jpg1", and dropping the last character gives back "a.jpg".
			             String filename_sub = filename_full.substring(0, filename_full.length() - 1); 
			             Log.d("PHL3","filename_sub ="+filename_sub);
							File storageDir_photo = Environment.getExternalStorageDirectory();//장치 루트 +/LOGON부터 시작이니까.
							Intent i = new Intent(MainFileListView5.this,com.drabera.MainPhotoView.class);
							i.putExtra("filename", storageDir_photo + "/LOGON/PHOTO/" + filename_sub);
                           	
                           	startActivity(i);
					
					}
					});
			    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {//리스트 롱 터치시 선택한 파일 공유
			        @Override
			        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long arg3) {
			        	 ///여기서 파일이름을 얻어옴
			             String filename_full = (String) adapterView.getAdapter().getItem(position);
			             String filename_sub = filename_full.substring(0, filename_full.length() - 1); 
			             Log.e("PHL","filename_sub = "+filename_sub);
			             Log.e("PHL","arg3 = "+arg3);
			             final File storageDir_photo = Environment.getExternalStorageDirectory();//장치 루트 +/LOGON부터 시작이니까.
			             Log.e("PHL","str2 = "+storageDir_photo);
			             mRoot = storageDir_photo +"/LOGON/PHOTO/";
			             Log.e("PHL","mRoot = "+mRoot);
  	                     Log.e("PHL","전체경로 :  = "+ mRoot + filename_sub);
					Uri uri = Uri.fromFile(new File(mRoot, filename_sub));       
					 Intent share = new Intent(android.content.Intent.ACTION_SEND);
				        share.setType("image/*");
				        share.putExtra(Intent.EXTRA_STREAM, uri);

				        // The chooser title is an empty string. Returning true marks the long
				        // click as handled, so the tap listener is not called as well.
				        Intent send = Intent.createChooser(share, "");
				        startActivity(send);
			        	 return true;
			        }
			    });

		    // Creates the photo folder when external storage is mounted. If it is not mounted,
		    // dirPath and mRoot stay unset until a handler or onResume sets them.
		    File storageDir = Environment.getExternalStorageDirectory();//장치 루트 +/LOGON부터 시작이니까.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//SD 카드 유무 확인
				dirPath = storageDir + "/LOGON/PHOTO/";
				mRoot = storageDir + "/LOGON/PHOTO/";
                Log.e("PHL","dirPath  = "+dirPath);
				File dirFile = new File(dirPath);
				if(!dirFile.exists())
					dirFile.mkdirs();
			}
		}
		/**
		 * Shows a confirmation for deleting filePath that cannot be dismissed by tapping outside
		 * or pressing back. Only the remove button acts, by calling deleteDir2; cancel just closes
		 * the dialog. The builder uses MainActivity.context, so the dialog is attached to that
		 * context rather than to this activity.
		 */
		private void DialogSimple(final String filePath, int type){
		    final String CANCEL = getResources().getString(R.string.action_cancel); ///취소
		    final String REMOVE= getResources().getString(R.string.action_remove);//삭제
		    String message = getResources().getString(R.string.file_remove_quest);//파일을 삭제 하시겠습니까 ?
		    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.context); 
          /* AlertDialog를 생성하기 위해 Builder 클래스 생성자를 이용한다. */
		    alertDialog.setMessage(message)//삭제
		    .setCancelable(false)
		    .setPositiveButton(REMOVE, new DialogInterface.OnClickListener() { ///삭제
		    	 /* 버튼의 대한 이벤트 핸들러 */
	    	 public void onClick(DialogInterface dialog, int which) {
	    		 deleteDir2(filePath);
	    	 }
	    	 
		    })	    	 ////취소
		    .setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
			   dialog.cancel();  ///이 윈도우 닫기
			 }
		    });
		AlertDialog alert = alertDialog.create();     /* 알림창의 제목을 설정한다. */
		alert.setTitle(REMOVE);            /* 알림창 아이콘을 설정한다. */
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();    /* AlertDialog의 show메소드를 이용하여 알림창을 표시한다. */
		    
		  }
		  /**
		   * Deletes the single file at a_path, then rebuilds the whole list from the photo folder.
		   * The result of File.delete is not checked and 1 is returned in every case, so the
		   * refresh runs whether or not the file was removed.
		   */
		  public int deleteDir2(String a_path)
		  {
			
			File newfile = new File(a_path);
			newfile.delete();  

			final File storageDir_photo = Environment.getExternalStorageDirectory();//장치 루트 +/LOGON부터 시작이니까.
			mRoot = storageDir_photo +"/LOGON/PHOTO/";
			Log.e("PHL","a_path = "+a_path);
			Log.e("PHL","mRoot = "+mRoot);
			insertQueryDataToListView(mRoot); //리프레쉬 기능
			return 1;

		  }
		/**
		 * marItem is replaced before any rows are queued, so each addItems Runnable captures the
		 * new list. The new adapter is bound to that list while it is still empty, and rows appear
		 * as the Runnables run about 100 ms later.
		 */
		public void insertQueryDataToListView(String path) {
			marItem = new ArrayList<MyItem>();
			
			File file = new File(path); //리프레쉬 시 변한 mroot로 적용

			// listFiles returns null if the path is not a readable directory. The list is then
			// empty.
			File[] tempList = file.listFiles();
			if(tempList == null)
				tempList = new File[0];
			// Oldest file first, since the date keys are compared in ascending order.
			tempList = sortFileList(tempList, COMPARETYPE_DATE);
			String filename;
			for(int i=0; i<tempList.length; i++)
			{
				//돌면서 아이템을 추가한다.
				filename = tempList[i].getName();
				addItems(filename,1);
			}
			mMyAdapter = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);
			mListView.setAdapter(mMyAdapter);
			    mMyAdapter.notifyDataSetChanged(); 
		}
		/**
		 * Sorts temp in place and returns the same array. The keys are strings: names for
		 * COMPARETYPE_NAME, or each lastModified millisecond value as decimal text for
		 * COMPARETYPE_DATE.
		 */
		public File[] sortFileList(File[] temp, final int st_type ) {// File.lastModified() 이용

		    Arrays.sort(temp,  new Comparator <Object> ()
		    { 

		      public int compare(Object o1, Object o2) { 

		        String name1 = "", name2 = ""; 

		        if (st_type == COMPARETYPE_NAME) { 
		          name1 = ((File)o1).getName(); 
		          name2 = ((File)o2).getName(); 

		        } 
		        else if (st_type == COMPARETYPE_DATE) { 
		          // Compared as text, digit by digit: for example "1600000000000" sorts before
		          // "1700000000000", the same as numeric order when both values have the same
		          // number of digits.
		          name1 = ((File)o1).lastModified() + ""; 
		          name2 = ((File)o2).lastModified() + ""; 
		        } 

		 
		            return name1.compareTo(name2);
		        }
		    });
		    return temp; 
		    }
		/**
		 * compare returns 0 for every pair, so Collections.sort with it keeps the existing order.
		 */
		private static final Comparator myComparator = new Comparator() {
		    private final Collator collator = Collator.getInstance();

		    public int compare(Object object1, Object object2) {

		        return 0;
		    } 
		};
		/**
		 * Appends every file in dirPath, oldest first, to the current marItem without creating a
		 * new list or adapter.
		 */
		private void getDir(String dirPath) {
			File f = new File(dirPath);
			File[] tempList = sortFileList(f.listFiles(), COMPARETYPE_DATE);

			String filename;
			for(int i=0; i<tempList.length; i++)
			{
				//돌면서 아이템을 추가한다.
				filename = tempList[i].getName();
				addItems(filename,1);
			}
		}
		/**
		 * Adapter over a fixed ArrayList reference. getItem returns sCustId + sCustId2 as one
		 * String, which the list handlers cast and then strip of its last character.
		 */
		class MyListAdapter extends BaseAdapter {
	
			Context cContext ;
			LayoutInflater lInflater ;
			ArrayList<MyItem> alSrc ;
			int layout ;
			public MyListAdapter(Context c, int resId, ArrayList<MyItem> ar){
				cContext = c ;
				lInflater = (LayoutInflater) cContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				alSrc = ar ;
				layout = resId ;
			}
			@Override
			public int getCount() {
				return alSrc.size();
			}

			@Override
			public Object getItem(int position) {
				// Joins the name and the filech text, for example "a.jpg" + "1" = "a.jpg1"; the
				// list handlers cast this result to String.
				return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
			}

			@Override
			public long getItemId(int position) {
				return position ;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row view when ListView supplies one, and inflates only when
				// convertView is null.
				if ( convertView == null )
					convertView = lInflater.inflate(layout, parent, false) ;
				
				String temp = alSrc.get(position).sCustId ;
				((TextView)convertView.findViewById(R.id.tvCoustId)).setText(alSrc.get(position).sCustId);
				temp = alSrc.get(position).sCustId2 ;
				((TextView)convertView.findViewById(R.id.tvCoustId2)).setText(alSrc.get(position).sCustId2);
				View edit = convertView.findViewById(R.id.tvCoustId2);
				// The second text view is filled but hidden with GONE, so it takes no space. The
				// send button uses INVISIBLE, which keeps its space in the row.
				edit.setVisibility(View.GONE);

				Button btn = (Button)convertView.findViewById(R.id.sendBtn);
				btn.setVisibility(View.INVISIBLE);
				
				return convertView;
			}
			
		}
		
		/**
		 * One row: sCustId holds the file name and sCustId2 holds the filech value as text.
		 */
		public static class MyItem {
			String sCustId ;
			String sCustId2 ;
	
			MyItem(String sCustId, String sCustId2) {
				this.sCustId = sCustId ;
				this.sCustId2 = sCustId2 ;
			}
		}

	   /**
	    * Queues the row instead of adding it at once. The Runnable is posted 100 ms later on a
	    * Handler bound to the calling thread's Looper, so the caller must be on a thread with a
	    * Looper. The list reference is read now, so a later replacement of marItem does not
	    * redirect this row.
	    */
	   public static void addItems(final String filename,final int filech) {
		   mLockListView = true;
		   final ArrayList<MyItem> list = marItem;
	        Runnable updateList = new Runnable() {
	            public void run() {
	            	items = new MyItem(filename, String.valueOf(filech));
	    			list.add(items);
	    			
	    			// Notifies after each single add, so n files cause n redraws.
	    			mMyAdapter.notifyDataSetChanged();
	    			mLockListView = false;
	            }
	        };
	        Handler handler = new Handler();
	        handler.postDelayed(updateList, 100);
	    }
	   /**
	    * Builds one command frame and writes it to mprotocol's output stream; an IOException is
	    * only printed.
	    */
	   public void PreViewOff()  //Off 
	   	{
	   		byte[] txbuf;
		    txbuf = new byte[256];
		    int index = 0;
		    // Frame layout: a header byte, two command bytes, then 4,0,0,0, then the EXT byte,
		    // then a checksum byte. That makes 9 bytes, and only the first index bytes of the
		    // 256-byte buffer are sent.
		    txbuf[index++] = MainProtocol.HEAD_PHONE;
		    txbuf[index++] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
		    txbuf[index++] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;
		    txbuf[index++] = 4;
		    txbuf[index++] = 0;
		    txbuf[index++] = 0;
		    txbuf[index++] = 0;
		    txbuf[index++] = MainProtocol.EXT;
		    // The checksum slot starts as a copy of byte 0, so the XOR loop below folds in every
		    // byte that comes before it.
		    txbuf[index++] = txbuf[0];
			    
		    // check sum
		    for (int i = 1; i < index-1; i++) {
		    	// XORs bytes 1 to index-2 into the last byte. With byte 0 already copied there,
		    	// the result is the XOR of all bytes from the header through EXT; for example,
		    	// bytes A, B and C give A^B^C.
		    	txbuf[index-1] ^= txbuf[i];
		   	}
		    
		    try {
		    	mprotocol.m_out_stream.write(txbuf, 0, index);
		    	mprotocol.m_out_stream.flush();
		    } catch(IOException e) { e.printStackTrace(); }
		   
		    Log.e("PHL2", "핸드폰 사진 프리뷰 정지");

	   	} 
	   /**
	    * Uses the same frame form as PreViewOff, with a four-byte 1,0,0,0 block after the 4,0,0,0
	    * field. The frame is 13 bytes, checksummed the same way.
	    */
	   public void wificon() 
	   {
	   		byte[] txbuf;
	   	    txbuf = new byte[256];
	   	    int index = 0;
	   	    txbuf[index++] = MainProtocol.HEAD_PHONE;
	   	    txbuf[index++] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;
	   	    txbuf[index++] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;
	   	    txbuf[index++] = 4;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 1;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = MainProtocol.EXT;
	   	    txbuf[index++] = txbuf[0];
	   		    
	   	    // check sum
	   	    for (int i = 1; i < index-1; i++) {
	   	    	// With index at 13, this folds bytes 1 to 11 into byte 12.
	   	    	txbuf[index-1] ^= txbuf[i];
	   	   	}
	   	    
	   	    try {
	   	    	mprotocol.m_out_stream.write(txbuf, 0, index);
	   	    	mprotocol.m_out_stream.flush();
	   	    } catch(IOException e) { e.printStackTrace(); }
	   	   
	   	    Log.e("PHL2", "핸드폰 사진  wifi접속 데이터 보내기");

	   	} 
	   /**
	    * Uses the same 13-byte form as wificon, but the four-byte block after 4,0,0,0 is all
	    * zeros.
	    */
	   public void RecordOnOff() 
	   {
	   		byte[] txbuf;
	   	    txbuf = new byte[256];
	   	    int index = 0;
	   	    txbuf[index++] = MainProtocol.HEAD_PHONE;
	   	    txbuf[index++] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;
	   	    txbuf[index++] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;
	   	    txbuf[index++] = 4;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = 0;
	   	    txbuf[index++] = MainProtocol.EXT;
	   	    txbuf[index++] = txbuf[0];
	   		    
	   	    // check sum
	   	    for (int i = 1; i < index-1; i++) {
	   	    	txbuf[index-1] ^= txbuf[i];
	   	   	}
	   	    
	   	    try {
	   	    	mprotocol.m_out_stream.write(txbuf, 0, index);
	   	    	mprotocol.m_out_stream.flush();
	   	    } catch(IOException e) { e.printStackTrace(); }
	   	   
	   	    Log.e("PHL2", "핸드폰 충격 영상 온오프보내기");

	   	} 
		protected void onPause()
		{
			Log.e("PHL2", "onPause");
			super.onPause();

			   // Reads the Wi-Fi gateway address from the DHCP info and formats it as dotted text,
			   // lowest byte first.
			   WifiManager Wifi = (WifiManager)MainFileListView5.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		           DhcpInfo d=Wifi.getDhcpInfo(); 
		        int ipAddr = d.gateway; 
		           // Example: gateway 0x0101A8C0 yields 0xC0, 0xA8, 0x01, 0x01 in that order,
		           // which prints as 192.168.1.1.
		           String ipAddress = String.format("%d.%d.%d.%d", (ipAddr & 0xff), (ipAddr>> 8 & 0xff), (ipAddr>> 16 & 0xff), (ipAddr>> 24 & 0xff));
		 
		           Log.e("PHL2","ipAddress ="+ipAddress);	
	            
	            ////여기서 와이파이 연결 되어 있나 안되어 있나 판별
	            ipAddress.equals(MainProtocol.SERVERIP);

		}
		/**
		 * Back opens an exit confirmation and consumes the key. Home kills the process at once.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:{
				String EXITTITLE = getResources().getString(R.string.app_exit); //종료
				String EXITMESSAGE = getResources().getString(R.string.app_exit_quest); //프로그램을 종료하시겠습니까 ?
				
				String ACTION_YES = getResources().getString(R.string.action_yes); //예
				String ACTION_NO = getResources().getString(R.string.action_no); //아니오
				
				new AlertDialog.Builder(MainActivity.context)
				.setTitle(EXITTITLE)
				.setMessage(EXITMESSAGE)
				.setPositiveButton(ACTION_YES,
    			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						WifiManager Wifi = (WifiManager)MainFileListView5.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

						// Sends one command with index 0 through MainProtocol.send. A negative
						// result is logged as failure, and shutdown continues either way.
						MainProtocol.CNSSimpleIndex SimpleIndex = new MainProtocol.CNSSimpleIndex();
						
						SimpleIndex.setIndex(0);
						if(MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, SimpleIndex.getBytes(), -1) < 0){
							Log.d("PHL5", "종료 실패");
						} else {
							Log.d("PHL5", "종료 성공");
						}
						
						try	{
							// The socket is closed before its streams; an IOException from any
							// close skips the closes after it.
							if(MainProtocol.mSock != null)	{
								MainProtocol.mSock.close();
								
								MainProtocol.m_out_stream.close();
								
								MainProtocol.m_in_stream.close();
								
							}
						} catch(IOException e) { e.printStackTrace(); }
						
						// Wi-Fi is turned off only if it is currently on.
						if (Wifi != null) {
							if (Wifi.isWifiEnabled() == true) {
								Wifi.setWifiEnabled(false);
							}
						}
						
						// Ends the whole app process after the shutdown steps above.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
    			})
    			.setNegativeButton(ACTION_NO, null)
    		.show();
			}
				
				return true;
				
			case KeyEvent.KEYCODE_HOME:
				android.os.Process.killProcess(android.os.Process.myPid());
                break;
			default:
				break;
			}
			// The back key returns above, so the default handling does not finish the activity
			// under the exit dialog. The dialog is tied to MainActivity.context, not this screen.
			return super.onKeyDown(keyCode, event);
		}
		
		
		
		
		
		 /**
		  * Rebuilds the list from the photo folder each time the screen comes back to the
		  * foreground, so files added or removed while it was hidden are shown.
		  */
		 protected void onResume()
		 {
			 Log.d("jdoe", "#### " + getClass().getName() + "::onResume ####");
			 final File storageDir = Environment.getExternalStorageDirectory();//장치 루트 +/LOGON부터 시작이니까.
			 dirPath = storageDir + "/LOGON/PHOTO/";
			 
			 insertQueryDataToListView(dirPath);
			 super.onResume();
		 }
}
