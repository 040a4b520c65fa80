/*
 * Drives the app's academic-office screens through Robolectric against a CampusServer that is
 * started for each test. The tests cover the grade search and its jump to the JLA relogin screen,
 * login success and failure messages, remembered credentials, the verify-code image, course-cell
 * parsing and the toolbar back arrow. Each test begins with no server session and no stored
 * USERNAME or PASSWORD. Asynchronous replies are awaited with Await.until on visible state such as
 * toasts, adapter counts and started activities, while Screens opens pages and taps them.
 */
package shawn.xiafei.iwust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;


import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import campus.CampusServer;
import shawn.xiafei.core.crypto.AesCrypto;
import shawn.xiafei.iwust.jwc.JLA;
import shawn.xiafei.iwust.jwc.model.Course;
import shawn.xiafei.iwust.main.MainActivity;
import shawn.xiafei.iwust.net.HttpClient;
import shawn.xiafei.iwust.util.AppPrefs;
import shawn.xiafei.iwust.util.UrlConfig;

/** The academic office's login, grades and timetable, against the campus stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AcademicOfficeTest {
    @Rule
    public final Screens screens = new Screens();
    private CampusServer campus;

    @Before
    public void startCampusWithoutSession() throws Exception {
        campus = CampusServer.start();
        // No session and no remembered credentials.
        campus.endSessions();
        // Clearing these is what lets the failure test expect USERNAME to stay unset after a
        // rejected login.
        AppPrefs.put("USERNAME", null);
        AppPrefs.put("PASSWORD", null);
    }

    /**
     * The cast to TextView also covers EditText fields, since EditText extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fills the login screen and waits for the answer; returns the toast. */
    private String login(JLA jla, String username, String password, String code) {
        ImageView image = jla.findViewById(R.id.ivRandomCode);
        // The fields are filled only after the code image has loaded, so the server has already
        // issued the code that lastVerifyCode returns.
        Await.until(() -> image.getDrawable() instanceof BitmapDrawable);
        ((EditText) jla.findViewById(R.id.cetUsername)).setText(username);
        ((EditText) jla.findViewById(R.id.cetPassword)).setText(password);
        ((EditText) jla.findViewById(R.id.cetRandomCode)).setText(code == null ? campus.lastVerifyCode() : code);
        // Resetting first means the wait below ends only on a toast raised by this login.
        ShadowToast.reset();
        jla.findViewById(R.id.btnLogin).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void gradesAndTimetableAfterLoggingInFromTheRelogin() {
        MainActivity grades = screens.page(R.id.nav_menu_jwc_xscj);
        // With no session, the first search is answered with the relogin form, which makes the
        // fragment start JLA.
        Screens.tap(grades, grades.findViewById(R.id.fabSearch));
        Await.until(() -> shadowOf(grades).peekNextStartedActivity() != null);
        Intent relogin = shadowOf(grades).getNextStartedActivity();
        assertEquals(JLA.class.getName(), relogin.getComponent().getClassName());

        JLA jla = screens.open(JLA.class, relogin);
        assertEquals("登录成功", login(jla, "201713137001", "wust2017", null));
        // A successful login finishes JLA, which returns to the grades page.
        assertTrue(jla.isFinishing());

        ((Spinner) grades.findViewById(R.id.spnKksj)).setSelection(2);      // 2017-2018-1
        ((Spinner) grades.findViewById(R.id.spnKcxz)).setSelection(1);      // 必修
        // This search runs with the session from that login, term position 2 and course type
        // position 1, and expects three rows.
        Screens.tap(grades, grades.findViewById(R.id.fabSearch));
        RecyclerView list = grades.findViewById(R.id.recyclerView);
        Await.until(() -> list.getAdapter().getItemCount() == 3);
        // The adapter count can be reached before layout has happened, so the test also waits for
        // a child view to exist.
        Await.until(() -> list.getChildCount() > 0);
        View first = list.getChildAt(0);
        assertEquals("数据结构", ((TextView) first.findViewById(R.id.tvKcmc)).getText().toString());
        assertEquals("3.7 / 4", ((TextView) first.findViewById(R.id.tvJdXf)).getText().toString());

        ((Spinner) grades.findViewById(R.id.spnKksj)).setSelection(0);      // all terms
        ((Spinner) grades.findViewById(R.id.spnKcxz)).setSelection(0);
        ((EditText) grades.findViewById(R.id.cetKcmc)).setText("高等数学");
        // Term position 0 sends an empty term, so only the course name narrows this search to two
        // rows.
        Screens.tap(grades, grades.findViewById(R.id.fabSearch));
        Await.until(() -> list.getAdapter().getItemCount() == 2);

        MainActivity timetable = screens.page(R.id.nav_menu_jwc_xskb);
        Spinner term = timetable.findViewById(R.id.spinner);
        // Timetable position 0 is refused with a toast instead of starting a query.
        term.setSelection(0);
        Await.until(() -> "请选择学期".equals(ShadowToast.getTextOfLatestToast()));
        term.setSelection(2);   // 2017-2018-1
        Await.until(() -> text(timetable, R.id.tvWeek0).length() > 0);
        assertEquals("数据结构\n@\n恒大楼201", text(timetable, R.id.tvWeek0));

        // Ending the sessions makes the next pull-down get the relogin answer, which opens JLA.
        campus.endSessions();
        Await.pullDown(timetable.findViewById(R.id.refreshLayout));
        Await.until(() -> shadowOf(timetable).peekNextStartedActivity() != null);
        assertEquals(JLA.class.getName(), shadowOf(timetable).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRemembersCredentialsEncrypted() {
        JLA jla = screens.open(JLA.class, null);
        assertEquals("登录成功", login(jla, "201713137001", "wust2017", null));
        // The username must decrypt under the "USERNAME" key. The password is only checked not to
        // be stored as plain text.
        assertEquals("201713137001", AesCrypto.decrypt("USERNAME", AppPrefs.get("USERNAME")));
        assertTrue(!"wust2017".equals(AppPrefs.get("PASSWORD")));

        // A second JLA reads both values back, decrypted, into its fields.
        JLA again = screens.open(JLA.class, null);
        assertEquals("201713137001", text(again, R.id.cetUsername));
        assertEquals("wust2017", text(again, R.id.cetPassword));
    }

    @Test
    public void loginFailuresShowTheSitesMessage() {
        JLA jla = screens.open(JLA.class, null);
        assertEquals("登录失败：验证码错误!!", login(jla, "201713137001", "wust2017", "x"));

        jla.findViewById(R.id.ivRandomCode).performClick();                // a fresh code
        ((ImageView) jla.findViewById(R.id.ivRandomCode)).setImageDrawable(null);
        // The drawable was cleared just above so that login waits for the new code image before
        // reading lastVerifyCode.
        assertEquals("登录失败：该帐号不存在或密码错误,请联系管理员!", login(jla, "201713137001", "wrong", null));
        // A failed login stores nothing and leaves JLA open.
        assertNull(AppPrefs.get("USERNAME"));
        assertTrue(!jla.isFinishing());
    }

    @Test
    public void verifyCodeThatFailsToLoadShowsThePlaceholder() {
        // Pointing the base URL at another path makes the code-image request fail, so JLA shows
        // its fallback drawable.
        UrlConfig.setBaseUrl("http://jwxt.wust.edu.cn/moved");
        OkHttpClient client = ReflectionHelpers.getField(HttpClient.getInstance(), "client");
        // Evicting pooled connections first means the one idle connection counted below comes from
        // this test's request.
        client.connectionPool().evictAll();
        try {
            JLA jla = screens.open(JLA.class, null);
            ImageView image = jla.findViewById(R.id.ivRandomCode);
            Await.until(() -> image.getDrawable() != null);
            assertEquals(R.drawable.ic40, shadowOf(image.getDrawable()).getCreatedFromResId());
            // The failed answer was closed, so its connection is free for the next request.
            assertEquals(1, client.connectionPool().idleConnectionCount());
        } finally {
            // The base URL is restored even if an assertion fails, so later tests see the usual
            // address.
            UrlConfig.setBaseUrl("http://jwxt.wust.edu.cn/whkjdx");
        }
    }

    @Test
    public void courseCellTextSplitsIntoFieldsAndBlankGivesNone() {
        // The cell text splits into name, class, teacher, week, time and room. week drops the
        // space in "1- 16", and time keeps only "[01-02" from the bracketed span.
        Course course = new Course().fromText("数据结构 计科1701 李明 1- 16周[01-02节] 恒大楼201");
        assertEquals("数据结构", course.name);
        assertEquals("计科1701", course.clazz);
        assertEquals("李明", course.teacher);
        assertEquals("1-16", course.week);
        assertEquals("[01-02", course.time);
        assertEquals("恒大楼201", course.room);
        // Blank text gives null rather than an empty Course.
        assertNull(new Course().fromText("  "));
    }

    @Test
    public void emptyFieldShakesAndDoneOnTheCodeLogsIn() {
        JLA jla = screens.open(JLA.class, null);
        EditText username = jla.findViewById(R.id.cetUsername);
        EditText password = jla.findViewById(R.id.cetPassword);
        EditText code = jla.findViewById(R.id.cetRandomCode);
        Await.until(() -> ((ImageView) jla.findViewById(R.id.ivRandomCode)).getDrawable() instanceof BitmapDrawable);

        password.setText("wust2017");
        // With only the password filled in, a login click shakes the username field and leaves the
        // password field still.
        jla.findViewById(R.id.btnLogin).performClick();
        assertNotNull(username.getAnimation());
        assertNull(password.getAnimation());

        username.setText("201713137001");
        code.setText(campus.lastVerifyCode());
        // IME_ACTION_DONE on the code field submits the form the same way the login button does.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Await.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void toolbarBackArrowLeavesTheLoginScreen() {
        JLA jla = screens.open(JLA.class, null);
        Toolbar toolbar = jla.findViewById(R.id.toolbar);
        // The navigation arrow is found by type, as the Toolbar's ImageButton child, and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(jla.isFinishing());
    }
}
