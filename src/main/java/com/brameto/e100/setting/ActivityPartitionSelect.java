/*
 * Shows the choices for one settings row, chosen by the menu position passed in the intent, and
 * marks the current value with a check. Picking a different choice asks for confirmation and then
 * sends a set-partition command. The device reply arrives through the static onReceive, which
 * re-enables the list, stores the choice in the shared config, refreshes the check mark and starts
 * a reboot sequence. The static fields link instance code to the static handlers, and the list is
 * disabled while an action is handled. On Back, the possibly updated config is returned to the
 * caller.
 */
package com.brameto.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabera.MainActivity;
import com.drabera.MainProtocol;
import com.drabera.R;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityPartitionSelect  extends Activity {
	private ArrayList<SettingSelectItem> mAlSettingSelectList;
	/**
	 * Read from the intent in onCreate, passed by reference to the adapter, changed by onReceive
	 * and returned on Back.
	 */
	private static CNSConfig mConfig;
	private static Context 	mContext;
	private static SettingSelectAdapter mSettingSelectAdapter;
    private static ListView mListView;
    private static ProgressDialog mProgressDialog;
    private Handler mHandler;
    private int mMenuPosition;
    private ImageView partition_image;
    private Toast	mToast = null;
    /**
     * The position of the last clicked row, kept so onReceive can record it on success, since the
     * reply carries only a result code.
     */
    private static int mSelectedOpt;
 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_partition_select);	
		mContext = this;
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; the click and check logic only act on position
		// 21.
		mMenuPosition = intent.getIntExtra("logon.e100.menu.position", 0);
		mConfig = (CNSConfig) intent.getParcelableExtra("logon.e100.config");
		Log.e("HAN2", "여기 타니????" + " mMunuPostion ="+mMenuPosition);
    	mListView = (ListView)findViewById(R.id.setting_select_listview); 
    	
    	
    	mAlSettingSelectList = getSettingListItems(mMenuPosition);
		// The adapter receives the same config object, so a later change to mConfig.nPartition is
		// seen by isChecked after a refresh.
		mSettingSelectAdapter = new SettingSelectAdapter(this, mAlSettingSelectList, mConfig, mMenuPosition , true);
		mListView.setAdapter(mSettingSelectAdapter);
		
    	mListView.setOnItemClickListener(ibSettingSelectClickListener);
    	
    	partition_image = (ImageView)findViewById(R.id.main_image);

		partition_image.setImageResource(R.drawable.partition);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
		
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	 /**
	  * On Back the config and enable flag go back with RESULT_OK before the default handling
	  * closes the screen; all other keys pass straight through.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 	
			if (keyCode == KeyEvent.KEYCODE_BACK ){	    
				Intent intent = new Intent();
				intent.putExtra("logon.e100.config", mConfig);
				intent.putExtra("logon.e100.enable", mSettingSelectAdapter.getEnable());
				setResult(RESULT_OK, intent);
				
			}
			return super.onKeyDown(keyCode, event);
			
	 }

	 /**
	  * Reuses one Toast, so a new message replaces the text instead of queuing another toast.
	  */
	 public void displayInfoToast(String msgInfo){
		 if( mToast == null ) {
			 mToast = Toast.makeText(mContext, msgInfo, Toast.LENGTH_LONG);
		 } else {
			
			 mToast.setText(msgInfo);
		 }
		 
		 mToast.show();
	 }
	 
	 /**
	  * Re-enables the list before showing the alert; OK only closes the dialog.
	  */
	 public static void displayInfoAlert(String title, String error) {
		 mListView.setEnabled(true);
		 String msgConfirm = mContext.getResources().getString(R.string.action_confirm);
		 AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		 alert
		 	.setMessage(error)
		 	.setCancelable(false)
		 	.setPositiveButton(msgConfirm, new DialogInterface.OnClickListener()	{
		 		public void onClick(DialogInterface dialog, int id) {

		 		}
        });
		 
        AlertDialog alertDialog = alert.create();
        alertDialog.setTitle(title);
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.show();

	 }

	/**
	 * OK sends the recorder-quality command with the chosen index and shows an error alert if
	 * sending fails; Cancel re-enables the list and closes the dialog.
	 */
	public void displayRecorderQualityAlert(final int optPos) {
		   final String msgTitle = getResources().getString(R.string.setting_recorder_quality_title);
		   String msgInfo = getResources().getString(R.string.setting_recorder_quality_info);
		   String msgConfirm = getResources().getString(R.string.action_confirm);
		   String msgCancel = getResources().getString(R.string.action_cancel);
		   AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		    alert
		    	.setMessage(msgInfo)
		    	.setCancelable(false)
		    	.setPositiveButton(msgConfirm, new DialogInterface.OnClickListener()	{
		    		public void onClick(DialogInterface dialog, int id) {
		    			MainProtocol.CNSSimpleIndex sendMsg = new MainProtocol.CNSSimpleIndex();
		    			sendMsg.setIndex(optPos);
		    			if (MainProtocol.send(MainProtocol.NAT_CMD_SET_RECORDER_QUALITY, sendMsg.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
		    				String error = getResources().getString(R.string.setting_recorder_quality_error);
		    				ActivityPartitionSelect.displayInfoAlert(msgTitle, error);
		    			}
		 		}
					})
					.setNegativeButton(msgCancel, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				mListView.setEnabled(true);
		    				dialog.cancel();
		    			}
					 });
				
    AlertDialog alertDialog = alert.create();
    alertDialog.setTitle(msgTitle);
	alertDialog.setIcon(R.drawable.ic_launcher);
    alertDialog.show();
}
	/**
	 * OK sends the set-partition command with the chosen index. If sending fails, the error alert
	 * re-enables the list. If it succeeds, the list stays disabled until onReceive posts to
	 * listEnableHandler. Cancel re-enables the list directly.
	 */
	public void displayPartitionAlert(final int optPos) {
		   final String msgTitle = getResources().getString(R.string.setting_partition_title);
		   String msgInfo = getResources().getString(R.string.setting_partition_info);
		   String msgConfirm = getResources().getString(R.string.action_confirm);
		   String msgCancel = getResources().getString(R.string.action_cancel);
		   AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		    alert
		    	.setMessage(msgInfo)
		    	.setCancelable(false)
		    	.setPositiveButton(msgConfirm, new DialogInterface.OnClickListener()	{
		    		public void onClick(DialogInterface dialog, int id) {
		    			MainProtocol.CNSSimpleIndex sendMsg = new MainProtocol.CNSSimpleIndex();
		    			sendMsg.setIndex(optPos);
		    			if (MainProtocol.send(MainProtocol.NAT_CMD_SET_PARTITION, sendMsg.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
		    				String error = getResources().getString(R.string.setting_partition_error);
		    				ActivityPartitionSelect.displayInfoAlert(msgTitle, error);
		    			}
		 		}
					})
					.setNegativeButton(msgCancel, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				mListView.setEnabled(true);
		    				dialog.cancel();
		    			}
					 });
				
    AlertDialog alertDialog = alert.create();
    alertDialog.setTitle(msgTitle);
	alertDialog.setIcon(R.drawable.ic_launcher);
    alertDialog.show();
}
	
