/*
 * Shows an ad landing page in a full-screen WebView placed above a four-button bar. onCreate reads
 * the "url" extra, turns JavaScript on, holds back network images until a page finishes, and
 * exposes LocalMethod to page scripts as "android". The WebViewClient records each started page's
 * URL in f. LocalMethod compares f with the launching URL, so only pages with the same scheme,
 * host and port can query installed packages or start an APK download. Download progress and
 * completion come back through a Handler, which passes progress text to e.a(context) and finally
 * opens the package installer on the saved file.
 */
package com.quasaro.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quasaro.banner.entity.c;
import com.quasaro.banner.tools.e;

/**
 * 广告内部Web浏览类
 * 
 */

public class WebViewActivity extends Activity implements View.OnClickListener {
	int buttonSize = 60;
	private Context context;
	private WebView webView;
	private RelativeLayout mainLayout;
	/**
	 * Behavior is set in onClick, not by these names: ID_BUTTON_BACK closes, ID_BUTTON_CONT goes
	 * back, ID_BUTTON_STOP goes forward, and ID_BUTTON_OPEN_IN_SYSTEM_BROWSER sends the URL to an
	 * external viewer.
	 */
	private static final int ID_BUTTON_BACK = 991;
	private static final int ID_BUTTON_CONT = 992;
	private static final int ID_BUTTON_STOP = 993;
	private static final int ID_BUTTON_OPEN_IN_SYSTEM_BROWSER = 994;
	// 当前打开的页面地址
	private volatile String f;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mainLayout = new RelativeLayout(this);
		// Must run before setContentView, which is called at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		try {
			Intent intent = this.getIntent();

