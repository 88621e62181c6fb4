package com.brameto.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabera.MainProtocol;
import com.drabera.R;

/**
 * The settings tab: one row per entry of settingDefs.SETTING_LIST, showing the dashcam's current
 * values from the config it sends on 0xA035. Sub rows open the option screens, which return the
 * changed config.
 */
public class ActivitySetting extends Activity
{
	/**
	 * Static because onReceive and both handlers are static; onCreate replaces these each time the
	 * activity is created.
	 */
	private static final String TAG = "e100dev";

	public static SettingDefs settingDefs;
	public static Context mContext;

	private static ListView mListView;
	private static SettingListAdapter mSettingListAdapter;
	/**
	 * Null until the first 0xA035 arrives; the values are shown and the option screens open only
	 * once it is set.
	 */
	private static CNSConfig mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set before setContentView so the inflated views take this theme.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);

		setContentView(R.layout.activity_setting);

		mContext = this;
		// Built before the adapter is set, since getCount and getView read SETTING_LIST and
		// CELL_TYPE right away.
		settingDefs = new SettingDefs(this);

		mListView = (ListView) findViewById(R.id.setting_listview);
		mSettingListAdapter = new SettingListAdapter(this);
		mListView.setAdapter(mSettingListAdapter);
		mListView.setOnItemClickListener(mSettingClickListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The tab is shown, or an option screen closed: ask for the current config.
		MainProtocol.send(MainProtocol.NAT_CMD_GET_CONFIG, null, MainProtocol.ACTIVITY_ID_SETTING);
	}

	/**
	 * ActivitySelect and ActivityPartitionSelect return their config and enable flag on Back;
	 * the other screens return no data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// No data means nothing changed; the rows keep the config from the last 0xA035.
		if (data == null)
			return;

		CNSConfig config = (CNSConfig) data.getParcelableExtra("logon.e100.config");
		// The returned config replaces the shown values, then every row redraws with them.
		mConfig.update(config);
		mSettingListAdapter.notifyDataSetChanged();

		// A missing flag counts as enabled, so the toast shows only when the screen returns false.
		if (!data.getBooleanExtra("logon.e100.enable", true))
		{
			Toast.makeText(this, getResources().getString(R.string.setting_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Text shown as the value of a row: the firmware version (row 1), the product name (row 25),
	 * or for a sub row its current option; empty before the config arrives or when the value is
	 * outside the option list.
	 */
	public static String getValueText(int row)
	{
		if (mConfig == null)
			return "";

		// These are fixed-size byte fields; trim drops the spaces and NUL padding around the text.
		if (row == 1)
			return new String(mConfig.byteProductFWVersion, 0, mConfig.byteProductFWVersion.length).trim();
		if (row == 25)
			return new String(mConfig.bytProductName, 0, mConfig.bytProductName.length).trim();
		// Only sub rows have an option to show; section, title and command rows show an empty
		// value.
		if (settingDefs.CELL_TYPE[row] != settingDefs.CELL_SUB)
			return "";

		String[] options = settingDefs.SETTING_ROW[row];
		int value = getConfigValue(row);
		// Rows with no config field get -1, and a value past the option list also gives "", never
		// an index error.
		if (options == null || value < 0 || value >= options.length)
			return "";
		return options[value];
	}

	/**
	 * The config field of each sub row, the same fields ActivitySelect.isChecked and
	 * ActivityPartitionSelect.isChecked compare against.
	 */
	public static int getConfigValue(int row)
	{
		// The row numbers are positions in SETTING_LIST and must match onItemClick and
		// SETTING_ROW. Rows 12, 20, 22 and 24 have no field here. mConfig must be set before this
		// is called.
		switch (row)
		{
		case 3: return mConfig.nRecordQuality;
		case 4: return mConfig.nNormalImpactSensitivity;
		case 5: return mConfig.nVoiceVolume;
		case 6: return mConfig.nMute;
		case 7: return mConfig.nLCDBrightness;
		case 8: return mConfig.nWhiteBalance;
		case 9: return mConfig.nContrast;
		case 10: return mConfig.nExposure;
		case 11: return mConfig.nSwitchScreen;
		case 13: return mConfig.nCrashEventAlarm;
		case 14: return mConfig.nParkingLowPower;
		case 15: return mConfig.nParkImpactSensitivity;
		case 16: return mConfig.nParkingOPTime;
		case 17: return mConfig.nTimeZone;
		case 18: return mConfig.nVoiceGuide;
		case 19: return mConfig.uLed;
		case 21: return mConfig.nPartition;
		default: return -1;
		}
	}

	public static void displayInfoAlert(String msgTitle, String msg)
	{
		// Uses mContext so the static alert handler can show it on the last created
		// ActivitySetting.
		String alertConfirm = mContext.getResources().getString(R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg).setCancelable(false).setPositiveButton(alertConfirm, new DialogInterface.OnClickListener()
		{
			// Nothing to do: the button only closes the dialog.
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * Asks before format or factory reset; Confirm sends cmd, and the reply comes to onReceive.
	 */
	public void displayConfirmAlert(final int cmd, int titleId, int infoId, final int errorId)
	{
		final String msgTitle = getResources().getString(titleId);
		String msg = getResources().getString(infoId);
		String alertConfirm = getResources().getString(R.string.action_confirm);
		String alertCancel = getResources().getString(R.string.action_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg).setCancelable(false).setPositiveButton(alertConfirm, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// A negative return means the command did not go out, so no reply will reach
				// onReceive; the error shows here instead.
				if (MainProtocol.send(cmd, null, MainProtocol.ACTIVITY_ID_SETTING) < 0)
				{
					displayInfoAlert(msgTitle, getResources().getString(errorId));
				}
			}
		}).setNegativeButton(alertCancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * Opens an option screen for a sub row with the row and the config; it needs the config, so
	 * nothing opens before the first 0xA035.
	 */
	public void startSelectActivity(Class<?> cls, int position)
	{
		if (mConfig == null)
			return;

		// Otherwise MainActivity.onStop would end the app when this screen covers it.
		MainProtocol.OnStopFlag = false;
		Intent intent = new Intent(ActivitySetting.this, cls);
		intent.putExtra("logon.e100.menu.position", position);
		intent.putExtra("logon.e100.config", mConfig);
		startActivityForResult(intent, position);
	}

	AdapterView.OnItemClickListener mSettingClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Log.d(TAG, "#### setting menu = " + position + " ####");

			switch (position)
			{
			// These rows each have a config field in getConfigValue; the two case lists must stay
			// the same.
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				startSelectActivity(ActivitySelect.class, position);
				break;
			case 21:
				startSelectActivity(ActivityPartitionSelect.class, position);
				break;
			case 12:
				// Same reason as in startSelectActivity. These screens are not started for a
				// result, and onResume asks for the config again when they close.
				MainProtocol.OnStopFlag = false;
				startActivity(new Intent(ActivitySetting.this, ActivityDateAndTime.class));
				break;
			case 24:
				MainProtocol.OnStopFlag = false;
				startActivity(new Intent(ActivitySetting.this, ActivityWifiPassword.class));
				break;
			case 20:
				displayConfirmAlert(MainProtocol.NAT_CMD_FORMAT_TF_CARD, R.string.setting_format_title,
						R.string.setting_format_info, R.string.setting_format_error);
				break;
			case 22:
				displayConfirmAlert(MainProtocol.NAT_CMD_FACTORY_RESET, R.string.setting_factory_reset_title,
						R.string.setting_factory_reset_info, R.string.setting_factory_reset_error);
				break;
			// Rows without a screen or a command, such as the firmware version and product name,
			// do nothing on tap.
			default:
				break;
			}
		}
	};

	/**
	 * Called on the receive thread; list and dialog work goes through the handlers below.
	 */
	public static void onReceive(int cmd, byte[] data)
	{
		Log.d(TAG, "#### onReceive cmd = " + cmd + " ####");

		switch (cmd)
		{
		case MainProtocol.NAT_CMD_GET_CONFIG_RESP:
		{
			// setBytes also sets FHD_CHECK and VER_CHECK, so settingDefs is built after it.
			CNSConfig config = new CNSConfig();
			config.setBytes(data);
			// mConfig and the adapter change only on the main thread, where getView reads them.
			Message msgConfig = configUpdateHandler.obtainMessage();
			msgConfig.obj = config;
			configUpdateHandler.sendMessage(msgConfig);
			break;
		}
		case MainProtocol.NAT_CMD_FORMAT_TF_CARD_RESP:
			postResultAlert(data, R.string.setting_format_title, R.string.setting_format_complete, R.string.setting_format_error);
			break;
		case MainProtocol.NAT_CMD_FACTORY_RESET_RESP:
			// The dashcam is back to its defaults: ask for them so the rows show them.
			if (postResultAlert(data, R.string.setting_factory_reset_title, R.string.setting_factory_reset_complete,
					R.string.setting_factory_reset_error) >= 0)
			{
				MainProtocol.send(MainProtocol.NAT_CMD_GET_CONFIG, null, MainProtocol.ACTIVITY_ID_SETTING);
			}
			break;
		default:
			Log.d(TAG, "what????????");
			break;
		}
	}

	/**
	 * Shows the done or error alert for a CNSResult reply on the main thread; returns the result.
	 */
	private static int postResultAlert(byte[] data, int titleId, int completeId, int errorId)
	{
		int result = new MainProtocol.CNSResult(data).getResult();
		// Both strings are resolved here on the receive thread, so mContext must already be set
		// when the reply comes.
		String message[] = { mContext.getResources().getString(titleId),
				mContext.getResources().getString(result < 0 ? errorId : completeId) };
		Message msgAlert = displayAlertHandler.obtainMessage();
		msgAlert.obj = message;
		displayAlertHandler.sendMessage(msgAlert);
		return result;
	}

	final static Handler configUpdateHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Rebuilt before mConfig is swapped, so the option lists match the new config's checks
			// when the rows redraw.
			settingDefs = new SettingDefs(mContext);
			mConfig = (CNSConfig) msg.obj;
			mSettingListAdapter.notifyDataSetChanged();
		}
	};

	final static Handler displayAlertHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// obj is a String array: title, then message.
			String[] message = (String[]) msg.obj;
			displayInfoAlert(message[0], message[1]);
		}
	};

	/**
	 * Draws each row by its CELL_TYPE: a section header, a title row, or a sub row with its
	 * current option.
	 */
	public class SettingListAdapter extends BaseAdapter
	{
		private Context context;

		public SettingListAdapter(Context context)
		{
			super();
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return settingDefs.SETTING_LIST.length;
		}

		@Override
		public Object getItem(int position)
		{
			return settingDefs.SETTING_LIST[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		// Section headers cannot be tapped.
		@Override
		public boolean isEnabled(int position)
		{
			return settingDefs.CELL_TYPE[position] != settingDefs.CELL_SECTION;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.setting_list_item, parent, false);
			}
			TextView tvTitle = (TextView) convertView.findViewById(R.id.textViewSettingTitle);
			TextView tvValue = (TextView) convertView.findViewById(R.id.textViewSettingValue);

			tvTitle.setText(settingDefs.SETTING_LIST[position]);
			// A recycled view may come from the other kind of row, so both branches set the
			// background, typeface and value.
			if (settingDefs.CELL_TYPE[position] == settingDefs.CELL_SECTION)
			{
				convertView.setBackgroundColor(Color.LTGRAY);
				tvTitle.setTypeface(null, Typeface.BOLD);
				tvValue.setText("");
			}
			else
			{
				convertView.setBackgroundColor(Color.TRANSPARENT);
				tvTitle.setTypeface(null, Typeface.NORMAL);
				tvValue.setText(getValueText(position));
			}
			return convertView;
		}
	}
}
