/*
 * Hosts four tabs, each launching its own file-list activity with FLAG_ACTIVITY_CLEAR_TOP, and
 * stores the chosen tab in the static flag_black as 2, 3, 4 or 5. On a tab change, onTabChanged
 * disables the other three tabs and posts splashhandler, which re-enables all four one second
 * later. Tab ids are the localized tab strings, so onTabChanged reads the same resources again to
 * tell which tab was picked.
 */
package com.drabera;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;

public class MainFileListView_blackbox1 extends TabActivity implements TabHost.OnTabChangeListener {
	
	TabHost tabHost;
	/**
	 * Code of the selected tab: 2 normal, 3 event, 4 park, 5 photo. It is static, so the whole
	 * process shares one value.
	 */
	public static int flag_black = 2;
	/**
	 * Set to 1 on every tab change; this class never resets it.
	 */
	public static int flag_image_button = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistviewblackbox1);
		flag_black = 2; // a new instance opens on the normal tab
		

		Resources res = getResources();
		// 각 탭에서 사용할 액티비티 클래스들
		tabHost = getTabHost();

		// Tabs are added in this order, so their widget indexes are 0 normal, 1 event, 2 park and
		// 3 photo. onTabChanged and splashhandler rely on these indexes.
		Intent normalIntent = new Intent().setClass(this, MainFileListView_blackbox2.class);
		
		final String TabNormal = getResources().getString(R.string.tab_normal); //일반
		final String TabEvent = getResources().getString(R.string.tab_event); //충격					
		final String TabPark = getResources().getString(R.string.tab_park); //주차
		final String TabPhoto = getResources().getString(R.string.tab_photo); //수동
		

		// The tab id and the indicator label are the same string.
		TabHost.TabSpec normalTab = tabHost.newTabSpec(TabNormal)                   // 각 탭의 indicator 정의 부분
				.setIndicator(TabNormal, res.getDrawable(android.R.drawable.ic_menu_agenda))
				.setContent(normalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));// 탭을 클릭하면 이동(생성)할 액티비티 클래스 설정
		tabHost.addTab(normalTab);

		Log.e("PHL3", "여기 타니?");
		Intent eventIntent = new Intent().setClass(this, MainFileListView_blackbox3.class);
		
		TabHost.TabSpec eventTab = tabHost.newTabSpec(TabEvent)                   // 각 탭의 indicator 정의 부분
				.setIndicator(TabEvent, res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(eventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));// 탭을 클릭하면 이동(생성)할 액티비티 클래스 설정
		tabHost.addTab(eventTab);

		Intent parkIntent = new Intent().setClass(this, MainFileListView_blackbox4.class);
		TabHost.TabSpec parkTab = tabHost.newTabSpec(TabPark)                   // 각 탭의 indicator 정의 부분
				.setIndicator(TabPark, res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(parkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));// 탭을 클릭하면 이동(생성)할 액티비티 클래스 설정
		tabHost.addTab(parkTab);
		
		Intent photoIntent = new Intent().setClass(this, MainFileListView_blackbox5.class);
		
		TabHost.TabSpec photoTab = tabHost.newTabSpec(TabPhoto)                   // 각 탭의 indicator 정의 부분
				.setIndicator(TabPhoto, res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));// 탭을 클릭하면 이동(생성)할 액티비티 클래스 설정
		tabHost.addTab(photoTab);
		
		tabHost.setOnTabChangedListener(this);
		
		TextView tv;
        // Sets each of the four tab titles to 14 sp; indexes 0 to 3 must match the tabs added
        // above.
        tv=(TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tv.setTextSize( 14.0f);
        tv=(TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tv.setTextSize( 14.0f);
        tv=(TextView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
        tv.setTextSize( 14.0f);
        tv=(TextView) tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
        tv.setTextSize( 14.0f);
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.e("PHL3", "여기 타니 = "+tabId);
		final String TabNormal = getResources().getString(R.string.tab_normal); //일반
		final String TabEvent = getResources().getString(R.string.tab_event); //충격					
		final String TabPark = getResources().getString(R.string.tab_park); //주차
		final String TabPhoto = getResources().getString(R.string.tab_photo); //수동
		flag_image_button = 1;
		
		if(tabId.equals(TabNormal)){
			// The other three tabs stay disabled until splashhandler runs, so another tab change
			// cannot start for one second.
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);///탭 넘어가는거 비활성화
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false); ///탭 넘어가는거 비활성화
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);
			// Each change posts its own Runnable on a new Handler of the calling thread. An
			// earlier pending Runnable still re-enables all tabs when it fires.
			new Handler().postDelayed(new splashhandler(), 1000);
			flag_black = 2; //일반
			
		}
		else if(tabId.equals(TabEvent)){
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);///탭 넘어가는거 비활성화
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(false); ///탭 넘어가는거 비활성화
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);
			new Handler().postDelayed(new splashhandler(), 1000);
			flag_black = 3; //충격
			
		}
		else if(tabId.equals(TabPark)){
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);///탭 넘어가는거 비활성화
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(false); ///탭 넘어가는거 비활성화
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);
			new Handler().postDelayed(new splashhandler(), 1000);
			flag_black = 4; //주차
		}
		else if(tabId.equals(TabPhoto)){
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);///탭 넘어가는거 비활성화
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(false); ///탭 넘어가는거 비활성화
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
			
			new Handler().postDelayed(new splashhandler(), 1000);
			flag_black = 5; //수동
		}
	}
	
	 

	
	/**
	 * Re-enables all four tabs, whichever tab was chosen.
	 */
	class splashhandler implements Runnable{
		public void run(){
			// 모든 탭을 다시 활성화
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(true);
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(true);
			tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(3).setClickable(true);
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(true);
		}
	}
}
