/*
 * Shows a paged list of shops for the category in the intent's "type" extra, sorted by distance or
 * by rating. setData() posts page, num, type and order to the shop-list endpoint with this
 * activity as the HttpCallback, and onSuccess() either signals a network error or hands the body
 * to pullJsonData(). Parsed shops are appended to the shared shopList. The first page reaches the
 * screen through XListHandler, which builds the adapter; later pages only notify the existing
 * adapter. reload() resets paging and the list before fetching again, and pull-to-refresh and both
 * sort choices use it.
 */
package com.cyteza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.adapter.ShopListAdapter;
import com.cyteza.model.Goods;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* @ClassName: ShopListActivity
* @Description: 店铺列表
*
 */
@SuppressLint("all")
public class ShopListActivity extends Activity implements View.OnClickListener, HttpCallback, XListView.OnXListViewListener {
	
	private Context context; //上下文
	private XListView xListView;
	private Handler handler;
	private ShopListAdapter adapter;
	/**
	 * Every shop loaded so far, across all pages. It is passed to each new ShopListAdapter;
	 * reload() clears it and pullJsonData() appends to it.
	 */
	private List shopList = new ArrayList();
	
	private TextView tv_head,tv_number,tv_order,tv_distance,tv_evaluate;
	private RelativeLayout rl_back;
	private RelativeLayout rl_progress;
	private HttpUtils httpUtils;
	private LinearLayout ll_item;//排序选项列表
	private RelativeLayout rl_order;
	/**
	 * Category code from the intent. It picks the header title, is sent with every request and is
	 * copied into each Goods item.
	 */
	private String type;
	/**
	 * Sort key sent to the server: "distance" by default, "star" after the rating option is
	 * chosen.
	 */
	private String order = "distance";
	/**
	 * Page number, starting at 1. onLoadMore() raises it before fetching, and a failed fetch
	 * lowers it again.
	 */
	private int page = 1;
	/**
	 * Page size. A reply with fewer shops than this ends paging.
	 */
	private int num = 10;
	/**
	 * Set to false once a page returns fewer than 10 shops; after that onLoadMore() requests
	 * nothing more until reload().
	 */
	private boolean isLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_shop_list);
		
		initView();
		setData();
		
	}

	public void initView(){
		
		this.context = this;
		// The intent must carry a "type" extra. Without one, getStringExtra returns null and the
		// type.equals calls below throw a NullPointerException.
		type = getIntent().getStringExtra("type");
		handler = new XListHandler();
		
		ll_item = (LinearLayout) findViewById(R.id.ll_item);
		
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_order = (RelativeLayout) findViewById(R.id.rl_order);
		
		
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		
		//整个listView
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		
		rl_order.setOnClickListener(this);
		tv_distance.setOnClickListener(this);
		tv_evaluate.setOnClickListener(this);
		
		// Types "1" to "5" get a title; any other value leaves the layout's header text unchanged.
		if(type.equals("1")){
			tv_head.setText("洗车");
		}else if(type.equals("2")){
			tv_head.setText("轮胎服务");
		}else if(type.equals("3")){
			tv_head.setText("装饰美容");
		}else if(type.equals("4")){
			tv_head.setText("保险定损");
		}else if(type.equals("5")){
			tv_head.setText("车管机构");
		}
		
	}
	
    /** 初始化 店铺数据 */
    public void setData(){
    	
    	if (httpUtils == null) {
    		httpUtils = new HttpUtils();
		}
    	
    	// The progress view is shown only for the first page, and onSuccess() hides it again
    	// whatever the outcome.
    	if(page == 1){
    		rl_progress.setVisibility(View.VISIBLE);
    	}
        
    	HashMap<String,String> map = new HashMap<String,String>();
    	map.put("page", String.valueOf(page));
    	map.put("num", String.valueOf(num));
    	map.put("type",type);
    	map.put("order", order);
        // The reply reaches onSuccess() because this activity is passed as the callback.
        httpUtils.post("","http://api.carservice.example/shop/list-round",map,ShopListActivity.this);
        
	}
    

	/**
	* click事件
	* @see android.view.View.OnClickListener#onClick(android.view.View)
	*/	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_back: //返回按钮
			finish();
			break;
		case R.id.rl_order://排序
			// Toggles the panel that holds the two sort options.
			if(ll_item.getVisibility()==View.GONE){
				ll_item.setVisibility(View.VISIBLE);
			}else{
				ll_item.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_distance: //距离,由近到远
			tv_order.setText("由近到远");
			order = "distance";
			// Restarting from page 1 applies the new order to the whole list, not just to pages
			// after the current one.
			reload();
			ll_item.setVisibility(View.GONE);
			break;
			
		case R.id.tv_evaluate: //好评优先
			tv_order.setText("好评优先");
			order = "star";
			reload();
			ll_item.setVisibility(View.GONE);
			break;
	        
		}

	}
	

    /**
	 * 停止刷新或停止加载
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * 下拉刷新监听
	 */
	@Override
	public void onRefresh() {
		// onLoad() stops the refresh indicator right after the request is issued, without waiting
		// for the reply.
		reload();
		onLoad();
	}

	/**
	 * 上拉加载更多监听
	 */
	@Override
	public void onLoadMore() {
		if(isLoad){
			// The page is raised before the request; onSuccess() lowers it again if the request
			// fails.
			page++;
			setData();
			onLoad();
		}
	}

	@Override
	public void onSuccess(String data, String tag) {
		rl_progress.setVisibility(View.GONE);
		// A null body means the request failed; message 2 shows the network-error footer, and the
		// next load-more asks for the failed page again.
		if (data == null) {
			if (page > 1) {
				page--;
			}
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
			ToastUtils.showToast(this.context, "网络异常");
		} else {
			
			pullJsonData(data);
		}
		
	}
	
	/**
     * description:解析数据
     * @param json 数据
     * @return void
     */
	public void pullJsonData(String json) {

		try {
			// A parse error or a missing key falls into the catch below, which only prints the
			// trace; the adapter update after it still runs.
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			// Status 0 is a rejection: the server's "msg" text is shown and no shops are added.
			if (status == 0) {
				ToastUtils.showToast(this.context,jsonObject.getString("msg"));
			} else {
				 
				 JSONObject data = jsonObject.getJSONObject("data");
				 
				 JSONObject pager = data.getJSONObject("pager");
				 String total = pager.getString("total");
				 // The total-count label is written only for the first page.
				 if(page < 2){
					 tv_number.setText("推荐店铺("+total+"家)");
				 }
				 
				 JSONArray shops = data.getJSONArray("shops");
				 if(shops.length() > 0){
					
					// Example: with num 10, a page of 7 shops hides the footer and clears isLoad,
					// so pulling up asks for nothing more. A page of exactly 10 keeps the footer
					// because another page may exist. An empty array changes neither.
					if(shops.length() < num){
						xListView.hideFooter();
						isLoad = false;
    				}else{
    					xListView.showFooter();
    				}
					 
					 for(int i=0;i<shops.length();i++){
						 
						 JSONObject shopInfo = shops.getJSONObject(i);
						 
						 String shopName = shopInfo.getString("name");
						 String shopTel = shopInfo.getString("tel");
						 String shopAddress = shopInfo.getString("address");
						 String shopStar = shopInfo.getString("star");
						 String shopDistance = shopInfo.getString("distance");
						 
						 Goods shopItem = new Goods();
						 
						 shopItem.setName(shopName);
						 shopItem.setTel(shopTel);
						 shopItem.setType(type);
						 shopItem.setAddress(shopAddress);
						 shopItem.setStar(shopStar);
						 shopItem.setDistance(shopDistance);
						 
						 
						 shopList.add(shopItem);
					 }
					 
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Later pages append to the list the current adapter already shows, so a notify is enough.
		// Page 1 goes through the handler, which builds a new adapter.
		if(page > 1){
			adapter.notifyDataSetChanged();
		}else{
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
		
	}
	
	   /**
     * description:重新加载
     */
    public void reload(){
    	page = 1;
    	isLoad = true;
    	// Clearing and notifying before the request removes the old results at once, instead of
    	// leaving them until the reply arrives.
    	shopList.clear();
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    	tv_number.setText("推荐店铺(0家)");
    	setData();
    }

	
	
	/**
	 * Message 1 follows a parsed first page and message 2 a failed request. Both set a new
	 * ShopListAdapter on shopList.
	 */
	public class XListHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new ShopListAdapter(shopList, ShopListActivity.this.context,getLayoutInflater());
    			xListView.setAdapter(adapter);
    			xListView.showNormalFooter();
    			xListView.setVisibility(View.VISIBLE);
    			xListView.stopRefresh();
    			// An empty first page switches the footer to its nothing-found state.
    			if(shopList==null || shopList.size()==0){
    				xListView.showNothingFooter();
    			}
				
				break;
			case 2:
				adapter = new ShopListAdapter(shopList, ShopListActivity.this.context,getLayoutInflater());
    			xListView.setAdapter(adapter);
    			xListView.setVisibility(View.VISIBLE);
    			xListView.showNetworkErrorFooter();
				break;
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an activity destroyed before setData() created httpUtils.
		if(httpUtils != null){
			httpUtils.cancel();
		}
	}

	@Override
	public Context getContext() {
		// Returns the context stored by initView(); it is null if called before initView() runs.
		return this.context;
	}


}
