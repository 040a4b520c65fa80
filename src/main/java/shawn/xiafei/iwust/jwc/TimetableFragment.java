/*
 * Shows the student's timetable for a chosen term: picking a spinner entry triggers the refresh
 * layout, whose refresh listener runs queryTimetable. The query sends the term value and the
 * decrypted stored username to the timetable URL, and the callback turns the returned page into a
 * 5 by 7 grid of courses for the course table. The queryCall field blocks overlapping queries and
 * is cleared on completion. A page with a relogon form is reported as an error whose message sends
 * the user to the JLA login screen.
 */
package shawn.xiafei.iwust.jwc;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import shawn.xiafei.core.crypto.AesCrypto;
import shawn.xiafei.core.fragment.BaseFragment;
import shawn.xiafei.core.log.Logger;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.jwc.model.Course;
import shawn.xiafei.iwust.jwc.widget.CourseTable;
import shawn.xiafei.iwust.main.model.Wuster;
import shawn.xiafei.iwust.net.DocumentCallback;
import shawn.xiafei.iwust.net.HttpClient;
import shawn.xiafei.iwust.util.AppPrefs;
import shawn.xiafei.iwust.util.UrlConfig;

/**
 * 查询课程表
 */
public class TimetableFragment extends BaseFragment {

    // 学期
    private String[] termValues;

    private Wuster user;

    private Spinner termSpinner;

    private SmartRefreshLayout refreshLayout;
    private CourseTable courseTable;

    private Call queryCall;

    @Override
    protected int getLayoutId() {
        return R.layout.fjkb;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Indexed directly by spinner position, with position 0 treated as no term chosen, so the
        // array needs an entry for every spinner position.
        termValues = getResources().getStringArray(R.array.jwc_xscj_kksj);

        user = Wuster.getCurrentUser();

        termSpinner = findView(R.id.spinner);
        termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A term change calls refreshLayout.autoRefresh(); the listener set below calls
                // queryTimetable.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        refreshLayout = findView(R.id.refreshLayout);
        courseTable = findView(R.id.courseTable);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                queryTimetable();
            }
        });
    }

    private void queryTimetable() {
        // Every exit path calls refreshLayout.finishRefresh(): both early returns here and onComplete.
        if (queryCall != null) {
            refreshLayout.finishRefresh();
            return;
        }

        int selectedItemPosition = termSpinner.getSelectedItemPosition();
        // Position 0 means no term was chosen: a toast asks for one and the refresh stops without
        // sending a request.
        if (selectedItemPosition == 0) {
            Toast.makeText(getContext(), "请选择学期", Toast.LENGTH_SHORT).show();
            refreshLayout.finishRefresh();
            return;
        }


        Logger.log("queryXskb >>> 111");

        // 设置查询参数
        Map<String, String> pars = new HashMap<>();
        pars.put("method", "goListKbByXs");
        pars.put("sql", "");
        pars.put("xnxqh", termValues[selectedItemPosition]);
        pars.put("zc", "");
        // xs0101id is the stored login username, decrypted with the same key name JLA uses when
        // saving it after a successful login.
        pars.put("xs0101id", AesCrypto.decrypt("USERNAME", AppPrefs.get("USERNAME")));

        queryCall = HttpClient.getInstance().getAsync(UrlConfig.MiscUrls.getTkglUrl(), pars, new DocumentCallback<Course[][]>() {
            protected Course[][] extractCourses(Document document) {
                // A page with the relogon form throws an exception whose message is exactly
                // relogonForm; onComplete matches that string to open the login screen, so both
                // must change together.
                if (document.selectFirst("form#relogonForm") != null) {
                    throw new IllegalStateException("relogonForm");
                }
                Element kbtable = document.selectFirst("table#kbtable");
                Logger.log("kbtable = " + kbtable);
                if (kbtable == null) {
                    throw new IllegalStateException("kbtable in null");
                }
                // 所有课程
                Elements divs = kbtable.select("tr > td > div[style]");
                if (divs == null) {
                    throw new IllegalStateException("divs in null");
                }
                // The raw HTML of the matched course cells is cached under XSKB before parsing, so
                // it is saved even if parseCourses then throws.
                AppPrefs.put("XSKB", divs.toString());
                return parseCourses(divs.toString());
            }

            @Override
            protected Course[][] parseDocument(Document document) {
                return extractCourses(document);
            }

            @Override
            protected void onComplete(Call call, Throwable error, Course[][] courses) {
                queryCall = null;
                refreshLayout.finishRefresh();
                if (error != null) {
                    Logger.log("queryXscj >> error.msg = " + error.getMessage());
                    // Errors other than relogonForm are only logged, and the course table keeps
                    // whatever it showed before.
                    if ("relogonForm".equals(error.getMessage())) {
                        navigateTo(JLA.class);
                    }
                    Logger.log("queryXskb >> error = " + Log.getStackTraceString(error));
                } else {
                    courseTable.setCourses(courses);
                }
            }
        });
    }

    /**
     * Parses the cell HTML again and fills a 5 by 7 grid row by row from the div[style] elements:
     * cell [i][j] takes element i*7+j, so [2][3] gets element 17. Fewer than 35 elements makes get
     * throw, and elements past the 35th are ignored. A null or blank string returns null, which
     * onComplete passes to setCourses.
     */
    private Course[][] parseCourses(String divs) {
        if (divs != null && !"".equals(divs.trim())) {
            Document document = Jsoup.parse(divs);
            Elements kbs = document.select("div[style]");
            Course[][] courses = new Course[5][7];
            int l = 0;
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 7; j++) {
                    courses[i][j] = new Course().fromText(kbs.get(l++).text());
                }
            }
            return courses;
        }
        return null;
    }
}
