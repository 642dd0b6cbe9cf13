/*
 * Lets the user edit a nickname handed in by the launching intent and submit it to a server.
 * onCreate binds the views, then fills the field with the decoded "nickname" extra. Tapping commit
 * encodes the text, shows the progress overlay and sends an HTTP request with this activity as the
 * callback. onSuccess hides the overlay and passes the reply to pullJsonData; on status 1 that
 * method stores the name, adds it to the intent and returns it to the caller. The name field is
 * shared by commit and the callback, so the value saved is the value that was sent.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cyteza.R;
import com.cyteza.common.EmojiEditText;
import com.cyteza.common.StringUtils;
import com.cyteza.common.Validator;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class NicknameActivity extends Activity implements View.OnClickListener, HttpCallback {

	private Context context;
	private ImageButton ib_clear;
	private RelativeLayout rl_back, rl_commit, rl_progress;
	private EmojiEditText et_name;
	private String name;
	private HttpUtils httpUtils;
	/**
	 * The launching intent is kept and reused as the result data, so the caller gets back its own
	 * extras plus "name".
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		initView();
		initData();
	}

	private void initView() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// getContext hands this context to the HTTP helper, so it must be set before any request
		// is made.
		context = this;
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);

		et_name = (EmojiEditText) findViewById(R.id.et_name);
		rl_commit = (RelativeLayout) findViewById(R.id.rl_commit);
		ib_clear = (ImageButton) findViewById(R.id.ib_clear);
		rl_commit.setOnClickListener(this);
		ib_clear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_commit:
			commit();
			break;
		case R.id.ib_clear:
			et_name.setText("");
			break;
		default:
			break;
		}
	}

	private void initData() {
		intent = getIntent();
		String nickname = intent.getStringExtra("nickname");
		et_name.setText(StringUtils.decodeNickname(nickname));
	}

	public void commit() {
		rl_progress.setVisibility(View.VISIBLE);
		// The text is encoded before the blank check, so the check runs on the encoded form, and
		// that same encoded string is later saved.
		name = StringUtils.encodeNickname(et_name.getText().toString());
		if (!Validator.isBlank(name)) {
			HashMap<String, String> infoParams = new HashMap<String, String>();
			infoParams.put("name", name);
			httpUtils.get("", "http://app.cyteza.com/user/update",
					infoParams, this);
		} else {
			rl_progress.setVisibility(View.GONE);
			ToastUtils.showToast(context, "不能为空");
		}
	}

	@Override
	public void onSuccess(String json, String custom) {
		rl_progress.setVisibility(View.GONE);
		// A null body is the only case reported as a network error; any non-null reply goes on to
		// parsing.
		if (json == null) {
			ToastUtils.showToast(context, "网络异常");
		} else {
			pullJsonData(json);
		}
	}

	public void pullJsonData(String json) {
		JSONObject data;
		try {
			data = new JSONObject(json);

			// getInt throws if "status" is missing or not numeric; the catch below only prints the
			// error, so no toast appears and the screen stays open.
			Integer status = data.getInt("status");

			if (status == 1) {
				SharedPrefUtils.put(context, "u_name", name);
				intent.putExtra("name", name);
				// The result code is 1 rather than RESULT_OK, so the caller has to test for 1.
				setResult(1, intent);
				finish();
			} else {
				ToastUtils.showToast(context, data.getString("error"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpUtils != null) {
			httpUtils.cancel();
		}
	}

	@Override
	public Context getContext() {
		return context;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

}
