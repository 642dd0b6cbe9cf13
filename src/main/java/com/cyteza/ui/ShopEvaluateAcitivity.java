/*
 * Lets the user give a shop a score on a RatingBar and write a text review, then sends both to the
 * server. onCreate builds the views and reads shop_id from the starting Intent. Tapping tv_commit
 * runs commit, which validates the input, shows rl_progress, disables the button and issues the
 * request with this activity as the HttpCallback. onSuccess clears the busy state and hands the
 * body to pullJsonData, which closes the screen with result code 101 when status is 1. Separately,
 * size changes of the root ResizeLayout are posted to mHandler, which hides the rating row while
 * the layout shrinks and shows it again when it grows.
 */
package com.cyteza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.common.EmojiEditText;
import com.cyteza.common.StringUtils;
import com.cyteza.common.Validator;
import com.cyteza.util.HttpCallback;
import com.cyteza.util.HttpUtils;
import com.cyteza.util.ToastUtils;
import com.cyteza.widget.ResizeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopEvaluateAcitivity extends BaseActivity implements
        View.OnClickListener, HttpCallback {
    private HttpUtils httpUtils;
    private TextView tv_commit;
    private EmojiEditText tv_content;
    private RatingBar rb_user;
    private RelativeLayout rl_back;
    private RelativeLayout rl_progress;
    private LinearLayout ll_rating;
    private Context context;
    private ResizeLayout rl_root;
    private Intent intent;
    private String shop_id;
    private float rating;

    /**
     * Codes carried in Message.arg1 for a resize: BIGGER shows the rating row and SMALLER hides
     * it.
     */
    private static final int SMALLER = 2; // 变小
    private static final int BIGGER = 1; // 变大
    private static final int HEIGHT_THREADHOLD = 30; // 高度阈值
    private static final int MSG_RESIZE = 1;

    /**
     * Built while the activity is being constructed, so it is bound to that thread's Looper;
     * OnResize only posts to it and the row visibility is changed in handleMessage.
     */
    InputHandler mHandler = new InputHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_evaluate);
        initView();
        initData();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        context = this;
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        rb_user = (RatingBar) findViewById(R.id.rb_user);
        tv_content = (EmojiEditText) findViewById(R.id.tv_content);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);

        ll_rating = (LinearLayout) findViewById(R.id.ll_rating);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_commit.setOnClickListener(this);

        tv_content.setOnClickListener(this);

        rl_root = (ResizeLayout) findViewById(R.id.rl_root);

        // 布局高度变小时（软键盘弹出）隐藏评分栏
        rl_root.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {

                // Any height that is not lower, including an unchanged one, counts as BIGGER; for
                // example h 800 after oldh 1200 gives SMALLER, and the rating row is hidden.
                int change = (h < oldh) ? SMALLER : BIGGER;

                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);

            }
        });

    }

    // 获取数据
    private void initData() {
        intent = getIntent();
        // shop_id comes only from the starting Intent and is sent unchanged with each commit.
        shop_id = intent.getStringExtra("shop_id");
    }

    public void commit() {
        rating = rb_user.getRating();
        // The length check below runs on the text returned by StringUtils.removeEmoji, and that
        // same text is what gets sent as content.
        String content = StringUtils.removeEmoji(tv_content.getText()
                .toString());

        // An untouched RatingBar reports 0, so a user who never picks a score is stopped here
        // before any request is made.
        if (rating <= 0) {
            ToastUtils.showToast(context, "请评定分数");
            return;
        }

        // Rejects blank text and any text under 5 characters; for example, a four-character review
        // stops the commit.
        if (Validator.isBlank(content) || content.length() < 5) {
            ToastUtils.showToast(context, "评论内容需在5-100字之间");
            return;
        }

        // Both are restored in onSuccess, so while a request is pending the disabled button blocks
        // a second submit.
        rl_progress.setVisibility(View.VISIBLE);
        tv_commit.setEnabled(false);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("shop_id", shop_id);
        paramsMap.put("content", content);
        // The float score is sent as Java's text form of the number; for example, a rating of 4
        // becomes "4.0".
        paramsMap.put("score", String.valueOf(rating));

        String url = "http://app.autoservice.example/shop/comment";

        // The reply is delivered to onSuccess because this activity is passed as the callback.
        httpUtils.get("", url, paramsMap, this);
    }

    @Override
    public void onSuccess(String response, String tag) {
        // The busy state is cleared before the response is checked, so a null body and a server
        // error both leave the form editable for another try.
        tv_commit.setEnabled(true);
        rl_progress.setVisibility(View.GONE);

        if (response == null) {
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
            if (status == 1) {
                // Result code 101 is what the calling screen receives when status is 1, just
                // before this screen closes.
                setResult(101);
                finish();
            } else {
                // Any status other than 1 shows the server's error text and keeps the form open.
                ToastUtils
                        .showToast(context, jsonObject.getString("error"));
            }
        } catch (Exception e) {
            // A body that is not JSON, or that lacks status or error, is only logged; the form
            // stays open and no message is shown.
            e.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        // Returns the activity stored in initView; it is null until initView has run.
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
            case R.id.tv_commit:
                commit();
                return;
            default:
                return;
        }
    }

    class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    // A value equal to BIGGER shows the row; the only other code OnResize sends,
                    // SMALLER, hides it.
                    if (msg.arg1 == BIGGER) {
                        findViewById(R.id.ll_rating).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.ll_rating).setVisibility(View.GONE);
                    }
            }
            super.handleMessage(msg);
        }
    }

}
