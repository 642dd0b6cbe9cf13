/*
 * Lets the user pick a brand from a letter-indexed list, then browse that brand's series and model
 * years in a right-side drawer. Brand and series JSON are cached in SharedPrefUtils under the
 * request address, with series also keyed per brand id. A cache hit is parsed directly; a miss
 * posts through HttpUtils tagged "brands" or "carSize", and onSuccess routes the reply by that
 * tag. Each parser fills sortList, or groupList and childList, then sends what=1 to a Handler that
 * rebuilds the adapter and footer, while what=2 follows a null reply. Tapping a brand sets
 * brandId, brandUrl and brandName, which the series parser copies into every row.
 */
package com.cyteza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteza.R;
import com.cyteza.adapter.BrandAdapter;
import com.cyteza.adapter.CarSizeAdapter;
import com.cyteza.model.Order;
import com.cyteza.model.Profile;
import com.cyteza.model.User;
import com.cyteza.common.CharacterParser;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.IntSorter;
import com.cyteza.widget.CityComparator;
import com.cyteza.widget.CustomerDrawerLayout;
import com.cyteza.widget.SideBar;
import com.cyteza.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements HttpCallback so replies to httpUtils.post arrive in onSuccess, with getContext
 * supplying the activity.
 */
public class BrandsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,HttpCallback {

    private String TAG = "BrandsActivity";
    Context context;
    private RelativeLayout rl_progress;
    XListView xl_brands;
    FrameLayout fl_brands;
    int page = 1;

    private CharacterParser characterParser;
    private CityComparator pinyinComparator;
    private SideBar sideBar;
    private TextView tv_dl;
    private ImageView iv_move;
    private TextView tv_load;
    private TextView tv_head;
    BrandAdapter brandAdapter;
    /**
     * One User per brand, in reply order; list-view row i maps to sortList index i-1 because of
     * the refresh header.
     */
    List sortList;

    /**
     * These two lists run in parallel: groupList[i] is a Profile for the i-th data entry of the
     * series reply, and childList[i] is the list of series Profiles under it, each holding year
     * groups of Order rows.
     */
    private ArrayList groupList;
    private ArrayList childList;

    private CarSizeAdapter carSizeAdapter;

    RelativeLayout rl_carSize;
    XListView xl_carSize;
    /**
     * These three fields describe the brand last tapped; brandId also keys the series cache and
     * request.
     */
    String brandId;
    private String brandUrl;
    private String brandName;

    private RelativeLayout rl_back;

    private Handler brandHandler;
    private Handler carHandler;
    CustomerDrawerLayout drawer_layout;
    private ActionBarDrawerToggle mDrawerToggle;

    public static BrandsActivity instance = null;
    /**
     * id and type come from the launching Intent and go unchanged into each CarSizeAdapter; either
     * is null when the extra is absent.
     */
    private String id = "";
    private String type;
    
