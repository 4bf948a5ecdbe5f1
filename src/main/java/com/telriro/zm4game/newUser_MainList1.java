package com.telriro.zm4game;

/**
 * Lists the stored questions and answers (table wenda, filled by Info's update). A tap opens
 * glmj_Content.
 */
public class newUser_MainList1 extends newUser_MainList {
	{
		title = "新手问答";
		table = "wenda";
	}
}