			try {
				webView = new WebView(this);
			} catch (Exception e) {
				webView = new WebView(this);
			}
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
			// Images stay blocked until onPageFinished clears this, so the page text shows first.
			webView.getSettings().setBlockNetworkImage(true);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			// context is assigned above, so the LocalMethod field initializers that read it see
			// the activity.
			webView.addJavascriptInterface(new LocalMethod(), "android");
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// Without extras, getString throws a NullPointerException. The outer catch then
			// finishes the activity, although setContentView still runs.
			Bundle bunle = intent.getExtras();
			String url = bunle.getString("url");
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
					// Updated on every page start, including redirects, so the origin check
					// follows the page actually shown.
					f = url;
					super.onPageStarted(view, url, favicon);
				}

				public void onPageFinished(WebView view, String url) {
					webView.getSettings().setBlockNetworkImage(false);
					super.onPageFinished(view, url);
				}
			});
			try {
				webView.loadUrl(url);
			} catch (Exception e) {
				this.finish();
			}
			RelativeLayout.LayoutParams params;
			// If c.d(this).b() exceeds 480, the bar takes its content height; otherwise it is
			// fixed at 40 pixels.
			if (c.d(this).b() > 480)
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			else
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 40);

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LinearLayout bar = new LinearLayout(this);
			// This id lets the WebView be placed ABOVE the bar.
			bar.setId(100);
			// ids and words are parallel arrays, so index i pairs an id with its label.
			int[] ids = { ID_BUTTON_BACK, ID_BUTTON_CONT, ID_BUTTON_STOP, ID_BUTTON_OPEN_IN_SYSTEM_BROWSER };
			String[] words = { "关闭", "后退", "前进", "浏览器" };
			for (int i = 0; i < ids.length; i++) {
				Button button = new Button(this);
				button.setId(ids[i]);
				button.setText(words[i]);
				button.setOnClickListener(this);
				// Zero width with weight 1 gives each of the four buttons an equal share of the
				// bar.
				bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 1));
			}
			mainLayout.addView(bar, params);

			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.ABOVE, 100);

			mainLayout.addView(webView, params);
		} catch (Exception e) {
			this.finish();
		}
		this.setContentView(mainLayout);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first. It closes the activity only when there is no
		// earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webView!=null)
				webView.clearView();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
			webView.clearView();
		}
		webView = null;
		mainLayout = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_BUTTON_BACK:
			if(webView!=null)
				webView.clearView();
			finish();
			break;
		case ID_BUTTON_CONT:
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case ID_BUTTON_STOP:
			if (webView != null && webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case ID_BUTTON_OPEN_IN_SYSTEM_BROWSER:
			// A null or empty URL does nothing. A failure to start the viewer is swallowed.
			if (webView.getUrl() != null && !webView.getUrl().equals("")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
				} catch (Exception e) {
				}
			}
		}
	}

	public class LocalMethod {

		com.quasaro.banner.tools.c fileManager = com.quasaro.banner.tools.c.a(context);

		/*
		 * 当前页面是否与广告落地页同源
		 */
		private boolean a() {
			if (f == null)
				return false;
			Uri page = Uri.parse(f);
			Uri home = Uri.parse(getIntent().getStringExtra("url"));
			return page.getScheme() != null && page.getScheme().equals(home.getScheme()) && page.getHost() != null && page.getHost().equals(home.getHost()) && page.getPort() == home.getPort();
		}

		/*
		 * javascript检测是否安装应用
		 */
		@JavascriptInterface
		public boolean isInstall(String packageName) {
			// Returns false for both other-origin pages and missing packages, so a script cannot
			// tell the two cases apart.
			if (!a())
				return false;
			try {
				context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				System.out.println(e.getMessage());
				return false;
			}
			return true;
		}

		/*
		 * javascript关闭网页
		 */
		@JavascriptInterface
		public void closeWindow() {
			// Unlike the other script methods, this one has no origin check.
			finish();
		}

		/*
		 * 下载进度（2000）与下载完成（2001）的处理
		 */
		public android.os.Handler handle = new android.os.Handler() {
			// Created while LocalMethod is built in onCreate, so messages and startActivity run on
			// that thread.
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 2000) {
					com.quasaro.banner.entity.b download = (com.quasaro.banner.entity.b) msg.obj;
					// The text shows arg1 + 1 percent; for example, rate 49 reads "50%". The raw
					// rate is passed separately.
					e.a(context).a(download.a(), download.b(), download.b(), "正在下载，已下载 " + (msg.arg1 + 1) + "%", new Intent(), msg.arg1);
				} else if (msg.what == 2001) {
					com.quasaro.banner.entity.b download = (com.quasaro.banner.entity.b) msg.obj;
					e.a(context).a(download.a());
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The file path is built the same way downloadApk builds the download target.
					intent.setData(Uri.parse(fileManager.b("/quasaro/apk/") + com.quasaro.banner.tools.c.c(download.c())));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
					startActivity(intent);
				}
			}
		};

		/*
		 * javascript主动下载应用
		 */
		@JavascriptInterface
		public void downloadApk(int landdingPageId, String packageName, String name, String url) {
			if (!a())
				return;
			Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
			// Declared final so the listener can attach it to each message.
			final com.quasaro.banner.entity.b ad = new com.quasaro.banner.entity.b(landdingPageId, packageName, name, url);
			com.quasaro.banner.tools.b downloader = com.quasaro.banner.tools.b.a(context);
			com.quasaro.banner.tools.b.a task = new com.quasaro.banner.tools.b.a();
			task.a(url, com.quasaro.banner.tools.c.a(context).b("/quasaro/apk/") + com.quasaro.banner.tools.c.c(url));
			task.a(new com.quasaro.banner.tools.b.b_2() {

				@Override
				public void setProgressBar(int rate) {
					// The rate goes into both arg1 and arg2. The handler uses arg1 for the text
					// and the raw value.
					handle.sendMessage(handle.obtainMessage(2000, rate, rate, ad));
				}

				@Override
				public void callBack() {
					handle.sendMessage(handle.obtainMessage(2001, ad));
				}
			});
			// Hands the configured task, with its target path and listener, to the downloader.
			downloader.a(task);
		}
	}

}
