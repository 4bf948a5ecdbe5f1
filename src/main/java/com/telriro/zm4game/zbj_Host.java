/*
 * Starts other screens from button clicks; each public method takes the clicked View, the
 * signature a layout's android:onClick attribute calls. skillHandle turns one of five view ids
 * into a skill key for skill_Content, skilladdHandle and GoogleHandle pass a fixed name string,
 * and GoogleHandle also hands over a ready SQL query and closes this screen.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telriro.game.R;

public class zbj_Host extends Activity{
    /**
     * These are fields, not locals, so ename keeps its last value between clicks.
     */
    String ename,people;
    private int vid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zbj_host);
    }
    public void skillHandle(View v){

        vid=v.getId();
//获取点击的kind控件的id，并传至下一个界面
        switch(vid){
            case R.id.zbjjn1:
                ename="juyanpo";
                break;
            case R.id.zbjjn2:
                ename="zhanyinukong";
                break;
            case R.id.zbjjn3:
                ename="shachenbao";
                break;

            case R.id.zbjjn4:
                ename="tudun";
                break;
            case R.id.zbjjn5:
                ename="tumoci";
                break;
        }

        Intent intent=new Intent();
        // skill_Content receives the chosen key under "ename".
        intent.putExtra("ename",ename);
        intent.setClass(this, skill_Content.class);
        startActivity(intent);
    }

    public void skilladdHandle(View v){

        people="猪八戒";

        Intent intent=new Intent();
        // The fixed name goes to skillAdd_Content under "people".
        intent.putExtra("people",people);
        intent.setClass(this, skillAdd_Content.class);
        startActivity(intent);

    }


    public void video4MainListHandle(View v){
        Intent intent=new Intent();
        intent.setClass(this, video_Page4.class);
        startActivity(intent);
    }
    public void GoogleHandle(View v){

        // The name is written into the query text itself, and the same string goes out as
        // etcontent with the table name as table, so the results screen gets the query along with
        // its search text and table.
        String googlesql="select * from gonglve where name like '%猪八戒%'";

        Intent intent=new Intent();
        intent.putExtra("sql",googlesql);
        intent.putExtra("etcontent","猪八戒");
        intent.putExtra("table","gonglve");
        intent.setClass(this,glmj_SearchResultList.class);
        startActivity(intent);
        // finish removes this screen, so going back from the results does not return here.
        finish();

    }
}
