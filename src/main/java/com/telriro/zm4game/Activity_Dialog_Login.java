package com.telriro.zm4game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telriro.game.R;

/**
 * Sign-in dialog with user name and password.
 */
public class Activity_Dialog_Login extends Activity {
	EditText username;
	EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
	}

	public void loginHandle(View v) {
		String name = username.getText().toString();
		String pass = password.getText().toString();
		if (name.length() == 0 || pass.length() == 0) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// No sign-in service exists for this app: this plain stand-in accepts any filled-in name
		// and password.
		Toast.makeText(this, "欢迎, " + name, Toast.LENGTH_SHORT).show();
		finish();
	}
}
