/*
 * Shows the skillcontent_main layout and, through tangSengHandle, opens tsz_Host with the extra
 * pageid set to 3.
 */
package com.telriro.zm4main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telriro.game.R;
import com.telriro.zm4game.tsz_Host;

public class skillConten_Main extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skillcontent_main);
	}
	
	/**
	 * Does not finish this screen, so going back returns here.
	 */
	public void tangSengHandle(View view){
		Intent intent=new Intent();
		intent.putExtra("pageid", 3);
		intent.setClass(skillConten_Main.this,tsz_Host.class);
		this.startActivity(intent);
	}
}
