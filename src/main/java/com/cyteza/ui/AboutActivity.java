/*
 * Shows an about page in a WebView by loading a signed address built from a device type and
 * version pair, then pushes the installed app's version label into each finished page through a
 * JavaScript call. A progress overlay is shown once loading starts and hidden in onPageFinished,
 * and the back row finishes the activity.
 */
package com.cyteza.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cyteza.R;
import com.cyteza.common.SignUtils;
import com.cyteza.util.HttpUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rl_back;
    private WebView webview;
    RelativeLayout rl_progress;
    String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String source = "android";// 设备类型
        String ver = "1.1";// 版本号

        String url;
        // The map holds only source and ver when SignUtils.sign reads it, and sign is added
        // afterwards, so the signature is computed over those two entries.
        HashMap params = new HashMap();
        params.put("source", source);
        params.put("ver", ver);
        String sign = SignUtils.sign(params);
        params.put("sign", sign);
        // RequestParams turns the three entries into a query string, and the whole address is
        // passed through HttpUtils.server with this context.
        url = HttpUtils.server(this, "http://app.carcare.example/about/index?" + new RequestParams(params));

        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        webview = (WebView) findViewById(R.id.webview_about);
        WebSettings webSettings = webview.getSettings();
        // JavaScript must stay enabled, or the javascript: call in onPageFinished would not run
        // setVersionFun.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        webSettings.setDomStorageEnabled(true);
        PackageManager packageManager = getPackageManager();  
        try {
            PackageInfo packInfo = packageManager.getPackageInfo("com.cyteza",PackageManager.GET_CONFIGURATIONS);  
            // Gives a label such as "Version: " followed by the package's versionName; if the
            // lookup throws, versionName stays null and the page later receives the text null.
            versionName = "Version: "+packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        webview.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                view.loadUrl(url);  
                return true;  
            }  
            @Override  
            public void onPageFinished(WebView view, String url) {  
                // Runs after every finished page, including pages reached through links, so each
                // one is handed the version label.
                view.loadUrl("javascript:setVersionFun('" + versionName + "')");  
                rl_progress.setVisibility(View.GONE);
            }  
        }); 
        webview.loadUrl(url);
        // The overlay is shown after loadUrl is issued and is hidden only by onPageFinished.
        rl_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_back:
            finish();
            break;
        }
    }

}
