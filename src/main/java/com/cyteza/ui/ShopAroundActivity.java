/*
 * Home screen of the shop section: it shows the user's avatar and saved city, and its tiles open
 * shop lists, a city picker, the user or login page, a calculator, a web page and a brand list.
 * onCreate binds the views in initView before initData fills them from saved preferences. onResume
 * and onActivityResult reread the same keys ("uid", "avatar", "region_id", "region_name") to pick
 * up changes made on other screens. Every click goes through the one onClick switch. The back key
 * is intercepted so that two presses are needed before the process exits.
 */
package com.cyteza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.image.ImageLoader;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShopAroundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initData. Every preference read, analytics call, toast and intent
     * here uses it, so initData has to run before onResume.
     */
    private Context context;
    private LinearLayout ll_washCar;//洗车美容
    private LinearLayout ll_tireService;//轮胎服务
    private LinearLayout ll_beauty;//美容
    private LinearLayout ll_inSure;//保险
    private LinearLayout ll_carManage;//车管所
    private LinearLayout ll_expect;//敬请期待
    private LinearLayout ll_calculator;//保养价格计算器
    private LinearLayout ll_checkIllegal;//车辆违章检查
    private LinearLayout ll_selectAll;//全部厂商 品牌 分类
    private RelativeLayout rl_city;//切换城市

    private TextView tv_city;
    /**
     * Cached region id; onResume compares it with the stored one to decide whether the city label
     * needs refreshing.
     */
    private String region_id;
    private String region_name;
    private CarDao dbService;
    private RelativeLayout rl_user;
    private ImageView iv_user;
    private String uid;
    private String avatar;
    /**
     * Result of the last getAllCars call, filled only when the calculator tile is tapped.
     */
    private List list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_around);
        initView();
        initData();
    }

    /**
     * Reads uid, region and avatar from preferences with defaults "", "52" and "北京", and creates
     * the car DAO. An empty avatar shows the bundled default image; any other value loads the
     * avatar at the view's layout width and height. onActivityResult also calls this to reload
     * everything.
     */
    public void initData() {
        context = this;
        dbService = new CarDaoImpl(context);
        uid = SharedPrefUtils.get(context, "uid", "").toString();

        region_id = SharedPrefUtils.get(context, "region_id", "52").toString();
        region_name = SharedPrefUtils.get(context, "region_name", "北京").toString();
        ViewGroup.LayoutParams params = iv_user.getLayoutParams();
        avatar = SharedPrefUtils.get(context, "avatar", "").toString();
        if (avatar.equals("")) {
            iv_user.setImageResource(R.drawable.user_image);
        } else {
            ImageLoader.load(context, iv_user, avatar, params.width, params.height, true);
        }

        tv_city.setText(region_name);
    }

    /**
     * Must run before initData, which reads iv_user and tv_city. It registers this activity as the
     * click listener of every tile, the user area and the city area.
     */
    public void initView() {
        iv_user = (CircleImageView) findViewById(R.id.iv_user);
        tv_city = (TextView) findViewById(R.id.tv_city);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_user = (RelativeLayout) findViewById(R.id.rl_user);
        ll_washCar = (LinearLayout) findViewById(R.id.ll_washCar);
        ll_tireService = (LinearLayout) findViewById(R.id.ll_tireService);
        ll_beauty = (LinearLayout) findViewById(R.id.ll_beauty);
        ll_inSure = (LinearLayout) findViewById(R.id.ll_inSure);
        ll_carManage = (LinearLayout) findViewById(R.id.ll_carManage);
        ll_expect = (LinearLayout) findViewById(R.id.ll_expect);
        ll_calculator = (LinearLayout) findViewById(R.id.ll_calculator);
        ll_checkIllegal = (LinearLayout) findViewById(R.id.ll_checkIllegal);
        ll_selectAll = (LinearLayout) findViewById(R.id.ll_selectAll);

        rl_city.setOnClickListener(this);
        rl_user.setOnClickListener(this);
        ll_washCar.setOnClickListener(this);
        ll_tireService.setOnClickListener(this);
        ll_beauty.setOnClickListener(this);
        ll_inSure.setOnClickListener(this);
        ll_carManage.setOnClickListener(this);
        ll_expect.setOnClickListener(this);
        ll_calculator.setOnClickListener(this);
        ll_checkIllegal.setOnClickListener(this);
        ll_selectAll.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // The avatar is reread on each resume because it can change on the user or login screen.
        avatar = SharedPrefUtils.get(context, "avatar", "").toString();
        if (avatar.equals("")) {
            iv_user.setImageResource(R.drawable.user_image);
        } else {
            ViewGroup.LayoutParams params = iv_user.getLayoutParams();
            ImageLoader.load(context, iv_user, avatar, params.width, params.height, true);
        }

        // The id, name and label are replaced only when the stored region id differs from the
        // cached one; for example, cached "52" and stored "52" leaves the label unchanged.
        if (!SharedPrefUtils.get(context, "region_id", "52").equals(region_id)) {
            region_id = SharedPrefUtils.get(context, "region_id", "52").toString();
            region_name = SharedPrefUtils.get(context, "region_name", "北京").toString();
            tv_city.setText(region_name);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_user://查看个人信息
                // uid is reread at click time so that a login made since onCreate counts. A
                // non-empty uid opens the user info screen and an empty one opens the login
                // screen, both with request code 104.
                uid = SharedPrefUtils.get(context, "uid", "").toString();
                if (!"".equals(uid)) {
                    startActivityForResult(new Intent(context, UserInfoActivity.class), 104);
                } else {
                    startActivityForResult(new Intent(context, LoginActivity.class), 104);
                }
                break;
            case R.id.rl_city:
                startActivityForResult(new Intent(context, CityActivity.class), 101);
                break;
            // These five tiles open the same shop list screen and differ only in the "type" extra,
            // "1" to "5", and in their analytics event name.
            case R.id.ll_washCar:
                MobclickAgent.onEvent(context, "XiChe_click");
                intent = new Intent(context, ShopListActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.ll_tireService:
                MobclickAgent.onEvent(context, "Luntai_click");
                intent = new Intent(context, ShopListActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.ll_beauty:
                MobclickAgent.onEvent(context, "Meirong_click");
                intent = new Intent(context, ShopListActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            case R.id.ll_inSure:
                MobclickAgent.onEvent(context, "Dingsun_click");
                intent = new Intent(context, ShopListActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                break;
            case R.id.ll_carManage:
                MobclickAgent.onEvent(context, "Cheguansuo_click");
                intent = new Intent(context, ShopListActivity.class);
                intent.putExtra("type", "5");
                startActivity(intent);
                break;
            case R.id.ll_expect:
                ToastUtils.showToast(context, "敬请期待");
                break;
            case R.id.ll_calculator:
                MobclickAgent.onEvent(context, "Maint_shop_click");
                // The calculator opens only when the car table holds at least one car. With none,
                // a toast asks the user to choose a car model.
                list = dbService.getAllCars();
                if (list.size() > 0) {
                    startActivity(new Intent(context, CounterActivity.class));
                } else {
                    ToastUtils.showToast(context, "请选择车型");
                }
                break;
            case R.id.ll_checkIllegal:
                MobclickAgent.onEvent(context, "IllegalCheck_click");
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "http://chaweizhang.eclicks.cn/webapp/index?appid=YOUR_APP_ID");
                startActivity(intent);
                break;
            case R.id.ll_selectAll:
                MobclickAgent.onEvent(context, "Daquan_click");
                intent = new Intent(context, BrandsActivity.class);
                intent.putExtra("type", "service");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch depends on resultCode, not requestCode, so the result set by the closing
        // screen decides it. Result 101 shows the returned "name", then initData reloads the
        // region and avatar from preferences and sets the label from them. Result 104 rereads uid
        // and avatar and loads the avatar image.
        if (resultCode == 101) {
            Bundle bundle = data.getExtras();
            String cityName = bundle.getString("name");
            tv_city.setText(cityName);
            this.initData();
        } else if (resultCode == 104) {
            uid = SharedPrefUtils.get(context, "uid", "").toString();
            avatar = SharedPrefUtils.get(context, "avatar", "").toString();
            ViewGroup.LayoutParams params = iv_user.getLayoutParams();
            ImageLoader.load(context, iv_user, avatar, params.width, params.height, true);
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. A press more than 2000 ms after the last hint shows the hint
        // again and restarts the window; a press within it exits. Example: hint at t, a press at
        // t+1500 exits, a press at t+2500 shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtils.showToast(context, "再按一次，退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                stopAndFinish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Finishes this activity and then ends the whole process, not just this screen.
     */
    private void stopAndFinish() {
        finish();
        int currentPid = android.os.Process.myPid();
        android.os.Process.killProcess(currentPid);
        System.exit(0);
    }
}
