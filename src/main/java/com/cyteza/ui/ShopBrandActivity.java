/*
 * Shows shops from a paged POST search, lets the user sort them by distance, price or rating, and
 * supports pull-to-refresh and load-more. setData sends the page, page size, fixed shop type, sort
 * key and the value of ShopDetailActivity.cids. The reply arrives in onSuccess, which passes it to
 * pullJsonData to append Goods objects to shopList. The first page goes through XListHandler,
 * which builds a new ShopAdapter over shopList; later pages only notify the existing adapter.
 * page, isLoad and shopList are shared by these steps, and reload resets all three before starting
 * again from page 1.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopBrandActivity extends Activity implements View.OnClickListener, HttpCallback, XListView.OnXListViewListener {

    private Context context;
    private CarDao dbService;
    private XListView xListView;
    private ShopAdapter adapter;
    /**
     * First-page and network-error results go through this handler, which creates the adapter;
     * later pages reuse that adapter.
     */
    private Handler handler;
    /**
     * Created lazily in setData on the first request and cancelled in onDestroy.
     */
    private HttpUtils httpUtils;
    /**
     * page is 1-based. The last-page test in pullJsonData compares a page's size with num.
     */
    private Integer page = 1;
    /**
     * Page size, sent as "num" and also used as the threshold for detecting the last page.
     */
    private Integer num = 10;
    /**
     * Sent unchanged as "shop_type" on every request.
     */
    private Integer shop_type = 2;
    /**
     * Sort key, set to "distance", "price" or "star" by the three sort options; a change takes
     * effect only through reload.
     */
    private String order = "distance";
    /**
     * Holds shops from all pages loaded so far and is cleared only in reload.
     */
    private List shopList = new ArrayList();
    private RelativeLayout rl_progress, rl_order;
    /**
     * Sort-options dropdown. rl_order toggles it, and it is hidden again on any scroll state
     * change and after a sort choice.
     */
    LinearLayout ll_item;
    private LinearLayout ll_order;
    private TextView tv_order, tv_number, tv_distance, tv_evaluate, tv_price;
    /**
     * Becomes false once a page shorter than num arrives, and onLoadMore then does nothing until
     * reload sets it back to true.
     */
    private boolean isLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_brand);
        initView();
        setData();
    }

    /**
     * Sets context, the car DAO and the handler, which setData and the callbacks use, so onCreate
     * calls it before setData.
     */
    public void initView() {
        context = this;
        dbService = new CarDaoImpl(context);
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
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);

        rl_order.setOnClickListener(this);
        tv_distance.setOnClickListener(this);
        tv_evaluate.setOnClickListener(this);
        tv_price.setOnClickListener(this);

        xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Any change of scroll state closes the sort dropdown.
                ll_item.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Example: page 2 with order "price" posts page=2, num=10, shop_type=2, order=price, cids. The
     * progress overlay is shown only for page 1; later pages rely on the list footer. A null cids
     * is sent as "0".
     */
    public void setData() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        if (page == 1) {
            rl_progress.setVisibility(View.VISIBLE);
        }
        String cids = ShopDetailActivity.cids(dbService);
        if (cids == null) {
            cids = "0";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        params.put("shop_type", String.valueOf(shop_type));
        params.put("order", order);
        params.put("cids", cids);
        httpUtils.post("", "http://app.shopservice.example/shop/search", params, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_order:
                // Toggles the dropdown between shown and gone.
                if (ll_item.getVisibility() == View.GONE) {
                    ll_item.setVisibility(View.VISIBLE);
                } else {
                    ll_item.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_price:
                MobclickAgent.onEvent(context, "Brand_Price_range_click");
                tv_order.setText("价格最低");
                order = "price";
                // reload clears the list and requests page 1 with the new order before the
                // dropdown is hidden.
                reload();
                ll_item.setVisibility(View.GONE);
                break;
            case R.id.tv_distance:
                MobclickAgent.onEvent(context, "Brand_Distance_range_click");
                tv_order.setText("由近到远");
                order = "distance";
                reload();
                ll_item.setVisibility(View.GONE);
                break;
            case R.id.tv_evaluate:
                MobclickAgent.onEvent(context, "Brand_Star_range_click");
                tv_order.setText("好评优先");
                order = "star";
                reload();
                ll_item.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stops both the refresh and the load-more indicators.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    /**
     * Calls reload and stops the indicator at once, without waiting for the reply.
     */
    @Override
    public void onRefresh() {
        this.reload();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // page is increased before the request is sent. If the reply is null, onSuccess lowers it
        // again, so the next attempt asks for the same page. Example: page 3 fails, page returns
        // to 2, and the next load-more requests 3 again.
        if (isLoad) {
            page++;
            setData();
            onLoad();
        }
    }

    @Override
    public void onSuccess(String responseString, String tag) {
        rl_progress.setVisibility(View.GONE);
        if (responseString == null) {
            if (page > 1) {
                page--;
            }
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
            ToastUtils.showToast(context, "网络异常");
        } else {
            pullJsonData(responseString);
        }
    }

    /**
     * Status 0 only shows the server's "msg" and adds nothing. Otherwise the total from data.pager
     * is shown only on page 1, and each entry of "shops" becomes a Goods object appended to
     * shopList. Any parse exception stops the loop: entries already appended stay, and the display
     * step below still runs.
     */
    public void pullJsonData(String responseString) {
        JSONObject data;
        int status;
        try {
            data = new JSONObject(responseString);
            status = data.getInt("status");
            if (status == 0) {
                ToastUtils.showToast(context, data.getString("msg"));
            } else {
                data = data.getJSONObject("data");
                JSONObject pager = data.getJSONObject("pager");
                String total = pager.getString("total");
                if (page < 2) {
                    tv_number.setText("推荐店铺(" + total + "家)");
                }
                JSONArray jsonArray = data.getJSONArray("shops");
                if (jsonArray.length() > 0) {
                    // Fewer than num shops marks the last page. If the last page holds exactly num,
                    // one more request returns 0 shops and adds nothing.
                    if (jsonArray.length() < num) {
                        xListView.hideFooter();
                        isLoad = false;
                    } else {
                        xListView.showFooter();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String shopId = jo.getString("id");
                        String shopName = jo.getString("name");
                        String pic = jo.getString("pic");
                        String shopTelephone = jo.getString("tel");
                        String shopType = jo.getString("type");
                        String shopCanOrder = jo.getString("can_order");
                        String shopIsCertified = jo.getString("is_certified");
                        String shopAddress = jo.getString("address");
                        String shopStar = jo.getString("star");
                        String shopDistance = jo.getString("distance");
                        String packageObj = jo.getString("package");
                        String shopCommentNum = jo.getString("comment_num");

                        Goods goods = new Goods();
                        goods.setId(shopId);
                        goods.setName(shopName);
                        goods.setPic(pic);
                        goods.setTel(shopTelephone);
                        goods.setType(shopType);
                        goods.setAddress(shopAddress);
                        goods.setStar(shopStar);
                        goods.setDistance(shopDistance);
                        goods.setCanOrder(shopCanOrder);
                        goods.setCertified(shopIsCertified);
                        goods.setCommentNum(shopCommentNum);

                        String price = "";
                        String originPrice = "";
                        String discountInfo = "";
                        String packageType = "";
                        String offerIds = "";
                        // org.json returns the text "null" for a JSON null, so a shop without a
                        // package keeps all five package fields as empty strings.
                        if (!packageObj.equals("null")) {
                            JSONObject packages = jo.getJSONObject("package");
                            price = packages.getString("price");
                            originPrice = packages.getString("origin_price");
                            discountInfo = packages.getString("discount_info");
                            offerIds = packages.getString("offer_ids");
                            packageType = packages.getString("type");
                        }
                        goods.setDiscountInfo(discountInfo);
                        goods.setOriginPrice(originPrice);
                        goods.setPrice(price);
                        goods.setPackageType(packageType);
                        goods.setOfferIds(offerIds);
                        shopList.add(goods);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs whether parsing succeeded, failed or returned status 0. Pages after the first
        // only refresh the existing adapter; page 1 makes the handler build a new adapter.
        if (page > 1) {
            adapter.notifyDataSetChanged();
        } else {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Resets to page 1, allows load-more again, empties the list and refreshes any existing
     * adapter so the old rows disappear. It also sets the count label to 0 before the new request.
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

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request when the screen is destroyed.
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

    /**
     * Created in initView on the main thread, so its messages are handled on the main thread,
     * where the list views are updated.
     */
    class XListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A new adapter is built for each first page. The "nothing" footer replaces
                    // the normal one when no shops were added.
                    adapter = new ShopAdapter(shopList, context, getLayoutInflater());
                    xListView.setAdapter(adapter);
                    xListView.showNormalFooter();
                    xListView.setVisibility(View.VISIBLE);
                    xListView.stopRefresh();
                    if (shopList == null || shopList.size() == 0) {
                        xListView.showNothingFooter();
                    }
                    break;
                case 2:
                    // Shows whatever shopList holds, which is empty after a reload, with the
                    // network-error footer.
                    adapter = new ShopAdapter(shopList, context, getLayoutInflater());
                    xListView.setAdapter(adapter);
                    xListView.setVisibility(View.VISIBLE);
                    xListView.showNetworkErrorFooter();
                    break;
            }
        }
    }

}
