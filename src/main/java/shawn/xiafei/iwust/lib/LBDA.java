/*
 * Shows one library notice passed as the intent extra "bullet". It sets the title and date,
 * downloads the notice page, cuts out its body HTML and renders it in a WebView. A floating button
 * opens the same page in an external viewer. The single call field both blocks a second load and
 * lets onDestroy cancel the one in flight.
 */
package shawn.xiafei.iwust.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import okhttp3.Call;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import shawn.xiafei.core.activity.BaseActivity;
import shawn.xiafei.core.log.Logger;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.model.Bullet;
import shawn.xiafei.iwust.net.DocumentCallback;
import shawn.xiafei.iwust.net.HttpClient;

public class LBDA extends BaseActivity {

	private Bullet bullet;
	private TextView dateView;
	private WebView webView;

	/**
	 * Non-null only while the detail request is pending.
	 */
	private Call call;

	@Override
	protected int getLayoutId() {
		return R.layout.albd;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		bullet = (Bullet) getIntent().getSerializableExtra("bullet");
		dateView = findView(R.id.tvDate);
		webView = findView(R.id.webView);

		Toolbar toolbar = findView(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		FloatingActionButton fab = findView(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the same page address that loadDetail fetches, for viewing outside the
				// app.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.lib.wust.edu.cn/bullet/" + bullet.href));
				startActivity(intent);
			}
		});

		// Without a bullet, the title, date and web view stay empty and nothing is fetched.
		if (bullet != null) {
			setTitle(bullet.title);
			dateView.setText(bullet.date);
			loadDetail(bullet.href);
		}
	}

	private void loadDetail(final String href) {
		if (call != null) {
			return;
		}

		String url = "http://www.lib.wust.edu.cn/bullet/" + href;
		call = HttpClient.getInstance().getAsync(url, new DocumentCallback<String>() {
			@Override
			protected String parseDocument(Document document) {
				return parseDetail(document);
			}

			protected String parseDetail(Document document) {
				// Picks one div by its position in the page's nested tables. selectFirst returns
				// null if the page layout differs, and the next line then throws.
				Element content = document.
						selectFirst("#content > tbody > tr > td:nth-child(2) > table > tbody " +
						"> tr:nth-child(1) > td > div:nth-child(3)");
				// The inline style caps each image at the view width and keeps its aspect ratio.
				content.select("img").attr("style", "max-width:100%; height:auto;");
				return content.html();
			}

			@Override
			protected void onComplete(Call call, Throwable error, String detail) {
				onDetailComplete(call, error, detail);
			}

			protected void onDetailComplete(Call call, Throwable error, String detail) {
				// A load cancelled when the screen closed has nothing left to show.
				if (call.isCanceled()) return;
				// Only a completion that was not cancelled clears the field, so a later loadDetail
				// can start.
				LBDA.this.call = null;
				if (error != null) {
					Logger.log("loadDetail >> error = " + Log.getStackTraceString(error));
				} else {
					// The base URL lets relative image and link paths in the snippet resolve
					// against the library site.
					webView.loadDataWithBaseURL("http://www.lib.wust.edu.cn/", detail, "text/html", "utf-8", null);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the pending request. Its callback then sees isCanceled and returns
		// before touching the destroyed views.
		if (call != null) {
			call.cancel();
		}
	}
}
