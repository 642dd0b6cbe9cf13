/*
 * Shows driving directions to a shop in a WebView, using a map direction web page. onCreate sets
 * up the WebView first, then initData builds the page URL and loads it. The URL combines the
 * stored lat, lng and region_name preferences with the address passed in the Intent. A custom
 * WebViewClient keeps every followed link inside the view and hides the progress bar each time a
 * page finishes.
 */
package com.cyteza.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyteza.R;
import com.cyteza.common.SharedPrefUtils;

/**
 * 商户位置详情页
 */

public class ShopGpsActivity extends BaseActivity implements View.OnClickListener {
    private WebView webview_partner;
    ProgressBar progress;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_partner_view);
        initView();
        initData();
    }

    private void initView() {
        webview_partner = (WebView) findViewById(R.id.webview_partner);
        progress = (ProgressBar) findViewById(R.id.progress);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);

        rl_back.setOnClickListener(this);

        WebSettings webSettings = webview_partner.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);

        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview_partner.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links using the baidumap scheme are rewritten to the web host so they open here
                // as pages; returning true means the WebView does not load the original URL
                // itself.
                url = url.replace("baidumap://map", "http://api.map.baidu.com");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every page that finishes, including pages reached through
                // rewritten links, so the bar is not shown again after the first load.
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        progress.setVisibility(View.VISIBLE);

        String address = getIntent().getStringExtra("address");
        // With the empty defaults the origin becomes latlng with no numbers; region_name falls
        // back to 北京.
        String lng = SharedPrefUtils.get(this, "lng", "").toString();
        String lat = SharedPrefUtils.get(this, "lat", "").toString();
        String region_name = SharedPrefUtils.get(this, "region_name", "北京").toString();

        // Each value is encoded with Uri.encode, so characters such as spaces or & in the address
        // stay inside their own parameter.
        String url = "http://api.map.baidu.com/direction?origin=latlng:"
                + Uri.encode(lat) + "," + Uri.encode(lng) + "|name:&destination=" + Uri.encode(address)
                + "&mode=driving&region=" + Uri.encode(region_name)
                + "&output=html&src=yourCompanyName|yourAppName";

        webview_partner.loadUrl(url);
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

}
