/*
 * Shows and edits the signed-in user's profile (avatar, nickname, sex and phone) and offers
 * sign-out. Cached values from shared preferences fill the screen at once, and then getInfo
 * fetches fresh data. Every request goes through one HttpUtils whose replies reach onSuccess and
 * pullJsonData, where the tag ("info", "sex" or "avatar") chooses which fields to update. Nickname
 * and phone are edited in other activities and come back through onActivityResult, and sex is set
 * from a dialog. The avatar comes from a folder-then-grid gallery picker or from the camera and is
 * uploaded Base64-encoded.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.adapter.ImageFileAdapter;
import com.cyteza.adapter.ImageGridAdapter;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.common.StringUtils;
import com.cyteza.image.FileTraversal;
import com.cyteza.image.GalleryHelper;
import com.cyteza.image.ImageLoader;
import com.cyteza.image.StorageUtils;
import com.cyteza.util.Base64Encoder;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息：头像、昵称、性别、手机号，退出登录。返回时总是带104，让上一页刷新头像
 */
public class UserInfoActivity extends Activity implements View.OnClickListener, HttpCallback {

	private Context context;
	private RelativeLayout rl_back, rl_progress, rl_photo, rl_nickname, rl_sex;
	private ImageButton ib_photo, ib_nickname, ib_sex, ib_tel;
	private ImageView iv_photo;
	private TextView tv_nickname, tv_sex, tv_tel, tv_logout;
	private HttpUtils httpUtils;
	/**
	 * Current profile values. initData fills the first three from preferences, and sex stays null
	 * until the "info" reply arrives.
	 */
	private String u_name, avatar, mobile, sex;
	/**
	 * 拍照保存的路径
	 */
	private String photoPath;
	/**
	 * 相册列表对话框，选中图片后关闭
	 */
	private AlertDialog folderDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		// Set first, so every later finish, including sign-out and Back, carries 104.
		setResult(104);
		// initData must run before initView, because showUser at the end of initView reads context
		// and the cached fields.
		initData();
		initView();
		getInfo();
	}

	// 初始化数据
	private void initData() {
		context = this;
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		u_name = SharedPrefUtils.get(context, "u_name", "").toString();
		avatar = SharedPrefUtils.get(context, "avatar", "").toString();
		mobile = SharedPrefUtils.get(context, "u_mobile", "").toString();
	}

	// 初始化视图
	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		ib_photo = (ImageButton) findViewById(R.id.ib_photo);
		ib_nickname = (ImageButton) findViewById(R.id.ib_nickname);
		ib_sex = (ImageButton) findViewById(R.id.ib_sex);
		ib_tel = (ImageButton) findViewById(R.id.ib_tel);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_logout = (TextView) findViewById(R.id.tv_logout);

		rl_back.setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		ib_photo.setOnClickListener(this);
		ib_nickname.setOnClickListener(this);
		ib_sex.setOnClickListener(this);
		ib_tel.setOnClickListener(this);
		tv_logout.setOnClickListener(this);

		showUser();
	}

	private void showUser() {
		tv_nickname.setText(StringUtils.formatName(u_name));
		tv_tel.setText(mobile);
		// An empty cached avatar, as after sign-out, shows the bundled default image instead of
		// loading one.
		if (avatar.equals("")) {
			iv_photo.setImageResource(R.drawable.user_image);
		} else {
			ImageLoader.load(context, iv_photo, avatar, 150, 150, true);
		}
	}

	// 性别：0 未设置，1 男，2 女
	private void showSex() {
		// The literal is compared first, so any value other than "1" or "2", including null, shows
		// as unset.
		if ("1".equals(sex)) {
			tv_sex.setText("男");
		} else if ("2".equals(sex)) {
			tv_sex.setText("女");
		} else {
			tv_sex.setText("未设置");
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getInfo() {
		// The overlay shown here is hidden by onSuccess for any reply, including a null body.
		rl_progress.setVisibility(View.VISIBLE);
		HashMap params = new HashMap();
		httpUtils.post("info", "http://app.autoservice.example/user/info", params, this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_photo: // 头像
		case R.id.ib_photo:
			showPhotoDialog();
			break;
		case R.id.rl_nickname: // 昵称
		case R.id.ib_nickname:
			intent = new Intent(context, NicknameActivity.class);
			intent.putExtra("nickname", u_name);
			// onActivityResult branches on the result code, not on this request code, so
			// NicknameActivity has to return result code 1 with a "name" extra.
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_sex: // 性别
		case R.id.ib_sex:
			showSexDialog();
			break;
		case R.id.ib_tel: // 手机号
			intent = new Intent(context, MobileActivity.class);
			// In the same way, MobileActivity has to return result code 2 with a "mobile" extra.
			startActivityForResult(intent, 2);
			break;
		case R.id.tv_logout: // 退出登录
			// Clears the four keys that PassLoginActivity.loggedIn writes. An empty uid is what
			// GuideActivity treats as signed out.
			SharedPrefUtils.put(context, "uid", "");
			SharedPrefUtils.put(context, "u_name", "");
			SharedPrefUtils.put(context, "avatar", "");
			SharedPrefUtils.put(context, "u_mobile", "");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择性别
	 */
	public void showSexDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() comes before setContentView because AlertDialog builds its window content on show.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.activity_dialog_sex);
		LinearLayout ll_man = (LinearLayout) window.findViewById(R.id.ll_man);
		LinearLayout ll_woman = (LinearLayout) window.findViewById(R.id.ll_woman);
		ll_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before the request starts. The new value appears only
				// when the "sex" reply comes back with status 1.
				updateSex("1");
			}
		});
		ll_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				updateSex("2");
			}
		});
	}

	private void updateSex(String value) {
		rl_progress.setVisibility(View.VISIBLE);
		HashMap params = new HashMap();
		params.put("sex", value);
		// Uses the tag "sex", which pullJsonData matches so that only the sex label is refreshed.
		httpUtils.get("sex", "http://app.autoservice.example/user/update", params, this);
	}

	/**
	 * 头像：从相册选择或者拍照
	 */
	public void showPhotoDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.img_select);
		RelativeLayout rl_pick_photo = (RelativeLayout) window.findViewById(R.id.rl_pick_photo);
		RelativeLayout rl_take_photo = (RelativeLayout) window.findViewById(R.id.rl_take_photo);
		rl_pick_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showFolders();
			}
		});
		rl_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Each capture reuses the same avatar.jpg path in external storage, and upload
				// reads that path when the camera returns.
				photoPath = StorageUtils.getInstance().getExternalStoragePath() + "/avatar.jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the image to this file, so the result Intent
				// is not read for request code 3.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
				startActivityForResult(intent, 3);
			}
		});
	}

	/**
	 * 相册：按文件夹列出图片
	 */
	private void showFolders() {
		final List folders = new GalleryHelper(context).groupImagesByFolder();
		List items = new ArrayList();
		for (int i = 0; i < folders.size(); i++) {
			FileTraversal folder = (FileTraversal) folders.get(i);
			HashMap map = new HashMap();
			map.put("filename", folder.folderName);
			map.put("filecount", String.valueOf(folder.filePaths.size()));
			// Each folder's first path becomes its thumbnail, so every folder from
			// groupImagesByFolder must hold at least one image.
			map.put("imgpath", folder.filePaths.get(0));
			items.add(map);
		}
		folderDialog = new AlertDialog.Builder(context).create();
		folderDialog.show();
		Window window = fullScreen(folderDialog);
		window.setContentView(R.layout.activity_imagelist);
		ListView listView1 = (ListView) window.findViewById(R.id.listView1);
		listView1.setAdapter(new ImageFileAdapter(context, items));
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// position indexes folders directly, because items was built from folders in the
				// same order.
				showImages(((FileTraversal) folders.get(position)).filePaths);
			}
		});
	}

	/**
	 * 一个文件夹里的图片，点击即上传
	 */
	private void showImages(final List paths) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = fullScreen(dialog);
		window.setContentView(R.layout.activity_image);
		GridView gv_img = (GridView) window.findViewById(R.id.gv_img);
		gv_img.setAdapter(new ImageGridAdapter(context, paths));
		gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				dialog.dismiss();
				// Both dialogs close together. folderDialog is the list opened by the showFolders
				// call that led here.
				folderDialog.dismiss();
				upload((String) paths.get(position));
			}
		});
	}

	// 对话框铺满屏幕
	private Window fullScreen(AlertDialog dialog) {
		Window window = dialog.getWindow();
		Display d = window.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = window.getAttributes();
		// Sizes the window to the display's full width and height in pixels. Callers show the
		// dialog first, so the window exists when its attributes are changed.
		p.width = d.getWidth();
		p.height = d.getHeight();
		window.setAttributes(p);
		return window;
	}

	/**
	 * 上传头像：图片文件Base64编码后提交
	 */
	private void upload(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole file is read into memory in 4096-byte chunks and then Base64-encoded. The
			// request therefore grows with the image: a 3 MB photo becomes about 4 MB of text.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			HashMap params = new HashMap();
			params.put("avatar", new String(Base64Encoder.encode(out.toByteArray())));
			// The overlay appears only after the file has been read, so a read failure shows a
			// toast without it.
			rl_progress.setVisibility(View.VISIBLE);
			httpUtils.post("avatar", "http://app.autoservice.example/user/upload-avatar", params, this);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(context, "图片读取失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is matched by request code before the result-code switch. A cancelled
		// capture (not RESULT_OK) uploads nothing.
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				upload(photoPath);
			}
			return;
		}
		// Result 1 carries "name" and result 2 carries "mobile". Any other result code leaves the
		// screen unchanged.
		switch (resultCode) {
		case 1: // 昵称
			u_name = data.getStringExtra("name");
			tv_nickname.setText(StringUtils.formatName(u_name));
			break;
		case 2: // 手机号
			mobile = data.getStringExtra("mobile");
			tv_tel.setText(mobile);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String json, String tag) {
		rl_progress.setVisibility(View.GONE);
		if (json == null) {
			ToastUtils.showToast(context, "网络异常");
		} else {
			pullJsonData(json, tag);
		}
	}

	public void pullJsonData(String json, String tag) {
		try {
			JSONObject object = new JSONObject(json);
			int status = object.getInt("status");
			if (status == 1) {
				// "data" is read only for a success status, and each tag reads just its own
				// fields.
				JSONObject data = object.getJSONObject("data");
				if (tag.equals("info")) {
					u_name = data.getString("name");
					avatar = data.getString("avatar");
					mobile = data.getString("mobile");
					sex = data.getString("sex");
					showUser();
					showSex();
				} else if (tag.equals("sex")) {
					sex = data.getString("sex");
					showSex();
				} else if (tag.equals("avatar")) {
					avatar = data.getString("avatar");
					// Only the avatar is written back to preferences. Name, mobile and sex from
					// "info" are kept in memory only.
					SharedPrefUtils.put(context, "avatar", avatar);
					ImageLoader.load(context, iv_photo, avatar, 150, 150, true);
					ToastUtils.showToast(context, "头像已更新");
				}
			} else {
				// A failed status shows the server's "error" text, while parse errors are only
				// logged.
				ToastUtils.showToast(context, object.getString("error"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpUtils != null) {
			httpUtils.cancel();
		}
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