    /**
     * Created on the first request and reused, so onDestroy can cancel through the same object.
     */
    private HttpUtils httpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands);
        // initData must run first: initView's listeners use brandAdapter and the lists, and
        // setBrandsData needs context and rl_progress.
        initData();
        initView();
        setBrandsData();
    }

    public void initData() {
        instance = this;
        context = this;
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        type  = intent.getStringExtra("type");

        sortList = new ArrayList();
        // 首次加载完成之前，滚动和侧边栏就会用到适配器
        brandAdapter = new BrandAdapter(sortList, context);
        childList = new ArrayList();
        groupList = new ArrayList();
    }

    public void initView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;// 手机屏幕窗口宽度
        int screenHeight = dm.heightPixels;// 手机屏幕窗口高度
        // Both handlers are built here on the UI thread, so their handleMessage runs there and may
        // update views.
        brandHandler = new BrandListViewHandler();
        carHandler = new CarSizeListViewHandler();
        iv_move = (ImageView) findViewById(R.id.iv_move);
        iv_move.setOnClickListener(this);
        tv_load = (TextView) findViewById(R.id.tv_load);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rl_carSize = (RelativeLayout) findViewById(R.id.rl_carSize);
        fl_brands = (FrameLayout) findViewById(R.id.fl_brands);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        xl_brands = (XListView) findViewById(R.id.xl_brands);
        xl_brands.setPullLoadEnable(true);
        rl_carSize.setVisibility(View.VISIBLE);
        tv_load.setVisibility(View.VISIBLE);
        drawer_layout = (CustomerDrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer stays locked closed until a brand is tapped; onItemClick unlocks it and a
        // scroll locks it again.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        xl_brands.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
                // The brand cache is cleared only when the list is already shown, which makes
                // setBrandsData refetch instead of reparsing cached JSON; before the first display
                // the cache is kept.
                if (fl_brands.getVisibility() == View.VISIBLE) {
                    SharedPrefUtils.put(context, "http://app.carcare.example/brand/list", "");
                }
                page = 1;
                sortList.clear();
                setBrandsData();
                onLoad();
            }

            @Override
            public void onLoadMore() {
            }

            private void onLoad() {
            }
        });
        xl_brands.setOnItemClickListener(this);

        xl_brands.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll clears the highlighted brand. If the series panel is open, the scroll
                // also slides it out, closes the drawer and locks it again.
                brandAdapter.setSelectedSection(-1);
                brandAdapter.notifyDataSetChanged();
                if (rl_carSize.getVisibility() == View.VISIBLE) {
                    Animation closeAni = AnimationUtils.loadAnimation(context,R.anim.push_right_out);
                    rl_carSize.setAnimation(closeAni);
                    rl_carSize.setVisibility(View.GONE);
                    drawer_layout.closeDrawer(rl_carSize);
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        xl_carSize = (XListView) findViewById(R.id.xl_carSize);
        xl_carSize.setPullLoadEnable(true);
        xl_carSize.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
                // Empties only this brand's series cache, so setCarSizeData goes to the network
                // for it.
                SharedPrefUtils.put(context, "http://app.carcare.example/series/list"+ brandId, "");
                page = 1;
                setCarSizeData();
                onLoad();
            }

            @Override
            public void onLoadMore() {
            }

            private void onLoad() {
                xl_carSize.stopLoadMore();
            }
        });
        xl_brands.startRefresh();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        tv_dl = (TextView) findViewById(R.id.tv_dl);
        sideBar.setTextView(tv_dl);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = brandAdapter.getPositionForSection(s
                        .charAt(0));
                // -1 means no brand starts with the touched letter, so the list does not move.
                if (position != -1) {
                    xl_brands.setSelection(position + 1);// 第0行是下拉刷新的头部
                }
            }
        });
    }

    public void setBrandsData() {
        // The cache key is the request address itself, and an empty string means nothing is
        // cached.
        String brands = SharedPrefUtils.get(context, "http://app.carcare.example/brand/list", "")
                .toString();
        if (brands.equals("")) {
            // The overlay is shown only on the network path; pullJsonBrandsListData hides it on
            // both paths.
            rl_progress.setVisibility(View.VISIBLE);
        	HashMap params = new HashMap();
			if(httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			// The "brands" tag is what onSuccess uses to route the reply to the brand parser.
			httpUtils.post("brands","http://app.carcare.example/brand/list", params, this);
        } else {
            pullJsonBrandsListData(brands);
        }
    }

    public void setCarSizeData() {
        // Series replies are cached per brand by appending brandId to the address, so brand id 12
        // uses the address followed by 12.
        String series = SharedPrefUtils.get(context, "http://app.carcare.example/series/list" + brandId, "")
                .toString();
        if (series.equals("")) {
        	HashMap params = new HashMap();
	       	params.put("brand_id", brandId);
			if(httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			// Tagged "carSize" for onSuccess; brand_id is the only parameter sent.
			httpUtils.post("carSize","http://app.carcare.example/series/list", params, this);        
		} else {
            pullJsonCarSizeListData(series);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_back:
            finish();
            break;
        }
    }

    /**
     * Reads status and a data array of id, name, letter and logo into User rows. Only status 1
     * clears and refills sortList and writes the raw JSON to the cache, so a reply with any other
     * status is not stored.
     */
    public void pullJsonBrandsListData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                sortList.clear();
                JSONArray brands = (JSONArray) jsonObject.get("data");
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject brand = brands.getJSONObject(i);
                    String id = brand.getString("id");
                    String name = brand.getString("name");
                    String letter = brand.getString("letter");
                    String logo = brand.getString("logo");
                    User user = new User();
                    user.setName(name);
                    user.setId(id);
                    user.setLogo(logo);
                    user.setLetter(letter);
                    sortList.add(user);
                }
                // Written after every row is parsed, so a reply missing a field throws before it
                // reaches the cache.
                SharedPrefUtils.put(context, "http://app.carcare.example/brand/list", json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        }
        // Sent whether parsing succeeded, failed or met another status, so the list and footer are
        // rebuilt every time; an empty sortList gets the nothing footer.
        Message msg = new Message();
        msg.what = 1;
        brandHandler.sendMessage(msg);
        rl_progress.setVisibility(View.GONE);
    }

    /**
     * Each data entry becomes a group Profile with brandUrl as its logo, and each of its series
     * becomes a Profile whose items are year groups. Each year group is an Order whose lines are
     * car Orders.
     */
    public void pullJsonCarSizeListData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                groupList.clear();
                childList.clear();
                JSONArray brands = (JSONArray) jsonObject.get("data");
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject brand = brands.getJSONObject(i);
                    String brand_id = brand.getString("brand_id");
                    String name = brand.getString("name");
                    JSONArray series = brand.getJSONArray("series");
                    Profile group = new Profile();
                    group.setBrandId(brand_id);
                    group.setLogo(brandUrl);
                    group.setName(name);
                    groupList.add(group);
                    ArrayList seriesList = new ArrayList();
                    for (int j = 0; j < series.length(); j++) {
                        JSONObject item = series.getJSONObject(j);
                        String id = item.getString("id");
                        String cid = item.getString("brand_id");
                        String cname = item.getString("cname");
                        ArrayList carList = new ArrayList();
                        // A carlist that is JSON null reads back as the text null, and that series
                        // then gets an empty year list.
                        if (item.getString("carlist").equals("null")) {

                        } else {
                            JSONObject carlist = item.getJSONObject("carlist");
                            // Each carlist key must parse as an int; otherwise the outer catch
                            // takes the whole reply and nothing is cached.
                            Iterator<String> keys = carlist.keys();
                            List<Integer> years = new ArrayList<Integer>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                years.add(Integer.parseInt(key));
                            }

                            int[] sortedYears = new int[years.size()];
                            for (int i2 = 0; i2 < years.size(); i2++) {
                                sortedYears[i2] = years.get(i2).intValue();
                            }
                            // The array is read after this call, so the order IntSorter leaves in
                            // it decides the year-group order instead of the JSON key order;
                            // String.valueOf turns each year back into its lookup key.
                            IntSorter.binaryInsertionSort(sortedYears);

                            if (sortedYears != null) {
                                for (int k = 0; k < sortedYears.length; k++) {
                                    JSONArray yearCars = carlist
                                            .getJSONArray(String
                                                    .valueOf(sortedYears[k]));
                                    Order yearGroup = new Order();
                                    yearGroup.setTitle(String.valueOf(sortedYears[k]));
                                    ArrayList item_datas = new ArrayList();
                                    // A year with no cars still yields a year group, with an empty
                                    // lines list.
                                    if (yearCars.length() > 0) {
                                        for (int m = 0; m < yearCars.length(); m++) {
                                            JSONObject car = yearCars.getJSONObject(m);
                                            String car_id = car.getString("id");
                                            String year = car.getString("year");
                                            String engine_displacement = car
                                                    .getString("engine_displacement");
                                            String type = car.getString("type");
                                            String car_name = car.getString("name");
                                            String pic = car.getString("pic");
                                            Order data = new Order();
                                            data.setCarId(car_id);
                                            data.setDisplacement(engine_displacement);
                                            data.setYear(year);
                                            data.setTrim(type);
                                            data.setTitle(car_name);
                                            // Each car row carries its brand and series details,
                                            // including brandUrl and brandName from the last tap.
                                            data.setBrandId(brand_id);
                                            data.setBrandUrl(brandUrl);
                                            data.setBrandName(brandName);
                                            data.setSeriesId(id);
                                            data.setSeriesName(cname);
                                            data.setPic(pic);

                                            item_datas.add(data);

                                        }
                                    }
                                    yearGroup.setLines(item_datas);
                                    carList.add(yearGroup);
                                }
                            }
                        }
                        Profile profile_data = new Profile();
                        profile_data.setBrandId(cid);
                        profile_data.setName(cname);
                        profile_data.setId(id);
                        profile_data.setItems(carList);

                        seriesList.add(profile_data);
                    }
                    childList.add(seriesList);
                }
                // Cached under the current brandId only after the full reply parsed with status 1.
                SharedPrefUtils.put(context, "http://app.carcare.example/series/list" + brandId, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            // With groupList emptied, the handler shows the nothing footer for a reply that failed
            // to parse.
            groupList.clear();
        }
        // Sent on every path, like in the brand parser, so the series list is always rebuilt.
        Message msg = new Message();
        msg.what = 1;
        carHandler.sendMessage(msg);
    }

    /**
     * what 1 rebuilds the adapter over sortList after a parse, 2 shows the network-error footer
     * after a null reply, and 3 shows a toast and marks that no more data remains.
     */
    class BrandListViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3:
                Toast.makeText(context, "数据已经加载完毕", Toast.LENGTH_LONG).show();
                xl_brands.setNoMoreData();
                break;
            case 1:
                xl_brands.showNormalFooter();
                // A new adapter replaces the field each time, so the scroll and side-bar
                // listeners, which read brandAdapter through the field, use the fresh one.
                brandAdapter = new BrandAdapter(sortList, context);
                xl_brands.setAdapter(brandAdapter);
                fl_brands.setVisibility(View.VISIBLE);
                if (sortList == null || sortList.size() == 0) {
                    xl_brands.showNothingFooter();
                } else {
                    xl_brands.hideFooter();
                }
                break;
            case 2:
                brandAdapter = new BrandAdapter(sortList, context);
                xl_brands.setAdapter(brandAdapter);
                fl_brands.setVisibility(View.VISIBLE);
                xl_brands.showNetworkErrorFooter();
                rl_progress.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Uses the same codes as the brand handler for the series list; both branches stop the refresh
     * spinner and pass id and type on to the adapter.
     */
    class CarSizeListViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                xl_carSize.showNormalFooter();
                carSizeAdapter = new CarSizeAdapter(groupList, childList,
                        context, xl_carSize, getLayoutInflater(), id, type);
                xl_carSize.setAdapter(carSizeAdapter);
                xl_carSize.setVisibility(View.VISIBLE);
                xl_carSize.stopRefresh();
                if (groupList == null || groupList.size() == 0) {
                    xl_carSize.showNothingFooter();
                } else {
                    xl_carSize.hideFooter();
                }
                break;
            case 2:
                carSizeAdapter = new CarSizeAdapter(groupList, childList,
                        context, xl_carSize, getLayoutInflater(), id, type);
                xl_carSize.setAdapter(carSizeAdapter);
                xl_carSize.setVisibility(View.VISIBLE);
                xl_carSize.stopRefresh();
                xl_carSize.showNetworkErrorFooter();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // Opens and unlocks the series drawer without a scrim, and empties the previous brand's
        // series before loading the new ones.
        rl_carSize.setVisibility(View.VISIBLE);
        drawer_layout.openDrawer(GravityCompat.END);
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        groupList.clear();
        childList.clear();
        drawer_layout.setScrimColor(0);
        // position counts the list header, so row 1 is sortList index 0 and is also the section
        // that gets highlighted.
        brandAdapter.setSelectedSection(position - 1);
        brandAdapter.notifyDataSetChanged();
        User user = (User) sortList.get(position - 1);
        brandId = user.getId();
        brandUrl = user.getLogo();
        brandName = user.getName();
        // brandUrl and brandName must be set before this call, because the parser copies them into
        // each row, cached or fetched.
        setCarSizeData();
    }

	@Override
	public void onSuccess(String response, String idf) {
		// idf is the tag passed to post; a null response counts as a network failure and sends
		// what 2.
		if(idf.equals("brands")) {
            /* 停止刷新状态 */
            xl_brands.stopRefresh();
            if (response != null) {
            	pullJsonBrandsListData(response);
            } else {
                Message msg = new Message();
                msg.what = 2;
                brandHandler.sendMessage(msg);
            }
		} else if (idf.equals("carSize")) {
            // The loading hint is hidden once any series reply arrives, null or not.
            tv_load.setVisibility(View.GONE);
            if (response != null) {

                pullJsonCarSizeListData(response);
            } else {
                Message msg = new Message();
                msg.what = 2;
                carHandler.sendMessage(msg);
            }
		}
	}

	@Override
	public Context getContext() {
		// Required by HttpCallback; returns the activity set in initData.
		return context;
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests made through httpUtils; when no request was ever made, the field is
        // null and nothing is cancelled.
        if(httpUtils != null){
            httpUtils.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(context);
    }
}
