package com.talrezo.site1253962285;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebActivity extends Activity {
	private ArrayList<String> history = new ArrayList<String>();
	private WebView web;
	// 记录退出时间
	private long exitTime;
	private Context context;
	private ImageView iBack, iReload, iHome, iExit, iShare;
	protected Handler handler;
	private String sTitle, weburl;
	private ProgressBar pb;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉 标题栏
		context = this;
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		initView();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume both check the same flag, so the analytics calls stay paired.
		if ("open".equals(getResources().getString(R.string.umeng_flag)))
			MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ("open".equals(getResources().getString(R.string.umeng_flag)))
			MobclickAgent.onResume(this); // 统计时长
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		// 获取webview对象
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new SiteWebViewClient());
		web.setWebChromeClient(new SiteWebChromeClient());
		String userAgent = web.getSettings().getUserAgentString();
		// The app name and version are appended to the WebView's default agent string.
		web.getSettings().setUserAgentString(
				userAgent + "; jianzhanApp/" + NetManager.getVersionName(this));
		web.loadUrl(getResources().getString(R.string.web_url));
		iBack = (ImageView) findViewById(R.id.iback);
		iReload = (ImageView) findViewById(R.id.iforward);
		iHome = (ImageView) findViewById(R.id.ihome);
		iExit = (ImageView) findViewById(R.id.ifresh);
		iShare = (ImageView) findViewById(R.id.ishare);

		iBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The icon is set before goBack; resetToolbar then sets it again from the new
				// history state.
				if (web.canGoBack()) {
					iBack.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ic_toolbar_back));
					web.goBack();
				} else
					iBack.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ic_toolbar_back_disable));
				resetToolbar();
			}
		});
		iReload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reloads the current page.
				resetToolbar();
				web.reload();
			}
		});
		iHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetToolbar();
				web.loadUrl(getResources().getString(R.string.web_url));
			}
		});
		iShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareIntent();
			}
		});
		iExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the exit confirmation dialog.
				exit();
			}
		});

		resetToolbar();
	}

	private void shareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// weburl is set only in onPageFinished, so it is null until the first page finishes.
		intent.putExtra(Intent.EXTRA_TEXT, weburl);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "请选择分享到"));
	}

	private void writeFile(String log) {

		// Appends one line to file.txt in /sdcard/a/. It returns without writing when storage is
		// not mounted. mkdir creates only that last folder. Any error is logged and dropped.
		String state = Environment.getExternalStorageState();

		if (!state.equals(Environment.MEDIA_MOUNTED)) {

			Log.d("TestFile", "SD card is not avaiable/writeable right now.");

			return;

		}

		try {

			String pathName = "/sdcard/" + "a" + "/";

			String fileName = "file.txt";

			File path = new File(pathName);

			File file = new File(pathName + fileName);

			if (!path.exists()) {

				Log.d("TestFile", "Create the path:" + pathName);

				path.mkdir();

			}

			if (!file.exists()) {

				Log.d("TestFile", "Create the file:" + fileName);

				file.createNewFile();

			}

			FileOutputStream stream = new FileOutputStream(file, true);

			stream.write((log + "\n").getBytes());

			stream.close();


		} catch (Exception e) {

			Log.e("TestFile", "Error on writeFilToSD.");

			e.printStackTrace();

		}

	}

	private void exit() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.exit_info_message1);
		dialog.setTitle(R.string.title_exit);
		// The positive button, labeled cancel, only closes the dialog. The negative button closes
		// the screen.
		dialog.setPositiveButton(R.string.title_cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.title_exit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		dialog.create().show();
	}

	/**
	 * 点击返回上一页面而不是退出浏览器
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
			web.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the page history; only with no history left do two presses within
			// 2000 ms close the screen. exitTime starts at 0, so the first press always shows the
			// toast.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.exit_info_message),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Web视图
	 */
	private class SiteWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			WebBackForwardList mWebBackForwardList = view
					.copyBackForwardList();

			// A page that starts loading with the URL of the current history entry and matches one
			// of these Taobao or Tmall jump patterns is stopped and left via goBack. Size above 1
			// ensures there is an entry to return to.
			if (mWebBackForwardList.getSize() > 1
					&& url.equals(mWebBackForwardList.getCurrentItem().getUrl())
					&& ( // 淘宝网址， 跳转一次自动返回
							url.startsWith("http://i.click.taobao.com/")
									|| url.startsWith("http://s.click.taobao.com/")
									|| url.startsWith("http://s.click.tmall.com/")
									|| url.startsWith("http://h5.m.taobao.com/awp/")
									|| url.startsWith("http://login.m.taobao.com/")
									|| url.startsWith("http://pass.tmall.com/")
									|| url.startsWith("http://jump.taobao.com/")
									|| url.startsWith("http://ai.m.taobao.com/")
									|| url.matches("^http://[^.]+\\.m\\.taobao\\.com/#list\\?.*")
									|| url.matches("^http://[^.]+\\.m\\.tmall\\.com/#list\\?.*")
							)
					) {
				view.stopLoading();
				view.goBack();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			weburl = url;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The bar is shown here and hidden again in onProgressChanged at 100.
			pb.setVisibility(View.VISIBLE);
			resetToolbar();
			WebBackForwardList mWebBackForwardList = view
					.copyBackForwardList();
			Map<String, String> extraHeaders = new HashMap<String, String>();
			// The Referer is the URL of the entry being left, read before the new load adds an
			// entry.
			extraHeaders.put("Referer", mWebBackForwardList.getCurrentItem()
					.getUrl());

			view.loadUrl(url, extraHeaders);
			return true;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	/**
	 * Web浏览器
	 */
	private class SiteWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// Only a full 100 hides the bar; any lower value leaves it visible.
			if (newProgress == 100)
				pb.setVisibility(View.GONE);
			resetToolbar();
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			sTitle = title;
			super.onReceivedTitle(view, title);
		}

	}

	/**
	 * The back icon shows enabled only while the WebView has history to return to. It is called
	 * after clicks, link loads and every progress update.
	 */
	private void resetToolbar() {
		if (web.canGoBack()) {
			iBack.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_toolbar_back));

		} else {
			iBack.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_toolbar_back_disable));

		}
		iBack.invalidate();
	}
}
