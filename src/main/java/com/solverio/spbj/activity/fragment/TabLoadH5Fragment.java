/*
 * Hosts one H5 page in a WebView. The page address, site domain, JavaScript callback name and user
 * id come from the fragment arguments. newInstance packs these values into a Bundle. initView
 * reads the action bar flag and initData reads the rest, then initWebview sets up the settings,
 * the clients and the download listener and starts the load. The WebViewClient routes each
 * navigation: payment-app schemes go out as intents, the payment host is reloaded with a Referer
 * header, and other http(s) links are checked against intercept rules stored with LitePal. When a
 * page finishes loading, user info is passed into the page through a JavaScript call if the URL
 * filter and the stored values allow it.
 */
package com.solverio.spbj.activity.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.green.mainlibrary.app.BaseFragment;
import com.solverio.spbj.R;
import com.thl.thl_advertlibrary.downloadhelper.DownloadHelper;
import com.thl.thl_advertlibrary.network.bean.UrlInterceptModel;
import com.thl.thl_advertlibrary.permissions.PermissionHelper;
import com.thl.thl_advertlibrary.permissions.RequestPermissionListener;
import com.syvilor.library.util.Lg;
import com.thl.thl_advertlibrary.utils.WebH5Init;
import com.thl.thl_advertlibrary.utils.WebUrlFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class TabLoadH5Fragment extends BaseFragment {
    private static final String TAG = "TabLoadH5Fragment";

    ProgressBar progressBar;

    /**
     * Name of the page's JavaScript function that receives the user info; injectJsUserInfo
     * concatenates it into the script unchanged.
     */
    private String mjsMethodName;
    private String mUserId;

    public static final String WEB_PARAMS_WEBSITE = "url_website";
    public static final String WEB_PARAMS_URL = "url_web";
    public static final String WEB_PARAMS_JSMETHOD = "jsmethod";
    public static final String WEB_PARAMS_USERID = "userid";
    public static final String WEB_PARAMS_ACTIONBAR = "actionbar";
    private String mUrl;
    private boolean mActionbar = false;
    /**
     * Sent as the Referer header when the payment host is loaded; when it is empty that URL falls
     * through to interceptUrl instead.
     */
    private String mWebSite = null; //网站域名
    protected AppCompatActivity mContext;
    private WebView itWebview;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlToolbar;

    /**
     * Same as newInstance but always passes false for the action bar flag, so the toolbar is
     * hidden.
     */
    public static TabLoadH5Fragment newFullInstance(String siteStr,String url,String jsmethod,String userid) {
        return newInstance(siteStr,url,jsmethod,userid,false);
    }
    /**
     * All values travel in the arguments Bundle so they survive fragment re-creation. initView
     * (the action bar flag) and initData (the rest) read them back under the same keys.
     */
    public static TabLoadH5Fragment newInstance(String siteStr,String url,String jsmethod,String userid,boolean showActionBar) {
        Bundle args = new Bundle();
        args.putString(WEB_PARAMS_WEBSITE, siteStr);
        args.putString(WEB_PARAMS_URL, url);
        args.putString(WEB_PARAMS_JSMETHOD, jsmethod);
        args.putString(WEB_PARAMS_USERID, userid);
        args.putBoolean(WEB_PARAMS_ACTIONBAR,showActionBar);
        TabLoadH5Fragment fragment = new TabLoadH5Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_fragment_h5;
    }

    @Override
    protected void initView(View view) {
        // This field hides the base class's mContext, so it is set here for the dialogs and the
        // download helper.
        mContext = (AppCompatActivity) getActivity();
        rlToolbar = (RelativeLayout) view.findViewById(R.id.rl_toolbar);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivBack = view.findViewById(R.id.iv_back);
        itWebview = view.findViewById(R.id.it_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // mActionbar is read from the arguments here, since this runs before initData reads the
        // others. Its value decides the toolbar visibility.
        Bundle args = getArguments();
        if (args != null) {
            mActionbar = args.getBoolean(WEB_PARAMS_ACTIONBAR, false);
        }
        if (mActionbar) {
            rlToolbar.setVisibility(View.VISIBLE);
        } else {
            rlToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            mWebSite = args.getString(WEB_PARAMS_WEBSITE);
            mUrl = args.getString(WEB_PARAMS_URL);
            mjsMethodName = args.getString(WEB_PARAMS_JSMETHOD);
            mUserId = args.getString(WEB_PARAMS_USERID);
        }

        // The back arrow only steps back through the WebView's own history and does nothing when
        // there is none.
        ivBack.setOnClickListener(view -> {
            if (itWebview != null && itWebview.canGoBack()) {
                itWebview.goBack();
            }
        });

        initWebview();

    }

    @Override
    protected void initEvent() {

    }

    /**
     * Must run after initData has filled the fields: the final step loads mUrl, and the clients
     * read mWebSite, mUserId and mjsMethodName later.
     */
    private void initWebview() {
        Lg.d("initWebview()");
        WebSettings webSettings = itWebview.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, such as images;
            // the setting exists only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //设置默认加载的可视范围是大视野范围
        webSettings.setLoadWithOverviewMode(true);
        //设置是否开启手势缩放
        webSettings.setSupportZoom(false);
        //设置是否显示缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //设置不支持多窗口
        webSettings.setSupportMultipleWindows(false);
        //设置 js 可以打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //加载网页的渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 本地缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否可访问其他内容提供者提供的数据.
        webSettings.setAllowContentAccess(false);
        //允许文件访问
        webSettings.setAllowFileAccess(true);
        // File URLs may not reach other files or other origins, even though plain file access is
        // enabled above.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //启用或禁用DOM缓存
        webSettings.setDomStorageEnabled(true);
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //支持js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView是否加载图片资源
        webSettings.setLoadsImagesAutomatically(true);
        //设置网页默认字符编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //不阻止加载网络图片
        webSettings.setBlockNetworkImage(false);
        //设置页面布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置隐藏滚动条
        itWebview.setHorizontalScrollBarEnabled(false);
        itWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Returning true from shouldOverrideUrlLoading stops the WebView from loading the address
        // itself; returning false lets it load in place.
        itWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Lg.d("shouldOverrideUrlLoading :---" + url);
                // Pay-scheme URLs are handed to whichever app handles the scheme and are never
                // loaded in the page.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {//拉起支付宝
                    // If no app takes the alipays:/alipay prefixes, startActivity throws and a
                    // dialog offers a download page. In both cases the WebView stays where it is.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(mContext)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // For the payment host, the value of mWebSite is sent unchanged as the Referer
                    // header and the page is loaded directly.
                    if (url.contains("https://wx.tenpay.com") && !TextUtils.isEmpty(mWebSite)) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        String website = mWebSite;
                        Lg.d("shouldOverrideUrlLoading，tenpay,website :---" + website);
                        extraHeaders.put("Referer", website);
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        // Other web addresses load normally unless a stored intercept rule
                        // matches; in that case interceptUrl consumes them.
                        return interceptUrl(url);
                    }
                } else {
                    // Any scheme not listed above is swallowed: nothing opens and the page does
                    // not change.
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                progressBar.setVisibility(View.VISIBLE);
                Lg.d("onPageStarted :---" + s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                progressBar.setVisibility(View.GONE);
                Lg.d("onPageFinished :---" + s);
                // Runs on every finished page; injectJavaScirptMethod decides whether the user
                // info call is actually made.
                injectJavaScirptMethod(webView,s);

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                Lg.e("onReceivedSslError :---" + sslError.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                progressBar.setVisibility(View.GONE);
                // Cancelling aborts the page that has the certificate error; the mixed content
                // line above does not change that result.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String url) {
                progressBar.setVisibility(View.GONE);
                Lg.e("onReceivedError :---code: " + i + ", " + s);
                // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME. For taobao-scheme links that the
                // WebView cannot open, an intent to an installed app is tried, and a missing app
                // is ignored silently.
                if (i == -10 && Uri.parse(url).getScheme().equalsIgnoreCase("taobao")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Browser.EXTRA_APPLICATION_ID, tagging the intent with this app's package
                        // name.
                        intent.putExtra("com.android.browser.application_id", mContext.getPackageName());
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
                super.onReceivedError(webView, i, s, url);
            }
        });

        itWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Progress runs from 0 to 100. Hiding the bar at 100 backs up onPageFinished,
                // which also hides it.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that are just a URL are skipped, so the toolbar keeps the previous
                // readable title.
                if (Patterns.WEB_URL.matcher(title).matches()) {
                    return;
                }
                tvTitle.setText(title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String s, final GeolocationPermissions.Callback callback) {
                // 地理定位 允许/不允许的选择
                super.onGeolocationPermissionsShowPrompt(s, callback);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("位置信息");
                // Passing true as the third argument to callback.invoke makes the WebView remember
                // the answer for that origin, so later requests from it skip this dialog.
                builder.setMessage(s + "允许获取您的地理位置信息吗？")
                        .setCancelable(true)
                        .setPositiveButton("允许", (dialog, id) -> {
                            // origin, allow, remember
                            callback.invoke(s, true, true);
                        })
                        .setNegativeButton("不允许", (dialog, id) -> {
                            // origin, allow, remember
                            callback.invoke(s, false, true);
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The default returns false, so the WebView treats the page's file input as if no
                // chooser were available.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });

        // A download starts only after both storage permissions are granted. The download helper
        // reuses progressBar to show progress, and any error it throws is only logged.
        itWebview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Lg.d("download ,url :" + url + ", mimetype :" + mimetype + ", contentDisposition :" + contentDisposition);
            PermissionHelper.requestPermission(mContext.getSupportFragmentManager(), new RequestPermissionListener() {
                        @Override
                        public void onSuccess() {
                            try {
                                new DownloadHelper(mContext)
                                        .setUrl(url)
                                        .setMimeType(mimetype)
                                        .setContentDisposition(contentDisposition)
                                        .setShowNotification(true)
                                        .startDownloadByApp(progressBar);
                            } catch (Exception e) {
                                Lg.e("download,error:" + e.getMessage());
                            }

                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

        });

        Lg.d("TabLoadH5Fragment-->startLoad(),mUrl :" + mUrl);
        Lg.d("TabLoadH5Fragment-->startLoad(),itWebview :" + itWebview);
        // Loading starts only when a URL was supplied; an empty or missing argument leaves a blank
        // WebView.
        if (itWebview != null && !TextUtils.isEmpty(mUrl)) {
            itWebview.loadUrl(mUrl);
        }
    }

    private void injectJavaScirptMethod(WebView webView, String url) {
        // All three guards must pass: WebUrlFilter must treat the URL as a payment page, and both
        // the channel and the user id must be non-empty. mjsMethodName is used as given.
        if (!WebUrlFilter.get().isShouldPayUrl(url))return;
        if (TextUtils.isEmpty(WebH5Init.mChannel) )return;
        if (TextUtils.isEmpty(mUserId) )return;
        injectJsUserInfo(webView,mjsMethodName,WebH5Init.mPkg,mUserId, WebH5Init.mChannel);
    }

// first parameter is JavaScript method name and other is method's parameter for user identification and service's params
    /*
    * //javascript 接收端 方法定义
	var jsMethodName=function( userid, channel)
	var jsMethodName= function(pkg,userid, channel)
    * */
    private void injectJsUserInfo(WebView webView, String jsMethodName, String pkg, String userId, String channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 the call passes pkg, userId and channel and logs the result. For
            // example, name f, pkg p, user u and channel c build javascript:f('p','u','c').
            webView.evaluateJavascript("javascript:" + jsMethodName + "('"+pkg+"','" + userId + "','" + channel + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Lg.e("onReceiveValue :---" + value);
                }
            });
        } else {

            // Older versions pass only userId and channel, which matches the two-argument receiver
            // signature described above.
            webView.loadUrl("javascript:" + jsMethodName + "('" + userId + "','" + channel + "')");
        }
    }

    /**
     * 拦截url
     */
    private boolean interceptUrl(String url) {
        // Every stored rule is read on each navigation. The loop does not stop at a hit, so when
        // several rules match, the last one in the list wins.
        List<UrlInterceptModel> results = LitePal.findAll(UrlInterceptModel.class);
        UrlInterceptModel urlInterceptModel = null;
        if (results != null) {
            for (UrlInterceptModel item : results) {
                // A fragment_type of 0 means the rule text must be a prefix of the URL, and 1
                // means it may appear anywhere in it; any other type never matches.
                if ((item.getFragment_type() == 0 && url.startsWith(item.getUrl_fragment())) || (item.getFragment_type() == 1 && url.contains(item.getUrl_fragment()))) {
                    urlInterceptModel = item;
                }
            }
        }
        if (urlInterceptModel != null) {
            // Only an after_operation of 1 tries to open the URL in another app. With any other
            // value the matched URL is still blocked and nothing is shown.
            if (urlInterceptModel.getAfter_operation() == 1) {
                try {
                    // 用户设备安装了某个应用时
                    Intent inte = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(inte);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when no app handles the URL; the dialog names the app from the
                    // rule's application_name.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("温馨提示");
                    builder.setMessage("请安装" + urlInterceptModel.getApplication_name() + "应用后重试！")
                            .setCancelable(true)
                            .setPositiveButton("知道了", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            // Returning true keeps the WebView from loading a matched URL, whether or not another
            // app opened it.
            return true;
        } else {
            return false;
        }

    }

}
