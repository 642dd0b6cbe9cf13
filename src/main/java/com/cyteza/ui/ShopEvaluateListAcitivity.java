/*
 * Shows a shop's comments in a pull-to-refresh XListView and loads them from the server one page
 * at a time. page, num and list are shared across calls. setData posts shop_id, page and num, and
 * onSuccess passes the reply to pullJsonData, which appends one Contact per comment to list. For
 * page 1 it posts message 1 to XListHandler, which builds a new EvaluateAdapter and sets it on the
 * list; later pages only notify that adapter. onRefresh resets to page 1 and clears list before
 * loading, onLoadMore moves to the next page, and a failed request posts message 2 to show a
 * network-error footer.
 */
package com.cyteza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.adapter.EvaluateAdapter;
import com.cyteza.model.Contact;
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
 * 评论列表页
 */

public class ShopEvaluateListAcitivity extends BaseActivity implements
        View.OnClickListener, HttpCallback, XListView.OnXListViewListener {
    private HttpUtils httpUtils;
    private XListView xListView;
    private EvaluateAdapter adapter;
    private TextView tv_head;
    private RelativeLayout rl_back;
    private RelativeLayout rl_progress;
    private Context context;
    private Handler handler;
    /**
     * The page to request next. It starts at 1 and is changed by onRefresh, by onLoadMore and by
     * the failure path in onSuccess.
     */
    private Integer page = 1;
    /**
     * The page size sent to the server, and also the threshold used to decide whether more pages
     * exist.
     */
    private Integer num = 10;
    private String shop_id;
    /**
     * Every comment loaded so far across all pages; XListHandler builds its adapter over this
     * list.
     */
    private List list = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xlistview);
        // initData and initView must both run before setData, which needs shop_id, rl_progress and
        // httpUtils.
        initData();
        initView();
        setData();
    }

    public void initData() {
        Intent intent = getIntent();
        shop_id = intent.getStringExtra("shop_id");
    }

    /**
     * 初始化布局
     */
    private void initView() {
        context = this;
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        handler = new XListHandler();

        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_head = (TextView) findViewById(R.id.tv_head);
        tv_head.setText("评论");
        xListView = (XListView) findViewById(R.id.xlistview);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        rl_back.setOnClickListener(this);
    }

    /**
     * 访问网络获取数据
     */
    public void setData() {
        rl_progress.setVisibility(View.VISIBLE);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("shop_id", shop_id);
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("num", String.valueOf(num));

        String url = "http://app.autoservice.example/shop/comments";

        httpUtils.post("", url, paramsMap, this);
    }

    @Override
    public void onSuccess(String response, String tag) {
        rl_progress.setVisibility(View.GONE);

        if (response == null) {
            // 处理异常; the next load-more asks for the failed page again
            if (page > 1) {
                page--;
            }
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
            ToastUtils.showToast(context, "网络异常");
        } else {
            pullJsonData(response);
        }

    }

    /**
     * 解析有结果的JSON数据
     */
    public void pullJsonData(String strResult) {
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            int status = jsonObject.getInt("status");
            // Only status 0 is treated as an error; any other value is read as a page of comments.
            if (status == 0) {
                ToastUtils
                        .showToast(context, jsonObject.getString("error"));
            } else {

                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("comments");
                // An empty comments array adds nothing and leaves the footer as it was.
                if (jsonArray.length() > 0) {
                    // A short page means it is the last one: with num at 10, 7 comments hide the
                    // load-more footer, while exactly 10 keep it in case another page follows.
                    if (jsonArray.length() < num) {
                        xListView.hideFooter();
                    } else {
                        xListView.showFooter();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Contact contact = new Contact();
                        JSONObject item = jsonArray.getJSONObject(i);
                        // Every field is required. A missing one throws and ends the loop, so
                        // earlier items of this page stay in list and later ones are dropped.
                        String content = item.getString("content");
                        String score = item.getString("score");
                        String created_at = item.getString("created_at");
                        JSONObject json_user = item.getJSONObject("user");
                        String name = json_user.getString("name");
                        String avatar = json_user.getString("avatar");
                        contact.setContent(content);
                        contact.setCreatedAt(created_at);
                        contact.setScore(score);
                        contact.setName(name);
                        contact.setAvatar(avatar);
                        list.add(contact);
                    }
                }

            }
        } catch (Exception e) {
            // Parse errors are only logged; the adapter step below still runs, so whatever was
            // appended is shown.
            e.printStackTrace();
        }
        // After a refresh, page is 1 again, so a fresh adapter is built through the handler
        // instead of notifying the old one.
        if (page > 1) {
            adapter.notifyDataSetChanged();
        } else {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                this.finish();
                return;
            default:
                return;
        }
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // page is reset before list is cleared, so the reply is handled as a first page.
        page = 1;
        list.clear();
        // Notifying right away redraws the emptied list before the new page arrives.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setData();
        // Both indicators stop as soon as the request is issued, not when the reply comes back.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request; onSuccess steps it back if the request fails.
        page = page + 1;
        setData();
        onLoad();
    }

    class XListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    adapter = new EvaluateAdapter(list, context,
                            getLayoutInflater());
                    xListView.setAdapter(adapter);
                    // The normal footer is set first; for an empty list it is then replaced by the
                    // nothing footer.
                    xListView.showNormalFooter();
                    xListView.setVisibility(View.VISIBLE);
                    xListView.stopRefresh();
                    if (list == null || list.size() == 0) {
                        xListView.showNothingFooter();
                    }
                    break;
                case 2:
                    adapter = new EvaluateAdapter(list, context,
                            getLayoutInflater());
                    xListView.setAdapter(adapter);
                    xListView.setVisibility(View.VISIBLE);
                    // Any rows already in list stay on screen, and the error footer is shown under
                    // them.
                    xListView.showNetworkErrorFooter();
                    break;
            }

        }
    }
}
