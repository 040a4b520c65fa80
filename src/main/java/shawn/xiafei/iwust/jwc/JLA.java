/*
 * Login screen: it fills the username and password fields from AES-encrypted preferences, loads a
 * verification-code image on each resume, and posts the three trimmed fields as USERNAME, PASSWORD
 * and RANDOMCODE. The response page is checked while the callback parses the body: an errorinfo
 * span fails the login, and otherwise a synchronous second POST must return a page with Menus
 * elements. The loginCall field marks a login in flight. It is set when the post starts and
 * cleared on completion or on back press, and attemptLogin does nothing while it is set. On
 * success the credentials are encrypted again into preferences and the activity finishes.
 */
package shawn.xiafei.iwust.jwc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import shawn.xiafei.core.activity.BaseActivity;
import shawn.xiafei.core.crypto.AesCrypto;
import shawn.xiafei.core.log.Logger;
import shawn.xiafei.core.widget.ClearEditText;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.net.HttpClient;
import shawn.xiafei.iwust.net.ResultCallback;
import shawn.xiafei.iwust.util.AppPrefs;
import shawn.xiafei.iwust.util.UrlConfig;

/**
 * 教务处登录界面
 */
public class JLA extends BaseActivity implements View.OnClickListener {

    private ClearEditText usernameEdit;

    private ClearEditText passwordEdit;

    private ClearEditText randomCodeEdit;

    private ImageView randomCodeImage;

    private Button loginButton;

    /**
     * Non-null only while a login post is running; it acts as the guard against starting a second
     * one.
     */
    private Call loginCall;

    @Override
    protected int getLayoutId() {
        return R.layout.ajl;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this);

        usernameEdit = findView(R.id.cetUsername);
        passwordEdit = findView(R.id.cetPassword);
        randomCodeEdit = findView(R.id.cetRandomCode);
        randomCodeImage = findView(R.id.ivRandomCode);
        loginButton = findView(R.id.btnLogin);

        randomCodeImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Pressing the keyboard's Done action in the code field submits through the login button,
        // so the same guards in attemptLogin apply; returning true consumes the action, and other
        // actions fall through.
        randomCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    loginButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Each preference is decrypted with its own key name, matching the encrypt calls made in
        // handleLoginResult after a successful login.
        usernameEdit.setText(AesCrypto.decrypt("USERNAME", AppPrefs.get("USERNAME")));
        passwordEdit.setText(AesCrypto.decrypt("PASSWORD", AppPrefs.get("PASSWORD")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 模拟点击事件，获取验证码
        randomCodeImage.performClick();
    }

    @Override
    public void onBackPressed() {
        // The super call runs first, then any running login request is cancelled; the two logged
        // flags only record the call's state before cancel. Clearing loginCall lets a later
        // attemptLogin start a new request.
        super.onBackPressed();
        if (loginCall != null) {
            boolean isExecuted = loginCall.isExecuted();
            Logger.logByClass(JLA.class, "onBackPressed > isExecuted = " + isExecuted);
            boolean isCanceled = loginCall.isCanceled();
            Logger.logByClass(JLA.class, "onBackPressed > isCanceled = " + isCanceled);
            loginCall.cancel();
            loginCall = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar:
            case View.NO_ID: // the toolbar's navigation button has no id
                onBackPressed();
                break;

            case R.id.ivRandomCode:
                requestRandomCode();
                break;

            case R.id.btnLogin:
                attemptLogin();
                break;


        }
    }

    /**
     * Each call starts a new GET for the code image and the returned Call is not kept, so repeated
     * taps may overlap and each callback that completes sets the image again.
     */
    private void requestRandomCode() {
        ResultCallback<Bitmap> imageCb = new ResultCallback<Bitmap>() {

            @Override
            protected Bitmap parseBody(Call call, ResponseBody responseBody) {
                return decodeBitmap(call, responseBody);
            }

            @Override
            protected void onComplete(Call call, Throwable error, Bitmap bitmap) {
                displayBitmap(call, error, bitmap);
            }

            protected Bitmap decodeBitmap(Call call, ResponseBody responseBody) {
                // BitmapFactory.decodeStream returns null when the bytes cannot be decoded;
                // displayBitmap only falls back to the drawable when error is non-null.
                return BitmapFactory.decodeStream(responseBody.byteStream());
            }

            protected void displayBitmap(Call call, Throwable error, Bitmap bitmap) {
                if (error != null) {
                    // The image view keeps its click listener, so tapping this fallback drawable
                    // requests a new code through onClick.
                    randomCodeImage.setImageResource(R.drawable.ic40);
                    Logger.logByClass(JLA.class, "getRandomCode > " + error.getMessage());
                } else {
                    randomCodeImage.setImageBitmap(bitmap);
                }
            }
        };

        HttpClient.getInstance().getAsync(UrlConfig.MiscUrls.getVerifyCodeUrl(), imageCb);
    }

    private void attemptLogin() {

        // A non-null loginCall means a post is still running, so repeated taps or Done presses are
        // ignored until onComplete or onBackPressed clears it.
        if (loginCall != null) {
            return;
        }

        // Fields are checked in the order username, password, code, and only the first empty one
        // shakes; for example, an empty password and code shakes just the password field. Values
        // are trimmed, so a field holding only spaces counts as empty.
        final String username = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            usernameEdit.shake();
            return;
        }
        final String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            passwordEdit.shake();
            return;
        }
        final String randomCode = randomCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(randomCode)) {
            randomCodeEdit.shake();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("USERNAME", username);
        params.put("PASSWORD", password);
        params.put("RANDOMCODE", randomCode);

        loginCall = HttpClient.getInstance().postAsync(UrlConfig.LogonUrls.getLogonUrl(), params, new ResultCallback<Boolean>() {

            @Override
            protected void onComplete(Call call, Throwable error, Boolean success) {
                // Cleared before the result is handled, so a failed attempt can be retried at
                // once.
                loginCall = null;
                handleLoginResult(call, error, success);
            }

            @Override
            protected Boolean parseBody(Call call, ResponseBody responseBody) {
                return verifyLogin(call, responseBody);
            }

            protected Boolean verifyLogin(Call call, ResponseBody responseBody) {
                // ok stays false unless the Menus check passes; every failure leaves this method
                // by throwing, so a value that is returned is always true.
                Boolean ok = false;
                try {
                    // 解析调用返回的 HTML 页面
                    Document document = Jsoup.parse(responseBody.string());
                    // 获取错误信息元素
                    Element elmt = document.selectFirst("span#errorinfo");
                    Logger.log("doInBackground, elmt = " + elmt);
                    // A present errorinfo span means the server rejected the form; its trimmed
                    // text becomes the IOException message, with a fixed message used when the
                    // span is blank. The two extra reads of the text only feed the log.
                    if (elmt != null) {
                        String errorInfo = elmt.text().trim();
                        String rawErrorInfo = elmt.text();
                        Logger.logByClass(JLA.class, "attemptLogin > " + rawErrorInfo);
                        boolean isRendered = elmt.hasText();
                        Logger.logByClass(JLA.class, "attemptLogin > " + isRendered);
                        throw new IOException(TextUtils.isEmpty(errorInfo) ? "验证码失效，请重新登录" : errorInfo);
                    }

                    // Only reached when there is no error span: a second POST with no parameters
                    // is made synchronously inside body parsing, and login counts as successful
                    // only if that response succeeds and its page contains at least one Menus
                    // element.
                    Response response = HttpClient.getInstance().postSync(UrlConfig.LogonUrls.getSsoLogonUrl(), null);
                    // 验证是否存在 Menus 元素
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        Elements menus = Jsoup.parse(body.string()).select("Menus");
                        Logger.log("doInBackground, menus = " + menus);
                        if (menus != null && menus.size() > 0) {
                            ok = true;
                        }
                    }
                    if (!ok) {
                        Logger.log("doInBackground, <<<");
                        // The response is closed before throwing, and its toString becomes the
                        // exception message.
                        response.close();
                        throw new Exception(response.toString());
                    }
                } catch (Throwable e) {
                    // Every throwable, including the two thrown above, is rethrown unchanged;
                    // sneakyThrow lets checked exceptions leave parseBody without a throws clause.
                    throw sneakyThrow(e);
                }

                return ok;
            }

            protected void handleLoginResult(Call call, Throwable error, Boolean success) {
                // 登录失败
                if (error != null) {
                    Logger.logByClass(JLA.class, "attemptLogin > error = " + error.getMessage());
                    Toast.makeText(JLA.this, "登录失败：" + error.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // 登录成功
                    Logger.logByClass(JLA.class, "attemptLogin > login succeed.");
                    // Credentials are saved only after success, each encrypted with its own key
                    // name; initData and TimetableFragment decrypt them later with the same names.
                    Toast.makeText(JLA.this, "登录成功", Toast.LENGTH_SHORT).show();

                    //  登录成功后，需要记住用户名和密码
                    AppPrefs.put("USERNAME", AesCrypto.encrypt("USERNAME", username));
                    AppPrefs.put("PASSWORD", AesCrypto.encrypt("PASSWORD", password));

                    finish();
                }
            }

            // 不声明地抛出受检异常
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to the type parameter T is unchecked and erased at runtime, so the
                // throwable is rethrown as is while the compiler treats it as unchecked; the
                // RuntimeException return type only lets callers write throw sneakyThrow(e).
                throw (T) thrown;
            }
        });
    }
}
