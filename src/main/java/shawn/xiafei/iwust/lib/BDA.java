/*
 * Shows details for one Book passed in the intent extra "book". It fills the toolbar, author and
 * publisher line from that object. It then starts three independent async loads: a cover image by
 * ISBN, a JSON summary by ISBN, and an HTML copies table by record number. Each load updates only
 * its own view when its callback completes. The loads share nothing but the views set up first, so
 * they may finish in any order.
 */
package shawn.xiafei.iwust.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.ResponseBody;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import shawn.xiafei.core.activity.BaseActivity;
import shawn.xiafei.core.log.Logger;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.adapter.BookAdapter;
import shawn.xiafei.iwust.lib.model.Book;
import shawn.xiafei.iwust.net.DocumentCallback;
import shawn.xiafei.iwust.net.HttpClient;
import shawn.xiafei.iwust.net.ResultCallback;

public class BDA extends BaseActivity {

	private ImageView coverView;
	private TextView summaryView;
	private RecyclerView recyclerView;

	/**
	 * Holds one Book per copy row parsed from the copies page, not the book being shown.
	 */
	private BookAdapter stateAdapter;
	private Book book;

	@Override
	protected int getLayoutId() {
		return R.layout.abd;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Every later step reads this object, so the caller must put a Book under the key "book".
		book = (Book) getIntent().getSerializableExtra("book");

		Toolbar toolbar = findView(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(book.title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		coverView = findView(R.id.imgLogo);

		findViewTyped(R.id.tvAuthor, TextView.class).setText(book.author);
		// Publisher and year share one line, joined by " @ ".
		findViewTyped(R.id.tvPublish, TextView.class).setText(book.publisher + " @ " + book.pubYear);

		summaryView = findView(R.id.tvSummary);

		stateAdapter = new BookAdapter();
		recyclerView = findView(R.id.recyclerView);
		recyclerView.setAdapter(stateAdapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		// Runs only after every view field above is assigned, because the callbacks write to those
		// views.
		loadCover(book.isbn);
		loadSummary(book.isbn);
		loadBookState(book.marcRecNo);
	}

	private void loadCover(String isbn) {
		String url = "https://www.yuntu.io/book/cover?isbn=" + isbn;
		HttpClient.getInstance().getAsync(url, new ResultCallback<Bitmap>() {
			@Override
			protected Bitmap parseBody(Call call, ResponseBody body) {
				return parseBitmap(call, body);
			}

			// Throws instead of returning null when decodeStream cannot turn the bytes into a
			// bitmap.
			protected Bitmap parseBitmap(Call call, ResponseBody body) {
				Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
				if (bitmap == null) {
					throw new IllegalStateException("The stream is null Or decode failed.");
				}
				return bitmap;
			}

			@Override
			protected void onComplete(Call call, Throwable error, Bitmap bitmap) {
				onBitmapComplete(call, error, bitmap);
			}

			protected void onBitmapComplete(Call call, Throwable error, Bitmap bitmap) {
				// On any error, the stack trace is logged and the cover is set to the ic18
				// drawable.
				if (error != null) {
					String errorStr = Log.getStackTraceString(error);
					Logger.logByClass(BDA.class, "loadBooCover >> error = " + errorStr);

					coverView.setImageResource(R.drawable.ic18);
				} else {
					coverView.setImageBitmap(bitmap);
				}
			}
		});
	}

	private void loadSummary(String isbn) {
		String url = "http://www.lib.wust.edu.cn:8780/opac/ajax_douban.php?isbn=" + isbn;
		HttpClient.getInstance().getAsync(url, new ResultCallback<String>() {
			@Override
			protected String parseBody(Call call, ResponseBody body) {
				return parseSummary(call, body);
			}

			// Reads the body as a JSON object and returns its "summary" member. A non-object body
			// or a missing member makes this throw.
			protected String parseSummary(Call call, ResponseBody body) {
				return new JsonParser()
						.parse(body.charStream())
						.getAsJsonObject()
						.get("summary")
						.getAsString();
			}

			@Override
			protected void onComplete(Call call, Throwable error, String summary) {
				onSummaryComplete(call, error, summary);
			}

			protected void onSummaryComplete(Call call, Throwable error, String summary) {
				// The branch is chosen by the summary text, not by error. If the summary is empty,
				// error may be null, and getStackTraceString then yields an empty string.
				if (!TextUtils.isEmpty(summary)) {
					// Turns "<br/>" or "<br />" into newlines. A break without a slash, like
					// "<br>", stays as it is. The contains check only skips the regex when no
					// break appears.
					String info = summary.contains("<br") ? summary.replaceAll("<br\\s*/>", "\n") : summary;
					summaryView.setText(info);
				} else {
					String errorStr = Log.getStackTraceString(error);

					Logger.logByObject(tag, "loadSummary >> error = " + errorStr);
					summaryView.setText("没找到");
				}
			}
		});
	}

	private void loadBookState(String marcRecNo) {
		String url = "http://www.lib.wust.edu.cn:8780/opac/ajax_item.php?marc_no=" + marcRecNo;
		HttpClient.getInstance().getAsync(url, new DocumentCallback<List<Book>>() {
			@Override
			protected List<Book> parseDocument(Document document) {
				return parseBooks(document);
			}

			protected List<Book> parseBooks(Document doc) {
				String docStr = String.valueOf(doc);
				Logger.logByClass(BDA.class, "doc = " + docStr);

				// Five is only the starting capacity; the list grows as rows are added.
				List<Book> books = new ArrayList<>(5);
				// Each tr.whitetext row is one copy. Cells 0 to 4 are read by position, so a row
				// with fewer than five cells throws IndexOutOfBoundsException.
				for (Element row : doc.select("tr.whitetext")) {
					Elements tds = row.select("td");

					// This local shadows the activity's book field; only the copy rows are built
					// here.
					Book book = new Book();
					book.callNo = tds.get(0).text();
					book.barcode = tds.get(1).text();
					book.category = tds.get(2).text();
					book.location = tds.get(3).text();
					book.state = tds.get(4).text();

					books.add(book);
				}
				return books;
			}

			@Override
			protected void onComplete(Call call, Throwable error, List<Book> books) {
				onBooksComplete(call, error, books);
			}

			protected void onBooksComplete(Call call, Throwable error, List<Book> books) {
				// On failure, the empty-state view is shown and the list keeps its previous rows.
				if (error != null) {
					findView(R.id.tvEmpty).setVisibility(View.VISIBLE);

					String errorStr = Log.getStackTraceString(error);
					Logger.logByClass(BDA.class, "loadBookState >> error = " + errorStr);
				} else {
					findView(R.id.tvEmpty).setVisibility(View.GONE);

					// Clearing before adding replaces any earlier result instead of appending to
					// it.
					stateAdapter.clear();
					stateAdapter.addAll(books);
					stateAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
