/*
 * Lets a student search their grades by term, course type and course name. A tap on the search
 * button reads the spinners and the text field into form fields and posts them asynchronously.
 * DocumentCallback passes the reply to parseDocument, which turns table rows into Xscj records,
 * and then to onComplete, which hands the result to showGrades. showGrades either fills the
 * adapter or opens JLA when the server asks for a new login. queryCall is shared between the
 * sending and receiving paths and keeps at most one query running.
 */
package shawn.xiafei.iwust.jwc;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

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
import shawn.xiafei.iwust.jwc.adapter.GradeAdapter;
import shawn.xiafei.iwust.jwc.model.Xscj;
import shawn.xiafei.iwust.net.DocumentCallback;
import shawn.xiafei.iwust.net.HttpClient;
import shawn.xiafei.iwust.util.UrlConfig;

/**
 * 成绩查询
 */
public class GradesFragment extends BaseFragment implements View.OnClickListener {

    // 学期/成绩的值
    private String[] termValues;
    // 课程性质/其他课程的值
    private String[] courseTypeValues;

    /**
     * queryScores uses the selected positions as indexes into termValues and courseTypeValues, so
     * each array needs an entry for every position of its spinner.
     */
    private Spinner termSpinner;
    private Spinner courseTypeSpinner;
    private ClearEditText courseNameEdit;
    private RecyclerView recyclerView;

    /**
     * Created once in initViews; only showGrades changes its contents.
     */
    private GradeAdapter adapter;

    /**
     * Non-null while a grade query is pending; queryScores returns early until showGrades clears
     * it.
     */
    private Call queryCall;

    @Override
    protected int getLayoutId() {
        return R.layout.fjcj;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Entry 0 of this array is never sent, because queryScores maps term position 0 to an
        // empty term.
        termValues = getResources().getStringArray(R.array.jwc_xscj_kksj);
        courseTypeValues = getResources().getStringArray(R.array.jwc_xscj_kcxz_values);

        termSpinner = findView(R.id.spnKksj);
        courseTypeSpinner = findView(R.id.spnKcxz);
        courseNameEdit = findView(R.id.cetKcmc);

        // Only the search button is wired to this listener; onClick dispatches on the view id.
        findView(R.id.fabSearch).setOnClickListener(this);

        adapter = new GradeAdapter();

        recyclerView = findView(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabSearch:
                queryScores();
                break;
        }
    }

    private void queryScores() {
        Logger.logWithTag("queryXscj", "queryXscj >>> 111");
        // 正在查询
        if (queryCall != null) {
            return;
        }

        // 设置查询参数
        int selectedItemPosition = termSpinner.getSelectedItemPosition();
        // Position 0 sends an empty kksj; other positions send the matching termValues entry. The
        // course type has no such special case, and its index 0 is sent as is.
        String kksj = selectedItemPosition > 0 ? termValues[selectedItemPosition] : "";
        String kcxz = courseTypeValues[courseTypeSpinner.getSelectedItemPosition()];
        // The course name is sent exactly as typed, and is empty when the field is blank.
        String kcmc = courseNameEdit.getText().toString();
        // 请求网络
        Map<String, String> pars = new HashMap<>();
        // Keys are the posted form field names. tableFields and otherFields are sent verbatim.
        pars.put("kksj", kksj);
        pars.put("kcxz", kcxz);
        pars.put("kcmc", kcmc);
        // xsfs and OrderBy are the same on every query. The server is asked for qbcj, sorted by
        // a.xqmc descending.
        pars.put("xsfs", "qbcj");
        pars.put("OrderBy", "a.xqmc desc");
        pars.put("tableFields", "开课学期:3:1:120:a.xqmc,课程名称:4:1:130:a.kcmc,总成绩:5:1:70:a.zcj,课程类别:8:1:90:,学分:10:1:70:a.xf,绩点:13:1:100:jd");
        pars.put("otherFields", "学号:1:1:90:a.xh,姓名:2:1:110:a.xm,课程性质:7:1:110:,学时:9:1:70:a.zxs,成绩标志:6:1:90:,考试性质:11:1:100:ksxz.dmmc,补重学期:12:1:100:");

        // The returned Call is kept so that further taps are ignored until the reply arrives. The
        // URL comes from UrlConfig, so it follows whatever base URL is set there.
        queryCall = HttpClient.getInstance().postAsync(UrlConfig.LogonUrls.getGradeUrl(), pars, new DocumentCallback<List<Xscj>>() {
            protected List<Xscj> extractGrades(Document document) {
                // A relogin form in the reply is signalled by the message "relogonForm".
                // showGrades compares against that exact string to open JLA, so the two must stay
                // equal.
                if (document.selectFirst("form#relogonForm") != null) {
                    throw new IllegalStateException("relogonForm");
                }
                List<Xscj> grades = new ArrayList<>();
                // Rows are taken only from tr.smartTr inside table#mxh. A page without that table
                // gives no rows, and therefore an empty list.
                Elements trs = document.select("table#mxh").select("tr.smartTr");
                if (trs != null) {
                    Elements tds;
                    for (Element tr : trs) {
                        tds = tr.select("td");
                        // Only rows with exactly 7 cells become records. Cells 0 to 6 fill no,
                        // xqmc, kcmc, zcj, kclb, xf and jd in that order. Other rows are skipped,
                        // and if none match an empty list clears the adapter.
                        if (tds.size() == 7) {
                            Xscj grade = new Xscj();
                            // Each cell's text is trimmed, so whitespace around it in the markup
                            // never reaches the adapter.
                            grade.no = tds.get(0).text().trim();
                            grade.xqmc = tds.get(1).text().trim();
                            grade.kcmc = tds.get(2).text().trim();
                            grade.zcj = tds.get(3).text().trim();
                            grade.kclb = tds.get(4).text().trim();
                            grade.xf = tds.get(5).text().trim();
                            grade.jd = tds.get(6).text().trim();
                            grades.add(grade);
                        }
                    }
                }
                return grades;
            }

            @Override
            protected List<Xscj> parseDocument(Document document) {
                return extractGrades(document);
            }

            protected void showGrades(Call call, Throwable error, List<Xscj> gradeRecords) {
                // Cleared first so another search can start after either outcome.
                queryCall = null;
                if (error != null) {
                    // The message is logged before the relogin check, so a relogin also leaves a
                    // log line.
                    Logger.logByClass(GradesFragment.class, "queryXscj >> error.msg = " + error.getMessage());
                    if ("relogonForm".equals(error.getMessage())) {
                        // Nothing here repeats the query after JLA; the user has to tap search
                        // again, which works because queryCall was already cleared.
                        navigateTo(JLA.class);
                    } else {
                        // Errors other than the relogin case are only logged; the user sees no
                        // message.
                        String errorStack = Log.getStackTraceString(error);
                        Logger.logByClass(GradesFragment.class, "queryXscj >> error = " + errorStack);
                    }
                } else {
                    // The result replaces the whole list rather than appending to it.
                    adapter.clear();
                    // On success gradeRecords is the list built by extractGrades, which is never
                    // null but may be empty.
                    adapter.addAll(gradeRecords);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onComplete(Call call, Throwable error, List<Xscj> grades) {
                showGrades(call, error, grades);
            }
        });
    }
}
