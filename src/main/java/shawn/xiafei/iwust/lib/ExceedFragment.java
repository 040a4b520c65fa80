/*
 * Lists Exceed records scraped from HTML tables on the library website in a RecyclerView under a
 * SmartRefreshLayout. Each record holds reader, unit, date, barcode and book, taken from one table
 * row. A refresh with an empty search box posts the ASP.NET form of exceed.aspx for page 1, and a
 * load-more posts it for the next page, reading the total page count from the same response. A
 * refresh with text in the box sends a GET to b_result.aspx and shows that one unpaged result set.
 * Both paths share pendingCall: while it is non-null a new request is refused with a toast, and
 * each completion callback sets it back to null before updating the list.
 */
package shawn.xiafei.iwust.lib;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import shawn.xiafei.core.widget.ClearEditText;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.adapter.ExceedAdapter;
import shawn.xiafei.iwust.lib.model.Exceed;
import shawn.xiafei.iwust.net.DocumentCallback;
import shawn.xiafei.iwust.net.HttpClient;

public class ExceedFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ClearEditText searchEditText;

    /**
     * The request in flight, or null when idle. Each request method checks it first and stores its
     * new Call here, and the matching completion callback resets it, so a refresh or load-more
     * started mid-request is turned away.
     */
    private Call pendingCall;

    private ExceedAdapter exceedAdapter;
    /**
     * 1-based page last requested from exceed.aspx; a search also resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Page count read from the labBackPage span of each exceed.aspx response. It starts at 1 while
     * currentPage is also 1, so load-more reports the end until a first page has loaded.
     */
    private int totalPages = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fle;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        searchEditText = findView(R.id.cetReader);
        refreshLayout = findView(R.id.refreshLayout);
        recyclerView = findView(R.id.recyclerView);

        exceedAdapter = new ExceedAdapter();
        recyclerView.setAdapter(exceedAdapter);

        // The search button only starts the refresh; autoRefresh fires onRefresh, which reads the
        // search box and picks which request to send.
        findView(R.id.fabSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh();
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            // Advances the full list by one page. If the search box holds text, or currentPage has
            // reached totalPages, it shows the end-of-list toast instead.
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                String readerName = searchEditText.getText().toString().trim();
                // Paging only applies to the full list, not to search results
                if (!TextUtils.isEmpty(readerName) || currentPage >= totalPages) {
                    refreshlayout.finishLoadMoreWithNoMoreData();
                    Toast.makeText(getContext(), "我是有底线的！", Toast.LENGTH_SHORT).show();
                } else {
                    loadExceedPage(1);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Trimmed so a box holding only spaces counts as empty and reloads the full list
                // from page 1 rather than searching for blanks.
                String readerName = searchEditText.getText().toString().trim();
                if (TextUtils.isEmpty(readerName)) {
                    loadExceedPage(0);
                } else {
                    searchExceeds(readerName);
                }
            }
        });
        // Triggers onRefresh once the listener is in place, so the first list loads without user
        // action.
        refreshLayout.autoRefresh();
    }

    /**
     * Runs one search on b_result.aspx for the given trimmed keyword and replaces the list with
     * the matches; these results are not paged.
     */
    private void searchExceeds(String keyword) {
        if (pendingCall != null) {
            Toast.makeText(getContext(), "请等待上一个操作完成！", Toast.LENGTH_SHORT).show();
            // Closes the refresh header or load-more footer that led here, since no callback will
            // arrive to close it.
            refreshLayout.closeHeaderOrFooter();
        } else {
            currentPage = 1;
            // Emptied before the request goes out, so a failed search leaves the list empty rather
            // than showing the previous rows.
            exceedAdapter.clear();
            exceedAdapter.notifyDataSetChanged();

            Map<String, String> params = new HashMap<>(2);
            params.put("type", "exceed");
            params.put("search", keyword);
            // GET with query parameters type=exceed and search set to the keyword; the Call stays
            // in pendingCall until onExceedsComplete clears it.
            pendingCall = HttpClient.getInstance().getAsync("http://www.lib.wust.edu.cn/bullet/b_result.aspx",
                    params, new DocumentCallback<List<Exceed>>() {
                        @Override
                        protected List<Exceed> parseDocument(Document body) {
                            return parseExceeds(body);
                        }

                        @Override
                        protected void onComplete(Call call, Throwable error, List<Exceed> result) {
                            onExceedsComplete(call, error, result);
                        }

                        // Reads the table with id ContentPlaceHolder2_exceed, skips its first tr
                        // and maps the first five td cells of each remaining row, in order, to
                        // reader, unit, date, barcode and book. A page without that table yields
                        // an empty list. Each kept row needs at least five cells; extra cells are
                        // ignored.
                        protected List<Exceed> parseExceeds(Document body) {
                            List<Exceed> exceeds = new ArrayList<>(20);
                            Element exceedNode = body.selectFirst("table#ContentPlaceHolder2_exceed");
                            if (null != exceedNode) {
                                Elements trNodes = exceedNode.select("tr");
                                trNodes.remove(0);
                                for (Element tr : trNodes) {
                                    Elements tdNodes = tr.select("td");
                                    Exceed e = new Exceed();
                                    e.reader = tdNodes.get(0).text();
                                    e.unit = tdNodes.get(1).text();
                                    e.date = tdNodes.get(2).text();
                                    e.barcode = tdNodes.get(3).text();
                                    e.book = tdNodes.get(4).text();
                                    exceeds.add(e);
                                }
                            }
                            return exceeds;
                        }

                        // Clears pendingCall before anything else so the next refresh is accepted
                        // even after a failure, then closes the header or footer. On error the
                        // failure is only logged; on success the rows are appended to the list
                        // emptied in searchExceeds.
                        protected void onExceedsComplete(Call call, Throwable error, List<Exceed> exceeds) {
                            pendingCall = null;
                            refreshLayout.closeHeaderOrFooter();
                            if (error != null) {
                                Logger.log("queryExceeds >> error = " + Log.getStackTraceString(error));
                            } else {
                                exceedAdapter.addAll(exceeds);
                                exceedAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Posts the exceed.aspx form for one page of the full list. Callers pass 0 from onRefresh and
     * 1 from onLoadMore.
     */
    private void loadExceedPage(final int pageDelta) {
        if (pendingCall != null) {
            Toast.makeText(getContext(), "请等待上一个操作完成！", Toast.LENGTH_SHORT).show();
            refreshLayout.closeHeaderOrFooter();
        } else {
            // A pageDelta of 0 means start over at page 1. Any other value is added to the current
            // page, so page 3 with delta 1 requests page 4. currentPage moves before the request
            // is sent, and moves back if the request fails.
            final int previousPage = currentPage;
            // Example: with currentPage 3, a refresh (delta 0) requests page 1 and a load-more
            // (delta 1) requests page 4; previousPage holds 3 in both cases.
            if (0 == pageDelta) {
                currentPage = 1;
            } else {
                currentPage += pageDelta;
            }

            // ASP.NET form state posted back with the requested page number
            Map<String, String> params = new HashMap<>(5);
            // __VIEWSTATE and __EVENTVALIDATION are sent as the same fixed strings on every
            // request; only tbGo varies with the page.
            params.put("__VIEWSTATE",
                    "/wEPDwUKMTQxNTM4Mjc0OA9kFgJmD2QWAgIDD2QWAgIBD2QWCgIEDzwrABECAA8WBB4LXyFEYXRhQm91bmRnHgtfIUl0ZW1Db3VudAIUZAEQFgAWABYAFgJmD2QWKgIBD2QWCmYPDxYCHgRUZXh0BQnmnLHkvK/pk6hkZAIBDw8WAh8CBRXmnZDmlpnkuI7lhrbph5HlrabpmaJkZAICDw8WAh8CBRIxOTk4LTA1LTEzICAgICAgICBkZAIDDw8WAh8CBQhBMDMwMzQ2OWRkAgQPDxYCHwIFFeiDtuS9k+S4juihqOmdouWMluWtpmRkAgIPZBYKZg8PFgIfAgUJ5pyx5Lyv6ZOoZGQCAQ8PFgIfAgUV5p2Q5paZ5LiO5Ya26YeR5a2m6ZmiZGQCAg8PFgIfAgUSMTk5OC0wNS0xMyAgICAgICAgZGQCAw8PFgIfAgUIQTAzNDAxNzZkZAIEDw8WAh8CBRLlupTnlKjog7bkvZPljJblraZkZAIDD2QWCmYPDxYCHwIFCeacseS8r+mTqGRkAgEPDxYCHwIFFeadkOaWmeS4juWGtumHkeWtpumZomRkAgIPDxYCHwIFEjE5OTgtMDUtMTMgICAgICAgIGRkAgMPDxYCHwIFCEEwMzM1MTA1ZGQCBA8PFgIfAgUS6KGo6Z2i54mp55CG5YyW5a2mZGQCBA9kFgpmDw8WAh8CBQnmnLHkvK/pk6hkZAIBDw8WAh8CBRXmnZDmlpnkuI7lhrbph5HlrabpmaJkZAICDw8WAh8CBRIxOTk4LTA1LTEzICAgICAgICBkZAIDDw8WAh8CBQhBMDExOTAyM2RkAgQPDxYCHwIFD+ihqOmdouS4jueVjOmdomRkAgUPZBYKZg8PFgIfAgUJ5byg5pyd5a2dZGQCAQ8PFgIfAgUb5YyW5a2m5bel56iL5LiO5oqA5pyv5a2m6ZmiZGQCAg8PFgIfAgUSMTk5OC0wOS0xNSAgICAgICAgZGQCAw8PFgIfAgUIQTAzNDk1NjRkZAIEDw8WAh8CBSnliJ3nuqfnqIvluo/lkZjnuqfova/noazku7bnn6Xor4Yu56ysMueJiGRkAgYPZBYKZg8PFgIfAgUJ5byg5pyd5a2dZGQCAQ8PFgIfAgUb5YyW5a2m5bel56iL5LiO5oqA5pyv5a2m6ZmiZGQCAg8PFgIfAgUSMTk5OC0wOS0xNSAgICAgICAgZGQCAw8PFgIfAgUIQTAzMzU3MDVkZAIEDw8WAh8CBTHlrrbnlKjorqHnrpfmnLo66YCJ6LSt44CB5bqU55So44CB57u05oqk44CB5Y2H57qnZGQCBw9kFgpmDw8WAh8CBQnlvKDmnJ3lrZ1kZAIBDw8WAh8CBRvljJblrablt6XnqIvkuI7mioDmnK/lrabpmaJkZAICDw8WAh8CBRIxOTk4LTA5LTE1ICAgICAgICBkZAIDDw8WAh8CBQhBMDM0OTU1NmRkAgQPDxYCHwIFd+ivlemimOWIhuaekOS4juino+etlDrliJ3nuqfnqIvluo/lkZjnuqfjgIHnqIvluo/lkZjnuqfjgIHpq5jnuqfnqIvluo/lkZjnuqfjgIHns7vnu5/liIbmnpDlkZjnuqcuMTk5NOW5tOW6pi0xOTk15bm05bqmZGQCCA9kFgpmDw8WAh8CBQnpvprmraPoia9kZAIBDw8WAh8CBQzln7rnoYDor77pg6hkZAICDw8WAh8CBRIxOTk4LTExLTE2ICAgICAgICBkZAIDDw8WAh8CBQhBMDA3NTkyMmRkAgQPDxYCHwIFGOmrmOetieS7o+aVsOW4uOeUqOaWueazlWRkAgkPZBYKZg8PFgIfAgUJ5a6L5bu65bmzZGQCAQ8PFgIfAgUM566h55CG5a2m6ZmiZGQCAg8PFgIfAgUSMTk5OS0wMS0yOCAgICAgICAgZGQCAw8PFgIfAgUIQTAzMzc2NTRkZAIEDw8WAh8CBSHmlbDmja7lupPkuI7mlbDmja7lupPnrqHnkIbns7vnu59kZAIKD2QWCmYPDxYCHwIFCeWui+W7uuW5s2RkAgEPDxYCHwIFDOeuoeeQhuWtpumZomRkAgIPDxYCHwIFEjE5OTktMDEtMjggICAgICAgIGRkAgMPDxYCHwIFCEEwMzQ2NDIwZGQCBA8PFgIfAgUo5Zu+56S6Rm94cHJvIDIuNS8yLjYgZm9yIERPU+WfuuehgOaVmeeoi2RkAgsPZBYKZg8PFgIfAgUJ5a6L5bu65bmzZGQCAQ8PFgIfAgUM566h55CG5a2m6ZmiZGQCAg8PFgIfAgUSMTk5OS0wMS0yOCAgICAgICAgZGQCAw8PFgIfAgUIQTAzNDU0MDlkZAIEDw8WAh8CBRxGb3hwcm8gMi426auY57qn5byA5Y+R5oqA5benZGQCDA9kFgpmDw8WAh8CBQnpq5jlv5fmr4VkZAIBDw8WAh8CBRvotYTmupDkuI7njq/looPlt6XnqIvlrabpmaJkZAICDw8WAh8CBRIxOTk5LTAzLTI5ICAgICAgICBkZAIDDw8WAh8CBQhBMDE0MDA1MmRkAgQPDxYCHwIFIumAieeFpOWOguiuvuiuoeaJi+WGjCzlt6Xoibrpg6jliIZkZAIND2QWCmYPDxYCHwIFCemrmOW/l+avhWRkAgEPDxYCHwIFG+i1hOa6kOS4jueOr+Wig+W3peeoi+WtpumZomRkAgIPDxYCHwIFEjE5OTktMDMtMjkgICAgICAgIGRkAgMPDxYCHwIFCEEwMTQwMDU3ZGQCBA8PFgIfAgUh6YeN5LuL6LSo6YCJ54Wk55qE55CG6K665LiO5a6e6Le1ZGQCDg9kFgpmDw8WAh8CBQnpq5jlv5fmr4VkZAIBDw8WAh8CBRvotYTmupDkuI7njq/looPlt6XnqIvlrabpmaJkZAICDw8WAh8CBRIxOTk5LTAzLTI5ICAgICAgICBkZAIDDw8WAh8CBQhBMDM0NTUxMWRkAgQPDxYCHwIFFeefv+eJqeWKoOW3pemil+eykuWtpmRkAg8PZBYKZg8PFgIfAgUG6aKc5piMZGQCAQ8PFgIfAgUJ5Lq65LqL5aSEZGQCAg8PFgIfAgUSMTk5OS0xMi0xNCAgICAgICAgZGQCAw8PFgIfAgUIQTAzNDE3ODRkZAIEDw8WAh8CBTflvq7lnovorqHnrpfmnLrmioDmnK/lj4rlupTnlKg65LuOMTbkvY3liLAzMuS9jS7nrKwy54mIZGQCEA9kFgpmDw8WAh8CBQbpopzmmIxkZAIBDw8WAh8CBQnkurrkuovlpIRkZAICDw8WAh8CBRIxOTk5LTEyLTE0ICAgICAgICBkZAIDDw8WAh8CBQhBMDI4MTMxNmRkAgQPDxYCHwIFPeW+ruWei+iuoeeul+acuuaKgOacr+WPiuW6lOeUqDrlvq7lnovova/ku7bnoazku7blvIDlj5HmjIfljZdkZAIRD2QWCmYPDxYCHwIFCeadjui9qeenkWRkAgEPDxYCHwIFG+WMluWtpuW3peeoi+S4juaKgOacr+WtpumZomRkAgIPDxYCHwIFEjE5OTktMTItMjcgICAgICAgIGRkAgMPDxYCHwIFCEEwMTU3NTY0ZGQCBA8PFgIfAgU257qi5aSW5YWJ6LCx5Zyo5pyJ5py65YyW5a2m5ZKM6I2v54mp5YyW5a2m5Lit55qE5bqU55SoZGQCEg9kFgpmDw8WAh8CBQnmnY7ovannp5FkZAIBDw8WAh8CBRvljJblrablt6XnqIvkuI7mioDmnK/lrabpmaJkZAICDw8WAh8CBRIxOTk5LTEyLTI3ICAgICAgICBkZAIDDw8WAh8CBQhBMDE1NzU1NGRkAgQPDxYCHwIFFee6ouWkluWFieiwseazleWFpemXqGRkAhMPZBYKZg8PFgIfAgUJ6YOR6ZuB6ZOtZGQCAQ8PFgIfAgUJ5Lq65LqL5aSEZGQCAg8PFgIfAgUSMjAwMC0wMS0yMCAgICAgICAgZGQCAw8PFgIfAgUIQTAxNzY0NzRkZAIEDw8WAh8CBQ/plIzphbjnm5DplYDplIxkZAIUD2QWCmYPDxYCHwIFCemDkembgemTrWRkAgEPDxYCHwIFCeS6uuS6i+WkhGRkAgIPDxYCHwIFEjIwMDAtMDEtMjAgICAgICAgIGRkAgMPDxYCHwIFCEEwMTg2NTM2ZGQCBA8PFgIfAgUS6ZSM55qE5rm/5rOV5Ya254K8ZGQCFQ8PFgIeB1Zpc2libGVoZGQCBg8PFgIfAgUBMWRkAggPDxYCHwIFAzIwOWRkAgoPDxYCHgdFbmFibGVkaGRkAgwPDxYCHwRoZGQYAQUjY3RsMDAkQ29udGVudFBsYWNlSG9sZGVyMiRHcmlkVmlldzMPPCsADAEIAgFkdEpRVEyIerhyjGVe5c/5Vn+ci6MiwKOSDWpyWor9rqo=");
            params.put("__EVENTVALIDATION",
                    "/wEWCQLA6ajKCQLptOCnBAKHusljAqWf39IGAuTKsFQCksSujgsC9ei59AMCxbjJgwQCoavJ6Qc900/GVT8r024vP+AOgv+lWWxTJZRtjlzu8A4yg3oG3Q==");
            params.put("ctl00$ContentPlaceHolder2$TextBox1", "");
            // Page number as decimal text, e.g. "4" when currentPage is 4. btnGo with value GO
            // posts the form as if its go button were pressed.
            params.put("ctl00$ContentPlaceHolder2$tbGo", currentPage + "");
            params.put("ctl00$ContentPlaceHolder2$btnGo", "GO");
            // POST of the form fields above; the Call is stored in pendingCall until this
            // callback's onExceedsComplete clears it.
            pendingCall = HttpClient.getInstance().postAsync("http://www.lib.wust.edu.cn/bullet/exceed.aspx",
                    params, new DocumentCallback<List<Exceed>>() {
                        @Override
                        protected List<Exceed> parseDocument(Document body) {
                            return parseExceeds(body);
                        }

                        @Override
                        protected void onComplete(Call call, Throwable error, List<Exceed> result) {
                            onExceedsComplete(call, error, result);
                        }

                        // Besides returning rows, sets totalPages from the labBackPage span, whose
                        // text must be a plain integer: a span reading 12 makes onLoadMore stop
                        // once currentPage reaches 12. Rows come from table
                        // ContentPlaceHolder2_GridView3, first tr skipped and cells mapped in the
                        // same order as in the search parser.
                        protected List<Exceed> parseExceeds(Document body) {
                            Element spanNode = body.selectFirst("span#ContentPlaceHolder2_labBackPage");
                            Logger.log("getExceeds >> totalPage = " + spanNode.text());
                            totalPages = Integer.valueOf(spanNode.text());
                            List<Exceed> exceeds = new ArrayList<>(20);
                            Element exceedNode = body.selectFirst("table#ContentPlaceHolder2_GridView3");
                            if (null != exceedNode) {
                                Elements trNodes = exceedNode.select("tr");
                                trNodes.remove(0);
                                for (Element tr : trNodes) {
                                    Elements tdNodes = tr.select("td");
                                    Exceed e = new Exceed();
                                    e.reader = tdNodes.get(0).text();
                                    e.unit = tdNodes.get(1).text();
                                    e.date = tdNodes.get(2).text();
                                    e.barcode = tdNodes.get(3).text();
                                    e.book = tdNodes.get(4).text();
                                    exceeds.add(e);
                                }
                            }
                            return exceeds;
                        }

                        // Unlike the search callback, this one keeps the list across pages: a
                        // successful page 1 replaces the rows and any later page is appended.
                        // Example: a refresh from page 3 sets currentPage to 1, so the list is
                        // cleared before adding; a load-more from 1 to 2 appends.
                        protected void onExceedsComplete(Call call, Throwable error, List<Exceed> exceeds) {
                            pendingCall = null;
                            refreshLayout.closeHeaderOrFooter();
                            if (error != null) {
                                // Restores the page from before the request so a retried refresh
                                // or load-more asks for the same page again.
                                currentPage = previousPage;
                                Logger.log("getExceeds >> error = " + Log.getStackTraceString(error));
                            } else {
                                // currentPage is 1 here only after a refresh, because load-more
                                // adds 1 to a value that is at least 1.
                                if (1 == currentPage) {
                                    exceedAdapter.clear();
                                }
                                exceedAdapter.addAll(exceeds);
                                exceedAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }
}
