/*
 * Host screen for the character 唐三藏. Its buttons open skill details, the added-skill page, video
 * page 3 or the strategy search. Each one uses an explicit Intent and carries the extras that the
 * target screen expects.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telriro.game.R;

public class tsz_Host extends Activity {
    private int vid;
    String ename;
    String people;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tsz_host);
    }

    /**
     * Resolves which of the five tszjn buttons was tapped into a skill key for skill_Content. An
     * unmatched id leaves ename unchanged from the previous tap, or null on the first.
     */
    public void skillHandle(View v){
        vid=v.getId();
        switch(vid){
            case R.id.tszjn1:
                ename="xuanbingpo";
                break;
            case R.id.tszjn2:
                ename="shuifenshen";
                break;
            case R.id.tszjn3:
                ename="hanbingzhui";
                break;
            case R.id.tszjn4:
                ename="tianjiangganlu";
                break;
            case R.id.tszjn5:
                ename="shuimobao";
                break;

        }
        Intent intent = new Intent();
        intent.putExtra("ename",ename);
        intent.setClass(this, skill_Content.class);
        startActivity(intent);

    }

    /**
     * Passes 唐三藏 as the "people" extra and keeps this screen on the back stack.
     */
    public void skilladdHandle(View v){
        people = "唐三藏";
        Intent intent = new Intent();
        intent.putExtra("people",people);
        intent.setClass(this, skillAdd_Content.class);
        startActivity(intent);
    }
    public void video3MainListHandle(View v){
        Intent intent = new Intent();
        intent.setClass(this, video_Page3.class);
        startActivity(intent);
    }
    /**
     * The query matches every gonglve row whose name contains 唐三藏. Along with it go the search
     * text and the table name, and this screen then finishes.
     */
    public void GoogleHandle(View v){
        String googlesql;
        googlesql ="select * from gonglve where name like '%唐三藏%'";
        Intent intent = new Intent();
        intent.putExtra("sql",googlesql);
        intent.putExtra("etcontent", "唐三藏");
        intent.putExtra("table", "gonglve");
        intent.setClass(this, glmj_SearchResultList.class);
        startActivity(intent);
        this.finish();
    }

}
