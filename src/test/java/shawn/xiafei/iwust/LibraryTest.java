/*
 * Drives the library screens end to end against CampusServer. It covers the main screen's keyword
 * search, the result list and book detail, the bulletins and their detail page, the overdue list
 * with its reader search, and the FAQ page. The Screens rule gives each test a fresh server and
 * closes its activities afterwards. screens.campus.setDown makes requests fail, so the tests can
 * check that a failed load neither skips a page nor clears what is shown. Screens.next reads the
 * intent an activity started instead of launching it.
 */
package shawn.xiafei.iwust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shawn.xiafei.iwust.lib.BDA;
import shawn.xiafei.iwust.lib.BLA;
import shawn.xiafei.iwust.lib.LBDA;
import shawn.xiafei.iwust.lib.model.Book;
import shawn.xiafei.iwust.main.MainActivity;

/** The library's pages, started from the main screen, against the campus stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void keywordSearchOpensResultsForKeywordOrSuggestionButNotBlank() {
        MainActivity main = screens.open(MainActivity.class, null);
        ListView suggestions = main.findViewById(R.id.listView);
        // The main screen loads ten suggestions on open, and item 0 is the server's first one.
        Await.until(() -> suggestions.getCount() == 10);
        assertEquals("Java编程思想", suggestions.getAdapter().getItem(0));

        EditText keyword = main.findViewById(R.id.etKeyword);
        // A keyword of spaces only counts as blank, so no screen is started.
        keyword.setText("   ");
        main.findViewById(R.id.btnSearch).performClick();
        assertNull(Screens.next(main));

        // The spaces around the keyword are trimmed before it goes into the fieldValue extra.
        keyword.setText(" 三体 ");
        main.findViewById(R.id.btnSearch).performClick();
        Intent results = Screens.next(main);
        assertEquals(BLA.class.getName(), results.getComponent().getClassName());
        assertEquals("三体", results.getStringExtra("fieldValue"));

        // Tapping the suggestion at position 1 searches for that suggestion's text.
        suggestions.performItemClick(null, 1, 1);
        assertEquals("Java核心技术", Screens.next(main).getStringExtra("fieldValue"));
    }

    @Test
    public void resultsPageTwentyAtATimeUntilTheLastPageAndReload() {
        BLA results = screens.open(BLA.class, new Intent().putExtra("fieldValue", "计算机"));
        ListView list = results.findViewById(R.id.listView);
        SmartRefreshLayout refresh = results.findViewById(R.id.refreshLayout);
        // The first page holds 20 books, and the title repeats the keyword.
        Await.until(() -> list.getCount() == 20);
        assertEquals("计算机", results.getTitle());
        assertTrue(((Book) list.getAdapter().getItem(0)).title.contains("计算机"));

        // A load-more that fails skips no page.
        screens.campus.setDown(true);
        // With the server down the load-more fails. Waiting for None ensures the failed load has
        // finished before the server comes back.
        Await.pullUp(refresh);
        Await.until(() -> refresh.getState() == RefreshState.None);
        screens.campus.setDown(false);
        Await.pullUp(refresh);
        // 22 = 20 + 2: the retry fetched page 2, which holds the last two books. The 22nd is book
        // number 22, so the failure did not move the page counter on.
        Await.until(() -> list.getCount() == 22);
        assertEquals(22, ((Book) list.getAdapter().getItem(21)).num);

        Await.pullUp(refresh);
        // This pull finds no further page. The check accepts a load that is finishing or one that
        // never opened.
        Await.until(() -> refresh.getState().isFinishing || !refresh.getState().isOpening);
        // settle then gives any stray request time to arrive, and the count must still be 22.
        Await.settle();
        assertEquals(22, list.getCount());

        Await.pullDown(refresh);
        // A pull-down reloads from page 1, replacing the 22 rows with the first 20.
        Await.until(() -> list.getCount() == 20);

        // Position 3 is the fourth row, book number 4. The Book travels to BDA as a serializable
        // extra.
        list.performItemClick(null, 3, 3);
        Intent detail = Screens.next(results);
        assertEquals(BDA.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, ((Book) detail.getSerializableExtra("book")).num);
    }

    @Test
    public void bookDetailShowsCoverSummaryAndHoldings() {
        BLA results = screens.open(BLA.class, new Intent().putExtra("fieldValue", "Java编程思想"));
        ListView list = results.findViewById(R.id.listView);
        // This exact title matches a single book.
        Await.until(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The detail screen is opened with the very intent the list started.
        BDA detail = screens.open(BDA.class, Screens.next(results));

        ImageView cover = detail.findViewById(R.id.imgLogo);
        TextView summary = detail.findViewById(R.id.tvSummary);
        RecyclerView holdings = detail.findViewById(R.id.recyclerView);
        // Cover, summary and holdings load separately, so the wait covers all three.
        Await.until(() -> cover.getDrawable() != null && summary.length() > 0 && holdings.getAdapter().getItemCount() > 0);
        // The stand-in draws a 90x120 cover; the placeholder ic18 would be 60x80.
        assertNotEquals(R.drawable.ic18, shadowOf(cover.getDrawable()).getCreatedFromResId());
        // The drawable must be a BitmapDrawable decoded from the server's image.
        assertEquals(90, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        assertEquals("埃克尔", ((TextView) detail.findViewById(R.id.tvAuthor)).getText().toString());
        // The summary has a line break before its body text.
        assertTrue(summary.getText().toString().contains("\n本书"));
        // With holdings present the empty hint stays GONE; the next test covers the opposite case.
        assertEquals(View.GONE, detail.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(1, holdings.getAdapter().getItemCount());
    }

    @Test
    public void bookDetailOfUnknownBookShowsPlaceholdersAndEmptyHint() {
        Book unknown = new Book();
        unknown.title = "无此书";
        unknown.isbn = "0000000000000";
        unknown.marcRecNo = "0000000000";
        // A Book built by hand and never returned by a search, opened directly on the detail
        // screen.
        BDA detail = screens.open(BDA.class, new Intent().putExtra("book", unknown));

        ImageView cover = detail.findViewById(R.id.imgLogo);
        TextView summary = detail.findViewById(R.id.tvSummary);
        View empty = detail.findViewById(R.id.tvEmpty);
        // When nothing is found, the cover stays the ic18 placeholder, the summary is a fixed text
        // and the empty hint becomes visible.
        Await.until(() -> cover.getDrawable() != null && summary.length() > 0 && empty.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic18, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertEquals("没找到", summary.getText().toString());
    }

    @Test
    public void bulletinsPageUntilThePagersLastPageThenOpenOne() {
        // page chooses the bulletins drawer item and idles so its fragment is attached.
        MainActivity main = screens.page(R.id.nav_menu_lib_bullet);
        assertEquals("图书馆 > 公告", main.getTitle());
        ListView list = main.findViewById(R.id.listView);
        SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // Bulletins page ten at a time.
        Await.until(() -> list.getCount() == 10);
        // A load-more that fails skips no page.
        screens.campus.setDown(true);
        Await.pullUp(refresh);
        // A failed load shows a toast starting with 出错了. String.valueOf turns "no toast yet" into
        // "null", so the check just stays false.
        Await.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("出错了"));
        screens.campus.setDown(false);
        // Pulls aiming at 20, 30, 40 and 50 rows. The list tops out at 45, so the fourth pull adds
        // only 5 and the wait for min(50, 45) = 45 ends there.
        for (int count = 20; count <= 50; count += 10) {
            Await.pullUp(refresh);
            int expected = Math.min(count, 45);
            Await.until(() -> list.getCount() == expected);
        }
        // A reload that fails leaves the shown pages, and the next load-more appends none again.
        ShadowToast.reset();
        // Toasts were reset just above, so the error toast awaited below can only come from this
        // failed reload.
        screens.campus.setDown(true);
        Await.pullDown(refresh);
        Await.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("出错了"));
        screens.campus.setDown(false);
        // The failed reload left the 45 rows and the last-page position in place, so this pull
        // appends nothing and shows the no-more-pages toast.
        Await.pullUp(refresh);
        Await.until(() -> "我是有底线的！".equals(ShadowToast.getTextOfLatestToast()));
        Await.settle();
        assertEquals(45, list.getCount());

        Await.pullDown(refresh);
        // A successful reload goes back to the first ten.
        Await.until(() -> list.getCount() == 10);

        list.performItemClick(null, 0, 0);
        // Item 0 opens LBDA with the intent the main screen started.
        LBDA detail = screens.open(LBDA.class, Screens.next(main));
        WebView body = detail.findViewById(R.id.webView);
        Await.until(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        // The bulletin body goes into the WebView as HTML data, with a max-width:100% style added.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("max-width:100%"));
        assertEquals("2018-05-28", ((TextView) detail.findViewById(R.id.tvDate)).getText().toString());

        // The fab hands the bulletin's page address to a browser through an ACTION_VIEW intent.
        detail.findViewById(R.id.fab).performClick();
        Intent browser = Screens.next(detail);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.lib.wust.edu.cn/bullet/show.aspx?id=4211", browser.getDataString());
    }

    @Test
    public void bulletinsLeftWhileTheirRequestFailsLoadWhenShownAgain() {
        MainActivity main = screens.open(MainActivity.class, null);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The server is down before the page is shown, so the bulletins' first load fails.
        screens.campus.setDown(true);
        main.onNavigationItemSelected(menu.findItem(R.id.nav_menu_lib_bullet));
        main.getSupportFragmentManager().executePendingTransactions();
        // Switching to the FAQ page leaves the bulletins page behind with only its failed load.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_menu_lib_faq));
        main.getSupportFragmentManager().executePendingTransactions();
        Await.settle();
        screens.campus.setDown(false);

        // Coming back must load the bulletins again, and ten rows prove it did.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_menu_lib_bullet));
        main.getSupportFragmentManager().executePendingTransactions();
        ListView list = main.findViewById(R.id.listView);
        Await.until(() -> list.getCount() == 10);
    }

    @Test
    public void overdueListPagesFullListOrSearchesByReader() {
        MainActivity main = screens.page(R.id.nav_menu_lib_exceed);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // The overdue list is a RecyclerView paging ten at a time, like the bulletins.
        Await.until(() -> list.getAdapter().getItemCount() == 10);
        // A load-more that fails skips no page.
        screens.campus.setDown(true);
        Await.pullUp(refresh);
        Await.until(() -> refresh.getState() == RefreshState.None);
        screens.campus.setDown(false);
        for (int count = 20; count <= 50; count += 10) {
            Await.pullUp(refresh);
            int expected = Math.min(count, 45);
            Await.until(() -> list.getAdapter().getItemCount() == expected);
        }
        // The last page reached, the next pull asks for no page past it.
        Await.pullUp(refresh);
        // The toast ends the wait, and settle then checks that no late page arrives.
        Await.until(() -> "我是有底线的！".equals(ShadowToast.getTextOfLatestToast()));
        Await.settle();
        assertEquals(45, list.getAdapter().getItemCount());

        EditText reader = main.findViewById(R.id.cetReader);
        // A reader name narrows the list to that reader's five entries on the server.
        reader.setText("朱伯铨");
        // tap sends touch events through the window, so the search fab is hit only if nothing
        // covers it.
        Screens.tap(main, main.findViewById(R.id.fabSearch));
        Await.until(() -> list.getAdapter().getItemCount() == 5);

        // An empty name goes back to the full list's first page.
        reader.setText("");
        Screens.tap(main, main.findViewById(R.id.fabSearch));
        Await.until(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void faqPageShows() {
        MainActivity main = screens.page(R.id.nav_menu_lib_faq);
        // settle lets the page finish before its title and text are read.
        Await.settle();
        assertEquals("图书馆 > 常见问题", main.getTitle());
        ViewGroup content = main.findViewById(R.id.drawer_content_layout);
        // The FAQ text is the first child of the first child of the content layout.
        TextView faq = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(faq.getText().toString().startsWith("常见问题"));
    }
}
