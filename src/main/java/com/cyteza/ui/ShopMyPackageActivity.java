/*
 * Lists the packages for the shop_id passed in the intent, ten per page, with pull-to-refresh and
 * load-more. setData() builds cids from the local CarDao through ShopDetailActivity.cids() and
 * posts it with shop_id, page and num. The reply reaches onSuccess(), which passes each body on to
 * pullJsonData(). Each package becomes a Comment appended to the shared list. The first page
 * reaches the screen through XListHandler, which builds a ShopPackageAdapter; later pages only
 * notify it. onCreate() must call initData(), initView() and setData() in that order, because each
 * step uses fields the previous one set.
 */
package com.cyteza.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.adapter.ShopPackageAdapter;
import com.cyteza.model.Comment;
import com.cyteza.db.CarDao;
import com.cyteza.db.CarDaoImpl;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopMyPackageActivity extends Activity implements View.OnClickListener,HttpCallback,XListView.OnXListViewListener{

	private Context context;
	
	private HttpUtils httpUtils;

    private RelativeLayout rl_back; //返回按钮

    private RelativeLayout rl_progress;
    
    private XListView xListView;
	private Handler handler;
	private ShopPackageAdapter adapter;
	
    private TextView tv_head;
    
    /**
     * A boxed Integer that is compared and incremented like an int; it is never null here.
     */
    private Integer page = 1;
    private Integer num = 10;
    
    private String shop_id;
    private String shop_type;
    
    /**
     * Local database, read on every request to build the cids parameter.
     */
    private CarDao dbService;
    
    /**
     * Every package loaded so far; onRefresh() clears it and pullJsonData() appends to it.
     */
    private List list = new ArrayList();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xlistview);
		
		initData();
		initView();
		setData();
		
	}

	/**
     * description:初始化
     * @return void
     */
	public void initData() {
		
		this.context = this;
		
		shop_id = getIntent().getStringExtra("shop_id");
		shop_type = getIntent().getStringExtra("shop_type");
		
	}

	/**
     * description:初始化
     * @return void
     */
	public void initView() {
		
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		
		handler = new XListHandler();
		// Needs context, which initData() set before this runs.
		dbService = new CarDaoImpl(this.context);
		
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		tv_head = (TextView) findViewById(R.id.tv_head);
		
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		
		tv_head.setText("适合我的套餐");
		
	}
	
    /**
     * description:设置数据
     * @return void
     */
	public void setData() {
		
        // The progress view appears for every page here, including load-more pages.
        rl_progress.setVisibility(View.VISIBLE);
        
		// cids is rebuilt from the database on each call, so every page uses the database as it
		// stands at that moment.
		String cids = ShopDetailActivity.cids(dbService);
    	
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("shop_id",shop_id);
        map.put("cids", cids);
        map.put("page", String.valueOf(page));
        map.put("num", String.valueOf(num));
        
		httpUtils.post("","http://api.carservice.example/package/list-service",map,this);
       
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_back: //返回按钮
			finish();
			break;

		}
	}

    /**
     * description:获取到数据操作
     * @param data 服务器返回数据
     * @return void
     */
    @Override
    public void onSuccess(String data, String tag) {

    	rl_progress.setVisibility(View.GONE);
    	
    	if (data == null) {
			// the next load-more asks for the failed page again
			if (page > 1) {
				page--;
			}
			// Message 2 makes the handler show the network-error footer over the current list.
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
			ToastUtils.showToast(this.context, "网络异常");
		}else{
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
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			// Status 0 shows the server's "error" text and adds nothing.
			if (status == 0) {
				ToastUtils.showToast(this.context, jsonObject.getString("error"));
			} else {
				 JSONObject jsonData = jsonObject.getJSONObject("data");
				 
				 JSONArray jsonArray = jsonData.getJSONArray("packages");
				 if(jsonArray.length() > 0){
					 
					 // Fewer than num items hides the footer. No flag is set, so onLoadMore() still
					 // requests the next page.
					 if(jsonArray.length() < num){
							xListView.hideFooter();
	    				}else{
	    					xListView.showFooter();
	    				}
					 
					 for(int i=0;i<jsonArray.length();i++){
						Comment comment = new Comment();
						
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						// type is read with getInt, so a non-numeric value sends the whole page
						// into the catch, as does any missing key.
						int type = jsonItem.getInt("type");
						String name = jsonItem.getString("name");
						String shopId = jsonItem.getString("shop_id");
						String price = jsonItem.getString("price");
						String originPrice = jsonItem.getString("origin_price");
						String pic = jsonItem.getString("pic");
						String offerIds = jsonItem.getString("offer_ids");
						String packageId = jsonItem.getString("package_id");
						String discountInfo = jsonItem.getString("discount_info");
						
						comment.setType(type);
						comment.setName(name);
						comment.setShopId(shopId);
						// shop_type is the one passed in the intent, the same for every item.
						comment.setShopType(shop_type);
						comment.setPrice(price);
						comment.setOriginPrice(originPrice);
						comment.setPackageId(packageId);
						comment.setPic(pic);
						comment.setDiscountInfo(discountInfo);
						
						comment.setOfferIds(offerIds);
						
						list.add(comment);
					 }
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Later pages only notify the existing adapter; page 1 goes through the handler, which
		// builds a new adapter.
		if(page > 1){
			adapter.notifyDataSetChanged();
		}else{
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	
	}
	
	   /**
     * description:获取上下文
     * @return Context
     */
	@Override
	public Context getContext() {
		return this.context;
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
		// Resets paging and clears the list before fetching, so the refreshed first page replaces
		// the old items rather than adding to them.
		page = 1;
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		setData();
		// Stops both indicators right after the request is issued, without waiting for the reply.
		onLoad();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(httpUtils != null){
			httpUtils.cancel();
		}
	}

	/**
	 * 上拉加载更多监听
	 */
	@Override
	public void onLoadMore() {
		// The page is raised before the request, and onSuccess() lowers it back if the request
		// fails.
		page++;
		setData();
		onLoad();
	}

	
	/**
	* ListView处理handler
	*/
	class XListHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// Case 1 follows a parsed first page and shows the nothing-found footer when the list
			// is empty. Case 2 follows a failed request and shows the network-error footer.
			switch (msg.what) {
			case 1:
				adapter = new ShopPackageAdapter(list, ShopMyPackageActivity.this.context,getLayoutInflater());
    			xListView.setAdapter(adapter);
    			xListView.showNormalFooter();
    			xListView.setVisibility(View.VISIBLE);
    			xListView.stopRefresh();
    			if(list==null || list.size()==0){
    				xListView.showNothingFooter();
    			}
				
				break;
			case 2:
				adapter = new ShopPackageAdapter(list, ShopMyPackageActivity.this.context,getLayoutInflater());
    			xListView.setAdapter(adapter);
    			xListView.setVisibility(View.VISIBLE);
    			xListView.showNetworkErrorFooter();
				break;
			}
		}

	}

}
