/*
 * Hosts a two-tab screen: the first tab runs MainFileListView1 and the second runs
 * MainFileListView_blackbox1, each tab id being its localized title. onCreate builds the tabs and
 * reads the Wi-Fi DHCP gateway. Unless the gateway equals MainProtocol.SERVERIP, it disables the
 * first tab and makes the second unclickable and grey. A sort button starts hidden, and
 * onTabChanged shows it only while the second tab is current. Each click flips a 0/1 order flag
 * kept in the "save_edit" preferences, passes the new value to FileList on one of four list
 * classes chosen by flag_black, and swaps the button image by country.
 */
package com.drabera;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

// 다운로드 파일 리스트 

public class MainFileListView extends TabActivity implements TabHost.OnTabChangeListener{
	
	private TabHost mTabHost01;
	/**
	 * Set to this activity in onCreate, so it refers to the most recently created instance.
	 */
	public static Context mContext2;
	/**
	 * Static handle to the sort button, assigned in onCreate and assigned again whenever a tab
	 * other than the black box tab is selected.
	 */
	public static Button btn_descend; 
	
	
	
	/**
	 * These counters are only read for log output, each by the click branch whose flag_black value
	 * matches its digit.
	 */
	int button_click_flag2 = 0;	
	int button_click_flag3 = 0;
	int button_click_flag4 = 0; 
	int button_click_flag5 = 0; 
	
	/**
	 * Current sort state, 0 or 1; every click reloads it from the "save_edit" preference (default
	 * 0), flips it and writes it back.
	 */
	int up_down_flag = 0;
	
