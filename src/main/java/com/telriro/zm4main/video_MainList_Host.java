package com.telriro.zm4main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telriro.game.R;

/**
 * Hosts video_MainList_All1 and the four character video pages. A tab replaces the one container,
 * so only one page is attached at a time.
 */
public class video_MainList_Host extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_mainlist_host);
		showPage(new video_MainList_All1());
	}

	private void showPage(Fragment page) {
		getSupportFragmentManager().beginTransaction().replace(R.id.videocontent, page).commit();
	}

	public void pageHandle(View v) {
		switch (v.getId()) {
		case R.id.videobtn1:
			showPage(new video_MainList_All1());
			break;
		case R.id.videobtn2:
			showPage(new video_MainList_WuKong());
			break;
		case R.id.videobtn3:
			showPage(new video_MainList_TangSeng());
			break;
		case R.id.videobtn4:
			showPage(new video_MainList_BaJie());
			break;
		case R.id.videobtn5:
			showPage(new video_MainList_SaSeng());
			break;
		}
	}
}
