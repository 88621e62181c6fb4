/*
 * Lets the user enter a new 8-character WiFi password twice, checks it, and sends it to the device
 * with MainProtocol. The device's reply comes back through the static onReceive. If it fails, an
 * error dialog is posted through displayAlertHandler. If it succeeds, the password is saved for
 * the current SSID in the local wifilist table, and handler shows a progress dialog and shuts the
 * app down ten seconds later. onCreate must run before onReceive, because the shared static fields
 * mContext, mWiFi_Ssid and mSendPW are set by onCreate and checkPassword and then read from the
 * reply path.
 */
package com.brameto.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drabera.MainActivity;
import com.drabera.MainProtocol;
import com.drabera.R;
import com.drabera.db.WiFiDBHelper;

import java.io.IOException;

public class ActivityWifiPassword extends Activity {

	private static final String TAG = "e100dev";

	/**
	 * With both bounds at 8, checkPassword accepts only passwords of exactly eight characters: 7
	 * is rejected as too short and 9 as too long.
	 */
	private final static int MIN_STRING_LENGTH = 8;
	private final static int MAX_STRING_LENGTH = 8;

	private static Context mContext;
	private static ProgressDialog mProgressDialog;
	/**
	 * Set only after checkPassword passes, and stored in the database by onReceive once the device
	 * confirms, so it holds the last password sent, not the last one accepted.
	 */
	private static String mSendPW = "";
	/**
	 * SSID of the current connection with its surrounding quotes removed in onCreate; it is the
	 * key of the wifilist row that onReceive replaces.
	 */
	private static String mWiFi_Ssid = "";

	private static WiFiDBHelper m_db_helper;
	private static SQLiteDatabase m_db;

	private Button mButtonCancel;
	private Button mButtonConfirm;
	static private EditText mEditTextPW;
	static private EditText mEditTextPWConfirm;

	private Handler mHandler;

