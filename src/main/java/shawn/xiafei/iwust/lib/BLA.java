/*
 * Runs a paged library search for the text passed as "fieldValue" and lists the results.
 * Pull-to-refresh requests page 1, and load-more requests pageNo + 1 while totalPages says more
 * remain. Both post searchParams as JSON through loadSearchList. searchCall keeps at most one
 * request in flight. Tapping a row opens BDA with that Book, and a floating button scrolls back to
 * the top once the user is past the first page.
 */
package shawn.xiafei.iwust.lib;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.ResponseBody;

import shawn.xiafei.core.activity.BaseActivity;
import shawn.xiafei.core.log.JsonUtil;
import shawn.xiafei.core.log.Logger;
import shawn.xiafei.core.log.UnicodeUtil;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.adapter.BookListAdapter;
import shawn.xiafei.iwust.lib.model.Book;
import shawn.xiafei.iwust.lib.model.SearchParams;
import shawn.xiafei.iwust.lib.model.SearchResult;
import shawn.xiafei.iwust.net.HttpClient;
import shawn.xiafei.iwust.net.ResultCallback;

public class BLA extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private BookListAdapter bookAdapter;
	private SmartRefreshLayout refreshLayout;
	private FloatingActionButton fabTop;
	private SearchParams searchParams;

	private Call searchCall;

	/**
	 * Stays 0 until the first page arrives, so a load-more before then reports no more data.
	 */
	private float totalPages = 0;
	private int pageSize = 20;
	/**
	 * Starts at 1, so the first load-more asks for page 2.
	 */
	private int pageNo = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.abl;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Toolbar toolbar = findView(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		String fieldValue = getIntent().getStringExtra("fieldValue");
		setTitle(fieldValue);

		searchParams = new SearchParams();
		searchParams.setFieldValue(fieldValue);
		// pageCount carries the page being requested, not a total, as the listeners below show.
		searchParams.setPageCount(pageNo);
		searchParams.setPageSize(pageSize);

		refreshLayout = findView(R.id.refreshLayout);
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// A refresh always restarts at page 1, and onSearchComplete clears the adapter for
				// that page before adding.
				searchParams.setPageCount(1);
				loadSearchList(searchParams.toJson());
			}

			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// For example, 45 results at 20 per page give 2.25 pages. After page 2 loads, 2.25
				// > 2 requests page 3. After page 3, 2.25 > 3 fails and the footer reports no more
				// data.
				if (totalPages > pageNo) {
					searchParams.setPageCount(pageNo + 1);
					loadSearchList(searchParams.toJson());
				} else {
					refreshlayout.finishLoadMoreWithNoMoreData();//提示没有更多数据
				}
			}
		});

		bookAdapter = new BookListAdapter(this);
		listView = findView(R.id.listView);
		listView.setAdapter(bookAdapter);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(this);

		fabTop = findView(R.id.fabTop);
		fabTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.smoothScrollToPosition(0);
			}
		});

		// autoRefresh fires onRefresh, which starts the first page load.
		refreshLayout.autoRefresh();//加载指示器
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Index just past the last visible row, updated on every scroll event.
		private int lastVisibleItem;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The button appears only when scrolling stops with more than pageSize rows reached,
			// past the first page. Any other state hides it.
			if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem > pageSize) {
				fabTop.setVisibility(View.VISIBLE);
			} else {
				fabTop.setVisibility(View.GONE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisibleItem = firstVisibleItem + visibleItemCount;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Book book = bookAdapter.getItem(position);

		// BDA reads this Book back under the same "book" key.
		Bundle extras = new Bundle(1);
		extras.putSerializable("book", book);
		navigateWithExtras(BDA.class, extras);
	}

	private void loadSearchList(String json) {
		// While a search is pending, the new request is dropped and both indicators are stopped so
		// neither keeps spinning.
		if (searchCall != null) {
			refreshLayout.finishRefresh();
			refreshLayout.finishLoadMore();
			return;
		}

		// pageNo moves to the requested page only once it has arrived.
		final int requestedPage = searchParams.getPageCount();
		Logger.logByClass(BLA.class, "loadSearchList > json = " + json);

		String url = "http://www.lib.wust.edu.cn:8780/opac/ajax_search_adv.php";
		searchCall = HttpClient.getInstance().postJsonAsync(url, json, new ResultCallback<SearchResult>() {
			@Override
			protected SearchResult parseBody(Call call, ResponseBody body) throws IOException {
				return parseSearchResult(call, body);
			}

			protected SearchResult parseSearchResult(Call call, ResponseBody body) throws IOException {
				// body.string() reads the whole response at once, and it passes through
				// UnicodeUtil.decode before JSON parsing.
				String resultStr = UnicodeUtil.decode(body.string());

				Logger.logByClass(BLA.class, "parse, html = " + resultStr);

				return JsonUtil.fromJson(resultStr, new TypeToken<SearchResult>() {
				}.getType());
			}

			@Override
			protected void onComplete(Call call, Throwable error, SearchResult result) {
				onSearchComplete(call, error, result);
			}

			protected void onSearchComplete(Call call, Throwable error, SearchResult result) {
				// Clearing searchCall first lets loadSearchList accept new requests again, after
				// success or failure alike.
				searchCall = null;
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();

				// On error, pageNo and the list stay as they were, so the next load-more asks for
				// the same page again.
				if (error != null) {
					String errStr = Log.getStackTraceString(error);
					Logger.logByClass(BLA.class, "loadSearchList >> " + errStr);
				} else {
					String msgStr = String.valueOf(result.content);
					Logger.logByClass(BLA.class, "result = " + msgStr);

					// Multiplying by 1.0f makes the division floating point, so 45 results give
					// 2.25 pages, not 2.
					totalPages = result.total * 1.0f / pageSize;
					pageNo = requestedPage;

					// Page 1 replaces the list; later pages append to it.
					if (pageNo == 1) {
						bookAdapter.clear();
					}
					bookAdapter.addAll(result.content);
					bookAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
