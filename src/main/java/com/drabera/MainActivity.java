/*
 * Hosts the app's three-tab screen, with each tab embedding another activity launched by intent,
 * and decides what happens when the screen is left. After a tab switch, the two other tabs are
 * disabled, and a posted runnable re-enables all three a second later. Lifecycle callbacks share
 * the static MainProtocol.OnStopFlag with other screens. onRestart sets it, and when onStop finds
 * it set, the activity sends a connection-state command, closes the socket and streams, turns
 * Wi-Fi off and kills its own process. It waits a second before the kill if any file list view
 * reports a share value of 1.
 */
package com.drabera;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.TabHost;
import android.widget.TextView;

import com.brameto.e100.setting.ActivitySetting;
import com.brameto.e100.utils.Logger;

import java.io.IOException;

@TargetApi(19)
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener 
{
	/**
	 * Set in onCreate from getTabHost(). onTabChanged and splashhandler index its tab views 0 to 2
	 * in the order the tabs are added.
	 */
	static TabHost tabHost;
	/**
	 * Assigned this activity in onCreate, so other classes can reach it through the static field.
	 */
	public static Context context;
	MainProtocol mprotocol;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {       
    	super.onCreate(savedInstanceState);

		// 화면을 켜진 상태로 유지
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        
 		setContentView(R.layout.activity_main);
 		
 		
 		context = this;
 		
 		Resources resources = this.getResources();

 		// Copies the launching intent and reads wifi_forward, with 0 when absent; the value is
 		// only logged here.
 		Intent resourcesintent = new Intent(this.getIntent());
 		int forwarddata = resourcesintent.getIntExtra("wifi_forward", 0);//0이 디폴트 값
 		Log.d("HAN6", "wifi_forward = "+forwarddata);
 		

 		tabHost = getTabHost();
		// 완성된 TabHost를 보여주는 윈도우 구성
		TabHost.TabSpec tabSpecLivestream;
		TabHost.TabSpec tabSpecFiledown;
		TabHost.TabSpec tabSetup;
		
		Intent intent_1 = new Intent().setClass(MainActivity.this, MainFreeView.class);
		// The live-stream tab passes wifi_forward = 1 to MainFreeView.
		intent_1.putExtra("wifi_forward", 1);
		
		String TabName_1 = getResources().getString(R.string.tab_live_stream);
		String TabName_2 = getResources().getString(R.string.tab_file_list);
		String TabName_3 = getResources().getString(R.string.tab_setting);
		
		// Tab tags are the localized tab labels, so onTabChanged must compare against the same
		// string resources to tell the tabs apart.
		tabSpecLivestream = tabHost.newTabSpec(TabName_1);
		tabSpecLivestream.setIndicator(TabName_1, resources.getDrawable(android.R.drawable.ic_menu_agenda));
		tabSpecLivestream.setContent(intent_1);
		tabHost.addTab(tabSpecLivestream);

		Intent intent_2 = new Intent().setClass(MainActivity.this,
				MainFileListView.class);
		tabSpecFiledown = tabHost
				.newTabSpec(TabName_2)
				.setIndicator(TabName_2, (getResources().getDrawable(android.R.drawable.ic_menu_edit)))
				.setContent(intent_2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tabSpecFiledown);
		
		
		Intent intent_3 = new Intent().setClass(MainActivity.this,
				ActivitySetting.class);
		tabSetup = tabHost
				.newTabSpec(TabName_3)
				.setIndicator(TabName_3, (getResources().getDrawable(android.R.drawable.ic_menu_help)))
				.setContent(intent_3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tabSetup);
		
		tabHost.setOnTabChangedListener(this);
		
		// Child indexes 0, 1 and 2 follow the order of the addTab calls above, so all three tabs
		// must be added before these lookups.
		TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
		
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); //글자크기 조절
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); //글자크기 조절
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); //글자크기 조절
		
    }
	/**
	 * Returns 1 when isSoftkeyYn reports soft keys and 0 otherwise, logging the result.
	 */
	private int checkLgPhone(){
		int notlgnum = 0;
		if(isSoftkeyYn(this)){
			Log.i("HAN3", "LGphone");
			notlgnum = 1;
		}else{
			Log.i("HAN3", "not LGphone");
			notlgnum = 0;
		}
		Log.i("HAN3", "notlg = "+notlgnum);
		return notlgnum;
	}
	/**
	 * LG폰 구분때문에 쓰이는 부분
	 * @param context
	 * @return softKey YN
	 */
	public static boolean isSoftkeyYn(Context context) {
	    // Check SoftKey
	    if (Build.VERSION.SDK_INT >= 14) {
	        // On API 14 and above, the check combines the permanent menu key flag with whether the
	        // key map has a back key; below 14 the method returns false.
	        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
	        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

	        // On LGE devices, soft keys count as present only when neither key exists. For
	        // example, a back key with no menu key gives false here, while other makers return
	        // true for the same keys below, since they need both keys to report no soft keys.
	        if (Build.MANUFACTURER.equalsIgnoreCase("LGE")) {
	            //LG is exhibiting strange for only the case of soft-key disappears when a hard key.
	            if (!hasMenuKey && !hasBackKey)  {
	                return true;
	            }else {
	                return false;
	            }
	        }

	        // If both hard keys are present at the same time, the case ,soft-key doesn't exist
	        if (hasMenuKey && hasBackKey) {
	            return false;
	        } else {
	            return true;
	        }
	    }

	    // Lower than 14. impossible to check.
	    return false;
	}
	
	/**
	 * On API 17 and above, compares the real display size with the size given to apps, and any
	 * shortfall is taken as space used by on-screen keys. For example, a real height of 1920 and a
	 * display height of 1794 give 126 > 0, so true. Below 17, it returns true when neither the
	 * menu nor the back hard key exists.
	 */
	public boolean hasSoftKeys(){
		
	    boolean hasSoftwareKeys = true;
	      
	    if(Build.VERSION.SDK_INT >= 17){ //jelly bean mr1
	        Display d = getWindowManager().getDefaultDisplay();
	      
	        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
	        d.getRealMetrics(realDisplayMetrics);
	      
	        int realHeight = realDisplayMetrics.heightPixels;
	        int realWidth = realDisplayMetrics.widthPixels;
	      
	        DisplayMetrics displayMetrics = new DisplayMetrics();
	        d.getMetrics(displayMetrics);
	      
	        int displayHeight = displayMetrics.heightPixels;
	        int displayWidth = displayMetrics.widthPixels;
	      
	        hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
	    }
	    else{
	        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
	        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	        hasSoftwareKeys = !hasMenuKey && !hasBackKey;
	    }
	      
	    return hasSoftwareKeys;     
	}

	// 탭 전환 직후 잠시 막아두었던 탭들을 다시 활성화
	class splashhandler implements Runnable{

		/**
		 * Re-enables all three tab views and makes them clickable again, undoing whichever two
		 * onTabChanged disabled; it runs through the Handler created there.
		 */
		public void run()
		{
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(true);
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(true);
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(true);
		}
		
	}
	
	@Override
	public void onTabChanged(String tabId)
	{
		// For the selected tab, disables the other two for 1000 ms so the user cannot switch again
		// until splashhandler restores them. A tag matching none of the three labels leaves every
		// tab enabled.
		Log.e("HAN3", "여기 타니 = "+tabId);
		String TabName_1 = getResources().getString(R.string.tab_live_stream);
		String TabName_2 = getResources().getString(R.string.tab_file_list);
		String TabName_3 = getResources().getString(R.string.tab_setting);
		
		if(tabId.equals(TabName_1)){
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);

			Handler handler = new Handler();
			handler.postDelayed(new splashhandler(), 1000);	// 1 초 후에 handler.run 실행
			
		}else if(tabId.equals(TabName_2)){
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);

			Handler handler = new Handler();
			handler.postDelayed(new splashhandler(), 1000);	// 1 초 후에 handler.run 실행
		}else if(tabId.equals(TabName_3)){
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);

			Handler handler = new Handler();
			handler.postDelayed(new splashhandler(), 1000);	// 1 초 후에 handler.run 실행
		}
	}
	
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		// Arms the shutdown path, so the next onStop after returning to this screen ends the
		// session; MainFileDownView2 clears the same flag in its onCreate.
		MainProtocol.OnStopFlag = true;
		super.onRestart();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		Log.e("HAN5", "#### " + this.getClass().getName() + "::onStop ####");

		// Only when the flag is set does leaving this screen end the session; otherwise the stop
		// is only logged.
		if(MainProtocol.OnStopFlag)
		{
			Log.e("HAN5", "죽자");
			// The connection-state command with index 0 is sent before the socket and streams are
			// closed below.
			MainProtocol.CNSSimpleIndex simpleindex = new MainProtocol.CNSSimpleIndex();
			simpleindex.setIndex(0);
			MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, simpleindex.getBytes(), -1);
			
			try
			{
				// cloud disconnect
				if (mprotocol.mSock != null)
				{
					// The socket and both static streams are closed only when a socket exists. An
					// IOException from any close is printed and skipped, so the Wi-Fi and process
					// steps still run.
					mprotocol.mSock.close();
					MainProtocol.m_out_stream.close();
					MainProtocol.m_in_stream.close();
				}
				Log.d("HAN5", "MainProtocol.WIFI_SSID = "+MainProtocol.WIFI_SSID);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			SystemClock.sleep(100);
			
			// After a 100 ms pause, Wi-Fi is switched off, but only if it is currently on.
			WifiManager wifimanager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
			
			if(wifimanager.isWifiEnabled()){
				wifimanager.setWifiEnabled(false);
			}

			// If any of the three file-list views reports a share value of 1, the activity
			// finishes now and the kill is delayed 1000 ms; otherwise the process is killed at
			// once.
			if(MainFileListView2.mShareValue_I==1 || MainFileListView3.mShareValue_E==1 || MainFileListView4.mShareValue_P==1){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						Logger.e("mShareValue 101_I"+MainFileListView2.mShareValue_I);
						Logger.e("mShareValue 101_E"+MainFileListView3.mShareValue_E);
						Logger.e("mShareValue 101_P"+MainFileListView4.mShareValue_P);
						Process.killProcess(Process.myPid());
					}				
				}, 1000);
				finish();
			}else{
				Logger.e("mShareValue 99999_I"+MainFileListView2.mShareValue_I);
				Logger.e("mShareValue 99999_E"+MainFileListView3.mShareValue_E);
				Logger.e("mShareValue 99999_P"+MainFileListView4.mShareValue_P);
				Process.killProcess(Process.myPid());
			}
		}

		else
		{
			Log.e("HAN5", "죽지말자");
		}
		// Reached when the flag is clear, and on the delayed-kill path before the posted runnable
		// fires.
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

}