public ArrayList<SettingSelectItem> getSettingListItems(int menuPosition) 
{
	ArrayList<SettingSelectItem> items = new ArrayList<SettingSelectItem>();
	// Builds one item per title string in the settings row for this menu; the item indexes are
	// left at their default.
	for(int s = 0; s < ActivitySetting.settingDefs.SETTING_ROW[menuPosition].length; s++) {

		SettingSelectItem item = new SettingSelectItem();
		String title = ActivitySetting.settingDefs.SETTING_ROW[menuPosition][s];
		item.setTitle(title);
		items.add(item);
	}
	return items;
}


/**
 * Rows are read straight from the item list; getItem and getItemId return fixed placeholder
 * values.
 */
public class SettingSelectAdapter  extends BaseAdapter {
	private Context context;
	private ArrayList<SettingSelectItem> item;
	private int menuPos;
	private boolean mEnable;
	private CNSConfig mConfig;
	
	public SettingSelectAdapter(Context context, ArrayList<SettingSelectItem> item, CNSConfig mConfig, int menuPos, boolean enable) {
		this.context = context;
		this.item = item;
		this.menuPos = menuPos;
		this.mConfig = mConfig;
		this.mEnable = enable;
	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is not stored on the view, so both lookups repeat on every bind, including
		// for recycled views.
		ViewHolder viewHolder = new ViewHolder();
		
		if(convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.setting_select_item, parent, false);
		}
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
		viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.imageViewNavigationAccept);
		viewHolder.tvTitle.setText(item.get(position).getTitle());
		if(isChecked(position))
			viewHolder.ivCheck.setVisibility(View.VISIBLE);
		else
			viewHolder.ivCheck.setVisibility(View.GONE);
		return convertView;
	}
	
	public class ViewHolder {
		TextView tvTitle;	
		ImageView ivCheck;
	}
    public void setEnable(boolean enable) {
        mEnable = enable;
    }
    
    public boolean getEnable() {
        return mEnable;
    }
    
    public void invalidateAdapterItems(ArrayList<SettingSelectItem> item) {
        this.item = item;
    }
    
    /**
     * Only menu 21 marks a row: the row whose position equals mConfig.nPartition. For example,
     * with nPartition 2 only row 2 shows the check. Every other menu marks no row.
     */
    public boolean isChecked(int pos) {
		boolean bChecked = true;

    	switch(menuPos) {

    	case 21:
    		if(pos == mConfig.nPartition)
    			bChecked = true;
    		else
    			bChecked = false;
            break;
    	  default:
    		  Log.d("mhhan", "what????????");
    		  bChecked = false;
    	}
    	 
    	return bChecked;
    }
 
}

