/*
 * Host screen for the character 沙悟净. It sends the user on to skill details, added skills, a video
 * page or the strategy search. Each button handler builds an explicit Intent, and the extras it
 * puts in are what the target screen reads.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telriro.game.R;

public class swj_Host extends Activity {

    private int vid;
    String ename;
    String people;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.swj_host);
    }

    /**
     * Maps the tapped button's id to a skill key, which skill_Content uses to find the database
     * row and the drawable. If the id matches no case, ename keeps its previous value, which is
     * null on the first tap.
     */
    public void skillHandle(View v){
        vid=v.getId();
        switch(vid){
            case R.id.swjjn1:
                ename="banyuexuan";
                break;
            case R.id.swjjn2:
                ename="duzhen";
                break;
            case R.id.swjjn3:
                ename="linghunshequ";
                break;
            case R.id.swjjn4:
                ename="kuileiwawa";
                break;
            case R.id.swjjn5:
                ename="mumowu";
                break;

        }
        Intent intent = new Intent();
        intent.putExtra("ename",ename);
        intent.setClass(this,skill_Content.class);
        startActivity(intent);

    }
    /**
     * Only the character name is passed, as "people".
     */
    public void skilladdHandle(View v){
        people = "沙悟净";
        Intent intent = new Intent();
        intent.putExtra("people",people);
        intent.setClass(this, skillAdd_Content.class);
        startActivity(intent);
    }
    public void video5MainListHandle(View v){
        Intent intent = new Intent();
        intent.setClass(this, video_Page5.class);
        startActivity(intent);
    }
    /**
     * Builds a LIKE query that matches any gonglve row whose name contains 沙悟净. It passes the
     * query, the search text and the table name, then finishes this screen.
     */
    public void GoogleHandle(View v){
        String googlesql;
        googlesql ="select * from gonglve where name like '%沙悟净%'";
        Intent intent = new Intent();
        intent.putExtra("sql",googlesql);
        intent.putExtra("etcontent", "沙悟净");
        intent.putExtra("table", "gonglve");
        intent.setClass(this, glmj_SearchResultList.class);
        startActivity(intent);
        this.finish();
    }

}
