/*
 * Shows the opinfo_host layout and offers two View handlers, each opening a list screen
 * (newUser_MainList or newUser_MainList1).
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telriro.game.R;

public class opinfo_Host extends Activity {

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinfo_host);
	}

	/**
	 * This screen is not finished, so Back from the opened list returns here.
	 */
	public void newuserhandler01(View v) {
		Intent intent = new Intent();
		intent.setClass(opinfo_Host.this, newUser_MainList.class);
		startActivity(intent);
	}
	
	public void newuserhandler02(View v) {
		Intent intent = new Intent();
		intent.setClass(opinfo_Host.this, newUser_MainList1.class);
		startActivity(intent);
	}

}