public class SettingSelectItem{
	private String strTitle;
	private int nIndex;
	
	public void setIndex(int index) {
		this.nIndex = index;
	}
	
	public int getIndex() {
		return nIndex;
	}

	public void setTitle(String title) {
		this.strTitle = title;
	}
	
	public String getTitle() {
		return this.strTitle;
	}
}

AdapterView.OnItemClickListener ibSettingSelectClickListener = new AdapterView.OnItemClickListener() {
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("mhhan", "#### menu idx = " + mMenuPosition + " sel = " + position + " ####");
		// Disabled to stop further taps while the choice is handled; the same-value and
		// unknown-menu paths below turn it back on.
		mListView.setEnabled(false);
		if(!mSettingSelectAdapter.getEnable()) {
			String error = ActivityPartitionSelect.this.getResources().getString(R.string.setting_error);
			displayInfoToast(error);
			return;
		}
		MainProtocol.CNSSimpleIndex sendMsg = new MainProtocol.CNSSimpleIndex();
		
		mSelectedOpt = position;
		switch(mMenuPosition) {
	    case 21:
			// Choosing the partition that is already active sends nothing.
			if(mConfig.nPartition == position){
				mListView.setEnabled(true);
				return;
			}
			
			displayPartitionAlert(position);
			break;

		default:
			mListView.setEnabled(true);
			Log.d("mhhan", "what????????");
		}

    }
};

/**
 * Parses the result before anything else, because the log line, both branches and the final
 * refresh all read it.
 */
