/*
 * Shows the library bulletins in a ListView inside a SmartRefreshLayout. Each load posts an
 * ASP.NET page-jump postback for one page to the bulletin page, reads the pager's option count and
 * the bulletin entries from the returned HTML, and then either replaces the adapter's items or
 * appends to them. loadPage and its callback share currentPage, totalPages and call. call admits
 * one request at a time, and currentPage moves before the request is sent and is moved back if the
 * request fails. Tapping an entry hands that Bullet to LBDA.
 */
package shawn.xiafei.iwust.lib;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import shawn.xiafei.core.fragment.BaseFragment;
import shawn.xiafei.core.log.Logger;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.adapter.BulletAdapter;
import shawn.xiafei.iwust.lib.model.Bullet;
import shawn.xiafei.iwust.net.DocumentCallback;
import shawn.xiafei.iwust.net.HttpClient;

/**
 * Lists the library's bulletins page by page and opens one when tapped.
 */
public class BulletListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;

    /**
     * The page count reported by the server, rewritten by every parsed reply. onLoadMore compares
     * it with currentPage.
     */
    private int totalPages = 1;
    /**
     * The 1-based page loaded last, or the page now being loaded. handleResult restores the
     * earlier value if the load fails.
     */
    private int currentPage = 1;
    private BulletAdapter adapter;

    /**
     * The request in flight, or null when no request is running.
     */
    private Call call;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        refreshLayout = findView(R.id.refreshLayout);
        listView = findView(R.id.listView);
        emptyView = findView(R.id.tvEmpty);

        adapter = new BulletAdapter();
        listView.setAdapter(adapter);
        // The empty view shows whenever the adapter has no items, including after a reload that
        // returns none.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout rf) {
                // totalPages stays 1 until the first response is parsed, so loading more is
                // refused before then.
                if (currentPage >= totalPages) {
                    Toast.makeText(getContext(), "我是有底线的！", Toast.LENGTH_SHORT).show();
                    // This ends the load-more indicator that triggered the callback; without it
                    // the footer would keep spinning.
                    rf.closeHeaderOrFooter();
                    return;
                }
                // This asks for the next page, which is appended.
                loadPage(1);
            }

            @Override
            public void onRefresh(RefreshLayout rf) {
                // A pull-down reloads from page 1 and replaces the list.
                loadPage(0);
            }
        });

        // The first page is loaded as soon as the views exist, with no pull gesture needed.
        loadPage(0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Bullet b = adapter.getItem(pos);
        Logger.log("position = " + pos + ", href = " + b.href);

        Bundle extras = new Bundle(1);
        // The tapped bullet is the only extra, under the key "bullet".
        extras.putSerializable("bullet", b);
        // LBDA receives the bullet through the Bundle, so Bullet must stay Serializable.
        navigateWithExtras(LBDA.class, extras);
    }

    /**
     * 加载公告列表。
     *
     * @param deltaPageIndex 翻页增量，0 表示回到第一页，负数表示往前翻
     */
    private void loadPage(final int deltaPageIndex) {
        // Only one request may be in flight. The field is cleared in handleResult on both success
        // and failure, or when the views go away, so a load started meanwhile is refused without
        // touching currentPage.
        if (call != null) {
            Toast.makeText(getContext(), "别急，等等上一个操作。", Toast.LENGTH_SHORT).show();
            // Closing the header or footer here ends the gesture that asked for this refused load.
            refreshLayout.closeHeaderOrFooter();
            return;
        }

        // A delta of 0 restarts at page 1; otherwise the delta is added. For example, with
        // currentPage 2 and delta 1, page 3 is requested. A failed request restores the page.
        final int previousPage = currentPage;
        // For example, with currentPage 3 and delta 0 page 1 is requested; if that request fails,
        // previousPage puts 3 back.
        if (deltaPageIndex == 0) {
            currentPage = 1;
        } else {
            currentPage += deltaPageIndex;
        }

        Map<String, String> formInputs = new HashMap<>(7);
        // The server returns a page only in answer to this page-jump postback. The same fixed
        // __VIEWSTATE and __EVENTVALIDATION go with every request; only PageJump carries the page
        // number.
        formInputs.put("__EVENTTARGET", "ctl00$ContentPlaceHolder2$DataPager1$ctl00$PageJump");
        // The other ASP.NET postback fields and the search box are sent empty.
        formInputs.put("__EVENTARGUMENT", "");
        formInputs.put("__LASTFOCUS", "");
        formInputs.put("__VIEWSTATE", "/wEPDwULLTE4OTk3MjA4NzMPZBYCZg9kFgICAw9kFgICAQ9kFggCBA8UKwACDxYEHgtfIURhdGFCb3VuZGceC18hSXRlbUNvdW50AowBZGQWJGYPZBYCZg8VAwQ0MjExqgHlhbPkuo7nu4Tnu4fmiJHmoKHor7vogIXlj4LliqDlhajlm73pppblsYrjgI7lm77kuabppobmna/kuLvpopjmtbfmiqXliJvmhI/orr7orqHlpKfotZvjgI88YnIvPuaaqOa5luWMl+ecgemmluWxiuOAjuWbvuS5pummhuadr+S4u+mimOa1t+aKpeWIm+aEj+iuvuiuoeWkp+i1m+OAj+eahOmAmuefpQoyMDE4LTA1LTExZAIBD2QWAmYPFQMENDIwOSHlm77kuabppobmsYfmlofns7vnu5/ljYfnuqfpgJrnn6UKMjAxOC0wNS0wNGQCAg9kFgJmDxUDBDQyMDcq5Zu+5Lmm6aaG5Yqz5Yqo6IqC5pyf6Ze05byA44CB6Zet6aaG5YWs5ZGKCjIwMTgtMDQtMjNkAgMPZBYCZg8VAwQ0MjA1JOWAn+mYheS5i+aYn+iNkOi0rea0u+WKqOaKveWllue7k+aenAoyMDE4LTA0LTIzZAIED2QWAmYPFQMENDIwMy3lhbPkuo7kuL7lip7kv6Hmga/ntKDlhbvns7vliJforrLluqfnmoTpgJrnn6UKMjAxOC0wNC0xN2QCBQ9kFgJmDxUDBDQyMDJR5q2m5rGJ56eR5oqA5aSn5a2m4oCc5Y2a55yL5p2v4oCd5a+75om+5pyA576O5LmL5aOw5pyX6K+75aSn6LWb5Yaz6LWb5Y2z5bCG5omT5ZONCjIwMTgtMDQtMTNkAgYPZBYCZg8VAwQ0MjAxJ+WbvuS5pummhua4heaYjuacn+mXtOW8gOOAgemXremmhuWFrOWRigoyMDE4LTA0LTA0ZAIHD2QWAmYPFQMENDIwMEDmrabmsYnnp5HmioDlpKflraYyMDE45bm05LiW55WM6K+75Lmm5pel4oCc562U6aKY5oq95aWW4oCd5rS75YqoCjIwMTgtMDMtMzBkAggPZBYCZg8VAwQ0MTk5KzIwMTjkuJbnlYzor7vkuabml6XlgJ/pmIXkuYvmmJ/ojZDotK3mtLvliqgKMjAxOC0wMy0zMGQCCQ9kFgJmDxUDBDQxOThE5oOF57O75Y2B5Zub6L2977yM6KeI5paH5rC455u45Ly04oCU4oCUQ0FTSEzljYHlm5vlkajlubTkvJjmg6DmtLvliqgKMjAxOC0wMy0yMmQCCg9kFgJmDxUDBDQxOTYe5Zu+5Lmm6aaG54Ot6Ze55bqG4oCc5LiJ5YWr4oCdCjIwMTgtMDMtMDhkAgsPZBYCZg8VAwQ0MTk1LeWQjOWtpu+8jOWbvuS5pummhuWWiuS9oOW4puS5puWbnuWutui/h+aYpeiKggoyMDE4LTAxLTIyZAIMD2QWAmYPFQMENDE5NFTlhbPkuo7nu4Tnu4fmiJHmoKHor7vogIXlj4LliqDlhajlm73lpKflrabnlJ/kuK3ljY7nu4/lhbjnvo7mlofor7Xor7vlpKfotZvnmoTpgJrnn6UKMjAxOC0wMS0xNmQCDQ9kFgJmDxUDBDQxOTMl5Zu+5Lmm6aaGMjAxOOW5tOW6puWvkuWBh+W8gOmmhuWFrOWRigoyMDE4LTAxLTE2ZAIOD2QWAmYPFQMENDE5MSrluKbkuIDmnKzlpb3kuablm57lrrbov4fmmKXoioLkuLvpopjkuabljZUKMjAxOC0wMS0wNWQCDw9kFgJmDxUDBDQxOTBi44CQ5a2m5oeCIOW8hOmAmiDlgZrlrp7jgJEg5Zu+5Lmm6aaGIOWtpuS5oOi0r+W9u+WFmueahOWNgeS5neWkp+eyvuelniDlm77kuabppoblt6XkvZzmnInmlrDmsJTosaEKMjAxOC0wMS0wNGQCEA9kFgJmDxUDBDQxODkxMjAxN+W5tOWtpuacr+i1hOa6kOaOqOW5v+ernui1m+migeWlluWkp+S8muWPrOW8gAoyMDE4LTAxLTA0ZAIRD2QWAmYPFQMENDE4OC3lgKHorq7kuabvvJrluKbkuIDmnKzlpb3kuabvvIzlm57lrrbov4fmmKXoioIKMjAxOC0wMS0wM2QCBg8PZA8QFgJmAgEWAhYCHg5QYXJhbWV0ZXJWYWx1ZWQWAh8CZBYCAgMCA2RkAggPFCsAAmQQFgAWABYAZAIKDxQrAAJkEBYAFgAWABYCZg9kFgICAQ8QDxYCHwBnZA8WCGYCAQICAgMCBAIFAgYCBxYIEAUBMQUBMWcQBQEyBQEyZxAFATMFATNnEAUBNAUBNGcQBQE1BQE1ZxAFATYFATZnEAUBNwUBN2cQBQE4BQE4ZxYBAgFkGAMFJGN0bDAwJENvbnRlbnRQbGFjZUhvbGRlcjIkRGF0YVBhZ2VyMQ8UKwAEZAISAhICjAFkBSRjdGwwMCRDb250ZW50UGxhY2VIb2xkZXIyJERhdGFQYWdlcjIPFCsABGQCEgISAowBZAUjY3RsMDAkQ29udGVudFBsYWNlSG9sZGVyMiRMaXN0VmlldzEPFCsADmRkZGRkZGQ8KwASAAKMAWRkZAISAhJkTNx69V3kN/N7F7H+dHiOcwVVTm5kOJ/1fE0rhsNBOyA=");
        formInputs.put("__EVENTVALIDATION", "/wEWEALik8iiAQLptOCnBAKHusljAtbooswBAtbojvEIAtbo+hUC1ujmugcCiJnolQwCh/bCewKG9sJ7AoX2wnsChPbCewKD9sJ7AoL2wnsCgfbCewKQ9sJ7ZuBkd3hh8e/5A4/ijJoDk1Lvso2xvf0eOBuMvc3wXNw=");
        formInputs.put("ctl00$ContentPlaceHolder2$TextBox1", "");
        // The page number is sent as decimal text, for example "3" for page 3.
        formInputs.put("ctl00$ContentPlaceHolder2$DataPager1$ctl00$PageJump", "" + currentPage);

        // This URL is fixed here and does not follow UrlConfig.
        call = HttpClient.getInstance().postAsync("http://www.lib.wust.edu.cn/bullet/bullet.aspx", formInputs, new DocumentCallback<List<Bullet>>() {
            @Override
            protected List<Bullet> parseDocument(Document doc) {
                return parseBullets(doc);
            }

            @Override
            protected void onComplete(Call call, Throwable throwable, List<Bullet> data) {
                handleResult(call, throwable, data);
            }

            protected List<Bullet> parseBullets(Document doc) {
                // The pager's options are read from the select element inside
                // span#ContentPlaceHolder2_DataPager1.
                Elements elemPageIndices = doc.select("span#ContentPlaceHolder2_DataPager1 > select > option");
                // The page count is the number of options in the pager's page-jump list and is
                // refreshed by every response. If the list has no options, this becomes 0, and
                // loading more is refused until a reload brings options back.
                totalPages = elemPageIndices.size();

                // Each bulletin is a div nested two levels deep in a cell of table#content. If
                // none match, the list is empty and a reload shows the empty view.
                Elements elemBullets = doc.select("table#content").select("tr > td > div > div");
                List<Bullet> bulletList = new ArrayList<>(elemBullets.size());
                for (Element bullet : elemBullets) {
                    Elements bulletFields = bullet.select("div > div");
                    Bullet b = new Bullet();

                    // Each entry must hold at least two fields: the first holds the "a.other"
                    // link, the second the date.
                    Element link = bulletFields.get(0).selectFirst("a.other");
                    b.title = link.text();
                    b.href = link.attr("href");
                    // An entry with fewer than two fields makes get(1) throw, which ends the parse
                    // for the whole page.
                    b.date = bulletFields.get(1).text();

                    bulletList.add(b);
                }

                return bulletList;
            }

            protected void handleResult(Call call, Throwable throwable, List<Bullet> bulletList) {
                // A call cancelled when the page's views went away has nothing left to show.
                if (call.isCanceled()) return;
                // The outer class has to be named because this method's own parameter is also
                // called call.
                BulletListFragment.this.call = null;
                // This closes whichever indicator started the load, on success and on failure.
                refreshLayout.closeHeaderOrFooter();
                if (throwable != null) {
                    // Moving the page back means the next load-more asks for the same page again.
                    currentPage = previousPage;
                    Toast.makeText(getContext(), "出错了：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    Logger.log(Log.getStackTraceString(throwable));
                } else {
                    // A reload replaces the shown items; any other delta appends the new page
                    // after them.
                    if (deltaPageIndex == 0) {
                        adapter.clear();
                    }

                    // On a reload the list is cleared only here, just before the new page is
                    // added, so the old items stay visible while the request runs.
                    adapter.addAll(bulletList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes handleResult return early instead of touching views that are gone.
        // Clearing the field lets loadPage run again when the views are rebuilt.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain refreshLayout, listView and tvEmpty.
        return R.layout.flb;
    }
}
