/*
 * Shows a titled web page. onCreate takes title and url from the intent, initView finds the views,
 * initEvent makes the back button finish the activity, and initData sets the title and loads the
 * url in the embedded WebView.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.common.BaseActivity;

/**
 * 信息页面：在标题下显示 url 指向的网页（培训计划、专家、提升学习课程信息），关闭按钮返回
 */
public class UrlDialogActivity extends BaseActivity {
    private Button btn_back;
    private TextView tv_title;
    private WebView webView;

    private String title;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_dialog);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        initView();
        initEvent();
        initData();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.web_view);
        // Links inside the page open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    private void initEvent() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs last, after the WebViewClient is attached, so even the first page load stays inside
     * this view.
     */
    private void initData() {
        tv_title.setText(title);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources when the page closes, before the activity's own teardown
        // in super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }
}