public static void onReceive(int command, byte result[]) {
	MainProtocol.CNSResult mCnsResult = new MainProtocol.CNSResult(result);

	Log.d("mhhan", "#### onReceive cmd = " + command + " result = " + mCnsResult.getResult() +" ####");
	
	// Posted before the switch, so the list is re-enabled for every reply, whatever the command.
	Message msgListEnable = listEnableHandler.obtainMessage();
	listEnableHandler.sendMessage(msgListEnable);
	
	switch (command) {
	case MainProtocol.NAT_CMD_SET_PARTITION_RESP:
		if(mCnsResult.getResult() < 0) {
			String message[] = {mContext.getResources().getString(R.string.setting_partition_title), 
								mContext.getResources().getString(R.string.setting_partition_error)};
			Message msgAlert = displayAlertHandler.obtainMessage();
			msgAlert.obj = message;
			displayAlertHandler.sendMessage(msgAlert);
		} else {
			// Because the adapter shares this config object, the refresh posted below moves the
			// check mark to the newly chosen row.
			mConfig.nPartition = mSelectedOpt;
			Message msgProgress = handler.obtainMessage();
			handler.sendMessage(msgProgress);
		}
		break;
		default:
			Log.d("mhhan", "what????????");	
	}
	// Runs for any command whose result is zero or above, not only for the partition reply.
	if(mCnsResult.getResult() >= 0) {
		Message msgList = listUpdateHandler.obtainMessage();
		listUpdateHandler.sendMessage(msgList);
	}
}

static final Handler listUpdateHandler = new Handler( ) { 
    @Override 
	public void handleMessage(Message msg) {
    	// Handlers make the view updates, so onReceive only posts messages.
    	mSettingSelectAdapter.notifyDataSetChanged();
    }
};

static final Handler listEnableHandler = new Handler( ) { 
    @Override 
	public void handleMessage(Message msg) {
    	mListView.setEnabled(true);
    }
};

static final Handler displayAlertHandler = new Handler( ) { 
    @Override 
	public void handleMessage(Message msg) {
    	String message[] = (String [])msg.obj;

    	ActivityPartitionSelect.displayInfoAlert(message[0], message[1]);
    }
};

// Shows the reboot notice, then after 30 seconds reopens the main screen and kills this process
static final Handler handler = new Handler( ) { 
    @Override 
	public void handleMessage(Message msg) {
    	// Uses the most recently created instance held in mContext for both the text and the
    	// dialog.
    	String msgRebootInfo = mContext.getResources().getString(R.string.blackbox_reboot_info);

    	mProgressDialog = ProgressDialog.show(mContext, "", 
    	                msgRebootInfo, true);
		// Waits 30000 ms (30 seconds) before closing the settings screen and shutting down.
		new Handler().postDelayed(new Runnable() { 
			@Override 
			public void run() {
					if(mProgressDialog != null)
						mProgressDialog.dismiss();
			    	MainProtocol.CNSSimpleIndex sendMsg = new MainProtocol.CNSSimpleIndex();
			    	sendMsg.setIndex(0);
			    	((ActivitySetting)ActivitySetting.mContext).finish();
			    	// Sends connection state 3 with index 0 before the main screen is reopened.
			    	MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, sendMsg.getBytes(), -1);
			    	
			    	Intent intent = new Intent(mContext, MainActivity.class);
			    	mContext.startActivity(intent);	
			    			    	
	    			// The socket and both streams are closed only when the socket exists. An
	    			// IOException is logged, and the process is killed either way.
	    			try{
	    				if (MainProtocol.mSock!=null) {
	    					MainProtocol.mSock.close();
	    					MainProtocol.m_out_stream.close();
	            			MainProtocol.m_in_stream.close();
	            			Log.e("HAN", "소켓 클로즈");
	            	    }
	    			}
	    			catch(IOException e)
	    			{
	    				 e.printStackTrace(); 
	    				 Log.e("HAN", "소켓 클로즈 = "+e);
	    			}
	    			
	    			 android.os.Process.killProcess(android.os.Process.myPid());
				
			} 
		}, 30000);
    }
    
};
}
