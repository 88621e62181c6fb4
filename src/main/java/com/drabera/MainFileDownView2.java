/*
 * Plays a video file full-screen in landscape, taking its path from the launching intent's
 * filename extra and handing it to a VideoView with a MediaController. onCreate clears
 * MainProtocol.OnStopFlag, so a MainActivity onStop that follows finds it clear and leaves the
 * connection up. Helpers copy a raw resource or any input stream to an app file, and format a
 * media file's duration as hours, minutes and seconds.
 */
package com.drabera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

@SuppressLint({ "WorldReadableFiles", "NewApi" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class MainFileDownView2 extends Activity
{
	private static int TIMEOUT_US = -1;
	AudioTrack mAudioTrack;
	
	private MediaCodec mDecoder;
	MediaCodec codec;
	ByteBuffer[] codecInputBuffers;
	ByteBuffer[] codecOutputBuffers;
	Boolean sawInputEOS = false;
	Boolean sawOutputEOS = false;
	MediaFormat format;
	MediaCodec.BufferInfo info;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 상태표시기(status bar)를 보이지 않게 함
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features and flags are set before setContentView below, which
		// requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.activity_filedownview);

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// 화면 켜진상태 유지
		
		MainProtocol.OnStopFlag = false;
				
		String filename = getIntent().getStringExtra("filename");
		
		// Any exception from the VideoView setup is caught and logged with an empty tag, so the
		// activity stays open without playback.
		try {
			VideoView mVideoView = (VideoView)findViewById(R.id.videoView1);
			mVideoView.requestFocus();
			
			MediaController mc = new MediaController(this);
			mVideoView.setMediaController(mc);
			
			Log.e("HAN2", "filename = "+filename);
			mVideoView.setVideoPath(filename);
			mVideoView.start();

		} catch (Exception e) {
			Log.e("", e.toString());
		}
				
	}
	
	// Opens raw resource id as a stream and hands it to in2file, which writes it to file strFile
	// and closes the stream.
	private void raw2file(Context context, int id, String strFile) throws Exception {
		
		InputStream inputStream = context.getResources().openRawResource(id);   // raw convert to input stream
		in2file(context, inputStream, strFile);
	}
	
	// Copies in 1024-byte chunks until read returns 0 or -1, then closes the output and then the
	// input. On any exception, both streams are closed with close errors ignored, and the original
	// exception is rethrown to the caller.
	private void in2file(Context context, InputStream inputStream, String strFile) throws Exception {
		OutputStream   outputStream = null;
		
		try
		{
			int size = 0;
			
			byte[] buffer = new byte[1024];
			outputStream = context.openFileOutput(strFile, Context.MODE_WORLD_READABLE);
			
			while( (size = inputStream.read(buffer)) > 0 ) {
				outputStream.write(buffer, 0, size);
			}

			outputStream.close();
			inputStream.close();
			
		} catch (Exception e) {
			try {
				if( inputStream != null ) inputStream.close();
				if( outputStream != null ) outputStream.close();
			} catch (Exception e1) {}
			throw e;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Reads the duration metadata in milliseconds and splits it. For example, 3725000 ms gives
	// 3725 s, hour 1, min (3725-3600)/60 = 2 and sec 3725-3600-120 = 5, so the result is "1시 2분 5초
	// ". Track number and track count are only logged.
	private String getPlayTime(String path)
	{
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(path);
		String playtime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		
		String cdTrackNumber = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
		String numTracks = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
		Log.e("HAN2", "time2 = "+cdTrackNumber);
		Log.e("HAN2", "time3 = "+numTracks);
		try {
			// The retriever is released before parsing, with any release exception ignored.
			mmr.release();
		} catch (Exception e) {}
		
		long totalSeconds = Long.parseLong(playtime)/1000;
		long hour = totalSeconds / 3600;
		long min = (totalSeconds - (hour * 3600)) / 60;
		long sec = totalSeconds - ((hour * 3600) + (min * 60));
		
		return hour + "시 " + min + "분 " + sec + "초 ";

	}


}
