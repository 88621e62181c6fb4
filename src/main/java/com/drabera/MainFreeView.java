/*
 * Shows a live video preview streamed from a device reached over Wi-Fi, and also runs the shared
 * TCP receive loop that routes device replies to this screen and to the settings and file-list
 * screens. On resume, when the Wi-Fi gateway address equals MainProtocol.SERVERIP, it connects a
 * socket, starts the receive thread and sends a connect-state request. The replies then chain
 * through a config request, an encoder start and a preview start, after which native decoding
 * fills a bitmap on a render thread and a UI handler draws it. State is shared through static
 * fields such as flag_CH, freeviewstop_flag, mContext and the protocol streams, and through
 * handlers, because the receive and render threads do not touch views directly. Several error
 * dialogs end, on confirm, by sending a disconnect, closing the socket, turning Wi-Fi off and
 * killing the process.
 */
package com.drabera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameto.e100.setting.ActivityDateAndTime;
import com.brameto.e100.setting.ActivityPartitionSelect;
import com.brameto.e100.setting.ActivitySelect;
import com.brameto.e100.setting.ActivitySetting;
import com.brameto.e100.setting.ActivityWifiPassword;
import com.brameto.e100.setting.CNSConfig;
import com.brameto.e100.utils.Logger;
import com.brameto.e100.utils.Utils;
import com.drabera.intro.MainIntro;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 연결하는 부분과 디코딩및 재생하는 부분을 처리한다.
 */
@SuppressLint({ "NewApi", "DefaultLocale", "HandlerLeak", "DrawAllocation" })
@TargetApi(9)
public class MainFreeView extends Activity implements View.OnClickListener {

	public static Activity AActivity;

	// Set in onCreate to the newest instance; the static dialog methods and static handlers read
	// resources and build dialogs through it, so they act on whichever MainFreeView was created
	// last.
	private static Context mContext;
	// 버튼 추가
	private static Button mButtonVoiceRecord;// 음성녹음 ON OFF
	private static Button mButtonCamReversed;// 좌우 반전
	private static Button mButtonFullScreen;// 전체 화면
	private static Button mButtonPhoto;// 사진 촬영
	// While true the next toggle sends index 0. It flips only when the device reports success, and
	// the config reply overwrites it with the device's mute setting.
	private boolean mVoiceRecordState;// 음성녹음 상태 체크
	private RelativeLayout mRelativeLayout;
	private RelativeLayout mTopRelativeLayout;
	private RelativeLayout mTempRelativeLayout;
	private LinearLayout mBottomLinearLayout;
	// Lets freeviewcon schedule setTime once per activity instance; onCreate clears it and the
	// delayed task sets it.
	private boolean mIsTimeSaved; // 시간 저장하기

	private SurfaceView mSurfaceView;
	private FrameLayout mFrameLayout;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	String mRecvData = "";
	// Frame buffer shared by the render thread, which fills it through renderFrame and may replace
	// it, and the UI frame handler, which draws it; while it is null the handler draws nothing.
	public Bitmap backbit = null;

	public static String filechannel;
	// The camera-change reply flips it between 1 and 2, and mirroring is applied only while it is
	// 2.
	public static int flag_CH = 1;// 전면후면 변경 리스너(전면 =1,후면 2)
	// Set to 1 when the device refuses the connection because another phone holds it, so the
	// 20-second WiFiLevelCheck does not add a play-failed dialog on top of that error.
	int mAnotherPhone;// 다른 핸드폰이랑 연결될때 보여지는 변수?
	byte[] readsize = new byte[1024];
	byte[] readchannel = new byte[1024];

	public static String filename2;

	// freeviewstop_flag is 0 while the render loop in onFreeView should run; onPause, a stop
	// notice from the device and a frame timeout set it to 1, and the full-screen button ignores
	// presses unless it is 0.
	public static int freeviewstop_flag, freeviewstop_flag2;
	public static int flag_all;

	int data_size = 0;
	int db_ch = 0;
	boolean thread_start_flag = true;
	// Written by SocketConnect; onResume and TCPclient go on with the handshake only when it is
	// true after the connect attempt.
	boolean wifi_connecterror_flag = true;// 에러가 발생하는지 체크하는 변수
	// Cleared in onResume and set by the frame handler when the first frame dismisses the
	// preparing dialog; WiFiLevelCheck reads it 20 seconds after resume.
	boolean wifi_level_flag = false;// 와이파이 레벨 체크하는 변수
	Handler WiFiLevelUpdateHandler = null;// 와이파이 레벨 확인 핸들러

	// Holds the builder created in WiFi_Error_box; mClickListener adds a cancel button to it.
	AlertDialog.Builder alert;// 에러 다이얼로그
	DialogInterface mPopupDlg = null;// 다이얼로그 관리

	MainProtocol mprotocol; // 프로토콜 객체
	TCPclient tp;// 스레드 객체
	// 쓰레드 멤버
	Thread t;

	BufferedWriter mWriter;
	BufferedReader mReader;

	// tcp wifi 연결 멤버
	static WifiManager mWifiManager;

	// 프리뷰 변수
	public ImageView tmpIv;
	ImageView iv_rec;
	TextView tvREC;
	TextView tvSsid;

	// 블랙박스 채널 변경 확인용 변수
	static TextView tvCh;
	int count = 0;
	int count_filedown = 0;

	StringTokenizer st;

	// screenRes is the display size from getScreenRes and res the video size from naGetVideoRes,
	// each indexed 0 for width and 1 for height; screen_mode sets both and the full-screen button
	// reads them.
	int[] screenRes;
	int[] res;
	float widthScaledRatio;
	float heightScaledRatio;
	int width;
	int height;
	// 1 shows the rear view as decoded and 2 mirrors it; the value is persisted under
	// "seve_camreversed" and reloaded in onCreate.
	int camreversed_flag = 1;
	PhotoViewAttacher mAttacher;
	// 좌우 반전
	Matrix sideInversion;
	Bitmap sideInversionImg;
	// 1 for portrait and 2 for landscape; picks the bitmap size the render thread allocates when
	// bOrientation is set.
	int ORIENTATION_FLAG = 1;
	int first_flag = 1;
	// Full-screen toggle: 0 means the next press switches to landscape, 1 means it switches back
	// to portrait.
	int first_flag2 = 0;
	String file_state;

	// Reset to 0 before a photo request and set to 1 by a successful photo reply on the receive
	// thread; the UI thread reads it one second after the request.
	int m_photo;
	// Wi-Fi gateway address as dotted text, set in onResume; the channel, photo, full-screen and
	// voice buttons act only when it equals MainProtocol.SERVERIP.
	String ipAddress;

	static {
		// Runs at class initialization, before any native method below can be called; if any
		// library fails to load, class initialization throws UnsatisfiedLinkError.
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");

		System.loadLibrary("tutorial02");

	}

	// Native entry points: screen_mode calls naInit, naGetVideoRes and naSetup, and the render
	// thread calls renderFrame, naSetup and naStop. Where a return value is checked, a negative
	// one is treated as failure.
	private static native int naInit(String host, String port, String usr,
			int interval);

	private static native int naFileAvi();

	private static native int[] naGetVideoRes();

	private static native int naSetSurface(Surface surface);

	private static native int naPlay();

	private static native void naStop();

	private static native int naPrepare(String url, String res, int fmt);

	private static native int naIsFirstFrameReceived();

	private static native int naSetup(int width, int height);

	private static native int renderFrame(Bitmap bmp);

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		// A layout variant is picked when on-screen navigation keys take space, as decided by
		// hasSoftKeys.
		if (hasSoftKeys()) {
			setContentView(R.layout.activity_freeview_lg);
		} else {
			setContentView(R.layout.activity_freeview);
		}
		// 하드웨어 가속
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Permitting everything lets SocketConnect open the socket on the main thread, where
		// onResume's delayed Runnable runs it; under the platform's default policy that network
		// call would raise NetworkOnMainThreadException.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		mContext = this;

		mButtonVoiceRecord = (Button) findViewById(R.id.edit_button);
		mButtonVoiceRecord.setOnClickListener(this);
		// Stays disabled until the config reply sets its icon through buttonUpdateHandler, which
		// re-enables it.
		mButtonVoiceRecord.setEnabled(false);
		mVoiceRecordState = true;

