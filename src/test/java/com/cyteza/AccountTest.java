/*
 * End-to-end Robolectric tests of the account screens: login by password and by SMS code,
 * registration, password reset, profile editing and logout. Each is checked against the stored
 * preferences, the texts on screen and the avatar shown. Steps pass between activities through
 * helpers of AppTestBase, and waitFor polls wherever a result arrives asynchronously. Refusal
 * cases check the toast or error text, that the progress overlay stays hidden and that the screen
 * stays open. The nested Gallery provider answers media queries with one image path, so the photo
 * picker has something to list.
 */
package com.cyteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyteza.adapter.ImageGridAdapter;
import com.cyteza.image.BitmapCache;
import com.cyteza.ui.LoginActivity;
import com.cyteza.ui.MainActivity;
import com.cyteza.ui.MobileActivity;
import com.cyteza.ui.NicknameActivity;
import com.cyteza.ui.PassLoginActivity;
import com.cyteza.ui.RandomLoginActivity;
import com.cyteza.ui.RegisterActivity;
import com.cyteza.ui.SettingPassActivity;
import com.cyteza.ui.StartLoginActivity;
import com.cyteza.ui.UserInfoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

	@Test
	public void passwordLoginFromMineShowsTheUser() {
		Activity mine = tab(R.id.rb_mine);
		// Logged out, the mine tab shows the login prompt, and the same view must later show the
		// nickname.
		assertEquals("请登录", text(mine, R.id.tv_user));
		view(mine, R.id.rl_user).performClick();
		LoginActivity login = next(LoginActivity.class);
		passLogin(login, "13912345678", "123456");
		waitFor(login::isFinishing);
		// forgottenPasswordIsResetFromPost expects the same result code 104 after a password
		// login.
		assertEquals(104, shadow(login).getResultCode());
		String avatar = pref("avatar");
		// The stored uid, u_name, avatar and u_mobile, where the avatar URL points at the test
		// server.
		assertEquals(Arrays.asList("1002", "老张爱车", server.base() + "/img/user-1002.png", "13912345678"),
				Arrays.asList(pref("uid"), pref("u_name"), avatar, pref("u_mobile")));
		back(main, mine, login);
		// The same mine instance must now show the new nickname.
		assertEquals("老张爱车", text(mine, R.id.tv_user));
		// The avatar loads asynchronously, so this polls until the view's bitmap matches the
		// cached one.
		waitFor(() -> shows(mine, R.id.iv_user, avatar));
		// the 240 px picture is decoded at the 60dp the view asks for
		assertEquals(60, BitmapCache.getInstance().get(avatar).getWidth());
		// The home tab must pick up the login as well and show the same avatar.
		Activity home = tab(R.id.rb_home);
		waitFor(() -> shows(home, R.id.iv_user, avatar));
	}

	@Test
	public void codeLoginFromTheStartScreenEntersTheApp() {
		StartLoginActivity start = Robolectric.buildActivity(StartLoginActivity.class).setup().get();
		view(start, R.id.iv_wechat).performClick();
		LoginActivity login = next(LoginActivity.class);
		view(login, R.id.rb_suijilogin).performClick();
		// rb_suijilogin switches LoginActivity to its code tab, and getCurrentActivity returns
		// that tab's activity.
		RandomLoginActivity random = (RandomLoginActivity) login.getCurrentActivity();
		type(random, R.id.et_phone, "15810002000");
		view(random, R.id.bt_getcode).performClick();
		// Requesting a code starts a countdown in the button text, and the button stays disabled
		// meanwhile.
		waitFor(() -> text(random, R.id.bt_getcode).endsWith("秒后重新获取"));
		assertFalse(view(random, R.id.bt_getcode).isEnabled());
		type(random, R.id.et_code, code("15810002000"));
		view(random, R.id.bt_next).performClick();
		waitFor(login::isFinishing);
		assertEquals("1003", pref("uid"));
		assertEquals("小雨", pref("u_name"));
		// The login result is passed to the start screen by hand through receiveResult. After
		// that, the start screen must open MainActivity and finish.
		shadowOf(start).receiveResult(login.getIntent(), shadow(login).getResultCode(), null);
		next(MainActivity.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void registerFromHomeLogsTheNewUserIn() {
		Activity home = tab(R.id.rb_home);
		view(home, R.id.rl_user).performClick();
		LoginActivity login = next(LoginActivity.class);
		view(login, R.id.rl_register).performClick();
		RegisterActivity reg = next(RegisterActivity.class);
		// RegisterActivity serves both registration and password reset, and the header text shows
		// which mode was opened.
		assertEquals("注册", text(reg, R.id.tv_head));
		type(reg, R.id.et_phone, "13700001111");
		view(reg, R.id.bt_getcode).performClick();
		type(reg, R.id.et_code, code("13700001111"));
		view(reg, R.id.bt_next).performClick();
		SettingPassActivity set = next(SettingPassActivity.class);
		type(set, R.id.et_affirm_pass, "car888");
		type(set, R.id.et_reaffirm_pass, "car888");
		view(set, R.id.bt_finish).performClick();
		waitFor(set::isFinishing);
		// Finishing the password step also closes the registration screen behind it.
		assertTrue(reg.isFinishing());
		back(main, home, login);
		assertEquals("13700001111", pref("u_mobile"));
		// Only a lower bound is checked, because the test does not fix the new user's id.
		assertTrue(Integer.parseInt(pref("uid")) > 1008);
		// The default nickname ends with the mobile's last four digits, so 13700001111 gives 1111.
		assertEquals("车主1111", text(tab(R.id.rb_mine), R.id.tv_user));
	}

	@Test
	public void forgottenPasswordIsResetFromPost() {
		Activity post = tab(R.id.rb_post);
		view(post, R.id.rl_user).performClick();
		LoginActivity login = next(LoginActivity.class);
		type(login.getCurrentActivity(), R.id.et_phone, "13800008000");
		view(login.getCurrentActivity(), R.id.tv_forgetPass).performClick();
		RegisterActivity reg = next(RegisterActivity.class);
		assertEquals("忘记密码", text(reg, R.id.tv_head));
		// The number typed on the password tab is carried into the reset screen.
		assertEquals("13800008000", text(reg, R.id.et_phone));
		view(reg, R.id.bt_getcode).performClick();
		type(reg, R.id.et_code, code("13800008000"));
		view(reg, R.id.bt_next).performClick();
		SettingPassActivity set = next(SettingPassActivity.class);
		type(set, R.id.et_affirm_pass, "new456");
		type(set, R.id.et_reaffirm_pass, "new456");
		// Reset mode finishes through bt_finishtwo, whereas registration used bt_finish.
		view(set, R.id.bt_finishtwo).performClick();
		waitFor(set::isFinishing);
		assertTrue(reg.isFinishing());
		back(main, post, login);
		// The reset also logs the user in, as uid 1001.
		assertEquals("1001", pref("uid"));

		// A fresh LoginActivity checks that the new password is now accepted.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		passLogin(again, "13800008000", "new456");
		waitFor(again::isFinishing);
		assertEquals(104, shadow(again).getResultCode());
	}

	@Test
	public void userInfoChangesNicknamePhoneSexAndAvatar() throws Exception {
		loginDemo();
		Activity mine = tab(R.id.rb_mine);
		view(mine, R.id.rl_user).performClick();
		UserInfoActivity info = next(UserInfoActivity.class);
		// The profile loads asynchronously, and the sex text arriving marks the load as done
		// before the nickname is read.
		waitFor(() -> "男".equals(text(info, R.id.tv_sex)));
		assertEquals("车主8000", text(info, R.id.tv_nickname));

		view(info, R.id.rl_nickname).performClick();
		NicknameActivity nick = next(NicknameActivity.class);
		assertEquals("车主8000", text(nick, R.id.et_name));
		type(nick, R.id.et_name, "老王");
		view(nick, R.id.rl_commit).performClick();
		waitFor(nick::isFinishing);
		result(info, nick);
		// Once result has passed the nickname screen's result to info, the new nickname must be
		// shown.
		assertEquals("老王", text(info, R.id.tv_nickname));

		view(info, R.id.ib_tel).performClick();
		MobileActivity mobile = next(MobileActivity.class);
		type(mobile, R.id.et_phone, "15900001234");
		view(mobile, R.id.bt_getCode).performClick();
		type(mobile, R.id.et_code, code("15900001234"));
		view(mobile, R.id.rl_commit).performClick();
		waitFor(mobile::isFinishing);
		result(info, mobile);
		assertEquals("15900001234", text(info, R.id.tv_tel));

		view(info, R.id.rl_sex).performClick();
		// The sex dialog's content must be laid out at the 280dp width that wide computes.
		assertEquals(wide(info), width(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_woman).performClick();
		waitFor(() -> "女".equals(text(info, R.id.tv_sex)));

		// the phone's gallery: one image in DCIM/Camera
		File image = new File(app.getFilesDir(), "DCIM/Camera/car.png");
		// mkdirs creates DCIM/Camera so the write below has its parent folder.
		image.getParentFile().mkdirs();
		// Writes the image bytes given in Base64 to that file.
		Files.write(image.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		// Registers Gallery for the media authority, so media store queries return this one file.
		ShadowContentResolver.registerProviderInternal("media", new Gallery(image.getPath()));
		view(info, R.id.rl_photo).performClick();
		assertEquals(wide(info), width(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pick_photo).performClick();
		ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The first folder row must show the texts Camera and 1.
		assertEquals(Arrays.asList("Camera", "1"), texts(folders.getAdapter().getView(0, null, folders)));
		folders.performItemClick(null, 0, 0);
		Dialog images = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) images.findViewById(R.id.gv_img);
		// The grid's items are file paths, so the listed image is identified by its path.
		assertEquals(image.getPath(), grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		// Picking an image closes the grid dialog at once, and the stored avatar changes later.
		assertFalse(images.isShowing());
		// Polls until the stored avatar URL ends with the expected path.
		waitFor(() -> pref("avatar").endsWith("/img/avatar-1001-1.png"));
		String avatar = pref("avatar");
		waitFor(() -> shows(info, R.id.iv_photo, avatar));

		view(info, R.id.rl_back).performClick();
		back(main, null, info);
		assertEquals("老王", text(mine, R.id.tv_user));
		waitFor(() -> shows(mine, R.id.iv_user, avatar));
		Activity home = tab(R.id.rb_home);
		waitFor(() -> shows(home, R.id.iv_user, avatar));
	}

	@Test
	public void photoGridKeepsOneViewPerImageWhateverOrderItIsAskedIn() {
		// A bare Activity is enough, since only the adapter and a parent grid are needed.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(a);
		ImageGridAdapter images = new ImageGridAdapter(a, Arrays.asList("/sdcard/1.png", "/sdcard/2.png", "/sdcard/3.png"));
		// a fling lands on the third image, then the grid scrolls back
		View third = images.getView(2, null, grid);
		View first = images.getView(0, null, grid);
		View second = images.getView(1, null, grid);
		// Asking in that order must still give three distinct views, none of them reused for
		// another image.
		assertEquals(3, new HashSet(Arrays.asList(first, second, third)).size());
		// Asking again with a null convert view returns the view already made for that position.
		assertSame(third, images.getView(2, null, grid));
		assertSame(first, images.getView(0, null, grid));
	}

	@Test
	public void logoutFromTheServiceTabLeadsToLoginAgain() {
		loginDemo();
		Activity mine = tab(R.id.rb_mine);
		assertEquals("车主8000", text(mine, R.id.tv_user));
		Activity service = tab(R.id.rb_service);
		view(service, R.id.rl_user).performClick();
		UserInfoActivity info = next(UserInfoActivity.class);
		view(info, R.id.tv_logout).performClick();
		back(main, service, info);
		// Logout leaves all four stored values as empty strings.
		assertEquals(Arrays.asList("", "", "", ""),
				Arrays.asList(pref("uid"), pref("u_name"), pref("avatar"), pref("u_mobile")));
		// The mine tab keeps its instance and only changes to the logged-out text.
		assertSame(mine, tab(R.id.rb_mine));
		assertEquals("请登录", text(mine, R.id.tv_user));
		view(mine, R.id.rl_message).performClick();
		// Once logged out, both the message entry and the user entry start LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		view(mine, R.id.rl_user).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loginShowsWhyItRefuses() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		PassLoginActivity pass = passLogin(login, "12800008000", "123456");
		// A number failing the format check is refused with a toast, and the progress overlay
		// stays hidden.
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(pass, R.id.rl_progress).getVisibility());

		// A well-formed number with a wrong password is refused asynchronously, and the reason
		// appears in tv_passerror.
		passLogin(login, "13800008000", "654321");
		waitFor(() -> view(pass, R.id.tv_passerror).getVisibility() == View.VISIBLE);
		assertEquals("手机号或密码错误", text(pass, R.id.tv_passerror));

		view(login, R.id.rb_suijilogin).performClick();
		RandomLoginActivity random = (RandomLoginActivity) login.getCurrentActivity();
		type(random, R.id.et_phone, "13800008000");
		view(random, R.id.bt_getcode).performClick();
		String code = code("13800008000");
		// Changes only the first digit, 9 to 0 and any other digit to 9, so the code keeps its
		// length but is surely wrong; for example 482913 becomes 982913.
		type(random, R.id.et_code, (code.startsWith("9") ? "0" : "9") + code.substring(1));
		view(random, R.id.bt_next).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login leaves uid empty.
		assertEquals("", pref("uid"));
	}

	@Test
	public void differingPasswordsAndAnEmptyNicknameAreRefused() {
		// Opens SettingPassActivity directly in register mode with its type and mobile extras.
		SettingPassActivity set = Robolectric.buildActivity(SettingPassActivity.class, new Intent(app, SettingPassActivity.class)
				.putExtra("type", "register").putExtra("mobile", "13700002222")).setup().get();
		type(set, R.id.et_affirm_pass, "car888");
		type(set, R.id.et_reaffirm_pass, "car889");
		view(set, R.id.bt_finish).performClick();
		// Mismatched passwords are refused with a toast; the overlay stays hidden and the screen
		// stays open.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(set, R.id.rl_progress).getVisibility());
		assertFalse(set.isFinishing());

		loginDemo();
		NicknameActivity nick = Robolectric.buildActivity(NicknameActivity.class, new Intent(app, NicknameActivity.class)
				.putExtra("nickname", "车主8000")).setup().get();
		// A single space must count as empty, the same as no text.
		type(nick, R.id.et_name, " ");
		view(nick, R.id.rl_commit).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(nick, R.id.rl_progress).getVisibility());
		assertFalse(nick.isFinishing());
	}

	/** The width a dialog's content takes once laid out. */
	private static int width(Dialog d) {
		// Idling the main looper lets the dialog's pending layout run before its width is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0).getWidth();
	}

	/** 280dp, the width of the app's dialogs. */
	private static int wide(Activity a) {
		// Converts 280dp to px with rounding; for example, density 1.5 gives 420.
		return Math.round(280 * a.getResources().getDisplayMetrics().density);
	}

	/** Types mobile and password on the password tab and taps 登录. */
	private PassLoginActivity passLogin(LoginActivity login, String mobile, String password) {
		// The cast needs the password tab to be the current one.
		PassLoginActivity pass = (PassLoginActivity) login.getCurrentActivity();
		type(pass, R.id.et_phone, mobile);
		type(pass, R.id.et_pass, password);
		view(pass, R.id.bt_login).performClick();
		return pass;
	}

	/** LoginActivity's own result (shadowOf would take it for a TabActivity). */
	private static ShadowActivity shadow(Activity a) {
		return shadowOf(a);
	}

	/** Whether the image view shows the image downloaded from that URL (each load decodes its own copy). */
	private static boolean shows(Activity a, int id, String url) {
		Drawable d = ((ImageView) view(a, id)).getDrawable();
		Bitmap cached = BitmapCache.getInstance().get(url);
		// Both bitmaps must exist and match; sameAs compares size, config and pixels, not object
		// identity.
		return d instanceof BitmapDrawable && cached != null && ((BitmapDrawable) d).getBitmap().sameAs(cached);
	}

	/** The phone's media store with one image: the path GalleryHelper queries. */
	static class Gallery extends ContentProvider {
		private final String path;

		Gallery(String path) {
			this.path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI, projection, selection and order, and answers with one row whose
			// DATA column holds path.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insert, delete and update change nothing and return null or 0.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