	/**
	 * Country code of the configuration locale, refreshed on each click and used to choose the
	 * Korean, Chinese or English button image.
	 */
	private String country;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filelistview);
		
        Resources res = getResources();
        mTabHost01 = getTabHost();
        Intent intent;
        // Content of the first tab; both the tab id and the label are the localized string, which
        // is what onTabChanged later compares against.
        intent = new Intent().setClass(this, MainFileListView1.class);

                String tab_1 = res.getString(R.string.tab_download_file);
                String tab_2 = res.getString(R.string.tab_download_blackbox);
                
                
        TabHost.TabSpec tabSpec01 = mTabHost01
            .newTabSpec(tab_1)
            .setIndicator(tab_1, res.getDrawable(android.R.drawable.ic_menu_agenda))
            .setContent(intent);
        
        mContext2=this;
        
        
        mTabHost01.addTab(tabSpec01);
        
        intent = new Intent().setClass(this, MainFileListView_blackbox1.class);

        TabHost.TabSpec tabSpec02 = mTabHost01
            .newTabSpec(tab_2)
            .setIndicator(tab_2, res.getDrawable(android.R.drawable.ic_menu_edit))
            .setContent(intent);        
        
        mTabHost01.addTab(tabSpec02);        
		
		// Child indices 0 and 1 follow the addTab order above; both titles get 14sp text.
		TextView tabTitle01 = (TextView)mTabHost01.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		TextView tabTitle02 = (TextView)mTabHost01.getTabWidget().getChildAt(1).findViewById(android.R.id.title);  
        
		tabTitle01.setTextSize(14);
		tabTitle02.setTextSize(14);
		
        // 게이트웨이 주소로 기기 연결 여부 확인
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	DhcpInfo info = wifiManager.getDhcpInfo();
    	int gateway_ip = info.gateway;
      	// DhcpInfo keeps the first octet in the lowest byte, so masking after shifts of 0, 8, 16
      	// and 24 yields the octets in order, e.g. 0x0101A8C0 becomes 192.168.1.1.
      	String ipAddress = String.format("%d.%d.%d.%d",(gateway_ip & 0xff),(gateway_ip >> 8 & 0xff),(gateway_ip >> 16 & 0xff),(gateway_ip >> 24 & 0xff));
        Log.e("HAN2", "ipAddress =" + ipAddress);     
        
     	// Registered after both tabs are added; the first tab is current at start, and hiding the
     	// button below covers that case.
     	mTabHost01.setOnTabChangedListener(this);
     	
     	 // On a match both tabs are set usable; on a mismatch the first tab is disabled, while the
     	 // second only loses clicks and gets a grey title.
     	 if (ipAddress.equals(MainProtocol.SERVERIP))
         {	 
     	 
         	mTabHost01.getTabWidget().getChildTabViewAt(0).setEnabled(true);
         	mTabHost01.getTabWidget().getChildTabViewAt(1).setClickable(true); 
         	
     	 }else {
     		mTabHost01.getTabWidget().getChildTabViewAt(0).setEnabled(false);
         	mTabHost01.getTabWidget().getChildTabViewAt(1).setClickable(false);
         	TextView tv_tab2 = (TextView)mTabHost01.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        	tv_tab2.setTextColor(Color.parseColor("#999999"));   
     	 }	 
        
        LinearLayout main_linear = (LinearLayout)findViewById(R.id.main_linear);
        
		 btn_descend =(Button)findViewById(R.id.btn_descend);	        
		 
        // Hidden at start because the first tab, not the black box tab, is shown first.
        btn_descend.setVisibility(View.GONE);        
	        
      	  btn_descend.setOnClickListener(new View.OnClickListener(){
  			public void onClick(View v) {
  	    	    Configuration c_edit = getResources().getConfiguration();
  	 	        Locale sysLocale = c_edit.locale;
  	 	        country = sysLocale.getCountry();	  				
 
	      		// Reading the stored value first keeps the toggle consistent across activity
	      		// restarts, since the field itself starts at 0.
	      		SharedPreferences pref2 = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
	      		  
	      		if (pref2 != null){
	      			up_down_flag = pref2.getInt("save_edit", 0);
	      			Log.e("HAN7","up_down_flag =" + up_down_flag);
	      		}
	      		
				// A new instance is created only to read flag_black. Values 2 to 5 select which
				// list class receives the FileList call. Any other value leaves the stored order
				// and the button image unchanged.
				MainFileListView_blackbox1 blackbox1 = new MainFileListView_blackbox1();
				
				Log.e("HAN3","blackbox1.flag_black =" + blackbox1.flag_black);
				
				if(blackbox1.flag_black == 2)
				{	 
							 
					
	        		MainFileListView_blackbox2  filelist = new  MainFileListView_blackbox2();
	        		
	        		Log.e("HAN3","button_click_flag2 =" + button_click_flag2);
	        				
					// Toggle: a stored 0 calls FileList(1) and saves 1; a stored 1 calls
					// FileList(0) and saves 0. The branches for flag_black 3, 4 and 5 repeat this
					// pattern.
					if (up_down_flag == 0)
					{
						filelist.FileList(1);
						
						up_down_flag = 1;
						
						// The country checks run in sequence, so the later HK/TW/CN test overrides
						// the English image. For CN the button first gets updown_down_eng and then
						// updown_down_chn, while KR keeps updown_down.
						if(country.equals("KR"))  
					    {	
							btn_descend.setBackgroundResource(R.drawable.updown_down);					   
					    }	
						else {
							btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
						}
						
						if(country.equals("HK")||country.equals("TW")||country.equals("CN"))
						{	  
							btn_descend.setBackgroundResource(R.drawable.updown_down_chn); 
						}	
						
						
						Log.e("HAN7","2222222222button_click_flag2 =" + button_click_flag2);

					 	// commit() writes synchronously, so the next click's read sees the value
					 	// just stored.
					 	SharedPreferences pref = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
			    	  	if (pref != null){
			    	  		SharedPreferences.Editor editor = pref.edit();
			    	  		
			    			editor.putInt("save_edit", up_down_flag);					
			    			editor.commit();	
			    	  	}
						
					}else {
						
						up_down_flag = 0; 
						
						filelist.FileList(0);

						Log.e("HAN7","33333333333button_click_flag2 =" + button_click_flag2);
						
						if(country.equals("KR"))  
					    {	
							btn_descend.setBackgroundResource(R.drawable.updown_up);					   
					    }	
						else {
							btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
						}	
						
						if(country.equals("HK")||country.equals("TW")||country.equals("CN"))
						{	  
							btn_descend.setBackgroundResource(R.drawable.updown_up_chn); 
						}	

						
						
						SharedPreferences pref = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
				  		if (pref != null){
				  			SharedPreferences.Editor editor = pref.edit();
				  		
				  			editor.putInt("save_edit", up_down_flag);
				  			editor.commit();
				  		}
					}					
				}
				
				// Same toggle and image choice as the flag_black 2 branch, applied to
				// MainFileListView_blackbox3.
				if(blackbox1.flag_black == 3)
				{	
	        		MainFileListView_blackbox3  filelist = new  MainFileListView_blackbox3();
	        		
	        		Log.e("HAN3","button_click_flag3 =" + button_click_flag3);
	        				
					if (up_down_flag == 0)
					{
						filelist.FileList(1);
						

						up_down_flag = 1;
						
						if(country.equals("KR"))  
					    {	
							btn_descend.setBackgroundResource(R.drawable.updown_down);					   
					    }	
						else {
							btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
						}	
						
						if(country.equals("HK")||country.equals("TW")||country.equals("CN"))
						{	  
							btn_descend.setBackgroundResource(R.drawable.updown_down_chn); 
						}	

						
						SharedPreferences pref = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
				    	  	if (pref != null){
				    	  		SharedPreferences.Editor editor = pref.edit();
				    	  		
				    			editor.putInt("save_edit", up_down_flag);					
				    			editor.commit();	
				    	  	}
						
					}else {
						
						up_down_flag = 0; 
						filelist.FileList(0);
						
						if(country.equals("KR"))  
					    {	
							btn_descend.setBackgroundResource(R.drawable.updown_up);					   
					    }	
						else {
							btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
						}	
						
						if(country.equals("HK")||country.equals("TW")||country.equals("CN"))
						{	  
							btn_descend.setBackgroundResource(R.drawable.updown_up_chn); 
						}	
						
						SharedPreferences pref = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
				  		if (pref != null){
				  			SharedPreferences.Editor editor = pref.edit();
				  		
				  			editor.putInt("save_edit", up_down_flag);
				  			editor.commit();
				  		}
						
					}
				}	
				
				// Same toggle and image choice, applied to MainFileListView_blackbox4.
				if(blackbox1.flag_black == 4)
				{
	        		MainFileListView_blackbox4  filelist = new  MainFileListView_blackbox4();
	        		
	        		Log.e("HAN3","button_click_flag4 =" + button_click_flag4);
	        				
					if (up_down_flag == 0)
					{
						filelist.FileList(1);
						
						up_down_flag = 1;
						
						if(country.equals("KR"))  
					    {	
							btn_descend.setBackgroundResource(R.drawable.updown_down);					   
					    }	
						else {
							btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
						}	
						
						if(country.equals("HK")||country.equals("TW")||country.equals("CN"))
						{	  
							btn_descend.setBackgroundResource(R.drawable.updown_down_chn); 
						}	

						
						SharedPreferences pref = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
				    	  	if (pref != null){
				    	  		SharedPreferences.Editor editor = pref.edit();
				    	  		
				    			editor.putInt("save_edit", up_down_flag);					
				    			editor.commit();	
				    	  	}
						
					}else {
						
						up_down_flag = 0; 
						filelist.FileList(0);
						
						if(country.equals("KR"))  
					    {	
							btn_descend.setBackgroundResource(R.drawable.updown_up);					   
					    }	
						else {
							btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
						}	
						
						if(country.equals("HK")||country.equals("TW")||country.equals("CN"))
						{	  
							btn_descend.setBackgroundResource(R.drawable.updown_up_chn); 
						}	

						
						SharedPreferences pref = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
				  		if (pref != null){
				  			SharedPreferences.Editor editor = pref.edit();
				  		
				  			editor.putInt("save_edit", up_down_flag);
				  			editor.commit();
				  		}
						
					}
				}
				// Same toggle and image choice, applied to MainFileListView_blackbox5.
				if(blackbox1.flag_black == 5)
				{
	        		MainFileListView_blackbox5  filelist = new  MainFileListView_blackbox5();
	        		
	        		Log.e("HAN3","button_click_flag5 =" + button_click_flag5);
	        				
					if (up_down_flag == 0)
					{
						filelist.FileList(1);
						
						
						up_down_flag = 1;
						
						
						if(country.equals("KR"))  
					    {	
							btn_descend.setBackgroundResource(R.drawable.updown_down);					   
					    }	
						else {
							btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
						}	
						if(country.equals("HK")||country.equals("TW")||country.equals("CN"))
						{	  
							btn_descend.setBackgroundResource(R.drawable.updown_down_chn); 
						}	

						
						SharedPreferences pref = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
				    	  	if (pref != null){
				    	  		SharedPreferences.Editor editor = pref.edit();
				    	  		
				    			editor.putInt("save_edit", up_down_flag);					
				    			editor.commit();	
				    	  	}

						
					}else {
						
						up_down_flag = 0; 
						filelist.FileList(0);
						
						
						if(country.equals("KR"))  
					    {	
							btn_descend.setBackgroundResource(R.drawable.updown_up);					   
					    }	
						else {
							btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
						}	
						
						if(country.equals("HK")||country.equals("TW")||country.equals("CN"))
						{	  
							btn_descend.setBackgroundResource(R.drawable.updown_up_chn); 
						}	
						

						SharedPreferences pref = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
				  		if (pref != null){
				  			SharedPreferences.Editor editor = pref.edit();
				  		
				  			editor.putInt("save_edit", up_down_flag);
				  			editor.commit();
				  		}
						
					}
				}
  			}
  		});	   
  	    
	}
	
	/**
	 * Tab ids are the title strings given to newTabSpec, so the black box tab is recognized by its
	 * localized title.
	 */
	@Override
	public void onTabChanged(String tabId) {
		
		// 블랙박스 탭에서만 정렬 버튼을 보여준다
		if(tabId.equals(getResources().getString(R.string.tab_download_blackbox)))
		{
			Log.e("HAN3","여기 타니 = " + tabId);
			 
			LinearLayout main_linear = (LinearLayout)findViewById(R.id.main_linear);
			// This local variable shadows the static field, so only the else branch below
			// reassigns btn_descend.
			Button btn_descend  =(Button)findViewById(R.id.btn_descend); 
			
			btn_descend.setVisibility(View.VISIBLE);
		}else {
			
			Log.e("HAN3","다운로드파일 리스트버튼 클릭");
			
			LinearLayout main_linear = (LinearLayout)findViewById(R.id.main_linear);
			// Reassigns the static field from the current content view before hiding the button.
			btn_descend  =(Button)findViewById(R.id.btn_descend);	   
			
			btn_descend.setVisibility(View.GONE);	        
	
		}
	}

}