	/**
	 * Clears both password fields when it receives any message; the message content is not used.
	 */
	static final Handler editTextUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mEditTextPW.setText("");
			mEditTextPWConfirm.setText("");
		}
	};

	/**
	 * Started from onReceive after a confirmed password change; this handler shows the dialog and
	 * starts the delayed shutdown instead of onReceive doing that work itself.
	 */
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String message = mContext.getResources().getString(
					R.string.setting_wifi_password_conplete2);

			// Indeterminate and with no title; it is never dismissed, because the process is
			// killed while it is still showing.
			mProgressDialog = ProgressDialog.show(mContext, "", message, true);

			// 10초 후 WiFi 재시작을 요청하고 앱을 종료한다.
			new Handler().postDelayed(new Runnable() {

				public void run() {

					// Sends index 0 with NAT_CMD_NET_CONNECT_STATE3 and -1 as the activity ID,
					// then opens MainActivity and finishes the settings screen. The cast requires
					// ActivitySetting.mContext to hold that activity.
					MainProtocol.CNSSimpleIndex sendSimpleIndex = new MainProtocol.CNSSimpleIndex();

					sendSimpleIndex.setIndex(0);
					MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, sendSimpleIndex.getBytes(), -1);

					Intent intent = new Intent(mContext, MainActivity.class);
					mContext.startActivity(intent);

					// setting
					((ActivitySetting) ActivitySetting.mContext).finish();

					// 소켓 클로즈!
					if (MainProtocol.mSock != null) {
						// Closes the socket first and then both streams. An IOException in any of
						// them stops the rest and is only logged, and the process is killed either
						// way.
						try {
							MainProtocol.mSock.close();
							MainProtocol.m_out_stream.close();
							MainProtocol.m_in_stream.close();
							Log.e("DEV", "소켓 클로즈");
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("DEV", "소켓 클로즈 = " + e);
						}
					}

					// Runs 1000*10 = 10,000 ms after the handler fires and ends the whole app
					// process, including MainActivity, which was started just before.
					android.os.Process.killProcess(android.os.Process
							.myPid());

				}
			}, 1000*10);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);

		setContentView(R.layout.activity_wifi_password);

		// Stored in a static field so the static handlers, displayInfoAlert and onReceive can
		// reach this activity.
		mContext = this;
		mEditTextPW = (EditText) findViewById(R.id.edittext_wifi_password);
		mEditTextPWConfirm = (EditText) findViewById(R.id.edittext_wifi_password_confirm);

		mButtonCancel = (Button) findViewById(R.id.button_wifi_password_cancel);
		mButtonConfirm = (Button) findViewById(R.id.button_wifi_password_confirm);

		mButtonCancel.setOnClickListener(mClickListener);
		mButtonConfirm.setOnClickListener(mClickListener);

		ConnectivityManager mConnectivityManager;
		WifiManager mWifiManager;

		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		mConnectivityManager.getActiveNetworkInfo();

		String m_strName = new String();

		// WifiManager reports the SSID in double quotes when it is valid text, for example
		// "\"Cam01\"" which becomes "Cam01" below.
		m_strName = mWifiManager.getConnectionInfo().getSSID();

		// Any quote anywhere makes the code drop the first and last character, not just quotes at
		// the ends.
		if (m_strName.contains("\"")) {

			// ssid에서 "" 삭제하는 소스
			mWiFi_Ssid = m_strName.substring(1, m_strName.length() - 1);

		} else {
			mWiFi_Ssid = m_strName;
		}
		Log.d("DEV5", "m_strName = " + mWiFi_Ssid);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel only closes this screen; nothing is sent to the device.
			switch (v.getId()) {
			case R.id.button_wifi_password_cancel:
				Log.d(TAG, "#### " + this.getClass().getName()
						+ "::onClick    cancel clicked!! ####");
				finish();
				break;
			case R.id.button_wifi_password_confirm:
				Log.d(TAG, "#### " + this.getClass().getName()
						+ "::onClick    confirm clicked!! ####");

				// checkPassword has already shown the reason for the rejection, so no dialog is
				// needed here.
				if (checkPassword() < 0)
					return;

				MainProtocol.CNSWiFiSetting params = new MainProtocol.CNSWiFiSetting();

				// A negative return from setNewPwd means the bytes were not accepted into the
				// command structure, so nothing is sent.
				if (params.setNewPwd(mSendPW.getBytes()) < 0) {
					displayInfoAlert(
							getResources().getString(
									R.string.setting_wifi_password_title),
							getResources().getString(
									R.string.setting_wifi_password_error));
					break;
				}

				// A non-negative return only means the command went out. Whether the password
				// changed is known only when onReceive gets NAT_CMD_SET_WIFI_PWD.
				if (MainProtocol.send(MainProtocol.NAT_CMD_SET_WIFI_PWD,
						params.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_WIFI_PASSWORD) < 0) {
					displayInfoAlert(
							getResources().getString(
									R.string.setting_wifi_password_title),
							getResources().getString(
									R.string.setting_wifi_password_error));
				}
				break;
			default:
				Log.d(TAG, "what????????");
				break;
			}
		}
	};

	/**
	 * Returns -1 at the first failed check, after showing a dialog for that check, or 0 on
	 * success. The checks run in this order: empty password, empty confirmation, password length,
	 * confirmation length, spaces in each, and finally equality. So "abc" with an empty
	 * confirmation reports the missing confirmation first.
	 */
	public int checkPassword() {
		String password = mEditTextPW.getText().toString();
		String password_confirm = mEditTextPWConfirm.getText().toString();

		if (password == null || password.equals("") || password.length() <= 0) {

			Log.d(TAG, "#### " + this.getClass().getName()
					+ "::checkPassword    pw is null!! ####");

			displayInfoAlert(
					getResources()
							.getString(R.string.setting_wifi_password_title),
					getResources().getString(
							R.string.setting_wifi_password_empty));

			return -1;
		}
		if (password_confirm == null || password_confirm.equals("")
				|| password_confirm.length() <= 0) {
			Log.d(TAG, "#### " + this.getClass().getName()
					+ "::checkPassword    pw confirm is null!! ####");

			displayInfoAlert(
					getResources()
							.getString(R.string.setting_wifi_password_title),
					getResources().getString(
							R.string.setting_wifi_password_confirm_empty));

			return -1;
		}

		// 비밀번호 길이는 8자리만 허용한다.
		if (password.length() >= MIN_STRING_LENGTH) {
			// Reached only when the length is at least MIN_STRING_LENGTH, so this is the too-long
			// case.
			if (password.length() > MAX_STRING_LENGTH) {

				displayInfoAlert(
						getResources().getString(
								R.string.setting_wifi_password_title),
						getResources().getString(
								R.string.setting_wifi_password_length));
				return -1;
			}
		} else {
			displayInfoAlert(
					getResources().getString(
							R.string.setting_wifi_password_title),
					getResources().getString(
							R.string.setting_wifi_password_length));
			return -1;
		}

		// Checked separately so the dialog names the confirmation field, even though the later
		// equality test would also catch a wrong length.
		if (password_confirm.length() >= MIN_STRING_LENGTH) {
			if (password_confirm.length() > MAX_STRING_LENGTH) {
				displayInfoAlert(
						getResources().getString(
								R.string.setting_wifi_password_title),
						getResources().getString(
								R.string.setting_wifi_password_confirm_length));
				return -1;
			}
		} else {
			displayInfoAlert(
					getResources().getString(
							R.string.setting_wifi_password_title),
					getResources().getString(
							R.string.setting_wifi_password_confirm_length));
			return -1;
		}

		// 패스워드에 스페이스가 있는지 체크~
		if (spaceCheck(password)) {

			displayInfoAlert(getResources().getString(
					R.string.setting_wifi_password_title), getResources()
					.getString(R.string.setting_wifi_password_space));

			return -1;
		}

		if (spaceCheck(password_confirm)) {
			displayInfoAlert(getResources().getString(
					R.string.setting_wifi_password_title), getResources()
					.getString(R.string.setting_wifi_password_confirm_space));
			return -1;
		}

		// 비밀번호와 확인을 비교해서 일치하는 지 비교한다.
		if (!password.equals(password_confirm)) {

			displayInfoAlert(
					getResources().getString(
							R.string.setting_wifi_password_title),
					getResources().getString(
							R.string.setting_wifi_password_not_match));
			return -1;
		}

		// Saved only when all checks pass, so a rejected attempt leaves the previous value in
		// mSendPW.
		mSendPW = password;
		return 0;
	}

	// 패스워드 공백체크
	public boolean spaceCheck(String password) {
		// Returns true at the first ASCII space (U+0020); tabs and other whitespace are not
		// detected.
		boolean spaceCheck = false;

		for (int i = 0; i < password.length(); i++) {
			if ((password.charAt(i) == ' ')) {

				spaceCheck = true;
				break;
			}
		}

		return spaceCheck;
	}

	// 공통 메세지 AlertDialog
	public static void displayInfoAlert(String title, String msg) {

		String txt_confirm = mContext.getResources().getString(
				R.string.action_confirm);

		// Built on the static mContext, so the dialog appears on whichever instance of this
		// activity was created last.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// Not cancelable, so Back and outside touches are ignored; the empty confirm listener only
		// lets the button's default dismissal close the dialog.
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(txt_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();

		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * Called from outside with the device's reply. Any command other than NAT_CMD_SET_WIFI_PWD is
	 * only logged.
	 */
	public static void onReceive(int cmd, byte[] data) {
		
		Log.d(TAG, "#### onReceive cmd = " + cmd + " ####");
		
		switch (cmd) {
		case MainProtocol.NAT_CMD_SET_WIFI_PWD:

			MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);

			// A negative result sends the title and message as a two-element String[] to
			// displayAlertHandler, which expects exactly that shape in msg.obj.
			if (result.getResult() < 0) {

				String errormsg[] = new String[2];
				errormsg[0] = mContext.getResources().getString(
						R.string.setting_wifi_password_title);
				errormsg[1] = mContext.getResources().getString(
						R.string.setting_wifi_password_error);

				Message msg = null;
				msg = displayAlertHandler.obtainMessage();
				msg.obj = errormsg;
				displayAlertHandler.sendMessage(msg);

				return;
			}
			
			m_db_helper = new WiFiDBHelper(mContext);
			m_db = m_db_helper.getWritableDatabase();
			Log.d("TCP", "db 삭제");
			m_db = m_db_helper.getWritableDatabase();
			// Deletes before inserting, so the table keeps one row for this SSID whether or not a
			// row existed before.
			m_db.delete("wifilist", "ssid=?", new String[] { mWiFi_Ssid });

			String query = "insert into wifilist(ssid, password) values(?, ?);";

			// Bound parameters store the SSID and password exactly as given, quotes or special
			// characters included.
			m_db.execSQL(query, new Object[] { mWiFi_Ssid, mSendPW });

			m_db.close();

			Message msgProgress = null;
			// The empty message only triggers the shutdown sequence in handler.
			msgProgress = handler.obtainMessage();
			handler.sendMessage(msgProgress);

			break;
		default:
			Log.d(TAG, "what????????");
			break;
		}
	
	}	
	
	/**
	 * Reads msg.obj as String[] with the title at index 0 and the message at index 1.
	 */
	final static Handler displayAlertHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String message[] = (String[]) msg.obj;
			displayInfoAlert(message[0], message[1]);
		}
	};	

}
