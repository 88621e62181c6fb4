/*
 * Plays back a recorded file streamed from a remote device. One second after creation it sends a
 * file-transfer request over the shared protocol stream. It then opens a separate audio socket,
 * initializes native decoding and starts a render thread that decodes frames into one shared
 * bitmap and posts them to an ImageView at a per-channel frame interval. Audio arrives in
 * fixed-size chunks on a reader thread and goes into a synchronized queue; a playback thread
 * writes a chunk to an AudioTrack each time the displayed-frame count passes the next multiple of
 * four. A static stop flag, set by the back key or by end of stream, makes the render thread tear
 * down native decoding and close the screen, and makes the audio thread release the track.
 */
package com.drabera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brameto.e100.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainFileFreeView extends Activity implements OnClickListener {

	static {
        // Loads the shared libraries when the class is first initialized, so the native methods
        // below can be linked before any of them is called; a library that cannot be found makes
        // this throw UnsatisfiedLinkError.
        System.loadLibrary("avutil-54");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swresample-1");
        System.loadLibrary("swscale-3");
        System.loadLibrary("tutorial02");
	}
	
    // The code here treats a negative naInit result as failed initialization and a negative
    // renderFrame result as end of playback. It reads naGetVideoRes as a two-element width, height
    // array.
    private native static int naInit(String url, String width, String height, int port);
    private native static int naSetup(int w, int h);
    private native static int[] naGetVideoRes();
    private native static int naSetSurface(Surface surface);
    private native static int naPlay();
    private native static void naStop();
	private native static int naIsFirstFrameReceived();
	private native static int naFileAvi();
	private native static int naPrepare(String url, String w , int h);
	private native static int renderFrame(Bitmap bitmap);  

    Socket mSock = null;  
    String mRecvData = "";  
    byte[] readsize = new byte[1024];
    byte[] readchannel = new byte[1024];
    private InputStream in_audio;
    BufferedReader mReader;  
    BufferedWriter mWriter;
    MainProtocol mprotocol;
    Socket socket3;
	private BufferedOutputStream out_audio;
    int data_size = 0;
	Thread thread ;
	int db_ch = 0;
	StringTokenizer st ;
	
	Socket socket_audio = null;
	// Static so that the dialog callbacks and the failure path can reach and finish the current
	// instance; onCreate reassigns it each time.
	private static Context mContext;
	ProgressBar asyncProgressBar;
	
	public static String filechannel;
	public static String filename2;
	
	// Shared stop flag: 0 while playing, any other value ends the render loop and the audio loop.
	// onCreate resets it because a static keeps the value left by an earlier instance.
	public static int filefreeviewstop_flag2;
	boolean audio_flag = false;
	Bitmap backbit;
	ImageView tmpIv;
		
	// Frames per second, used to turn frame counts into seconds for the seek-bar texts; onCreate
	// sets 30 for channel 0 and 25 otherwise. It is static because the static duration handler
	// reads it.
	private static int	FRONT_REAR_DURATION	= 30;
	private static int	INTERVAL_FOR_30FPS	= 33300;
	private static int	INTERVAL_FOR_25FPS	= 40000;
	// Chunk size in bytes for network audio and the AudioTrack buffer. onCreate sets 2144 or 2560,
	// and the reader thread reads the value each time it allocates a chunk.
	private static int minBufferSize = 2048;
	// Static track shared with the playback thread, whose loop ends once closeAudioTrack sets this
	// to null.
	private static AudioTrack myAudioTrack;
	
	private SurfaceView 	mSurfaceView;
	private LinearLayout	mBottomControlBox;
	private static SeekBar mSeekBar;
	private TextView		mTextViewCurrentTime;
	private static TextView		mTextViewDuration;
	Handler seekbarUpdateHandler = null;
	// Count of frames shown on screen. It is incremented on the UI thread under syncObj, and read
	// by the audio gate and the seek-bar updater.
	private int				mCurrentFrame;
	private int				mDuration;
	
	private long TIME_BASE = 1000;
	// Long division drops the fraction: 40000 / 1000 gives a 40 ms frame interval, and 33300 /
	// 1000 gives 33 ms.
	private long mInterval = INTERVAL_FOR_25FPS / TIME_BASE;
	private long mOldTime = 0;
	private long mCurTime = 0;
	
	private Handler mHandler;
	
	// Producer-consumer queue: the reader thread appends chunks at the tail, and the playback
	// thread takes the head and removes it once it has been fully written.
	private List<byte[]> mAudioQueue =  Collections.synchronizedList(new LinkedList<byte[]>());

	private boolean mAudioStarted = false;
	// Frame threshold for the next audio chunk; isAudioWrite raises it by 4 each time it grants a
	// write.
	private int mFrameCnt = 4;
	Boolean bOrientation = false;
	int[] res;
    int[] screenRes;
    int width;
    int height;
    int old_width;
    int old_height;
    float widthScaledRatio;
    float heightScaledRatio;
    Bitmap sideInversionImg;
    Matrix sideInversion ;    
    int deviceHeight = 0;
    PhotoViewAttacher mAttacher;
    
	int file_index;
	String file_state;
	int file_ch;
	int time_sec =0;
	int time_sec_check =0;
	boolean videoStarted = true;

    // 1 shows frames as decoded; any other value mirrors frames for channels other than 0. It is
    // loaded from preferences, with 1 as the default.
    int mReverse_flag =1;
    // 1 after a portrait change and 2 after a landscape change; the render thread uses it to
    // choose the bounds of the mirrored copy.
    int ORIENTATION_FLAG = 1;
    
    // Reads the audio socket in chunks of exactly minBufferSize bytes, looping on partial reads.
    // For example, reads of 1460 and then 684 bytes fill one 2144-byte chunk.
    private Thread mCheckRecv = new Thread() {

		@Override
		public void run() 
		{
			try
			{
				Log.e("HAN2", "리드 시작");
				int ret = 0;
				while(true)
				{
					// A fresh array per chunk is needed because queued arrays stay referenced
					// until played, so reusing one buffer would overwrite audio still waiting in
					// the queue.
					final byte[] audiodata = new byte[minBufferSize];
					int nOffset 	= 0;
					int nToRead 	= audiodata.length;
					while (nOffset < minBufferSize)
					{
						ret = in_audio.read(audiodata, nOffset, nToRead);

						if (ret > 0)
						{
							nOffset += ret;
							nToRead -= ret;
						}
						else 
						{
							break;
						}
					}
					
					// A read returning 0 or -1 ends the thread, and a chunk left incomplete at
					// that point is never queued.
					if (ret <= 0) break;
					
					mAudioQueue.add(audiodata);
				}
			}
			catch(Exception e)
			{
				Log.d("tag", "오디오 Receive error");
				mCheckRecv.interrupt();
			}
		}
	};
	
	// Runs until it is interrupted, the stop flag is set or the track is gone, and then releases
	// the track. Play starts once the first frame has been displayed, so sound does not lead the
	// picture.
	private Thread mAudioRender = new Thread() {
		
		public void run() {
			
			byte[] buffer = new byte[minBufferSize];
			while(!Thread.interrupted() && filefreeviewstop_flag2 == 0 && myAudioTrack != null) {
				
				if (!mAudioStarted && mCurrentFrame > 0) {
					// start audio play
					Log.d("mhhan", "audio start!!!");
					myAudioTrack.play();
					mAudioStarted = true;
				}
				
				if (isAudioWrite()) {
					byte[] data = mAudioQueue.get(0);
					int ret = myAudioTrack.write(data, 0, data.length);
					// A chunk leaves the queue only when the track accepted all of its bytes;
					// after a short write the same chunk is offered again on a later turn.
					if (ret == data.length)	{
					    mAudioQueue.remove(0);
					}

					try {
						Thread.sleep(20);
					} catch(InterruptedException e) {
						Log.d("mhhan", e.toString());
					}
				}
			}
			closeAudioTrack();
		}
	};

	// Guards the frame counter increments together with the threshold check in isAudioWrite, which
	// run on different threads.
	private Object syncObj = new Object();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (backbit != null) {
				tmpIv.setImageBitmap(backbit);
				tmpIv.invalidate();
				mOldTime = System.currentTimeMillis();
				mCurrentFrame++;
			}
		}
	};

	// The order matters: extras must be read before initControls, which checks file_state, and the
	// request is posted last so that views and the track exist first.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );		
		setContentView(R.layout.activity_filefreeview);
		Log.e("HAN3", "MainFileFreeView onCreate");
		mContext = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); //하드웨어 가속
		// permitAll lets the socket writes and the audio connect, which run on the main thread
		// through posted runnables, proceed instead of throwing NetworkOnMainThreadException.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		sideInversion = new Matrix();
		// Scaling x by -1 mirrors a bitmap horizontally when it is used in Bitmap.createBitmap.
		sideInversion.setScale(-1.0f, 1.0f); //좌우반전에 이용*
		mHandler = new Handler();
		filefreeviewstop_flag2 = 0;
		MainFreeView.freeviewstop_flag2 = 0;
		MainProtocol.OnStopFlag = false;
		PlayPreparingDialog();
		// A Thread object can be started only once; each new activity instance creates its own
		// checkUpdate and Counter, so starting them here is valid.
		checkUpdate.start(); //6초 후 Progressbar 닫기
		new Counter().start();
		Resources resources = getResources();
		// getIdentifier returns 0 when the platform has no such dimension, which leaves
		// deviceHeight at 0 and removes it from the image-height formula.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			deviceHeight = resources.getDimensionPixelSize(resourceId);
			Log.e("HAN2", "deviceHeight = " +deviceHeight );
		}
		
		Intent in = new Intent(getIntent());
		file_index = in.getIntExtra("file_index",0);	//인덱스값
		Bundle extra = in.getExtras();
		// The extras bundle must be present, and the key is read exactly as "file_stae".
		file_state = extra.getString("file_stae");  //이벤트냐 일반녹화영상이냐
		file_ch = in.getIntExtra("file_ch",0); //채널이 어디냐 F,R
		
		Log.e("HAN2", "file_index = " +file_index );
		Log.e("HAN2", "file_stae = " +file_state );
		Log.e("HAN2", "file_ch = " +file_ch );
		
		SharedPreferences get_reverse = getSharedPreferences("seve_camreversed", 0);
		if(get_reverse != null)	{
			mReverse_flag = get_reverse.getInt("seve_camreversed", 1);
			Log.e("HAN7","mRevers_flag  ="+mReverse_flag); 
		}
		
		// At 8000 Hz mono 16-bit, audio runs at 16000 bytes/s. Four frames last 133 ms at 30 fps,
		// close to a 2144-byte chunk (134 ms), and 160 ms at 25 fps, exactly a 2560-byte chunk.
		// This matches the one-chunk-per-four-frames gate.
		if(file_ch == 0) {
			mInterval = INTERVAL_FOR_30FPS / TIME_BASE;			
			FRONT_REAR_DURATION = 30;
			minBufferSize = 2144;
		}
		else {
			mInterval = INTERVAL_FOR_25FPS / TIME_BASE;
			FRONT_REAR_DURATION = 25;
			minBufferSize = 2560;
		}
		
		Log.d("mhhan", "play interval = "+mInterval);
		
        // The buffer size equals one chunk, so each write blocks until roughly one chunk of space
        // is free.
        myAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);		
        
        Log.d("mhhan", "audio minbuffer size = " + minBufferSize);
        
        initControls();
        new Handler().postDelayed(new Runnable() {   //1초 후 실행
            @Override
            public void run() {
            	Fileview(file_index,file_state,file_ch);	
            }
        }, 1000);		
	}

	// Connects to MainProtocol.SERVERIP on AUDIOPORT and starts the reader only while it is still
	// NEW, since a second start would throw. On failure it interrupts the playback thread so that
	// its loop exits and the track is released.
	public void onBtnConnect()
    {
        try 
        {
        	String serverIp 	= MainProtocol.SERVERIP;
        	int audioPort 		= MainProtocol.AUDIOPORT;
        	socket_audio = new Socket(serverIp, audioPort);
			OutputStream out = socket_audio.getOutputStream();
			out_audio = new BufferedOutputStream(out);
			in_audio = socket_audio.getInputStream();	
			Log.e("HAN2", "#### thread state = " + mCheckRecv.getState());			
			if (mCheckRecv.getState() == Thread.State.NEW)
				mCheckRecv.start();				
			Log.e("HAN2", "서버 접속");
		}
		catch (Exception e) 
		{
			Log.d("tag", "Socket connect error.");
			Log.d("HAN3", "error = " + e);
			mAudioRender.interrupt();
		}
    }
	
	// Called on the UI thread after each frame is put on screen, so the count reflects what the
	// user has seen.
	public void currentFrameIns() {
		synchronized(syncObj) {
			mCurrentFrame++;
		}
	}
	
	// Grants a write when playback has started, the queue is not empty and the count has reached
	// the threshold. For example, at 4 frames with a threshold of 4 it returns true and moves the
	// threshold to 8. If the count jumps ahead to 12, successive calls pass at thresholds 4, 8 and
	// 12 to catch up.
	public boolean isAudioWrite() {
		synchronized(syncObj) {
			if (mAudioStarted && !mAudioQueue.isEmpty() && mCurrentFrame >= mFrameCnt) {
				mFrameCnt += 4;
				return true;
			}
			else
				return false;
		}
	}
	
	// flush discards data not yet played before stop and release. Nulling the static field ends
	// the playback loop's condition.
	public void closeAudioTrack() {
		Log.d("mhhan", "audio track close");
		if (myAudioTrack != null) {
			myAudioTrack.flush();
			myAudioTrack.stop();
			myAudioTrack.release();
			myAudioTrack = null;
		}
		
		if (mAudioQueue.isEmpty() == false)
			mAudioQueue.clear();
	}

	@Override
	public void onClick(View v) {
		Log.e("HAN2", "클릭");
	}
	
	@SuppressLint("NewApi")
	private int[] getScreenRes() {
		int[] res = new int[2];
		Display display = getWindowManager().getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			res[0] = size.x;
			res[1] = size.y;
		} else {
			res[0] = display.getWidth();
			res[1] = display.getHeight();
		}
		return res;
	}
	
	// Runs on the main thread and retries naInit once after a blocking one-second sleep. After a
	// second failure it dismisses the dialog, stops the audio thread, closes the audio socket and
	// shows an alert whose button finishes the screen.
	public void screen_mode(){	//뷰 자체를 체크한다 
    	int ret;
		Log.e("HAN2", "파일 ffmpeg 시작");
		if(file_ch == 1 ) {
			ret = naInit("abc", "abc", "b", 1); 
		} else {
			ret = naInit("abc", "abc", "b", 1); 
		}
		
		if (ret < 0) {	//음수면 초기화 실패, 1초 후 재시도
			SystemClock.sleep(1000);
			
			if(file_ch == 1 ) {
				ret = naInit("abc", "abc", "b", 1); 
			} else {
				ret = naInit("abc", "abc", "b", 1); 
			}
			Log.d("HAN2", "재시도 ");
		}
	    
		Log.d("HAN2", "ret = " + ret);
		if (ret < 0) {	//init를 실패시 플레이가 실패했음을 알려준다
			Log.e("mhhan", "test nainit failed!!");	
			
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			mAudioRender.interrupt();
			// Clearing this also ends the Counter loop, so its timeout alert does not appear in
			// addition to this one.
			videoStarted = false;
			try {
				if (socket_audio != null)
					socket_audio.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			String title = getResources().getString(R.string.file_playback_title);
			String msg = getResources().getString(R.string.file_playback_error);
			displayPlayFailedAlert(title, msg);

			return;
		}
		
		//비디오 재생
		res = naGetVideoRes();		//비디오 해상도 알아 알아야 비율에 맞게 변화시킨다
		screenRes = getScreenRes();		//폰 기기에 해상도
		
		// Multiplying back by these ratios just yields the screen size. For example, a 1280x720
		// video on a 1080x1920 screen gives ratios 0.84375 and 2.6667, so width is 1080 and height
		// is 1920. old_width and old_height keep these values for the layout.
		widthScaledRatio = screenRes[0] * 1.0f / res[0];
		heightScaledRatio = screenRes[1] * 1.0f / res[1];

		Log.d("HAN2", "res  =" + res);
		Log.d("HAN2", "screenRes  =" + screenRes);
		
		width = (int) (res[0] * widthScaledRatio);	//디스플레이 비율에 맞게변한다 
		height = (int) (res[1] * heightScaledRatio);
		
		old_width = width ;
		old_height = height ;
		
		Log.d("HAN2", "res[0] = " + res[0] + "  res[1] = " + res[1]);
		Log.d("HAN2", "widthScaledRatio = " + widthScaledRatio + "  heightScaledRatio = " + heightScaledRatio);
		Log.d("HAN2", "width = " + width + "  height = " + height);        
		
		// The same fixed size goes to naSetup and to the bitmap that renderFrame fills, so both
		// must be changed together.
		width = 720;
		height = 640;
		
		ret = naSetup(width, height);
		
		if(filefreeviewstop_flag2 == 0) { //화면종료 중이 아닐때만
			backbit = Bitmap.createBitmap(width, height, Config.ARGB_8888);  //Bitmap 메모리 할당
			tmpIv = (ImageView)findViewById(R.id.musicimage);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); //센서에 따라 화면 회전
			tmpIv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)); //가로 세로 크기!
			FrameLayout.LayoutParams parm = (FrameLayout.LayoutParams)tmpIv.getLayoutParams();
			ViewGroup.LayoutParams lpparam = tmpIv.getLayoutParams();
			tmpIv.setBackgroundColor(Color.BLACK);           
			// With the 1080x1920 example and a 144 px navigation bar, the top margin is 360 and
			// the height is (1920 + 144) / 2 = 1032.
			parm.topMargin =  old_width/3;        	
			lpparam.height=(old_height+deviceHeight)/2;
			tmpIv.setLayoutParams(lpparam);      		
			onFreeView();	
			bOrientation = true;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("mhhan", "###onConfigurationChanged###");
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("mhhan", "###  ORIENTATION_LANDSCAPE  ###");
			widthScaledRatio = screenRes[0] * 1.0f / res[0];
			heightScaledRatio = screenRes[1] * 1.0f / res[1];
			height = (int) (res[0] * widthScaledRatio) ;	//디스플레이 비율에 맞게변한다 
			width = (int) (res[1] * heightScaledRatio) ;
			Log.d("HAN2", "res[0] = " + res[0] + "  res[1] = " + res[1]);
			Log.d("HAN2", "widthScaledRatio = " + widthScaledRatio + "  heightScaledRatio = " + heightScaledRatio);
			Log.d("HAN2", "width = " + width + "  height = " + height);
	
			Log.d("mhhan", "screen width = "+screenRes[0]+" screen height = "+screenRes[1]);
			ORIENTATION_FLAG = 2;
			width = 1280;
			height = 720;
			bOrientation = true;		
			viewzoom(0);
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("mhhan", "###  ORIENTATION_PORTRAIT  ###");
			widthScaledRatio = screenRes[0] * 1.0f / res[0];
			heightScaledRatio = screenRes[1] * 1.0f / res[1];
			width = (int) (res[0] * widthScaledRatio);
			height = (int) (res[1] * heightScaledRatio);
			Log.d("HAN2", "res[0] = " + res[0] + "  res[1] = " + res[1]);
			Log.d("HAN2", "widthScaledRatio = " + widthScaledRatio + "  heightScaledRatio = " + heightScaledRatio);
			Log.d("HAN2", "width = " + width + "  height = " + height);

			Log.d("mhhan", "screen width = "+screenRes[0]+" screen height = "+screenRes[1]);
			width = 720;
			height = 640;
			ORIENTATION_FLAG = 1;
			bOrientation = true;		
			viewzoom(1);
			Log.d("HAN7", "###11111111111111111111###");		
		} else {
			Log.d("mhhan", "###  ORIENTATION + "+newConfig.orientation+"  ###");
		}
		super.onConfigurationChanged(newConfig);
	}

	// Frame layout shared by the senders below: a header byte, two command bytes and then bytes 3
	// to 6 holding 4 as a little-endian 32-bit value. Here the 4-byte payload holds 1, followed by
	// EXT and then a checksum that XORs all bytes before it. Only the first 13 of the 256 bytes
	// are sent.
	public void wificon() {
		byte[] data = new byte[256];
		data[0] = MainProtocol.HEAD_PHONE;
		data[1] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;
		data[2] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;
		data[3] = 4;
		data[4] = 0;
		data[5] = 0;
		data[6] = 0;
		data[7] = (byte) 1;
		data[8] = 0;
		data[9] = 0;
		data[10] = 0;
		data[11] = MainProtocol.EXT;
		data[12] = data[0];
		for (int i = 1; i < 12; i++)
			data[12] ^= data[i];
		
    	try {
    		// mprotocol is never assigned here. m_out_stream is also used as
    		// MainProtocol.m_out_stream, so it is static and this access resolves by type rather
    		// than through the reference.
    		mprotocol.m_out_stream.write(data, 0, 13);
    		mprotocol.m_out_stream.flush();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
		       	
        Log.e("HAN2", "wifi접속 데이터 보내기");
	}
	
	// Sends 10 bytes: one zero byte after bytes 3 to 6, then EXT at 8 and the XOR checksum at 9.
	public void freeviewstop() {
		byte[] data = new byte[256];
		data[0] = MainProtocol.HEAD_PHONE;
		data[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
		data[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;
		data[3] = 4;
		data[4] = 0;
		data[5] = 0;
		data[6] = 0;
		data[7] = 0;
		data[8] = MainProtocol.EXT;
		data[9] = data[0];
		for (int i = 1; i < 9; i++)
			data[9] ^= data[i];
		
		try {
			mprotocol.m_out_stream.write(data, 0, 10);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}			
		Log.e("HAN2", "프리뷰 정지");
	}
	
	// Builds the file request. Bytes 3 to 6 hold 12, the length of the payload that follows: the
	// state code (I=0, E=1, P=2, J=3), three zeros, the little-endian index, the channel byte and
	// three zeros. Then come EXT at 19 and the checksum at 20, which gives 21 bytes. A state
	// letter outside these four writes no code byte, so the frame is one byte shorter.
	public void Fileview(int m_file_index,String m_file_state,int m_file_ch){
		Log.e("HAN2", "Fileview m_file_index = " + m_file_index);
		Log.e("HAN2", "Fileview file_stae = " + m_file_state);
		Log.e("HAN2", "Fileview m_file_ch = " + m_file_ch);
    	
		byte[] data = new byte[256];
		data[0] = MainProtocol.HEAD_PHONE;
		data[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START;
		data[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START2;
		data[3] = 12;
		data[4] = 0;
		data[5] = 0;
		data[6] = 0;

		int i = 7;
		if (m_file_state.equals("I"))
			data[i++] = 0;
		else if (m_file_state.equals("E"))
			data[i++] = 1;
		else if (m_file_state.equals("P"))
			data[i++] = 2;
		else if (m_file_state.equals("J"))
			data[i++] = 3;
		
		data[i++] = 0;
		data[i++] = 0;
		data[i++] = 0;
		// For example, index 300 (0x12C) is written as 0x2C, 0x01, 0x00, 0x00.
		data[i++] = (byte)(m_file_index & 0xff);
		data[i++] = (byte)((m_file_index >> 8) & 0xff);
		data[i++] = (byte)((m_file_index >> 16) & 0xff);		
		data[i++] = (byte)((m_file_index >> 24) & 0xff);
		
		data[i++] = (byte)m_file_ch;
		
		data[i++] = 0;
		data[i++] = 0;
		data[i++] = 0;
		data[i++] = MainProtocol.EXT;
		data[i] = data[0];
		for (int j = 1; j < i; j++)
			data[i] ^= data[j];
			
		i++;
		
		// Marks this screen as the target before the request goes out; onReceive switches it to
		// ACTIVITY_ID_SETTING when the start response arrives.
		MainProtocol.targetActivity = MainProtocol.ACTIVITY_ID_FILE_PREVIEW;
		try{
			mprotocol.m_out_stream.write(data, 0, i);
			mprotocol.m_out_stream.flush();
		}catch(IOException e) {
			e.printStackTrace();
			Log.e("HAN2", "IOException 오류  = " + e);

			String[] str = new String[2];
			str[0] = mContext.getResources().getString(R.string.file_playback_title);
			str[1] = mContext.getResources().getString(R.string.file_file_title2);
			
			Message message = displayAlertFileDownFailHandler.obtainMessage();
			message.obj = str;
			displayAlertFileDownFailHandler.sendMessage(message);
		}
		
		Log.e("HAN2", "파일프리뷰");

		// "J" files get no audio playback thread; initControls also hides their seek bar.
		if (!m_file_state.equals("J"))
			mAudioRender.start();
		
		// Because Fileview itself runs one second after onCreate, the audio socket opens about 2.5
		// s and native initialization about 3 s after creation.
		new Handler().postDelayed(new Runnable() {   //1.5초 후 실행
            @Override
            public void run() {
            	
            	onBtnConnect();
            }
        }, 1500); //1.5초
		new Handler().postDelayed(new Runnable() {   //2초 후 실행
            @Override
            public void run() {
            	
            	screen_mode();
            }
        }, 2000); //2초
		
	}
	
    // Returns the 4 bytes of value, lowest first; for example, 300 becomes {0x2C, 0x01, 0x00,
    // 0x00}.
    private  static byte[] intToByteArray(int value) {
    	ByteBuffer buffer = ByteBuffer.allocate(4); 	  
        buffer.order(ByteOrder.LITTLE_ENDIAN ); 
        buffer.putInt(value);
        return buffer.array();
      }
    
	Handler displayAlertFileDownFailHandler	= new Handler() {  

		@Override
		public void handleMessage(Message message) {
			String[] str = (String[])message.obj;
			
			displayFileDownAlert(str[0], str[1]);
		}
	};
	
	// The dialog is built on MainActivity.context. Confirming starts MainActivity, finishes this
	// screen, closes the shared protocol socket and streams, and then kills the process.
	public void displayFileDownAlert(String title,String msg)
	{
	    String action_confirm = MainActivity.context.getResources().getString(R.string.action_confirm);
	    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
    	builder.setMessage(msg).setCancelable(false).setPositiveButton(action_confirm, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
	        	Intent i = new Intent(mContext,MainActivity.class);
	        	mContext.startActivity(i);
	        	((MainFileFreeView)mContext).finish();

	        	if (MainProtocol.mSock != null) {
	        		try {
	        			MainProtocol.mSock.close();
	        			MainProtocol.m_out_stream.close();
	        			MainProtocol.m_in_stream.close();
	        			Log.e("HAN", "소켓 클로즈");
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        			Log.e("HAN", "소켓 클로즈 = " + e);
	        		}
	        	}
	  	
	        	android.os.Process.killProcess(android.os.Process.myPid());			
			}
        });
	 
	    AlertDialog alert = builder.create();
	    alert.setTitle(title);
	    alert.setIcon(R.drawable.ic_launcher);
	    alert.show();    
	}
	// Interrupting checkUpdate makes its sleep throw, so it ends before its six-second dismissal;
	// this loop dismisses the dialog instead. Clearing videoStarted stops the Counter.
	protected void onFreeView(){
		Thread thread = new Thread() {			
			@Override
			public void run() {
				checkUpdate.interrupt();
				videoStarted = false;
				while (true) {
					try{
						// Teardown: closing the audio socket makes the reader's blocking read fail
						// and end, and naStop halts decoding. Non-"J" playback waits 1.5 s, stops
						// seek-bar updates and finishes; "J" only returns.
						if (filefreeviewstop_flag2 != 0)
						{
							Log.e("HAN2", " 파일 renderFrame 스레드 종료");
							if (socket_audio != null)
								socket_audio.close();
							
							naStop();
							
							if (!file_state.equals("J")) {
								Thread.sleep(1500);

								if (seekbarUpdateHandler != null) {
									seekbarUpdateHandler.removeCallbacks(mRunSeekbarUpdate);
								}

								finish();
							}
							return;
						}
						if (backbit != null) {
							int eof = renderFrame(backbit);
							// End of stream sets the stop flag so that the next pass tears down,
							// and it moves the counter to the seek bar's maximum so the bar shows
							// completion.
							if (eof < 0) {
								Log.d("HAN2", "renderFrame return -1");
								filefreeviewstop_flag2 = 1;
								if (mSeekBar != null)
									mCurrentFrame = mSeekBar.getMax();
							}
							
							// sleep on available frame
							mCurTime = System.currentTimeMillis();
							// Keeps a fixed schedule. With a 33 ms interval, a last frame at 1000
							// and now at 1010, it sleeps 23 ms and sets mOldTime to 1010 + 23 =
							// 1033, which is 1000 + 33. If the render was late, the schedule
							// restarts from now.
							if (mCurTime - mOldTime < mInterval) {
								int sleep = (int)(mInterval - (mCurTime - mOldTime));
								if (sleep > 0)
									Thread.sleep(sleep);
								mOldTime = mCurTime + (mInterval - (mCurTime - mOldTime));
							} else {
								mOldTime = mCurTime;
							}

							// View updates are posted to the main thread. Channels other than 0
							// with mReverse_flag not equal to 1 display a mirrored copy rather
							// than backbit itself.
							mHandler.post(new Runnable() {
								public void run() {

									if (backbit != null) {
										if(file_ch == 0) {
											tmpIv.setImageBitmap(backbit);
											tmpIv.invalidate();
										} else {
											if(mReverse_flag == 1) {
												tmpIv.setImageBitmap(backbit);
												tmpIv.invalidate();
											} else {
												if(ORIENTATION_FLAG == 1) {
													sideInversionImg = Bitmap.createBitmap(backbit,0,0,720,640, sideInversion, false);
													tmpIv.setImageBitmap(sideInversionImg);
													tmpIv.invalidate();
												} else {
													sideInversionImg = Bitmap.createBitmap(backbit,0,0,backbit.getWidth(),backbit.getHeight(), sideInversion, false);
													tmpIv.setImageBitmap(sideInversionImg);
													tmpIv.invalidate();
												}
											}
										}
										
										// The frame is counted only once it is shown, which drives
										// both the audio gate and the seek bar.
										currentFrameIns();
									}
								}
							});
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
				}
			}
		};
		
		thread.start();
	}
	@Override
	protected void onDestroy() {
		if (seekbarUpdateHandler != null) {
			seekbarUpdateHandler.removeCallbacks(mRunSeekbarUpdate);
		}
		
		Log.d("HAN2", "onDestroy");

		Log.e("HAN2", " 파일 renderFrame 스레드 종료1");
        
		if( backbit != null ){
			Log.e("HAN2", " 파일 renderFrame 스레드 종료2");
			backbit = null;//비트맵 처리 해제 개 중요!
			Log.e("HAN2", " 파일 renderFrame 스레드 종료3");
		}
		
		Log.e("HAN2", " 파일 renderFrame 스레드 종료4");
		Log.e("HAN2", " 파일 renderFrame 스레드 종료5");
		super.onDestroy();
	}

	// Sends 13 bytes in the same layout, with an all-zero 4-byte payload.
	public void FileList(){  //파일 리스트 요청 프로토콜
		int i =0;
		byte[] data = new byte[256];
		data[0] = MainProtocol.HEAD_PHONE;
		data[1] = (byte) MainProtocol.NAT_CMD_GET_FILE_LIST;
		data[2] = (byte) MainProtocol.NAT_CMD_GET_FILE_LIST2;
		data[3] = 4;
		data[4] = 0;
		data[5] = 0;
		data[6] = 0;
		data[7] = 0;
		data[8] = 0;
		data[9] = 0;
		data[10] = 0;
		data[11] = MainProtocol.EXT;
		data[12] = data[0];
		for (i = 1; i < 12; i++)
			data[12] ^= data[i];
		
		try {
			mprotocol.m_out_stream.write(data, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "파일 리스트");
	}
		
	 // Sends 9 bytes: EXT directly after bytes 3 to 6, and the checksum at byte 8.
	 public void PreViewOff(){ //프리뷰 정지
     	int i =0;
		byte[] data = new byte[256];
		data[0] = MainProtocol.HEAD_PHONE;
		data[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
		data[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;
		data[3] = 4;
		data[4] = 0;
		data[5] = 0;
		data[6] = 0;
		data[7] = MainProtocol.EXT;
		data[8] = data[0];
		for (i = 1; i < 8; i++)
			data[8] ^= data[i];
		
		try {
			mprotocol.m_out_stream.write(data, 0, 9);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.e("HAN2", "프리뷰 정지");
	}
	// Same 13-byte layout as the file-list request, with a zero payload.
	public void RecordOnOff(){ //녹화 온오프
    	int i =0;
		byte[] data = new byte[256];
		data[0] = MainProtocol.HEAD_PHONE;
		data[1] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;
		data[2] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;
		data[3] = 4;
		data[4] = 0;
		data[5] = 0;
		data[6] = 0;
		data[7] = 0;
		data[8] = 0;
		data[9] = 0;
		data[10] = 0;
		data[11] = MainProtocol.EXT;
		data[12] = data[0];
		for (i = 1; i < 12; i++)
			data[12] ^= data[i];
		
		try {
			mprotocol.m_out_stream.write(data, 0, 13);
			mprotocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "영상 온오프보내기");
	}	
	// Counts seconds and dismisses the preparing dialog at 6. If the render thread interrupts it
	// first, the interrupted sleep throws into the catch and the thread ends.
	private Thread checkUpdate = new Thread() {

		public void run() {
			try {
				while (time_sec_check <= 6) {
					Thread.sleep(1000);
					Log.e("HAN3", "time_sec_check =" + time_sec_check);
					time_sec_check++;
					if (time_sec_check == 6) {
							Log.e("HAN3", "여기니?");
	            			Log.e("HAN3", "time_sec_check =" + time_sec_check);
	            			if (mProgressDialog != null)
	            				mProgressDialog.dismiss();
						}
				}
			} catch (Exception e) {
				Log.e("HAN3", "time_sec111111111111111111111 ㄷ" + e);
			}
		} // run
	};
	
	// Back sets the stop flag so that the render and audio threads wind down; the call to super
	// still runs, so default key handling also applies.
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

	  switch (keyCode) 
	  {
	     case KeyEvent.KEYCODE_BACK :
	    	 filefreeviewstop_flag2 = 1;
	       break;
	     case KeyEvent.KEYCODE_HOME :

	       android.os.Process.killProcess(android.os.Process.myPid());
	       break;

	  }

	  return super.onKeyDown(keyCode, event);

	}
	
    private ProgressDialog mProgressDialog;
	
    // onCreate calls this on the UI thread, so the runnable runs at once and mProgressDialog is
    // set before the timers start.
    public void PlayPreparingDialog() {
  		runOnUiThread(new Runnable() {
  			public void run() {
  				String message = getResources().getString(R.string.file_play_preparing);
  				mProgressDialog = ProgressDialog.show(MainFileFreeView.this, "", message, true);
  			}
  		});
    	
    }
    
    // Scales so that the longer side is at most maxResolution, keeping the aspect ratio. For
    // example, 1280x720 with a maximum of 640 gives rate 0.5 and 640x360. A square image takes the
    // height branch.
    public Bitmap resizeBitmapImage(Bitmap source, int maxResolution)
    {
    	int width = source.getWidth();
    	int height = source.getHeight();
    	int newWidth = width;
    	int newHeight = height;
    	float rate = 0.0f;
     
    	if(width > height)
    	{
    		if(maxResolution < width)
    		{
    			rate = maxResolution / (float) width;
    			newHeight = (int) (height * rate);
     			newWidth = maxResolution;
    		}
    	}
    	else
    	{
    		if(maxResolution < height)
    		{
    			rate = maxResolution / (float) height;
    			newWidth = (int) (width * rate);
    			newHeight = maxResolution;
    		}
    	}
     
    	return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }
    
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
	        int reqWidth, int reqHeight) {
		return null;
	}
	

	// seekbar 터치 무시
	OnTouchListener mTouchListener = new OnTouchListener() {
		// Consuming every touch keeps the user from dragging the seek bar, which only reports
		// progress.
		public boolean onTouch(View v, MotionEvent event) {
		return true;
		}
		};
		// Every 500 ms, once a duration has set a nonzero maximum, it shows progress in frames and
		// the time as frames / fps; frame 900 at 30 fps is 30 s. It keeps rescheduling until
		// removeCallbacks.
		Runnable mRunSeekbarUpdate = new Runnable() {
			public void run() {
				if (mSeekBar.getMax() != 0) {
					mSeekBar.setProgress(mCurrentFrame);
					mTextViewCurrentTime.setText(Utils.timeToText(mCurrentFrame / FRONT_REAR_DURATION));
				}
				
				if (seekbarUpdateHandler != null)
					seekbarUpdateHandler.postDelayed(this, 500);
			}
		};

	// For "J" the controls are hidden and seekbarUpdateHandler stays null. Otherwise the maximum
	// starts at 0, so updates wait until setDurationHandler supplies the length.
	public void initControls()
	{
		mBottomControlBox 	= (LinearLayout)findViewById(R.id.file_preview_bottom_controlbox);
		mSeekBar 			= (SeekBar)findViewById(R.id.file_preview_seekbar);
		mTextViewCurrentTime= (TextView)findViewById(R.id.file_preview_current_time);
		mTextViewDuration	= (TextView)findViewById(R.id.file_preview_duration);

		if (file_state.equals("J")) {
			mBottomControlBox.setVisibility(View.GONE);
		}
		else {
			mCurrentFrame 		= 0;
			mDuration 			= 0;
			
			mSeekBar.setOnTouchListener(mTouchListener); //터치 무시
			mSeekBar.setMax(0);
			mSeekBar.setProgress(0);

			seekbarUpdateHandler = new Handler();
			seekbarUpdateHandler.post(mRunSeekbarUpdate);		
			
			mBottomControlBox.setVisibility(View.VISIBLE);
		}
	}
	
	// Confirming only finishes this screen.
	public void displayPlayFailedAlert(String title,String msg)
	{
	    String action_confirm = getResources().getString(R.string.action_confirm);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(msg).setCancelable(false).setPositiveButton(action_confirm, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
        });
	 
	    AlertDialog alert = builder.create();
	    alert.setTitle(title);
	    alert.setIcon(R.drawable.ic_launcher);
	    alert.show();    
	}
	
	// Confirming also finishes the list screen through MainFileListView.mContext2 and closes the
	// shared protocol socket before killing the process.
	public void displayPlayFailedAlert2(String title,String msg)
	{
	    String action_confirm = getResources().getString(R.string.action_confirm);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(msg).setCancelable(false).setPositiveButton(action_confirm, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
	        	Intent i = new Intent(mContext,MainActivity.class);
	        	mContext.startActivity(i);
	        	Log.e("HAN3", "여기니7?");
	        	((MainFileFreeView)mContext).finish();
	        	((MainFileListView)MainFileListView.mContext2).finish();
	        	if (MainProtocol.mSock != null) {
	        		try {
	        			MainProtocol.mSock.close();
	        			MainProtocol.m_out_stream.close();
	        			MainProtocol.m_in_stream.close();
	        			Log.e("HAN", "소켓 클로즈");
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        			Log.e("HAN", "소켓 클로즈 = " + e);
	        		}
	        	}
	        	android.os.Process.killProcess(android.os.Process.myPid());			

			}
        });
	 
	    AlertDialog alert = builder.create();
	    alert.setTitle(title);
	    alert.setIcon(R.drawable.ic_launcher);
	    alert.show();    
	}
	
	// Static so that the protocol layer can call it without an instance. A start response resets
	// the target activity, and its duration is forwarded through a handler so that views are
	// updated on the handler's thread.
	public static void onReceive(int cmd, byte[] payload) {
		Log.d("mhhan", "#### onReceive cmd = "+cmd+" size = "+payload.length+" ####");
		if (cmd == MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START_RESP)
		{
			MainProtocol.targetActivity = MainProtocol.ACTIVITY_ID_SETTING;
			MainProtocol.CNSResultFileStart data = new MainProtocol.CNSResultFileStart(payload);
			Log.d("mhhan", "#### file size = "+data.getFileSize()+" duration = "+data.getDuration()+" ####");
			if (data.getDuration() >= 0)
			{
				Message message = setDurationHandler.obtainMessage();
				message.arg1 = data.getDuration();
				setDurationHandler.sendMessage(message);
			}
		}
	}

	// The duration is in frames: the seek-bar maximum is the frame count and the text shows frames
	// / fps, so 1800 frames at 30 fps shows 60 s. A value of 0 is ignored, which leaves the bar
	// inactive.
	static final Handler setDurationHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			int duration = msg.arg1;
			if (duration > 0)
			{
				mSeekBar.setMax(duration);				
				mTextViewDuration.setText(Utils.timeToText(duration / FRONT_REAR_DURATION));
			}
		}
	};
	


	// 재생이 시작되지 않을 때 실패 알림
	final Handler playFailedHandler = new Handler() {

	    // Raised by Counter when video has not started; its alert exits the whole app.
	    @Override
	    public void handleMessage(Message msg) {
	    	String title = getResources().getString(R.string.file_playback_title);
			String text = getResources().getString(R.string.file_playback_error);
			displayPlayFailedAlert2(title, text);
	    }
	};
	// 20초 안에 영상이 시작되지 않으면 실패 처리
	class Counter extends Thread {

	    int count = 0;

	    @Override
	    public void run() {
	        while (videoStarted) {
	            count++;
				Log.e("HAN3", "count = " + count);
				if (count == 20) {
					if (mProgressDialog != null) {
	            		mProgressDialog.dismiss();
						Log.e("HAN3", "여기니2?");
					}
					Message msg = playFailedHandler.obtainMessage();
					playFailedHandler.sendMessage(msg);
	                break;
	            }
	            SystemClock.sleep(1000);
	        }
	    }
	}
		
	// Runs after the delay on the main thread and attaches PhotoViewAttacher with FIT_XY. Value 0
	// (landscape) removes the top margin. Value 1 (portrait) restores the portrait layout with
	// height old_height / 2, omitting the navigation-bar term that screen_mode adds, and then
	// calls cleanup on the attacher.
	public void viewzoom(final int value){
		if(value == 0) {
			new Handler().postDelayed(new Runnable() {   //0.25초 후 실행
							public void run() {   
				        mAttacher = new PhotoViewAttacher(tmpIv);
				        mAttacher.setScaleType(ScaleType.FIT_XY);
				       FrameLayout.LayoutParams parm = (FrameLayout.LayoutParams)tmpIv.getLayoutParams();          		
				       tmpIv.setBackgroundColor(Color.BLACK);           
				       parm.topMargin = 0;  
				       
							}
			}, 250);
		} else {
			new Handler().postDelayed(new Runnable() {   //0.25초 후 실행
							public void run() { 
						        mAttacher = new PhotoViewAttacher(tmpIv);
						        mAttacher.setScaleType(ScaleType.FIT_XY);
				        
				  		        tmpIv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				  		        FrameLayout.LayoutParams parm = (FrameLayout.LayoutParams)tmpIv.getLayoutParams();
				  		        ViewGroup.LayoutParams lpparam = tmpIv.getLayoutParams();
				  		        
				  				widthScaledRatio = screenRes[0] * 1.0f / res[0];
				  				heightScaledRatio = screenRes[1] * 1.0f / res[1];
				  				width = (int) (res[0] * widthScaledRatio);
				  				height = (int) (res[1] * heightScaledRatio);				
				  	    		tmpIv.setBackgroundColor(Color.BLACK);           
				  	    		parm.topMargin = old_width/3; 
				  	    		lpparam.height=old_height/2; 
				  	    		tmpIv.setLayoutParams(lpparam);	
				  	    		
				  	    		mAttacher.cleanup();
							}
			}, 250);
		}
	}
}
