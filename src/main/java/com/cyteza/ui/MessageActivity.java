/*
 * Shows a paged list of messages fetched from the server, with pull-to-refresh and load-more on an
 * XListView. setData sends page and num as POST parameters, and the reply reaches onSuccess.
 * pullJsonData parses it into MessageItem objects in messageList. For the first page the list is
 * rebuilt through XListHandler; later pages are refreshed in place. When a load fails, page is
 * recomputed from the items already held so the next load-more asks for the right page.
 */
package com.cyteza.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyteza.R;
import com.cyteza.adapter.MessageAdapter;
import com.cyteza.model.MessageItem;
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

public class MessageActivity extends BaseActivity  implements
		View.OnClickListener, HttpCallback, XListView.OnXListViewListener {

	private Context context;
	private HttpUtils httpUtils;
	private XListView xListView;
	private MessageAdapter adapter;
	/**
	 * Created in initView on the main thread, so its handleMessage runs there; onSuccess posts to
	 * it to rebuild the adapter and change views.
	 */
	private Handler handler;
	/**
	 * page is 1-based: onRefresh resets it to 1 and onLoadMore increments it; a failed load sets it
	 * back to the pages messageList holds. num is the page size sent to the server.
	 */
	private Integer page=1;
	private Integer num=10;
	private List messageList=new ArrayList();
	private RelativeLayout rl_back;
    private RelativeLayout rl_progress,rl_empty;
    private LinearLayout ll_xListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		setData();
	}

	public void initView() {
		this.context = this;
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}

		ll_xListView=(LinearLayout)findViewById(R.id.ll_xListView);
		xListView = (XListView) findViewById(R.id.xlistview);
		rl_back=(RelativeLayout)findViewById(R.id.rl_back);
		rl_empty=(RelativeLayout)findViewById(R.id.rl_empty);
		rl_progress = (RelativeLayout)findViewById(R.id.rl_progress);
		rl_back.setOnClickListener(this);
		xListView.setPullLoadEnable(true);//开启上拉刷新功能
		xListView.setXListViewListener(this);
		
		handler=new XListHandler();

	}

	public void setData() {
		// The progress overlay is shown for every request, including refresh and load-more, and
		// hidden at the start of onSuccess whether or not a response came.
		rl_progress.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page",String.valueOf(page));
		params.put("num", String.valueOf(num));
		httpUtils.post("", "http://app.example/message/list", params, this);
		
		
	}

	@Override
	public void onSuccess(String response, String url) {
		rl_progress.setVisibility(View.GONE);
		if (response == null) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
			// Rolls page back to the number of pages messageList fills, rounding up: 25 items with
			// num 10 gives (25 + 9) / 10 = 3, and an empty list gives 0.
			page = (messageList.size() + num - 1) / num;
			ToastUtils.showToast(context, "网络异常");
		}else {
			pullJsonData(response);
		
		}
	}

	public void pullJsonData(String jsonStr) {
		Integer status;
		String error;
		try {
			JSONObject jsonObject=new JSONObject(jsonStr);
			status = jsonObject.getInt("status");
			
			
			// status 0 marks a failed request whose reason is in "error"; any other value is
			// treated as success, with the list under data.messages.
			if (status == 0){
				
			error = 	jsonObject.getString("error");
				ToastUtils.showToast(context, error);
				page = (messageList.size() + num - 1) / num;
						
			}else{
				JSONObject data=jsonObject.getJSONObject("data");
				JSONArray listArray=data.getJSONArray("messages");
				// Page 1 replaces the list; the adapter shown keeps the old one until the handler swaps it.
				if (page == 1) {
					messageList = new ArrayList();
				}
				if (listArray.length() > 0) {

					// A page shorter than num is taken as the last one and hides the load-more
					// footer; an empty array leaves the footer as it was.
					if (listArray.length() < num) {
						xListView.hideFooter();
					} else {
						xListView.showFooter();
					}
				
						for (int i = 0; i < listArray.length(); i++) {
							MessageItem item=new MessageItem();
							JSONObject line = listArray.getJSONObject(i);
							String title=line.getString("title");
							String message=line.getString("message");
							String imageUrl=line.getString("pic");
							String time=line.getString("start_at");
							item.setTitle(title);
							item.setMessage(message);
							item.setImageUrl(imageUrl);
							item.setTime(time);
							messageList.add(item);
						}
					
			}
				
			}
		
		
		
		
		} catch(Exception e){
			e.printStackTrace();
			// A parse error, such as a missing key, rolls page back the same way; items added
			// before the error stay in messageList.
			page = (messageList.size() + num - 1) / num;
		}
		
	
	// Later pages only grew messageList, so the adapter already set is notified. Page 1, or a page
	// rolled back to 0 or 1, goes through the handler to build a new adapter. Example: load-more
	// from 10 items sets page 2, and a reply of 4 items hides the footer. The list becomes 14 and
	// notifyDataSetChanged redraws it.
	if (page > 1) {//翻到了第二页
		adapter.notifyDataSetChanged();
	}else{
		Message msg=new Message();
		msg.what=1;
		handler.sendMessage(msg);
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
	 * Stops both the refresh and the load-more indicators at once; it is called as a request
	 * starts, so the spinners stop before the reply arrives and the overlay from setData shows
	 * progress instead.
	 */
	private void onLoad(){
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page=1;
		onLoad();
		setData();
		
	}

	@Override
	public void onLoadMore() {
		// page advances before the request; if the load fails, onSuccess or pullJsonData set it
		// back from messageList's size.
		page++;
		onLoad();
		setData();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpUtils != null) {
			httpUtils.cancel();// 终止该界面中未完成的网络请求
		}
	}

	@Override
	public Context getContext() {
		return context;
	}
	/**
	 * What 1 installs a new adapter over messageList after a first-page load and switches to the
	 * empty view if the list holds nothing; what 2 installs one after a network failure and shows
	 * the network error footer instead.
	 */
	class XListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter=new MessageAdapter(messageList, context,getLayoutInflater());
				xListView.setAdapter(adapter);
				xListView.showNormalFooter();
				xListView.setVisibility(View.VISIBLE);
				xListView.stopRefresh();
			if(messageList==null||messageList.size()==0){
					ll_xListView.setVisibility(View.GONE);
					rl_empty.setVisibility(View.VISIBLE);
				}
				break;
			
			case 2:
				adapter=new MessageAdapter(messageList, context,getLayoutInflater());
				xListView.setAdapter(adapter);
				xListView.setVisibility(View.VISIBLE);
				xListView.showNetworkErrorFooter();
				break;
			
		}
		}
		}
	@Override
	public void onResume() { // 友盟，session
		super.onResume();
		MobclickAgent.onResume(context);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
