/*
 * Shows a paged, sortable list of shops loaded from a remote search service and appends each page
 * to one shared list. setData builds the request from the current page, page size, shop type, sort
 * order and the ids read through the car DAO, then posts it with this activity as the
 * HttpCallback. onSuccess either reports a failure or hands the JSON to pullJsonData, which turns
 * each shop into a Goods and adds it to shopList. The first page is drawn by posting message 1 to
 * XListHandler, which builds a new ShopAdapter, while later pages only notify the existing
 * adapter. reload resets paging and clears the list before fetching again, and both the sort
 * options and pull-to-refresh use it.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.adapter.ShopAdapter;
import com.cyteza.model.Goods;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shop4SActivity extends Activity implements View.OnClickListener,
		HttpCallback, XListView.OnXListViewListener {

	private RelativeLayout rl_order;
	private TextView tv_order;
	private TextView tv_number;
	private XListView xListView;

	private LinearLayout ll_order;
	private TextView tv_distance;
	private TextView tv_evaluate;
	private TextView tv_price;

	private Context context;
	private Handler handler;
	private HttpUtils httpUtils;
	private ShopAdapter adapter;
	private CarDao dbService;

	/**
	 * One-based page number; page 1 shows the progress overlay, writes the shop count header and
	 * has the handler build a new adapter.
	 */
	private Integer page = 1;
	/**
	 * Page size sent to the server, and also the threshold pullJsonData uses: a page with fewer
	 * shops than this marks the end of the data.
	 */
	private Integer num = 10;
	Integer shop_type = 1;
	/**
	 * One of "distance", "star" or "price", set in onClick; a change only takes effect through the
	 * reload that follows it.
	 */
	private String order = "distance";
	/**
	 * Grows across pages and is passed to every ShopAdapter the handler builds; only reload clears
	 * it.
	 */
	private List shopList = new ArrayList();
	private RelativeLayout rl_progress;

	// 是否还有下一页可以加载
	private boolean isLoad = true;
	/**
	 * Panel shown and hidden by tapping rl_order; it is also hidden after a sort choice and on any
	 * scroll-state change.
	 */
	LinearLayout ll_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_4s);
		// 初始化控件
		initView();
		// 初始化数据
		setData();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		context = this;
		dbService = new CarDaoImpl(context);
		// Created during onCreate on the main thread, so handleMessage runs there and may touch
		// the views.
		handler = new XListHandler();
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_order = (RelativeLayout) findViewById(R.id.rl_order);
		ll_item = (LinearLayout) findViewById(R.id.ll_item);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		tv_price = (TextView) findViewById(R.id.tv_price);
		xListView = (XListView) findViewById(R.id.xListView);

		// 设置xlistview可以上拉下滑的效果
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);

		rl_order.setOnClickListener(this);
		tv_distance.setOnClickListener(this);
		tv_evaluate.setOnClickListener(this);
		tv_price.setOnClickListener(this);

		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 开始滑动时
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ll_item.setVisibility(View.GONE);
			}

			// 滑动过程中
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 设置数据
	 */
	public void setData() {

		// Created once and reused for every page; onDestroy cancels it.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}

		if (page == 1) {
			rl_progress.setVisibility(View.VISIBLE);
		}

		// A null id string is replaced by "0" so the cids parameter is always sent.
		String cids = ShopDetailActivity.cids(dbService);
		if (cids == null) {
			cids = "0";
		}

		HashMap map = new HashMap();
		map.put("page", String.valueOf(page));
		map.put("num", String.valueOf(num));
		map.put("shop_type", String.valueOf(shop_type));
		map.put("order", order);
		map.put("cids", cids);

		// The reply arrives in onSuccess with the empty string as its tag.
		httpUtils.post("", "http://app.example/shop/search", map, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each sort option logs an analytics event, updates the sort label, stores the order and
		// restarts from page 1.
		case R.id.tv_distance:
			MobclickAgent.onEvent(context, "4S_Distance_range_click");
			tv_order.setText("由近到远");
			order = "distance";
			reload();
			ll_item.setVisibility(View.GONE);
			break;
		case R.id.tv_evaluate:
			MobclickAgent.onEvent(context, "4S_Star_range_click");
			tv_order.setText("好评优先");
			order = "star";
			reload();
			ll_item.setVisibility(View.GONE);
			break;
		case R.id.tv_price:
			MobclickAgent.onEvent(context, "4S_Price_range_click");
			tv_order.setText("价格最低");
			order = "price";
			reload();
			ll_item.setVisibility(View.GONE);
			break;
		case R.id.rl_order:
			if (ll_item.getVisibility() == View.GONE) {
				ll_item.setVisibility(View.VISIBLE);
			} else {
				ll_item.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops both the pull-down header and the load-more footer animations of the list.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		reload();
		onLoad();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// isLoad turns false once a short page arrives, so later pull-ups send no request until
		// reload sets it back.
		if (isLoad) {
			page = page + 1;
			setData();
			onLoad();
		}
	}

	/**
	 * Message 1 means a first page was parsed and message 2 means the request failed; both build a
	 * fresh adapter over shopList.
	 */
	class XListHandler extends Handler {
		// 状态回调
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new ShopAdapter(shopList, context,
						getLayoutInflater());
				xListView.setAdapter(adapter);
				xListView.showNormalFooter();
				xListView.setVisibility(View.VISIBLE);
				xListView.stopRefresh();
				// An empty first page swaps the normal footer just set for the empty-result
				// footer.
				if (shopList == null || shopList.size() == 0) {
					xListView.showNothingFooter();
				}
				break;
			case 2:
				adapter = new ShopAdapter(shopList, context,
						getLayoutInflater());
				xListView.setAdapter(adapter);
				xListView.setVisibility(View.VISIBLE);
				xListView.showNetworkErrorFooter();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSuccess(String result, String tag) {
		// The overlay is hidden on both the failure and the success path.
		rl_progress.setVisibility(View.GONE);
		// A null result counts as a network failure, and the current list is shown with the error
		// footer; the next load-more asks for the failed page again.
		if (result == null) {
			if (page > 1) {
				page--;
			}
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
			ToastUtils.showToast(context, "网络异常");
		} else {
			pullJsonData(result);
		}
	}

	// 解析数据
	public void pullJsonData(String str) {
		// Any JSON error is caught and printed, and the render step below still runs, showing
		// whatever rows shopList already holds.
		try {
			JSONObject jsonObject = new JSONObject(str);
			int status = jsonObject.getInt("status");
			// Status 0 only shows the server's msg text; no shops are added.
			if (status == 0) {
				ToastUtils.showToast(context, jsonObject.getString("msg"));
			} else {
				JSONObject dataJsonObject = jsonObject.getJSONObject("data");
				JSONObject pagerObject = dataJsonObject.getJSONObject("pager");
				String total = pagerObject.getString("total");
				// The total count is written only for the first page.
				if (page < 2) {
					tv_number.setText("推荐店铺(" + total + "家)");
				}
				JSONArray array = dataJsonObject.getJSONArray("shops");
				if (array.length() > 0) {
					// 小于10个 不显示正在加载
					if (array.length() < num) {
						xListView.hideFooter();
						isLoad = false;
					} else {
						xListView.showFooter();
					}

					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						String id = object.getString("id");
						String name = object.getString("name");
						String pic = object.getString("pic");
						String tel = object.getString("tel");
						String type = object.getString("type");
						String can_order = object.getString("can_order");
						String is_certified = object.getString("is_certified");
						String address = object.getString("address");
						String star = object.getString("star");
						String distance = object.getString("distance");
						String packageStr = object.getString("package");
						String comment_num = object.getString("comment_num");
						String description = object.getString("description");

						Goods goods = new Goods();
						goods.setId(id);
						goods.setName(name);
						goods.setPic(pic);
						goods.setTel(tel);
						goods.setType(type);
						goods.setAddress(address);
						goods.setStar(star); // 星星
						goods.setDistance(distance);
						goods.setCanOrder(can_order);
						goods.setCertified(is_certified);
						goods.setCommentNum(comment_num);
						goods.setDescription(description); // 上门服务介绍

						String price = "";
						String origin_price = "";
						String discount_info = "";
						String type_code = "";
						String offer_ids = "";

						// org.json turns a JSON null into the text "null", so a shop with no
						// package keeps all five package fields as empty strings.
						if (!packageStr.equals("null")) {
							JSONObject packageObject = object
									.getJSONObject("package");
							price = packageObject.getString("price");
							origin_price = packageObject
									.getString("origin_price");
							discount_info = packageObject
									.getString("discount_info");
							offer_ids = packageObject.getString("offer_ids");
							type_code = packageObject.getString("type");
						}
						goods.setDiscountInfo(discount_info);
						goods.setOriginPrice(origin_price); // 原价
						goods.setPrice(price); // 价格
						goods.setPackageType(type_code);
						goods.setOfferIds(offer_ids);

						shopList.add(goods);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Later pages reuse the adapter built for page 1, and page 1 goes through the handler so a
		// new adapter is set on the list.
		if (page > 1) {
			adapter.notifyDataSetChanged();
		} else {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Clearing the list and notifying the adapter removes the old rows at once, before the new
	 * request returns.
	 */
	public void reload() {
		page = 1;
		isLoad = true;
		shopList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		tv_number.setText("推荐店铺(0家)");
		setData();
	}

	/**
	 * 接口回调
	 */
	@Override
	public Context getContext() {
		// Supplies the context HttpUtils asks for through the HttpCallback interface.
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
		// Starts and stops the analytics session timing together with the activity's foreground
		// state.
		MobclickAgent.onResume(context);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
