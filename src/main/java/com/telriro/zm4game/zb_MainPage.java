package com.telriro.zm4game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telriro.game.R;

/**
 * Hosts the nine equipment pages zb_Page1–9. The pages look their views up through the activity, so
 * a tab replaces the one container and only one page's view is attached at a time.
 */
public class zb_MainPage extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zb_mainpage);
		showPage(new zb_Page1());
	}

	private void showPage(Fragment page) {
		getSupportFragmentManager().beginTransaction().replace(R.id.zbcontent, page).commit();
	}

	public void pageHandle(View v) {
		switch (v.getId()) {
		case R.id.zbbtn1:
			showPage(new zb_Page1());
			break;
		case R.id.zbbtn2:
			showPage(new zb_Page2());
			break;
		case R.id.zbbtn3:
			showPage(new zb_Page3());
			break;
		case R.id.zbbtn4:
			showPage(new zb_Page4());
			break;
		case R.id.zbbtn5:
			showPage(new zb_Page5());
			break;
		case R.id.zbbtn6:
			showPage(new zb_Page6());
			break;
		case R.id.zbbtn7:
			showPage(new zb_Page7());
			break;
		case R.id.zbbtn8:
			showPage(new zb_Page8());
			break;
		case R.id.zbbtn9:
			showPage(new zb_Page9());
			break;
		}
	}
}
