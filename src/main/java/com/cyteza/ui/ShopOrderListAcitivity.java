/*
 * Lists the merchant's orders in pages of num items, posting page and num to the order-list
 * endpoint and appending each reply's orders as Coupon objects to one shared list. Pull-to-refresh
 * resets page to 1 and clears the list, while load-more increments page before requesting; a
 * failed or refused reply steps page back, so the next load-more asks for it again. A page-1 reply
 * goes through XListHandler, which builds a new adapter on the list, while later pages only notify
 * the existing adapter. The footer's visibility follows the size of the latest page.
 */
package com.cyteza.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.adapter.ShopOrderAdapter;
import com.cyteza.model.Coupon;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家订单列表显示
 *
 */
public class ShopOrderListAcitivity extends BaseActivity implements OnClickListener, HttpCallback, XListView.OnXListViewListener {
   private HttpUtils httpUtils;
   private XListView xListView;
   private Context context;
   private ShopOrderAdapter adapter;
   private Handler handler;
   private RelativeLayout rl_back,rl_progress,rl_empty;
   
   private TextView tv_head;
   /**
    * page counts from 1. It is sent as text with num, and it decides whether a reply rebuilds the
    * adapter or only refreshes it.
    */
   private Integer page=1;
   private Integer num=10;
   /**
    * This raw list is handed to every ShopOrderAdapter, so items added here appear after
    * notifyDataSetChanged without building a new adapter.
    */
   private List list = new ArrayList<>();
   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_order_list);
		
		initView();
		setData();
	}


	/**
	 * 初始化界面
	 */
   private void initView(){
	   context = this;
	   if(httpUtils==null)
		   httpUtils = new HttpUtils();
	   
	   // The handler is created on the main thread in onCreate, so its messages are handled on
	   // that thread.
	   handler =new XListHandler(); 
	   
	   rl_empty = (RelativeLayout)findViewById(R.id.rl_empty);
	   rl_progress = (RelativeLayout)findViewById(R.id.rl_progress);
	  
	   rl_back = (RelativeLayout)findViewById(R.id.rl_back);
	   tv_head = (TextView)findViewById(R.id.tv_head);
	   tv_head.setText("我的订单");
	   
	   xListView = (XListView)findViewById(R.id.xlistview);
	   // Load-more is enabled from the start; pullJsonData then hides or shows the footer for each
	   // page.
	   xListView.setPullLoadEnable(true);
	   xListView.setXListViewListener(this);
	   
	   rl_back.setOnClickListener(this);
	 
	  
   }
   
   /**
    * 填充数据
    */
   public void setData(){
	   rl_progress.setVisibility(View.VISIBLE);
	   Map<String, String> params = new HashMap<String, String>();
	   params.put("page", String.valueOf(page));
	   params.put("num", String.valueOf(num));
	   httpUtils.post("", "http://app.autoshop.example/order/list", params, this);
	   
   }
	
    /**
     * 接口回调
     */
	@Override
	public void onSuccess(String result, String tag) {
		rl_progress.setVisibility(View.GONE);
		if(result == null){
			// the next load-more asks for the failed page again
			if(page>1){
				page--;
			}
			Message message = new Message();
			// Message 2 reattaches an adapter on the current list and shows the network-error
			// footer.
			message.what=2;
			handler.sendMessage(message);
			ToastUtils.showToast(context, "网络异常");
		}else{
			pullJsonData(result);
		}
	}
	
	/**
	 * json解析
	 * @param result
	 */
	public void pullJsonData(String result){
		try{
			JSONObject jsonObject = new JSONObject(result);	
			int status = jsonObject.getInt("status");
			
			if(status == 0){
				ToastUtils.showToast(context, jsonObject.getString("error"));
				if(page>1){
					page--;
				}
			}else{
				JSONObject data = jsonObject.getJSONObject("data");
				// An empty order_list adds nothing and leaves the footer as it was.
				JSONArray jsonArray = data.getJSONArray("order_list");
				
				if(jsonArray.length()>0){
					 
					// A page shorter than num is taken as the last, so the load-more footer is
					// hidden.
					if(jsonArray.length()<num){
						xListView.hideFooter();
					}else{
						xListView.showFooter();
					}
					for(int i = 0; i < jsonArray.length(); i++) {
						// Each order becomes a Coupon holding its id, status, order time, package
						// name and picture.
						Coupon coupon = new Coupon();
						 JSONObject jsonObjOrder = jsonArray.getJSONObject(i);
						 
						 String oid =jsonObjOrder.getString("oid");
						 int status1 = jsonObjOrder.getInt("status");
						 String order_time = jsonObjOrder.getString("order_time");
						 JSONObject json = jsonObjOrder.getJSONObject("package");
						 String name = json.getString("name");
						 String pic = json.getString("pic");
						 
						 coupon.setOid(oid);
						 coupon.setStatus(status1);
						 coupon.setOrderTime(order_time);
						 coupon.setPackageName(name);
						 coupon.setPic(pic);
						 
						 list.add(coupon);
					}
					 
				}
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after an error or a refused reply: page 1 posts message 1 to rebuild the
		// adapter, and later pages notify the adapter built then.
		if(page>1){
			adapter.notifyDataSetChanged();
		}else{
			Message message = new Message();
			 message.what=1;
			 handler.sendMessage(message);
		}
		
	}
    
    @Override
	public Context getContext() {
		return context;
	}
    
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	class XListHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				// A new adapter is made for every page-1 reply, so a refresh replaces the old one.
				adapter = new ShopOrderAdapter(list, context, getLayoutInflater());
				xListView.setAdapter(adapter);
				xListView.showNormalFooter();
				xListView.setVisibility(View.VISIBLE);
				xListView.stopRefresh();
				
				// When the first page holds no orders, the list is hidden and the empty view is
				// shown instead.
				if(list == null ||list.size() ==0){
					xListView.setVisibility(View.GONE);
					rl_empty.setVisibility(View.VISIBLE);
				}
				
				
				break;
			case 2:
				adapter = new ShopOrderAdapter(list, context, getLayoutInflater());
				xListView.setAdapter(adapter);
				xListView.setVisibility(View.VISIBLE);
				xListView.showNetworkErrorFooter();
				break;
			default:
				break;
			}
		}
		
	}

	
	/**
	 * Stops both pull indicators. Callers invoke it right after sending a request, so the
	 * indicators stop before the reply arrives.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	
	
	@Override
	public void onRefresh() {
		page=1;
		// Clearing the list and notifying the adapter first empties the visible list while page 1
		// loads.
		list.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		setData();
		 onLoad();
		
		
	}

	@Override
	public void onLoadMore() {
		// Moved forward before the request; onSuccess and pullJsonData move it back on failure,
		// but never below 1.
		page+=1;
		setData();
		 onLoad();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(httpUtils!=null)
			httpUtils.cancel();
	}
}
