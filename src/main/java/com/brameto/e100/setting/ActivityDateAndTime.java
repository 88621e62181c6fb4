/*
 * Lets the user pick a date and time and sends it to the device as a set-time command through
 * MainProtocol. A confirm click reads the two pickers, checks the ranges and builds a CNSTime,
 * then sends it. A check or send failure shows an alert at once. The device's reply comes later
 * through the static onReceive, which posts a title and message pair to displayAlertHandler. The
 * static mContext and mButtonConfirm link these static paths to the current screen, and the
 * alert's OK button re-enables confirm, which the click disabled.
 */
package com.brameto.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.drabera.MainProtocol;
import com.drabera.R;

public class ActivityDateAndTime extends Activity {
    /**
     * Static so the static displayInfoAlert and onReceive can reach the last created instance; it
     * holds whichever instance ran onCreate most recently, and is null once that one is destroyed.
     */
    private static Context 	mContext;
    /**
     * Static so the OK handler inside the static displayInfoAlert can re-enable it; onDestroy
     * clears it together with mContext.
     */
    private static Button mButtonConfirm; 
    private Button mButtonCancel;
    private DatePicker mDatePickerDate;
    private TimePicker mTimePickerTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_date_and_time);	
		// Must be set before any alert or onReceive call; a reply after onDestroy finds it null.
		mContext = this;
		
		mDatePickerDate = (DatePicker)findViewById(R.id.datepicker_date);
		mTimePickerTime = (TimePicker)findViewById(R.id.timepicker_time);
		mButtonCancel = (Button) findViewById(R.id.button_date_and_time_cancel); 
    	mButtonConfirm = (Button) findViewById(R.id.button_date_and_time_confirm); 
    	
    	dateSet();
    	
    	mButtonCancel.setOnClickListener(mClickListener);
    	mButtonConfirm.setOnClickListener(mClickListener);	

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
		// Only the instance that set the statics clears them, so when a newer instance has already
		// run onCreate, an older one's onDestroy leaves the newer references in place.
		if (mContext == this) {
			mContext = null;
			mButtonConfirm = null;
		}
	}
	public void dateSet()
	{
		
		
	}
	
	/**
	 * Shared by local failures and by device replies; needs a non-null mContext. The dialog cannot
	 * be cancelled, so OK is the only way out, and OK is what re-enables the confirm button that
	 * the click disabled.
	 */
	public static void displayInfoAlert(String title, String error) {
		String msgConfirm = mContext.getResources().getString(R.string.action_confirm);
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert
			.setMessage(error)
			.setCancelable(false)
			.setPositiveButton(msgConfirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					mButtonConfirm.setEnabled(true);
				}
			  });

		AlertDialog alertDialog = alert.create();
		alertDialog.setTitle(title);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.show();
	}
	
	static final Handler displayAlertHandler = new Handler( ) { 
        @Override 
		public void handleMessage(Message msg) {
        	// msg.obj is a two-element array: the title at index 0 and the message text at index
        	// 1.
        	String message[] = (String [])msg.obj;
        	// Drops replies that arrive after the screen was destroyed, because displayInfoAlert
        	// would dereference the null mContext.
        	if (mContext == null)
        		return;
        	ActivityDateAndTime.displayInfoAlert(message[0], message[1]);
        }
    };

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_date_and_time_cancel:
				Log.d("mhhan", "#### " + this.getClass().getName() + "::onClick    cancel clicked!! ####");
				ActivityDateAndTime.this.finish();
				break;
			case R.id.button_date_and_time_confirm:
				Log.d("mhhan", "#### " + this.getClass().getName() + "::onClick    confirm clicked!! ####");
				// Blocks repeated taps from sending a second command while one is pending; it
				// stays disabled until some alert's OK is pressed.
				mButtonConfirm.setEnabled(false);
				int nYear, nMonth, nDay, nHour, nMinute;     
			    nYear = mDatePickerDate.getYear();
			    // DatePicker months count from zero, so January arrives as 0 and is sent as 1.
			    nMonth = mDatePickerDate.getMonth()+1;
			    nDay = mDatePickerDate.getDayOfMonth();
			    
			    nHour = mTimePickerTime.getCurrentHour();		
			    nMinute = mTimePickerTime.getCurrentMinute();
			    
				// Only years 2014 through 2037 pass. For example, 2013 or 2038 leads to the error
				// alert and nothing is sent. The day is checked only against 1..31, not against
				// the length of the chosen month.
				if(nYear > 2037 || nYear < 2014 || nMonth > 12 || nMonth < 1 || nDay > 31 || nDay < 1
						|| nHour > 23 || nHour < 0 || nMinute > 59 || nMinute < 0)
				{	
					Log.d("mhhan", "get time failed");
					String title = getResources().getString(R.string.setting_date_and_time_title);
					String error = getResources().getString(R.string.setting_date_and_time_error);
					ActivityDateAndTime.displayInfoAlert(title, error);
					
				}
				else
				{
				MainProtocol.CNSTime mTime = new MainProtocol.CNSTime();
				mTime.setYear(nYear);
				mTime.setMonth(nMonth);
				mTime.setDay(nDay);
				mTime.setHour(nHour);
				mTime.setMinute(nMinute);
				
				Log.d("mhhan", "#### " + mDatePickerDate.getYear() + "/" + (mDatePickerDate.getMonth() + 1)+ "/" + mDatePickerDate.getDayOfMonth() +" " + mTimePickerTime.getCurrentHour() + ":" + mTimePickerTime.getCurrentMinute() + " ####");
				
				// A negative return means the command was not sent; when it is sent, the outcome
				// arrives later through onReceive.
				if (MainProtocol.send(MainProtocol.NAT_CMD_SET_TIME, mTime.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_DATE_AND_TIME) < 0) {
					String title = getResources().getString(R.string.setting_date_and_time_title);
					String error = getResources().getString(R.string.setting_date_and_time_error);
					ActivityDateAndTime.displayInfoAlert(title, error);
				}	
				}
				break;
			default:
				Log.d("mhhan", "what????????");
			}
		}
	};

	/**
	 * Shows nothing directly: it only posts the message pair to displayAlertHandler. Any command
	 * other than the set-time response is ignored apart from the log line.
	 */
	public static void onReceive(int command, byte result[]) {
		Log.d("mhhan", "#### onReceive cmd = " + command + " ####");
		if (mContext == null)
			return;
		
		switch (command) {
		case MainProtocol.NAT_CMD_SET_TIME_RESP:
			MainProtocol.CNSResult mCnsResult = new MainProtocol.CNSResult(result);
			// A negative result picks the error text; zero or above picks the completion text, and
			// both end in the same alert.
			if(mCnsResult.getResult() < 0) {
				String message[] = {mContext.getResources().getString(R.string.setting_date_and_time_title), 
									mContext.getResources().getString(R.string.setting_date_and_time_error)};
				Message msgAlert = displayAlertHandler.obtainMessage();
				msgAlert.obj = message;
				displayAlertHandler.sendMessage(msgAlert);
			} else {
				String message[] = {mContext.getResources().getString(R.string.setting_date_and_time_title),
									mContext.getResources().getString(R.string.setting_date_and_time_conplete) };
				Message msgAlert = displayAlertHandler.obtainMessage();
				msgAlert.obj = message;
				displayAlertHandler.sendMessage(msgAlert);
			}
			break;
			
		}
		
	}
}
