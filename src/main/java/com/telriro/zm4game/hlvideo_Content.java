/*
 * Shows one riddle answer, read from the "answer" extra of the starting intent, in a TextView; the
 * back button finishes the activity.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telriro.game.R;

/**
 * Shows the answer of the riddle tapped in hlVideo_List.
 */
public class hlvideo_Content extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hlvideo_content);
		Intent intent = getIntent();
		TextView answer = (TextView) findViewById(R.id.answer);
		// A missing extra gives null here, and TextView shows null as empty text.
		answer.setText(intent.getStringExtra("answer"));
	}

	public void BackHandle(View v) {
		finish();
	}
}
