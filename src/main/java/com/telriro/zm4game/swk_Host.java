/*
 * Host screen for the character 孙悟空. Each button handler starts another screen with an explicit
 * Intent: skill details, added skills, a video list or the strategy search. The extras it adds are
 * the keys those screens read.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telriro.game.R;

public class swk_Host extends Activity {

    private int vid;
    String ename;
    String people;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.swk_host);
    }

    /**
     * Turns the tapped jn1 to jn5 button into the key that skill_Content looks up in zm4mt and in
     * R.drawable. An id outside the switch reuses the last ename, or sends null if none was set.
     */
    public void skillHandle(View v){
        vid=v.getId();
        switch(vid){
            case R.id.jn1:
                ename="shenglongzhan";
                break;
            case R.id.jn2:
                ename="lieyanshan";
                break;
            case R.id.jn3:
                ename="lieyanfengbao";
                break;
            case R.id.jn4:
                ename="chixuehuoyan";
                break;
            case R.id.jn5:
                ename="huomozhan";
                break;

        }
        Intent intent = new Intent();
        intent.putExtra("ename",ename);
        intent.setClass(this,skill_Content.class);
        startActivity(intent);

    }
    /**
     * The skill-add screen receives only the character name, under "people".
     */
    public void skilladdHandle(View v){
        people="孙悟空";
        Intent intent = new Intent();
        intent.putExtra("people",people);
        intent.setClass(this, skillAdd_Content.class);
        startActivity(intent);
    }
    public void video2MainListHandle(View v){
        Intent intent = new Intent();
        intent.setClass(this, video_Page2.class);
        startActivity(intent);
    }
    /**
     * Searches table gonglve for names containing 孙悟空. The SQL, the text shown in the search box
     * and the table name are all passed. This screen is finished, so back does not return to it.
     */
    public void GoogleHandle(View v){
        String googlesql;
        googlesql ="select * from gonglve where name like '%孙悟空%'";
        Intent intent = new Intent();
        intent.putExtra("sql",googlesql);
        intent.putExtra("etcontent", "孙悟空");
        intent.putExtra("table", "gonglve");
        intent.setClass(this, glmj_SearchResultList.class);
        startActivity(intent);
        this.finish();
    }

}
