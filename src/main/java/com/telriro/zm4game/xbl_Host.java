/*
 * Character screen that sends each button tap to another screen. Skill buttons pass a skill key as
 * "ename" to the skill detail screen. The add-skill button passes the character name to the
 * skill-add screen, and the video button opens the video list. The search button builds a LIKE
 * query on table gonglve for the same name and opens the search results.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telriro.game.R;

public class xbl_Host extends Activity {
    String people;
    String ename;
    private int vid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xbl_host);

    }

    public void skillHandle(View v){
        vid=v.getId();
        // Each view id maps to one skill key. An id that matches no case leaves ename at its
        // earlier value (null before the first match), and that value is still sent.
        switch(vid)
        {
            case R.id.xbljn1: ename="tuci";break;
            case R.id.xbljn2: ename="fuhaifan";break;
            case R.id.xbljn3: ename="zhuixinci";break;
            case R.id.xbljn4: ename="yinyangbian";break;
            case R.id.xbljn5: ename="leimojue";break;
        }
        Intent intent=new Intent();
        intent.putExtra("ename",ename);
        intent.setClass(xbl_Host.this,skill_Content.class);
        startActivity(intent);
    }
    public void skilladdHandle(View v){
        people="小白龙";
        Intent intent=new Intent();
        intent.putExtra("people", people);
        intent.setClass(xbl_Host.this, skillAdd_Content.class);
        startActivity(intent);
    }
    public void video1MainListHandle(View v){
        Intent intent=new Intent();
        intent.setClass(xbl_Host.this, video_Page1.class);
        startActivity(intent);
    }
    public void GoogleHandle(View v){
        // The name is a fixed literal, so the pattern matches any gonglve row whose name contains
        // it.
        String googlesql="select * from gonglve where name like '%"+"小白龙"+"%'";
        Intent intent=new Intent();
        intent.putExtra("sql",googlesql);
        intent.putExtra("etcontent", "小白龙");
        intent.putExtra("table", "gonglve");
        intent.setClass(xbl_Host.this,glmj_SearchResultList.class);
        startActivity(intent);
        // finish drops this screen, so Back from the results screen does not come back here.
        finish();
    }
}
