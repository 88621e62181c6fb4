/*
 * Builds a nested tab host with four tabs, labelled normal, event, park and photo, whose content
 * is MainFileListView2 through MainFileListView5 in that order. Every content intent carries
 * FLAG_ACTIVITY_CLEAR_TOP, and once all tabs are added their titles are set to 14sp text.
 */
package com.drabera;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

public class MainFileListView1 extends TabActivity implements TabHost.OnTabChangeListener{
	 
	
	
	private TabHost mTabHost01;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Set before setContentView so that the translucent light theme applies when the layout is
        // inflated.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor); 
		
        setContentView(R.layout.activity_filelistview1);
          
		
        Resources res = getResources();
        mTabHost01 = getTabHost();
        Intent intent;
        // Each tab gets a new Intent aimed at its own activity, and each tab id is its localized
        // label.
        intent = new Intent().setClass(this, MainFileListView2.class);

                String tab_1 = getResources().getString(R.string.tab_normal);    
                String tab_2 = getResources().getString(R.string.tab_event);
                String tab_3 = getResources().getString(R.string.tab_park);
                String tab_4 = getResources().getString(R.string.tab_photo);
        
     
        
        TabHost.TabSpec tabSpec01 = mTabHost01
            .newTabSpec(tab_1)
            .setIndicator(tab_1, res.getDrawable(android.R.drawable.ic_menu_agenda))
            .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        
        mTabHost01.addTab(tabSpec01);
        
        intent = new Intent().setClass(this, MainFileListView3.class);

        TabHost.TabSpec tabSpec02 = mTabHost01
            .newTabSpec(tab_2)
            .setIndicator(tab_2, res.getDrawable(android.R.drawable.ic_menu_edit))
            .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        
        
        mTabHost01.addTab(tabSpec02);
        
		intent = new Intent().setClass(this, MainFileListView4.class);
       
        TabHost.TabSpec tabSpec03 = mTabHost01
            .newTabSpec(tab_3)
            .setIndicator(tab_3, res.getDrawable(android.R.drawable.ic_menu_edit))
            .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
           
        mTabHost01.addTab(tabSpec03);

		intent = new Intent().setClass(this, MainFileListView5.class);
       
        TabHost.TabSpec tabSpec04 = mTabHost01
            .newTabSpec(tab_4)
            .setIndicator(tab_4, res.getDrawable(android.R.drawable.ic_menu_edit))
            .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
           
        mTabHost01.addTab(tabSpec04);
        
        
        
			// 탭 글자 크기
			TextView tabTitle01 = (TextView)mTabHost01.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
			// Indices 0 to 3 match the addTab order above, so reordering the tabs also changes
			// which title each of these lines sets.
			TextView tabTitle02 = (TextView)mTabHost01.getTabWidget().getChildAt(1).findViewById(android.R.id.title);   
			TextView tabTitle03 = (TextView)mTabHost01.getTabWidget().getChildAt(2).findViewById(android.R.id.title);     
			TextView tabTitle04 = (TextView)mTabHost01.getTabWidget().getChildAt(3).findViewById(android.R.id.title);     
			
			
			tabTitle01.setTextSize(14);
			tabTitle02.setTextSize(14);
			tabTitle03.setTextSize(14);
			tabTitle04.setTextSize(14);
       
	}


	/**
	 * Does nothing when the tab changes.
	 */
	@Override
	public void onTabChanged(String tabId) {
		
	}
}
