/*
 * Shows, in an ImageView, the image file whose path arrives in the "filename" intent extra. It
 * keeps the screen on and clears the shared MainProtocol.OnStopFlag when created.
 */
package com.drabera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class MainPhotoView extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_mainphotoview);
		ImageView photoView = (ImageView) findViewById(R.id.imageview1);
		Intent intent = getIntent();
		String filepath = intent.getStringExtra("filename");
		MainProtocol.OnStopFlag = false;
		if (intent != null) {
			photoView.setImageBitmap(BitmapFactory.decodeFile(filepath, new BitmapFactory.Options()));
		}
	}
	
}