		mTopRelativeLayout = (RelativeLayout) findViewById(R.id.main_top_relativelayout);
		mTempRelativeLayout = (RelativeLayout) findViewById(R.id.main_temp_relativelayout);
		mBottomLinearLayout = (LinearLayout) findViewById(R.id.main_bottom_linearlayout);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.FrameLayout01);

		mIsTimeSaved = false;
		// 와이파이 레벨 체크를 위한 핸들러
		WiFiLevelUpdateHandler = new Handler();

		Button mButtonCamReversed2 = (Button) findViewById(R.id.edit_button2);
		mButtonCamReversed2.setOnClickListener(this);

		mButtonCamReversed = (Button) findViewById(R.id.edit_button3);
		mButtonCamReversed.setOnClickListener(this);

		mButtonFullScreen = (Button) findViewById(R.id.btn_full_screen);
		mButtonFullScreen.setOnClickListener(this);

		mButtonPhoto = (Button) findViewById(R.id.edit_button4);
		mButtonPhoto.setOnClickListener(this);

		// preview 추가
		iv_rec = (ImageView) findViewById(R.id.live_rec);
		tvSsid = (TextView) findViewById(R.id.main_ssid);
		// 블랙박스 전후방 변경 화면
		tvCh = (TextView) findViewById(R.id.main_ch);
		// 음성녹음 체크 화면
		tvREC = (TextView) findViewById(R.id.main_REC);

		// 블랙박스 에러메세지용
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		// 좌우 반전
		sideInversion = new Matrix();
		// A scale of (-1, 1) mirrors left to right; the frame handler applies it through
		// Bitmap.createBitmap.
		sideInversion.setScale(-1, 1);

		SharedPreferences pref = getSharedPreferences("seve_camreversed",
				MODE_PRIVATE);
		// 데이터 읽기
		if (pref != null) {
			// Defaults to 1, unmirrored, when nothing was saved yet.
			camreversed_flag = pref.getInt("seve_camreversed", 1);
		}
	}

	// Returns true when on-screen navigation keys are likely present. From API 17 it compares the
	// full display size with the size left to the app: a real 1080x1920 against 1080x1794 leaves a
	// 126-pixel gap and gives true. Below API 17 it gives true only if the device has neither a
	// permanent menu key nor a back key.
	public boolean hasSoftKeys() {
		Logger.e("jiwoo_has: ");
		if (android.os.Build.VERSION.SDK_INT >= 17) {

			Display d = getWindowManager().getDefaultDisplay();

			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			d.getRealMetrics(realDisplayMetrics);

			int realHeight = realDisplayMetrics.heightPixels;
			int realWidth = realDisplayMetrics.widthPixels;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			d.getMetrics(displayMetrics);

			int displayHeight = displayMetrics.heightPixels;
			int displayWidth = displayMetrics.widthPixels;

			return (realWidth - displayWidth) > 0
					|| (realHeight - displayHeight) > 0;
		} else {
			boolean hasMenuKey = ViewConfiguration.get(this)
					.hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap
					.deviceHasKey(KeyEvent.KEYCODE_BACK);
			return hasMenuKey || hasBackKey ? false : true;
		}
	}

	// Handles the channel, photo, mirror, full-screen and voice buttons; Utils.duplicateClickCheck
	// returning true drops a rapid repeat tap before any branch runs.
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (Utils.duplicateClickCheck()) {
			return;
		}
		// 전후방 채널 변경
		if (id == R.id.edit_button2) {
			// The device is reached only when the Wi-Fi gateway is the device address; otherwise a
			// toast asks for a Wi-Fi connection.
			if (ipAddress.equals(MainProtocol.SERVERIP)) {
				CamChange();
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.wifi_connection_required),
						Toast.LENGTH_LONG).show();
			}

		}
		// 사진촬영
		if (id == R.id.edit_button4) {
			// Sends the photo command with two index values, 4 and 0, in one frame; the reply
			// reaches onReceive, which sets m_photo.
			if (ipAddress.equals(MainProtocol.SERVERIP)) {

				MainProtocol.CNSSimpleIndex cnsIndex = new MainProtocol.CNSSimpleIndex();
				cnsIndex.setIndex(4);
				
				MainProtocol.CNSSimpleIndex cnsIndex2 = new MainProtocol.CNSSimpleIndex();
				cnsIndex2.setIndex(0);
			
				// Cleared before sending so a success from an earlier request cannot count for
				// this one.
				m_photo = 0;
				MainProtocol.sendData(MainProtocol.NAT_CMD_SET_PHOTO2, cnsIndex.getBytes(), cnsIndex2.getBytes(), MainProtocol.ACTIVITY_ID_PREVIEW);

				// 1초 후 촬영 결과를 확인합니다
				Timer timer = new Timer();
				// After one second the task cancels its timer and checks m_photo on the UI thread;
				// a reply arriving later still sets m_photo, but the error toast for this request
				// has already been shown.
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						timer.cancel();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The result is checked one second later.
								if (m_photo == 1) {
									Logger.e("m_photo ok: "+m_photo);
									
								} else {
									
									Logger.e("m_photo nonononononononono: "+m_photo);
									String message = getResources().getString(
											R.string.setting_error_ver);
								
									Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						
								}
							}
						});
						
					}
				};
				timer.schedule(task, 1000);

			} else {

				String message = getResources().getString(
						R.string.wifi_connection_required);

				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		}
		// 좌우 반전
		if (id == R.id.edit_button3) {
			
			// With the front camera shown the mirror setting is not changed: a toast explains and
			// the button shows the unmirrored icon.
			if (flag_CH == 1) {
			
				Toast.makeText(this,
						getResources().getString(R.string.preview_cam_revers),
						Toast.LENGTH_LONG).show();
				Message msg = buttonReversedUpdateHandler.obtainMessage();
				msg.obj = true;
				buttonReversedUpdateHandler.sendMessage(msg);
			} else {
			
				// On the rear camera the flag toggles between 1 and 2, the icon follows, and the
				// new value is committed so onCreate can restore it.
				if (camreversed_flag == 1) {
					camreversed_flag = 2;
					Message msg = buttonReversedUpdateHandler.obtainMessage();
					msg.obj = false;
					buttonReversedUpdateHandler.sendMessage(msg);
					// 데이터 쓰기 모드 입니다.
					SharedPreferences pref = getSharedPreferences(
							"seve_camreversed", MODE_PRIVATE);
					if (pref != null) {
						SharedPreferences.Editor edit = pref.edit();
						edit.putInt("seve_camreversed", 2);
						edit.commit();
					}
				} else {
					camreversed_flag = 1;
					Message msg = buttonReversedUpdateHandler.obtainMessage();
					msg.obj = true;
					buttonReversedUpdateHandler.sendMessage(msg);
					// 데이터 쓰기 모드 입니다.
					SharedPreferences pref = getSharedPreferences(
							"seve_camreversed", MODE_PRIVATE);
					if (pref != null) {
						SharedPreferences.Editor edit = pref.edit();
						edit.putInt("seve_camreversed", 1);
						edit.commit();
					}
				}
			}
			// 화면크기
		} else if (id == R.id.btn_full_screen) {
			if (ipAddress.equals(MainProtocol.SERVERIP)) {
				// Each press toggles orientation through first_flag2, and only while rendering
				// runs; screenRes, res and tmpIv are set in screen_mode, so this path needs a
				// preview that has already started.
				if (first_flag2 == 0) {
					Logger.d("#### 5555");
					if (freeviewstop_flag == 0) {
						Logger.d("#### 6666");
						// Landscape mode
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						mTempRelativeLayout.setVisibility(View.GONE);
						Logger.d("#### 777");
						mTopRelativeLayout.setVisibility(View.GONE);
						Logger.d("#### 8888");
						mBottomLinearLayout.setVisibility(View.GONE);
						Logger.d("#### 9999");
						MainActivity.tabHost.getTabWidget().setVisibility(
								View.GONE);
						Logger.d("#### 121212");

						Logger.d("#### 1313");
						tmpIv.setLayoutParams(new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));

						widthScaledRatio = screenRes[0] * 1.0f / res[0];
						heightScaledRatio = screenRes[1] * 1.0f / res[1];

						height = (int) (res[0] * widthScaledRatio);
						width = (int) (res[1] * heightScaledRatio);

						// The size that takes effect is the fixed 1280 by 720; setting
						// bOrientation makes the render thread allocate a new backbit for
						// ORIENTATION_FLAG 2 and call naSetup before its next frame.
						ORIENTATION_FLAG = 2;
						width = 1280;
						height = 720;

						bOrientation = true;
						// viewzoom(0) attaches zoom support to the enlarged view after 250 ms.
						viewzoom(0);
						first_flag2 = 1;
					}
				} else if (first_flag2 == 1) {
					if (freeviewstop_flag == 0) {

						// Portrait restores the top bar, bottom bar and tab widget and wraps the
						// image height; the fixed 720 by 640 size with bOrientation makes the
						// render thread rebuild its buffer.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						mTopRelativeLayout.setVisibility(View.VISIBLE);
						mBottomLinearLayout.setVisibility(View.VISIBLE);
						mTempRelativeLayout.setVisibility(View.GONE);
						MainActivity.tabHost.getTabWidget().setVisibility(
								View.VISIBLE);
						tmpIv.setLayoutParams(new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));

						widthScaledRatio = screenRes[0] * 1.0f / res[0];
						heightScaledRatio = screenRes[1] * 1.0f / res[1] / 2;

						width = (int) (res[0] * widthScaledRatio);
						height = (int) (res[1] * heightScaledRatio);
						
						width = 720;
						height = 640;

						bOrientation = true;
						ORIENTATION_FLAG = 1;

						// viewzoom(1) makes mTempRelativeLayout visible again after its 250 ms
						// delay, so that later call wins over the GONE set above.
						viewzoom(1);
						first_flag2 = 0;
					}

				}
			}
			// 음성녹음
		} else if (id == R.id.edit_button) {
			if (ipAddress.equals(MainProtocol.SERVERIP)) {
				// Stays disabled until the reply handler or the error dialog re-enables it, so a
				// second toggle cannot be sent while one is pending.
				mButtonVoiceRecord.setEnabled(false);
				// 데이터 전송
				MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
				// The index sent follows the current state, true sends 0 and false sends 1; the
				// state itself changes only when the reply reports success.
				if (mVoiceRecordState)
					data.setIndex(0);
				else
					data.setIndex(1);
				// A negative return from send is treated as failure and shown with
				// displayInfoAlert, whose button re-enables the voice button.
				if (MainProtocol.send(MainProtocol.NAT_CMD_SET_MUTE, data.getBytes(), MainProtocol.ACTIVITY_ID_PREVIEW) < 0) {
					displayInfoAlert(
							getResources().getString(
									R.string.preview_voice_record_title),
							getResources().getString(
									R.string.preview_voice_record_error));
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.wifi_connection_required),
						Toast.LENGTH_LONG).show();
			}

		}
	}

	// Set on the UI thread after an orientation change and cleared by the render thread once it
	// has reallocated backbit and called naSetup.
	Boolean bOrientation = false;
	
	
	// Opens the shared protocol socket to MainProtocol.SERVERIP and starts the receive thread,
	// unless a connected socket already exists, in which case it returns at once and leaves
	// wifi_connecterror_flag unchanged. The connect waits at most 3000 ms. Any exception sets
	// wifi_connecterror_flag to false and posts a socket error alert that ends the process on
	// confirm.
	public void SocketConnect() {
		try {
			WifiManager wifiManager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int wifiIpAddress = wifiInfo.getIpAddress();
			String str = String.format("%d.%d.%d.%d", wifiIpAddress & 0xFF,
					(wifiIpAddress >> 8) & 0xFF, (wifiIpAddress >> 16) & 0xFF,
					(wifiIpAddress >> 24) & 0xFF);
			
			
			if(mprotocol.mSock != null && mprotocol.mSock.isConnected()){
				Log.e("SYKIM5", "서버 접속 했어요");
				return;
			}else{
				mprotocol.mSock = new Socket();
			}
			mprotocol.mSock.connect(new InetSocketAddress(MainProtocol.SERVERIP, mprotocol.serverPort), 3000);
			mprotocol.m_out_stream = new BufferedOutputStream(mprotocol.mSock.getOutputStream());
			mprotocol.m_in_stream = mprotocol.mSock.getInputStream();
			// The input stream is assigned before the thread starts because the receive loop reads
			// it through readFull right away.
			mCheckRecv.start();
			wifi_connecterror_flag = true;

		} catch (Exception e) {
			Logger.d("MainFreeView# Socket connect error = " + e);

			wifi_connecterror_flag = false;

			// The alert text differs when MainIntro.mMobileData is 1; the dialog is built on
			// displayErrorSocketAlertHandler's thread rather than here.
			if (MainIntro.mMobileData == 1) {
				String[] msg = {
						mContext.getResources().getString(
								R.string.wifi_connect_error7),
						mContext.getResources().getString(
								R.string.wifi_connect_error8) };

				Message msgobj = displayErrorSocketAlertHandler.obtainMessage();
				msgobj.obj = msg;
				displayErrorSocketAlertHandler.sendMessage(msgobj);

			} else {
				String[] msg = {
						mContext.getResources().getString(
								R.string.wifi_connect_error5),
						mContext.getResources().getString(
								R.string.wifi_connect_error6) };

				Message msgobj = displayErrorSocketAlertHandler.obtainMessage();
				msgobj.obj = msg;
				displayErrorSocketAlertHandler.sendMessage(msgobj);
			}

		}
	}

	// 파일다운 실패입니다.
	public void displayFileDownAlert(String title, String description) {
		// Shown after the receive thread fails; the dialog cannot be cancelled and is built on
		// MainActivity.context. Confirm starts MainActivity, finishes this screen, closes the
		// socket and its streams, then kills the process.
		String positiveText = MainActivity.context.getResources().getString(
				R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.context);
		// Add a message to display
		builder.setMessage(description)
				.setCancelable(false)
				.setPositiveButton(positiveText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked Button
								Intent mainIntent = new Intent(
										mContext, MainActivity.class);
								mContext.startActivity(mainIntent);
								((MainFreeView) mContext).finish();
								
								// 소켓 비움
								if (mprotocol.mSock != null) {
									try {
										mprotocol.mSock.close();
										mprotocol.m_out_stream.close();
										mprotocol.m_in_stream.close();
										Logger.d("MainFreeView# socketclose");
									} catch (IOException e) {
										e.printStackTrace();
										Logger.d("MainFreeView# socketclose = "
												+ e);
									}
								}
										
								// 프로세스 kill
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// Runs on the main thread for each frame the render thread posts. A showing preparing dialog
	// is dismissed and wifi_level_flag set, which keeps WiFiLevelCheck from reporting a failure.
	// With the rear camera and camreversed_flag 2 a mirrored copy is drawn through sideInversion;
	// otherwise backbit is drawn as is.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				wifi_level_flag = true;
				Logger.d("MainFreeView# onFreeView WiFiLevelCheck true");
			}
			if (backbit != null) {
				// 후면일때만 한다
				if (flag_CH == 2) {
					if (camreversed_flag == 2) {
						if (ORIENTATION_FLAG == 1) {
							sideInversionImg = Bitmap
									.createBitmap(backbit, 0, 0, backbit.getWidth(), backbit.getHeight(),
											sideInversion, false);
							tmpIv.setImageBitmap(sideInversionImg);
							tmpIv.invalidate();
							camreversed_flag = 2;
						} else {
							sideInversionImg = Bitmap
									.createBitmap(backbit, 0, 0,
											backbit.getWidth(),
											backbit.getHeight(),
											sideInversion, false);
							tmpIv.setImageBitmap(sideInversionImg);
							tmpIv.invalidate();
							camreversed_flag = 2;
						}
					} else {

						tmpIv.setImageBitmap(backbit);
						tmpIv.invalidate();
					}
				} else {

					tmpIv.setImageBitmap(backbit);
					tmpIv.invalidate();
				}
			}
		}
	};

	/**
	 * 받은 파일 리스트 항목을 블랙박스 리스트 화면에 전달하는 핸들러
	 */
	private Handler fileListHandler = new Handler() {
		// Forwards one file entry per message to the list screen named by
		// MainProtocol.targetActivity, with arg1 1 for black-box and 2 for preview entries.
		// count_filedown counts forwarded entries across all lists; a target outside the four list
		// screens drops the entry.
		@Override
		public void handleMessage(Message msg) {
			String packet = (String) msg.obj;
			int type = msg.arg1;// 1: 블랙박스, 2: 프리뷰
			if (packet != null) {
				if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_FILELIST_REGULAR) {
					count_filedown++;
					MainFileListView_blackbox2.liststart(packet, type,
							count_filedown);
				} else if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_FILELIST_EVENT) {
					count_filedown++;
					MainFileListView_blackbox3.liststart(packet, type,
							count_filedown);
				} else if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_FILELIST_PARK) {
					count_filedown++;
					MainFileListView_blackbox4.liststart(packet, type,
							count_filedown);
				} else if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_FILELIST_PHOTO) {
					count_filedown++;
					MainFileListView_blackbox5.liststart(packet, type,
							count_filedown);
				}
			}
		}
	};

	// Shows the preparing dialog on this handler's thread and keeps it in mProgressDialog, which
	// the frame handler and the error paths dismiss.
	final Handler progressDialogHandler = new Handler() {
		public void handleMessage(Message msg) {

			final String str = getResources().getString(
					R.string.preview_video_preparing);
			mProgressDialog = ProgressDialog.show(mContext, "", str, true);

		}
		
	};

	SurfaceHolder.Callback m_cbSurfaceHolder = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	// -- 쓰레드 부분입니다

	private class TCPclient implements Runnable {
		/**
		 * Connects and, on success, queues WiFiConnect 500 ms later and sends the record-on
		 * request with index 1; the delayed post needs a Looper on the running thread. Exceptions
		 * are ignored, and the finally block interrupts thread t.
		 */
		public void run() {
			try {
				// 서버에 접속 합니다.
				SocketConnect();
				if (wifi_connecterror_flag) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							WiFiConnect();
						}
					}, 500);

					// 해드폰 상시 녹화 프로토콜 보내기
					MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
					data.index = 1;
					if (MainProtocol.send(MainProtocol.NAT_CMD_RECORD_ON_OFF3, data.getBytes(), MainProtocol.ACTIVITY_ID_PREVIEW) >= 0) {
						Logger.d("#### " + getClass().getName()
								+ "레코드온 성공");
					}
				}
			} catch (Exception e) {
			} finally {
				try {
					t.interrupt();
				} catch (Exception e) {
				}
			}

		}
	}

	// TCP may deliver a frame in parts: reads until len bytes are in or the stream ends, and
	// returns how many came in.
	private static int readFull(byte[] buf, int len) throws IOException {
		int n = 0, num;
		// read returns -1 at end of stream, which ends the loop; a len of 0 returns 0 without
		// reading.
		while (n < len && (num = MainProtocol.m_in_stream.read(buf, n, len - n)) > 0)
			n += num;
		return n;
	}

	// 수신 스레드
	private Thread mCheckRecv = new Thread() {

		public void run() {

			try {
				// Each frame header is 7 bytes: a start byte 0x01, a 2-byte big-endian command,
				// then a 4-byte little-endian body length. Headers that do not start with 0x01 are
				// skipped without reading any body. The loop ends when the stream ends.
				while (readFull(MainProtocol.readdata, 7) == 7) {

					// Bytes 1 and 2 hold the command and bytes 3 to 6 the length. Example: header
					// 01 00 2A 10 00 00 00 gives command 42 and size 16.
					if (MainProtocol.readdata[0] == MainProtocol.HEAD_W350) {// 0x01 으로 시작하면
						int n_size;
						byte[] cmd = new byte[2];
						byte[] size = new byte[4];
						byte[] timesize = new byte[2];

						System.arraycopy(MainProtocol.readdata, 1, cmd, 0, 2);
						System.arraycopy(MainProtocol.readdata, 3, size, 0, 4);
						int command = Utils.byteArrayToInt_Big(cmd);
						n_size = Utils.byteArrayToInt_Little(size);

						Logger.d("MainFreeView# cmd = " + command + ", size = " + n_size + " ####");

						// A size over 100000 is taken as a broken frame: readdata is replaced by a
						// fresh 8192-byte buffer and no body is read, so the next header read
						// starts on whatever bytes follow.
						if (n_size > 100000) {
							// 에러가 발생하네요
							Logger.d("MainFreeView# eroor?");
							MainProtocol.readdata = new byte[8192];
							continue;// 반복문으로 넘어갑니다
						}

						// An empty body is still followed by two trailing bytes, which are read
						// into timesize so the next read starts at a header.
						if (n_size <= 0) {
							readFull(timesize, timesize.length);
							continue;
						}

						// 데이터 본문을 읽습니다
						byte[] data = new byte[n_size];

						// The body is read until all of it has arrived. If the stream ends, the
						// thread ends.
						if (readFull(data, data.length) < data.length)
							return;
						// Consumes the two bytes that end each frame so the next read starts at a
						// header.
						readFull(timesize, timesize.length);
						
						// Replies go, mostly by MainProtocol.targetActivity, to this activity or
						// to the static onReceive methods of other screens; every handler here
						// runs on the receive thread.
						switch (command) {
						case MainProtocol.AW_IOTYPE_USER_IPCAM_START_ENCODER3:
							// The encoder-start reply is handed to the main thread, where
							// mReceiver calls freeviewcon.
							mReceiver.sendEmptyMessage(0);
							break;

						case MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START_RESP:
							if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_FILE_PREVIEW)
								MainFileFreeView.onReceive(command, data);
							break;

						case MainProtocol.NAT_CMD_SET_NORMAL_IMPACT_SENSITIVITY_RESP:
						case MainProtocol.NAT_CMD_SET_VOICE_VOLUME_RESP:
						case MainProtocol.NAT_CMD_SET_LCD_BRIGHTNESS_RESP:
						case MainProtocol.NAT_CMD_SET_CONTRAST_RESP:
						case MainProtocol.NAT_CMD_SET_SWITCH_SCREEN_RESP:
						case MainProtocol.NAT_CMD_SET_PARKING_LOW_POWER_RESP:
						case MainProtocol.NAT_CMD_SET_PARKING_OPTIME_RESP:
						case MainProtocol.NAT_CMD_SET_TIMEZONE_RESP:
						case MainProtocol.NAT_CMD_SET_VOICE_GUIDE_RESP:
						case MainProtocol.NAT_CMD_SET_CRASH_EVENT_ALARM_RESP:
						case MainProtocol.NAT_CMD_SET_USE_LED_RESP:
						case MainProtocol.NAT_CMD_SET_RECORDER_QUALITY_RESP:
						case MainProtocol.NAT_CMD_SET_WHITE_BALANCE_RESP:
						case MainProtocol.NAT_CMD_SET_EXPOSURE_RESP:
						case MainProtocol.NAT_CMD_SET_PARK_IMPACT_SENSITIVITY_RESP:
							ActivitySelect.onReceive(command, data);
							break;

						case MainProtocol.NAT_CMD_SET_PARTITION_RESP:
							ActivityPartitionSelect.onReceive(command, data);
							break;

						case MainProtocol.NAT_CMD_NET_CONNECT_HOT:
							Logger.d("MainFreeView# HEART_BIT");
							// Heartbeat from the device, answered at once with target -1.
							MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_HOT_RESP, null, -1);
							break;

						// Play 중지 상태
						case MainProtocol.NAT_CMD_NET_CONNECT_STOP:
							// The device stopped the stream: it is acknowledged, the error alert
							// that ends the process on confirm is posted, and the render loop is
							// stopped.
							int ret = MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STOP_RESP, null, MainProtocol.ACTIVITY_ID_PREVIEW);

							if (ret < 0) {
								// 에러 처리
								if (mProgressDialog != null)
									mProgressDialog.dismiss();
							}

							Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STOP");

							String[] msg2 = {
									mContext.getResources().getString(
											R.string.blackbox_error_title),
									mContext.getResources().getString(
											R.string.blackbox_error_stop) };
							Message msgobj2 = displayErrorAlertHandler
									.obtainMessage();
							msgobj2.obj = msg2;
							displayErrorAlertHandler.sendMessage(msgobj2);

							freeviewstop_flag = 1;
							break;

						// 사진 촬영 결과
						case MainProtocol.NAT_CMD_SET_PHOTO_RESP:
							onReceive(command, data);
							break;

						// 음성녹음 ON/OFF
						case MainProtocol.NAT_CMD_SET_MUTE_RESP:
							if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_PREVIEW) {
								MainFreeView.this.onReceive(command, data);
							} else if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_SETTING_SELECT) {
								ActivitySelect.onReceive(command, data);
							}
							break;

						case MainProtocol.NAT_CMD_SET_TIME_RESP:
							if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_SETTING_DATE_AND_TIME) {
								ActivityDateAndTime.onReceive(command, data);
							} else {
								Logger.d("MainFreeView# pass set time resp from preview");
							}
							break;

						case MainProtocol.NAT_CMD_FORMAT_TF_CARD_RESP:
						case MainProtocol.NAT_CMD_FACTORY_RESET_RESP:
							ActivitySetting.onReceive(command, data);
							break;

						// 파일 리스트
						case MainProtocol.NAT_CMD_GET_FILE_LIST_RESP:
							onReceive(command, data);
							break;

						case MainProtocol.NAT_CMD_SET_WIFI_PWD:
							ActivityWifiPassword.onReceive(command, data);
							break;

						case MainProtocol.NAT_CMD_GET_CONFIG_RESP:
							if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_PREVIEW) {
								Logger.e("activity id = preview");
								MainFreeView.this.onReceive(command, data);
							} else if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_SETTING) {
								ActivitySetting.onReceive(command, data);
							}
							break;

						// 전후방 채널 전환/ 반전모드
						case MainProtocol.NAT_CMD_CHANGE_CAM_RESP:
							onReceive(command, data);
							break;

						case MainProtocol.NAT_CMD_NET_CONNECT_STATE_RESP:
							if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_PREVIEW) {
								Log.d("sykim", "activity id22 = preview");
								MainFreeView.this.onReceive(command, data);
							}
							break;

						default:
							break;
						}

					}
				}

			} catch (Exception e) {
				// Any exception here, including a read on a socket closed elsewhere, posts the
				// file-down failure dialog and closes the socket; a plain end of stream leaves the
				// loop without either.
				Logger.d("MainFreeView# Receive error = " + e);

				String[] msg = {
						mContext.getResources().getString(
								R.string.file_list_title),
						mContext.getResources().getString(
								R.string.file_list_title2) };
				Message msgobj = displayAlertFileDownFailHandler
						.obtainMessage();
				msgobj.obj = msg;
				displayAlertFileDownFailHandler.sendMessage(msgobj);

				try {

					if (mprotocol.mSock != null) {
						mprotocol.mSock.close();
						mprotocol.m_out_stream.close();
						mprotocol.m_in_stream.close();
					}

				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

	// msgobj.obj is a two-string array, title first, then description.
	Handler displayAlertFileDownFailHandler = new Handler() {
		public void handleMessage(Message msgobj) {
			String[] msg = (String[]) msgobj.obj;
			displayFileDownAlert(msg[0], msg[1]);
		}
	};

	// Shows the preparing dialog from any thread; onResume calls it before connecting, and the
	// first frame or WiFiLevelCheck dismisses it.
	public void FileDownDialog() {
		runOnUiThread(new Runnable() {
			public void run() {

				String str = mContext.getResources().getString(R.string.preview_video_preparing);
				mProgressDialog = ProgressDialog.show(mContext, "", str, true);

			}
		});
	}

	// Posted 20 seconds after resume on WiFiLevelUpdateHandler and removed in onPause.
	Runnable mWiFiLevelUpdate = new Runnable() {
		public void run() {
			WiFiLevelCheck();
		}
	};



	// Returns the display size as {width, height}, through Display.getSize from API 13 and the
	// older getWidth and getHeight below that.
	@SuppressLint("NewApi")
	private int[] getScreenRes() {
		int[] res = new int[2];
		Display display = getWindowManager().getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			// 버전이 이상일때는 해당 정보를 가져옵니다.
			Point size = new Point();
			display.getSize(size);
			res[0] = size.x;
			res[1] = size.y;
		} else {
			// 버전이 이하일때는 해당 정보를 가져옵니다.
			res[0] = display.getWidth();
			res[1] = display.getHeight();

		}
		return res;
	}

	// Sets up native decoding and starts rendering: naInit, retried once after a one-second sleep,
	// then the video size, the bitmap size and naSetup, then onFreeView. A second naInit failure
	// dismisses the preparing dialog and shows the play-failed alert. It runs on the main thread
	// from freeviewcon's delayed Runnable, so the sleep holds up the UI for that second.
	public void screen_mode() {
		// 라이브러리 연결하고 화면 데이터를 받을 준비를 합니다.
		Logger.d("MainFreeView# ffmpeg start");

		int ret = 0;
		ret = naInit("abc", "abc", "a", 0);
		if (ret < 0) {
			SystemClock.sleep(1000);
			ret = naInit("abc", "abc", "a", 0);
			Logger.d("MainFreeView# nainit 재시작");
		}

		Logger.d("MainFreeView# ret = " + ret);
		if (ret < 0) {
			Logger.d("MainFreeView# nainit failed!!");
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			String[] msg = {
					mContext.getResources().getString(
							R.string.preview_error_title),
					mContext.getResources().getString(
							R.string.preview_error_play_failed) };
			displayPlayFailedAlert(msg[0], msg[1]);

			return;
		}

		res = naGetVideoRes();

		screenRes = getScreenRes();
		widthScaledRatio = screenRes[0] * 1.0f / res[0];
		heightScaledRatio = screenRes[1] * 1.0f / res[1] / 2;

		width = (int) (res[0] * widthScaledRatio);
		height = (int) (res[1] * heightScaledRatio);
		width = 720;
		height = 640;
	
		
		tmpIv = (ImageView) findViewById(R.id.musicimage);

		Log.d("NovaT", "screen_mode: " + screenRes[0]+","+screenRes[1]+","+res[0]+","+res[1]);
		// A screen 720 pixels wide gets a fixed 780 by 560 bitmap and pinch zoom; any other width
		// takes the image view's current laid-out size.
		if(screenRes[0] == 720){
			width = 780;
			height = 560;
			mAttacher = new PhotoViewAttacher(tmpIv);
			mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			width = tmpIv.getWidth();
			height = tmpIv.getHeight();	
		}
		Log.d("NovaT", "screen_mode: " + width+","+height);
		// backbit must exist before onFreeView starts the loop that passes it to renderFrame, and
		// naSetup receives the same size.
		backbit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		naSetup(width, height);

		// Clearing freeviewstop_flag is what lets the loop in onFreeView run, so it comes before
		// onFreeView.
		freeviewstop_flag2 = 1;
		freeviewstop_flag = 0;
		// 데이터 보내고 프리뷰 할 준비를 합니다.
		onFreeView();

		// 녹화 표시

		if (MainProtocol.FHD_CHECK == 1 || MainProtocol.FHD_CHECK == 3) {
			// With FHD_CHECK 1 or 3 the record icon blinks, fading in over one second and
			// restarting; otherwise the icon and the REC label are hidden.
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setDuration(1000);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			iv_rec.startAnimation(anim);
			tvREC = (TextView) findViewById(R.id.main_REC);
		} else {
			iv_rec.setVisibility(View.INVISIBLE);
			tvREC = (TextView) findViewById(R.id.main_REC);
			tvREC.setVisibility(View.GONE);
		}
	}

	/**
	 * 해드폰 상시 녹화 프로토콜 보내기
	 */
	public void WiFiConnect() {
		// Frame laid out like the received header: head byte, two command bytes, a 4-byte
		// little-endian length of 4, a 4-byte body, the EXT byte, then a checksum.
		byte[] packetBuf = new byte[256];
		packetBuf[0] = MainProtocol.HEAD_PHONE;
		packetBuf[1] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;
		packetBuf[2] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;
		packetBuf[3] = (byte) 0x04;
		packetBuf[4] = (byte) 0x00;
		packetBuf[5] = (byte) 0x00;
		packetBuf[6] = (byte) 0x00;
		packetBuf[7] = (byte) 0x01;
		packetBuf[8] = (byte) 0x00;
		packetBuf[9] = (byte) 0x00;
		packetBuf[10] = (byte) 0x00;
		packetBuf[11] = MainProtocol.EXT;

		// The checksum is the XOR of bytes 0 through 11, written at index 12; 13 bytes of the
		// 256-byte buffer are sent.
		packetBuf[12] = packetBuf[0];
		for (int i = 1; i < 12; i++) {
			packetBuf[12] = (byte) (packetBuf[12] ^ packetBuf[i]);
		}
		// Set so the connect-state reply is handled by this activity; onReceive drops that reply
		// while targetActivity is negative.
		MainProtocol.targetActivity = MainProtocol.ACTIVITY_ID_PREVIEW;

		try {
			mprotocol.m_out_stream.write(packetBuf, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Logger.d("MainFreeView# 실시간 wifi접속 데이터 보내기");

	}

	/**
	 * 실시간 영상 시작 요청
	 */
	public void IpCamStart() {
		// Same layout with a length of 8 and an 8-byte body; the checksum at index 16 covers bytes
		// 0 to 15 and 17 bytes are sent. onReceive sends it after the config reply.
		byte[] packetBuf = new byte[256];
		packetBuf[0] = MainProtocol.HEAD_PHONE;
		packetBuf[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_START_ENCODER;
		packetBuf[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_START_ENCODER2;
		packetBuf[3] = (byte) 0x08;
		packetBuf[4] = (byte) 0x00;
		packetBuf[5] = (byte) 0x00;
		packetBuf[6] = (byte) 0x00;
		packetBuf[7] = (byte) 0x01;
		packetBuf[8] = (byte) 0x00;
		packetBuf[9] = (byte) 0x00;
		packetBuf[10] = (byte) 0x00;
		packetBuf[11] = (byte) 0x00;
		packetBuf[12] = (byte) 0x00;
		packetBuf[13] = (byte) 0x00;
		packetBuf[14] = (byte) 0x00;
		packetBuf[15] = MainProtocol.EXT;

		packetBuf[16] = packetBuf[0];
		for (int i = 1; i < 16; i++) {
			packetBuf[16] = (byte) (packetBuf[16] ^ packetBuf[i]);
		}

		Logger.d("MainFreeView# 실시간 Start 보내기");

		try {
			mprotocol.m_out_stream.write(packetBuf, 0, 17);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 프리뷰 연결 요청 후 화면 재생과 시간 설정을 예약합니다
	public void freeviewcon() {

		// Start frame with a zero length and no body: EXT at index 7, the checksum over bytes 0 to
		// 7 at index 8, and 9 bytes sent.
		byte[] packetBuf = new byte[256];
		packetBuf[0] = MainProtocol.HEAD_PHONE;
		packetBuf[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_START;
		packetBuf[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_START2;
		packetBuf[3] = (byte) 0x00;
		packetBuf[4] = (byte) 0x00;
		packetBuf[5] = (byte) 0x00;
		packetBuf[6] = (byte) 0x00;
		packetBuf[7] = MainProtocol.EXT;
		packetBuf[8] = packetBuf[0];
		for (int i = 1; i < 8; i++) {
			packetBuf[8] = (byte) (packetBuf[8] ^ packetBuf[i]);
		}

		try {
			mprotocol.m_out_stream.write(packetBuf, 0, 9);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// screen_mode runs one second later on this thread's looper; the time is sent two seconds
		// later, once per activity instance through mIsTimeSaved.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				screen_mode();
			}
		}, 1000);

		if (!mIsTimeSaved) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					setTime();
					mIsTimeSaved = true;
				}
			}, 2000);
		}

	}

	// 서버에 채널 변경을 알려줍니다
	public void CamChange() {
		// Channel-change frame with a 4-byte zero body, checksum at index 12 and 13 bytes sent;
		// the reply NAT_CMD_CHANGE_CAM_RESP flips flag_CH in onReceive.
		byte[] packetBuf = new byte[256];
		packetBuf[0] = MainProtocol.HEAD_PHONE;
		packetBuf[1] = (byte) MainProtocol.NAT_CMD_CHANGE_CAM;
		packetBuf[2] = (byte) MainProtocol.NAT_CMD_CHANGE_CAM2;
		packetBuf[3] = (byte) 0x04;
		packetBuf[4] = (byte) 0x00;
		packetBuf[5] = (byte) 0x00;
		packetBuf[6] = (byte) 0x00;
		packetBuf[7] = (byte) 0x00;
		packetBuf[8] = (byte) 0x00;
		packetBuf[9] = (byte) 0x00;
		packetBuf[10] = (byte) 0x00;
		packetBuf[11] = MainProtocol.EXT;
		packetBuf[12] = packetBuf[0];
		for (int i = 1; i < 12; i++) {
			packetBuf[12] = (byte) (packetBuf[12] ^ packetBuf[i]);
		}

		Logger.d("MainFreeView# 전후방변경");

		try {
			mprotocol.m_out_stream.write(packetBuf, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Sends the phone's local time to the device. Calendar months are zero-based, so adding 1
	// gives 1 to 12. Values outside the checked ranges, such as a year outside 2014 to 2037, skip
	// the command and only log.
	public void setTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// 2037년 이후 에러
		if (year <= 2037 && year >= 2014 && month <= 12 && month >= 1
				&& day_of_month <= 31 && day_of_month >= 1 && hour <= 23
				&& hour >= 0 && minute <= 59 && minute >= 0 && second <= 59
				&& second >= 0) {
			// 현재 시간 설정을 명령합니다.
			MainProtocol.CNSTime setDateTime = new MainProtocol.CNSTime();
			setDateTime.setYear(year);
			setDateTime.setMonth(month);
			setDateTime.setDay(day_of_month);
			setDateTime.setHour(hour);
			setDateTime.setMinute(minute);
			setDateTime.setSecond(second);
			Logger.d("MainFreeView# #### Set Time = " + year + "/" + month + "/"
					+ day_of_month + " " + hour + ":" + minute + ":" + second
					+ " ####");
			MainProtocol.send(MainProtocol.NAT_CMD_SET_TIME, setDateTime.getBytes(), MainProtocol.ACTIVITY_ID_PREVIEW);
		} else {
			Logger.d("MainFreeView# get time failed");
		}
	}

	// Starts the render thread. The inner loop renders while freeviewstop_flag is 0, first
	// rebuilding backbit and calling naSetup whenever bOrientation is set, and posts each good
	// frame to handler. When the flag turns 1 it posts a blank bitmap, calls naStop and ends. An
	// exception restarts the inner loop, so the thread runs until it sees a stop.
	protected void onFreeView() {
		new Thread() {
			public void run() {
				// 예외가 나면 렌더링 루프를 다시 시작합니다
				while (true) {
					try {
						while (freeviewstop_flag == 0) {

							if (bOrientation) {
								if (ORIENTATION_FLAG == 1) {
									backbit = Bitmap.createBitmap(720, 640,
											Bitmap.Config.ARGB_8888);
								} else {
									backbit = Bitmap.createBitmap(1280, 720,
											Bitmap.Config.ARGB_8888);
								}
								naSetup(width, height);

								bOrientation = false;
							}

							int ret = renderFrame(backbit);

							// A negative renderFrame result is treated as a read timeout; the flag
							// check keeps a second timeout dialog from appearing when a stop was
							// already requested.
							if (ret < 0) {
								Logger.d("MainFreeView# read frame timeout.. stop rendering!!");
								if (freeviewstop_flag == 0)
									readFrameTimeoutProcess();
							} else {
								handler.sendEmptyMessage(0);
							}
						}
						Logger.d("MainFreeView# 실시간 재생 renderFrame 스레드 종료");
						backbit = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);
						handler.sendEmptyMessage(0);
						naStop();
						if (backbit != null && !backbit.isRecycled()) {
							backbit = null;
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	// Stops the render loop, clears the view with a blank bitmap and posts the timeout alert,
	// which ends the process on confirm. It runs on the render thread, so both view updates go
	// through handlers.
	public void readFrameTimeoutProcess() {
		freeviewstop_flag = 1;
		backbit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		handler.sendEmptyMessage(0);
		displayRenderTimeoutAlertHandler.sendEmptyMessage(0);
	}

	// 다일얼로그 관리합니다
	public void ViewDialog() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String str = getResources().getString(R.string.preview_video_preparing);
				mProgressDialog = ProgressDialog.show(mContext, "", str, true);
			}
		});

	}

	/**
	 * 접속한 핸드폰 SSID정보를 가져옵니다.
	 */
	public void SsidInfo() {
		// Shows the SSID of the current Wi-Fi in tvSsid and stores it in MainProtocol.WIFI_SSID;
		// with no active network nothing changes. WifiInfo.getSSID usually returns the name in
		// double quotes, and that text is stored as returned.
		final ConnectivityManager connMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		final android.net.NetworkInfo wifi = connMgr
				.getActiveNetworkInfo();
		if (wifi != null) {
			String myIP = new String();
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			if (ssid != null) {
				tvSsid.setText(ssid);
			} else {
				// 미 연결 상태
				String msg = getResources().getString(
						R.string.wifi_connection_required);
				tvSsid.setText(msg);
			}
			MainProtocol.WIFI_SSID = ssid;
		}
	}

	/**
	 * 핸드폰 프리뷰 정지를 서버에 알립니다
	 */
	public void PreViewOff() {
		// Stop-encoder frame: the checksum over bytes 0 to 7 goes at index 8 and 9 bytes are sent;
		// onPause sends it 500 ms after pausing.
		byte[] packetBuf = new byte[256];
		packetBuf[0] = MainProtocol.HEAD_PHONE;
		packetBuf[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
		packetBuf[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;
		packetBuf[3] = (byte) 0x04;
		packetBuf[4] = (byte) 0x00;
		packetBuf[5] = (byte) 0x00;
		packetBuf[6] = (byte) 0x00;
		packetBuf[7] = MainProtocol.EXT;
		packetBuf[8] = packetBuf[0];
		for (int i = 1; i < 8; i++) {
			packetBuf[8] = (byte) (packetBuf[8] ^ packetBuf[i]);
		}

		try {
			mprotocol.m_out_stream.write(packetBuf, 0, 9);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.d("MainFreeView# 핸드폰 상시 프리뷰 정지");
	}

	// Record on/off frame with a 4-byte zero body, the checksum at index 12 and 13 bytes sent.
	public void RecordOnOff() {
		byte[] packetBuf = new byte[256];
		packetBuf[0] = MainProtocol.HEAD_PHONE;
		packetBuf[1] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;
		packetBuf[2] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;
		packetBuf[3] = (byte) 0x04;
		packetBuf[4] = (byte) 0x00;
		packetBuf[5] = (byte) 0x00;
		packetBuf[6] = (byte) 0x00;
		packetBuf[7] = (byte) 0x00;
		packetBuf[8] = (byte) 0x00;
		packetBuf[9] = (byte) 0x00;
		packetBuf[10] = (byte) 0x00;
		packetBuf[11] = MainProtocol.EXT;
		packetBuf[12] = packetBuf[0];
		for (int i = 1; i < 12; i++) {
			packetBuf[12] = (byte) (packetBuf[12] ^ packetBuf[i]);
		}

		try {
			mprotocol.m_out_stream.write(packetBuf, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.d("MainFreeView# NAT_CMD_RECORD_ON_OFF 핸드폰 상시 영상 온오프보내기");
	}

	// Static so displayRenderTimeoutAlertHandler can call it, and built on mContext. Confirm sends
	// the disconnect state with index 0 and target -1, logs whether the send failed, closes the
	// socket and streams, turns Wi-Fi off and kills the process.
	public static void displayRenderTimeoutAlert() {
		String positiveText = mContext.getResources().getString(
				R.string.action_confirm);
		String msg = mContext.getResources().getString(
				R.string.preview_error_wifi_level_failed);
		String title = mContext.getResources().getString(
				R.string.preview_error_title);
		// Create the Alert

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Add a message to display
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(positiveText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked Button

								MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
								data.setIndex(0);
								int ret = MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3,
										data.getBytes(), -1);

								if (ret < 0) {
									Logger.d("MainFreeView# WIFI 연결이 필요 합니다. 종료 실패");
								} else {
									Logger.d("MainFreeView# WIFI 연결이 필요 합니다. 종료 성공");
								}

								// 소켓 비움
								if (MainProtocol.mSock != null) {
									try {
										MainProtocol.mSock.close();
										MainProtocol.m_out_stream.close();
										MainProtocol.m_in_stream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								if (mWifiManager != null) {
									if (mWifiManager.isWifiEnabled()) {
										mWifiManager.setWifiEnabled(false);
									}
								}

								// 프로세스 kill
								android.os.Process.killProcess(android.os.Process.myPid());

							}
						});

		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// Non-fatal alert whose button re-enables the voice button; displayAlertHandler routes both
	// the voice-record failure and the camera-change failure here.
	public static void displayInfoAlert(String title, String description) {
		String positiveText = mContext.getResources().getString(
				R.string.action_confirm);
		// Create the Alert
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Add a message to display
		builder.setMessage(description)
				.setCancelable(false)
				.setPositiveButton(positiveText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked Button
								mButtonVoiceRecord.setEnabled(true);
							}
						});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// Same exit path as the render timeout alert, without logging the send result.
	public static void displayErrorAlert(String title, String description) {
		String positiveText = mContext.getResources().getString(
				R.string.action_confirm);
		// Create the Alert
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Add a message to display
		builder.setMessage(description)
				.setCancelable(false)
				.setPositiveButton(positiveText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked Button
								MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
								data.setIndex(0);
								MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, data.getBytes(), -1);

								if (MainProtocol.mSock != null) {
									try {
										MainProtocol.mSock.close();
										MainProtocol.m_out_stream.close();
										MainProtocol.m_in_stream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								if (mWifiManager != null) {
									if (mWifiManager.isWifiEnabled()) {
										mWifiManager.setWifiEnabled(false);
									}
								}
								// 프로세스 kill
								android.os.Process.killProcess(android.os.Process.myPid());

							}
						});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// Used for socket connect failures; on confirm it takes the same exit path as
	// displayErrorAlert.
	public static void displayErrorSocketAlert(String title, String description) {
		String positiveText = mContext.getResources().getString(
				R.string.action_confirm);

		// Create the Alert
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Add a message to display
		builder.setMessage(description)
				.setCancelable(false)
				.setPositiveButton(positiveText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked Button
								MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
								data.setIndex(0);
								MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, data.getBytes(), -1);

								if (MainProtocol.mSock != null) {
									try {
										MainProtocol.mSock.close();
										MainProtocol.m_out_stream.close();
										MainProtocol.m_in_stream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (mWifiManager != null) {
									if (mWifiManager.isWifiEnabled()) {
										mWifiManager.setWifiEnabled(false);
									}
								}

								// 프로세스 kill
								android.os.Process.killProcess(android.os.Process.myPid());

							}
						});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// msg.obj is a Boolean: true sets the sound-off icon, false the sound-on icon, and either way
	// the button is enabled again. Static handlers bind to the looper of the thread that
	// initializes the class.
	static final Handler buttonUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			boolean flag = (Boolean) msg.obj;
			if (flag) {
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.icon_video_sound_off_normal);
				mButtonVoiceRecord.setBackground(d);
			} else {
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.icon_video_sound_on_normal2);
				mButtonVoiceRecord.setBackground(d);
			}
			mButtonVoiceRecord.setEnabled(true);
		}
	};

	// true sets the left-reversed icon and false the right-reversed one; the handler does not
	// change camreversed_flag.
	static final Handler buttonReversedUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			boolean flag = (Boolean) msg.obj;
			if (flag) {
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.icon_cam_leftreversed);
				mButtonCamReversed.setBackground(d);
			} else {
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.icon_cam_right_reversed);
				mButtonCamReversed.setBackground(d);
			}
		}
	};

	// Takes the same two-string array as the two handlers that follow, title first, then
	// description.
	static final Handler displayAlertHandler = new Handler() {
		public void handleMessage(Message msgobj) {
			String[] msg = (String[]) msgobj.obj;
			MainFreeView.displayInfoAlert(msg[0], msg[1]);
		}
	};

	static final Handler displayErrorAlertHandler = new Handler() {
		public void handleMessage(Message msgobj) {
			String[] msg = (String[]) msgobj.obj;
			MainFreeView.displayErrorAlert(msg[0], msg[1]);
		}
	};

	static final Handler displayErrorSocketAlertHandler = new Handler() {
		public void handleMessage(Message msgobj) {
			String[] msg = (String[]) msgobj.obj;
			MainFreeView.displayErrorSocketAlert(msg[0], msg[1]);
		}
	};

	// Sets the channel label; the receive thread posts here rather than touching the view.
	static final Handler textViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgString = (String) msg.obj;
			tvCh.setText(msgString);
		}
	};

	// Reached from the receive thread on the encoder-start reply; it moves freeviewcon onto this
	// handler's thread so its delayed posts and screen_mode run there.
	Handler mReceiver = new Handler() {
		public void handleMessage(Message msg) {
			Logger.d("MainFreeView# mReceiver 리드 핸들러");
			freeviewcon();
		}
	};

	// Posted by readFrameTimeoutProcess from the render thread, so the dialog is built on this
	// handler's thread.
	static final Handler displayRenderTimeoutAlertHandler = new Handler() {
		public void handleMessage(Message msgobj) {
			MainFreeView.displayRenderTimeoutAlert();
		}
	};

	// For the Wi-Fi dialog image: adds a cancel button to the stored builder, turns Wi-Fi on if it
	// is off, clears OnStopFlag and opens the system Wi-Fi settings in a new task.
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imageViewDialog) {
				alert.setNegativeButton(android.R.string.cancel, null);

				WifiManager mWifiManager = (WifiManager) getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				if (mWifiManager != null) {
					if (!mWifiManager.isWifiEnabled()) {
						mWifiManager.setWifiEnabled(true);
					}
				}
				MainProtocol.OnStopFlag = false;
				Intent intent = new Intent(
						Settings.ACTION_WIFI_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	};

	/**
	 * 블랙박스 데이터 받는 부분
	 * 
	 * @param cmd
	 * @param data
	 */
	public void onReceive(int cmd, byte[] data) {

		// data is the frame body from the receive loop; this runs on the receive thread, so most
		// view changes go through the static handlers.
		switch (cmd) {
		// 사진 촬영 결과
		case MainProtocol.NAT_CMD_SET_PHOTO_RESP:
			MainProtocol.CNSResult photoResult = new MainProtocol.CNSResult(data);
			// A non-negative result marks the photo as taken for the one-second check in onClick.
			if (photoResult.getResult() >= 0) {
				m_photo = 1;
			}
			break;

		// 녹음하기 ON
		case MainProtocol.NAT_CMD_SET_MUTE_RESP:

			MainProtocol.CNSResult voiceRecordResult = new MainProtocol.CNSResult(data);

			// Success flips mVoiceRecordState and updates the icon, which re-enables the button;
			// failure posts the info alert, whose button re-enables it.
			if (voiceRecordResult.getResult() >= 0) {
				// 성공
				if (mVoiceRecordState)
					mVoiceRecordState = false;
				else
					mVoiceRecordState = true;
				Message msg = buttonUpdateHandler.obtainMessage();
				msg.obj = mVoiceRecordState;
				buttonUpdateHandler.sendMessage(msg);
			} else {
				// 에러
				String[] msg = {
						mContext.getResources().getString(
								R.string.preview_voice_record_title),
						mContext.getResources().getString(
								R.string.preview_voice_record_error) };
				Message msgobj;
				msgobj = displayAlertHandler.obtainMessage();
				msgobj.obj = msg;
				displayAlertHandler.sendMessage(msgobj);
			}

			break;

		// 파일 리스트
		case MainProtocol.NAT_CMD_GET_FILE_LIST_RESP:
			// A body shorter than the 8-byte header is ignored.
			if (data == null || data.length < 8) {
				break;
			}
			String packet_file = new String(data);

			// The byte at offset 24 is kept as text in file_state only when the decoded string is
			// long enough.
			if (packet_file.length() >= 25) {
				file_state = packet_file.substring(24, 25);
			}

			// Two little-endian ints: numberOfFileList from bytes 0 to 3 and packet from bytes 4
			// to 7; the list counts as complete once packet + 1 reaches numberOfFileList, for
			// example packet 2 of 3.
			byte[] ch = new byte[4];
			byte[] ps = new byte[4];
			System.arraycopy(data, 0, ch, 0, 4);
			System.arraycopy(data, 4, ps, 0, 4);
			int numberOfFileList = Utils.byteArrayToInt_Little(ch);
			int packet = Utils.byteArrayToInt_Little(ps);

			// 헤더 8바이트 이후 32바이트 단위 항목
			for (int i = 8; i < data.length; i += 32) {

				// Entries are 32 bytes each from offset 8: the first 21 characters form the text
				// passed on and byte 31 is the flag. A 72-byte body holds entries at 8 and 40.
				// Text offsets match byte offsets only when each byte decodes to one character,
				// hence the separate length check.
				if (i + 32 <= data.length && i + 21 <= packet_file.length()) {
					String fileEntry = packet_file.substring(i, i + 21);

					byte bool = data[i + 31];

					// 2가앞에 있어야함 2는 녹화분
					if (fileEntry.substring(0, 1).equals("2")) {
						// Flag byte 0 maps to arg1 1 and any other value to 2, as fileListHandler
						// expects.
						Message msgobj;
						msgobj = fileListHandler.obtainMessage();
						msgobj.obj = fileEntry;
						if (bool == 0) // bool==0 : BLACK BOX
							msgobj.arg1 = 1;
						else
							// bool==1 : PREVIEW
							msgobj.arg1 = 2;
						fileListHandler.sendMessage(msgobj);
					}
				}
			}
			// After the last packet, the progress dialog of the list screen named by
			// targetActivity is dismissed.
			if ((packet + 1) >= numberOfFileList) {
				Logger.d("MainFreeView# current = " + packet + " total = "
						+ numberOfFileList);
				// 프로그래스
				if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_FILELIST_REGULAR) {
					MainFileListView_blackbox2.mProgressDialog2.dismiss();
				} else if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_FILELIST_EVENT) {
					MainFileListView_blackbox3.mProgressDialog2.dismiss();
				} else if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_FILELIST_PARK) {
					MainFileListView_blackbox4.mProgressDialog2.dismiss();
				} else if (MainProtocol.targetActivity == MainProtocol.ACTIVITY_ID_FILELIST_PHOTO) {
					MainFileListView_blackbox5.mProgressDialog2.dismiss();
				}
			}
			break;

		case MainProtocol.NAT_CMD_GET_CONFIG_RESP: {
			// The config body sets the mute state and icon, then IpCamStart asks the device to
			// start the encoder; the device's encoder-start reply leads on to freeviewcon.
			CNSConfig cnsConfig = new CNSConfig();
			cnsConfig.setBytes(data);
			// 음성녹음
			mVoiceRecordState = cnsConfig.getMute();
			Message msg = buttonUpdateHandler.obtainMessage();
			msg.obj = mVoiceRecordState;
			buttonUpdateHandler.sendMessage(msg);
			IpCamStart();

			break;
		}

		// 전후방 채널 전환/ 반전모드
		case MainProtocol.NAT_CMD_CHANGE_CAM_RESP:
			MainProtocol.CNSResult camChangeResult = new MainProtocol.CNSResult(data);
			// On success flag_CH toggles between 1 and 2 and the channel label follows. Moving to
			// the rear camera sets the mirror icon from camreversed_flag; moving to the front
			// shows the unmirrored icon. On failure an alert is posted and the label set to the
			// front text.
			if (camChangeResult.getResult() >= 0) {
				// 성공
				if (flag_CH == 1) {
					flag_CH = 2;
					Message msg = textViewUpdateHandler.obtainMessage();
					msg.obj = mContext.getResources().getString(
							R.string.blackbox_camera_rear);
					textViewUpdateHandler.sendMessage(msg);

					if (camreversed_flag == 2) {
						Message msg2 = buttonReversedUpdateHandler
								.obtainMessage();
						msg2.obj = false;
						buttonReversedUpdateHandler.sendMessage(msg2);

					} else {
						Message msg2 = buttonReversedUpdateHandler
								.obtainMessage();
						msg2.obj = true;
						buttonReversedUpdateHandler.sendMessage(msg2);

					}

				} else {
					flag_CH = 1;
					Message msg = textViewUpdateHandler.obtainMessage();
					msg.obj = mContext.getResources().getString(
							R.string.blackbox_camera_front);
					textViewUpdateHandler.sendMessage(msg);

					Message msg2 = buttonReversedUpdateHandler.obtainMessage();
					msg2.obj = true;
					buttonReversedUpdateHandler.sendMessage(msg2);
				}
			} else {
				// 에러
				String[] msg = {
						mContext.getResources().getString(
								R.string.cam_change_title),
						mContext.getResources().getString(
								R.string.cam_change_error) };
				Message msgobj;
				msgobj = displayAlertHandler.obtainMessage();
				msgobj.obj = msg;
				displayAlertHandler.sendMessage(msgobj);
				Message msgobj2 = textViewUpdateHandler.obtainMessage();
				msgobj2.obj = mContext.getResources().getString(
						R.string.blackbox_camera_front);
				textViewUpdateHandler.sendMessage(msgobj2);
			}
			break;

		case MainProtocol.NAT_CMD_NET_CONNECT_STATE_RESP:

			// Dropped while targetActivity is negative.
			if ((MainProtocol.targetActivity < 0))
				return;

			MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
			// A negative result shows the other-phone error, 0 goes on by requesting the config, 2
			// and 3 show the playback and photo-view errors, and other values do nothing.
			if (result.getResult() < 0) {

				Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STATE3 실패");

				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				String[] msg = {
						mContext.getResources().getString(
								R.string.preview_error_title),
						mContext.getResources().getString(
								R.string.preview_error_noentry_already_connected) };
				// Keeps the later WiFiLevelCheck from showing its own alert, so only this error
				// appears.
				mAnotherPhone = 1;
				Message msgobj;
				msgobj = displayErrorAlertHandler.obtainMessage();
				msgobj.obj = msg;
				displayErrorAlertHandler.sendMessage(msgobj);

			} else if (result.getResult() == 0) {
				Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STATE3 성공");

				MainProtocol.send(MainProtocol.NAT_CMD_GET_CONFIG, null, MainProtocol.ACTIVITY_ID_PREVIEW);

			} else if (result.getResult() == 2) {
				// 재생중
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STATE3 재생중");
				String[] msg = {
						mContext.getResources().getString(
								R.string.preview_error_title),
						mContext.getResources().getString(
								R.string.preview_error_noentry_playback) };
				Message msgobj;
				msgobj = displayErrorAlertHandler.obtainMessage();
				msgobj.obj = msg;
				displayErrorAlertHandler.sendMessage(msgobj);

			} else if (result.getResult() == 3) {
				// 사진 보기중
				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				String[] msg = {
						mContext.getResources().getString(
								R.string.preview_error_title),
						mContext.getResources().getString(
								R.string.preview_error_noentry_view_photo) };
				Message msgobj;
				msgobj = displayErrorAlertHandler.obtainMessage();
				msgobj.obj = msg;
				displayErrorAlertHandler.sendMessage(msgobj);

			}

			break;

		default:
			Logger.d("MainFreeView# what????????");
			break;
		}

	}

	@Override
	protected void onStart() {

		Logger.d("#### " + this.getClass().getName() + "::onStart ####");
		super.onStart();

	}

	@Override
	protected void onRestart() {

		Logger.d("#### " + this.getClass().getName() + "::onRestart ####");
		super.onRestart();

	}

	// Runs the connection setup each time the screen resumes, so returning from the Wi-Fi settings
	// starts the handshake again.
	@Override
	protected void onResume() {

		Logger.d("#### " + this.getClass().getName() + "::onResume ####");
		super.onResume();

		MainProtocol.OnStopFlag = true;

		// Cleared so the 20-second check counts only frames drawn after this resume.
		wifi_level_flag = false;

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final DhcpInfo dhcp = wifiManager.getDhcpInfo();
		final int addr = dhcp.gateway;
		// DhcpInfo.gateway holds the first octet in its low byte: 0x0101A8C0 formats as
		// 192.168.1.1.
		ipAddress = String.format("%d.%d.%d.%d", addr & 0xff, (addr >> 8) & 0xff, (addr >> 16) & 0xff, (addr >> 24) & 0xff);

		Logger.d("#### " + this.getClass().getName() + " ipAddress = "
				+ ipAddress);

		SsidInfo();

		final ConnectivityManager connMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final android.net.NetworkInfo wifi = connMgr
				.getActiveNetworkInfo();

		String myIP = new String();

		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();

		// Only when the gateway is the device: show the preparing dialog, arm the 20-second level
		// check, then connect on the main thread after 500 ms. After a good connect the
		// connect-state frame goes out 1000 ms later and the record-on request 1500 ms later, both
		// counted from the connect, and the RSSI receiver is registered at once.
		if (ipAddress.equals(MainProtocol.SERVERIP)) {
			// 다이얼로그를 켬
			FileDownDialog();
			// 와이파이 레벨 체크를 위한 타임아웃
			WiFiLevelUpdateHandler.postDelayed(mWiFiLevelUpdate, 20000);


			// 소켓연결
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					SocketConnect();

					if (wifi_connecterror_flag) {
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// 핸드폰 상시 녹화 프로토콜 보내기
								WiFiConnect();
							}
						}, 1000);

						registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));

						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// 해드폰 상시 녹화 프로토콜 보내기
								MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
								data.index = 1;
								if (MainProtocol.send(MainProtocol.NAT_CMD_RECORD_ON_OFF3, data.getBytes(), MainProtocol.ACTIVITY_ID_PREVIEW) >= 0) {
									Logger.d("#### " + this.getClass().getName() + " 레코드온 성공");
								}
							}
						}, 1500);
					}
				}
			}, 500);

		} else {
			// Otherwise the SSID label and a toast ask for Wi-Fi, and WiFi_Error_box offers the
			// system Wi-Fi settings.
			String msg = getResources().getString(
					R.string.wifi_connection_required);
			tvSsid.setText(msg);
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			WiFi_Error_box();
		}
	}

	// Stops rendering and cancels the pending level check. When still on the device network it
	// sends the record-off request with index 0 at once and the stop-encoder frame 500 ms later;
	// the socket stays open.
	@Override
	protected void onPause() {
		Logger.d("#### " + this.getClass().getName() + "onPause");
		super.onPause();
		freeviewstop_flag = 1;

		if (WiFiLevelUpdateHandler != null) {
			WiFiLevelUpdateHandler.removeCallbacks(mWiFiLevelUpdate);
		}

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final DhcpInfo dhcp = wifiManager.getDhcpInfo();
		final int addr = dhcp.gateway;
		String gatewayAddress = String.format("%d.%d.%d.%d", addr & 0xff, (addr >> 8) & 0xff, (addr >> 16) & 0xff, (addr >> 24) & 0xff);

		if (gatewayAddress.equals(MainProtocol.SERVERIP)) {
			// free view off
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					PreViewOff();
				}
			}, 500);

			// 핸드폰 녹화 상시 녹화 OFF
			// 핸드폰 상시 녹화 프로토콜 보내기
			MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
			data.index = 0;
			if (MainProtocol.send(MainProtocol.NAT_CMD_RECORD_ON_OFF3, data.getBytes(), MainProtocol.ACTIVITY_ID_PREVIEW) >= 0) {
				Logger.d("#### " + this.getClass().getName() + " 레코드 OFF 성공");
			}
		}
	}

	@Override
	protected void onStop() {

		Logger.d("#### " + this.getClass().getName() + "::onStop ####");
		super.onStop();

	}

	@Override
	protected void onDestroy() {

		Logger.d("#### " + this.getClass().getName() + "::onDestroy ####");
		super.onDestroy();
		// onResume registers the receiver only once the socket connected.
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was not
			// registered, and the catch absorbs it.
			unregisterReceiver(rssiReceiver);
		} catch (IllegalArgumentException e) {
		}

	}

	// 키 이벤트
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back asks for confirmation: yes sends the disconnect state with index 0, closes the
		// socket, turns Wi-Fi off and kills the process; no just closes the dialog.
		case KeyEvent.KEYCODE_BACK:

			String msg_1 = getResources().getString(R.string.app_exit);
			String msg_2 = getResources().getString(R.string.app_exit_quest);
			String msg_3 = getResources().getString(R.string.action_yes);
			String msg_4 = getResources().getString(R.string.action_no);

			AlertDialog.Builder alert = new AlertDialog.Builder(
					MainActivity.context);
			AlertDialog dialog = alert
					.setTitle(msg_1)
					.setMessage(msg_2)
					.setPositiveButton(msg_3,
							new DialogInterface.OnClickListener() {

								// 예
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// 와이파이 접속 초기화
									WifiManager wifiManager = (WifiManager) getApplicationContext()
											.getSystemService(
													Context.WIFI_SERVICE);
									MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
									data.setIndex(0);
									MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, data.getBytes(), -1);

									// 소켓 비움
									if (mprotocol.mSock != null) {
										try {
											mprotocol.mSock.close();
											mprotocol.m_out_stream.close();
											mprotocol.m_in_stream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

									if (wifiManager != null) {
										if (wifiManager.isWifiEnabled()) {
											wifiManager.setWifiEnabled(false);
										}
									}
									// 프로세스 kill
									android.os.Process
									.killProcess(android.os.Process.myPid());

								}
							})
					.setNegativeButton(msg_4, null).show();

			// The dialog decides: the default handling would finish the screen on key-up.
			return true;

		// Home sends disconnect, closes the socket, turns Wi-Fi off and kills the process. Other
		// keys, such as volume, keep their default handling.
		case KeyEvent.KEYCODE_HOME:
			// 와이파이 접속 초기화
			WifiManager wifiManager = (WifiManager) getApplicationContext()
														  .getSystemService(Context.WIFI_SERVICE);
			MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
			data.setIndex(0);
			MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, data.getBytes(), -1);

			// 소켓 비움
			if (mprotocol.mSock != null) {
				try {
					mprotocol.mSock.close();
					mprotocol.m_out_stream.close();
					mprotocol.m_in_stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
			// 프로세스 kill
			android.os.Process.killProcess(android.os.Process.myPid());

			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	// Built on this activity; screen_mode shows it after naInit fails twice and WiFiLevelCheck
	// after no frame arrived. Confirm takes the same exit path as the other fatal alerts.
	public void displayPlayFailedAlert(String title, String description) {
		String positiveText = getResources().getString(
				R.string.action_confirm);
		// Create the Alert
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Add a message to display
		builder.setMessage(description)
		.setCancelable(false)
		.setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User clicked Button
				MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
				data.setIndex(0);
				MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, data.getBytes(), -1);

				if (mprotocol.mSock != null) {
					try {
						mprotocol.mSock.close();
						mprotocol.m_out_stream.close();
						mprotocol.m_in_stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (mWifiManager != null) {
					if (mWifiManager.isWifiEnabled()) {
						mWifiManager.setWifiEnabled(false);
					}
				}
				// 프로세스 kill
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// 핸드폰 셋팅 권유창
	/**
	 * 권유 할 떄 옵션 창
	 * **/
	public void WiFi_Error_box() {
		// Offers to open the Wi-Fi settings. The image follows the locale's country: KR gets
		// wifi_box, TW, HK and CN get wifi_box_chn, all others wifi_box_eng, and the builder is
		// kept in alert. The positive button turns Wi-Fi on if needed, clears OnStopFlag and opens
		// the settings; the negative button only closes the dialog.
		String wifiLanguage = this.getResources().getString(
				R.string.wifi_connect_error1);
		// 단말기로 부터 언어가져오기
		Locale systemLocale = getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getDisplayCountry();

		// 현재 설정되어 있는 국가
		String country = systemLocale.getCountry();
		Logger.d("MainFreeView# country = " + country);

		String wifiLanguage2 = this.getResources().getString(
				R.string.wifi_connect_error4);
		String wifiLanguage3 = this.getResources().getString(
				R.string.wifi_connect_error3);

		alert = new AlertDialog.Builder(mContext);
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		View mView = mLayoutInflater.inflate(R.layout.dialog_main, null);
		ImageView imageView = (ImageView) mView.findViewById(R.id.imageViewDialog);
		if (country.equals("KR")) {
			imageView.setImageResource(R.drawable.wifi_box);
		} else {
			imageView.setImageResource(R.drawable.wifi_box_eng);
		}

		if (country.equals("TW") || country.equals("HK")
				|| country.equals("CN")) {
			imageView.setImageResource(R.drawable.wifi_box_chn);
		}

		// 순서 : 경고창 타이틀 -> 레이아웃선언 -> 확인버튼 -> 취소버튼
		alert.setTitle(wifiLanguage);
		alert.setView(mView);
		alert.setPositiveButton(wifiLanguage2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WifiManager mWifiManager = (WifiManager) getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				if (mWifiManager != null) {
					if (!mWifiManager.isWifiEnabled()) {
						mWifiManager.setWifiEnabled(true);
					}
				}
				MainProtocol.OnStopFlag = false;
				Intent intent = new Intent(
						Settings.ACTION_WIFI_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}).setNegativeButton(wifiLanguage3, null);

		alert.show();
	}

	// Wi-Fi 레벨 체크
	public void WiFiLevelCheck() {
		// Runs 20 seconds after resume. If no frame has been drawn since then, the preparing
		// dialog is dismissed and the play-failed alert shown, unless mAnotherPhone is 1, when the
		// other-phone error is already showing.
		if (wifi_level_flag == false) {
			Logger.d("#### " + this.getClass().getName() + " WiFiLevelCheck");
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			if (mAnotherPhone != 1) {
				String[] msg = {
						mContext.getResources().getString(
								R.string.preview_error_title),
								mContext.getResources().getString(
										R.string.preview_error_wifi_level_failed) };

				displayPlayFailedAlert(msg[0], msg[1]);
			} else {
				Logger.e("mAnotherPhone" + mAnotherPhone);
			}

		} else {
			Logger.d("#### " + this.getClass().getName() + " WiFiLevelCheck 성공");
		}
	}

	// Registered after a good connect in onResume and unregistered in onDestroy; each RSSI change
	// reads the current level into a local string.
	private BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Context mcontext = context.getApplicationContext();
			WifiManager wifiManager = (WifiManager) mcontext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			String signal = info.getRssi() + "";
		}

	};

	/**
	 * 화면 모드를 바꾸면서 사이즈를 변경합니다.
	 * 
	 * @param value
	 *            변경할 값
	 **/
	public void viewzoom(int value) {
		// 0 sets the landscape size 1280 by 720, any other value the portrait size 720 by 640.
		// Either way a PhotoViewAttacher with FIT_XY is attached to tmpIv 250 ms later; portrait
		// also shows the layouts and tab widget again, wraps the image height and calls cleanup on
		// the new attacher.
		if (value == 0) {
			width = 1280;
			height = 720;
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

				}
			}, 250);
		} else {
			width = 720;
			height = 640;
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

					mTempRelativeLayout.setVisibility(View.VISIBLE);
					mTopRelativeLayout.setVisibility(View.VISIBLE);
					mBottomLinearLayout.setVisibility(View.VISIBLE);
					MainActivity.tabHost.getTabWidget().setVisibility(
							View.VISIBLE);
					tmpIv.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));

					mAttacher.cleanup();

				}
			}, 250);
		}
	}

}
