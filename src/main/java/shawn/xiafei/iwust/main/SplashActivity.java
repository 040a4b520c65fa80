/*
 * Shows the splash screen with the app version, then either moves on to MainActivity after 1.5
 * seconds or, below Android 5.0, shows a non-cancellable dialog whose button closes the screen.
 * initData runs the warning check first and the scheduling second, and the two sit on opposite
 * sides of the same SDK test.
 */
package shawn.xiafei.iwust.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import shawn.xiafei.core.activity.BaseActivity;
import shawn.xiafei.core.log.Logger;
import shawn.xiafei.core.log.PackageUtil;
import shawn.xiafei.iwust.R;

/**
 * [闪屏界面]
 */
public class SplashActivity extends BaseActivity {
    private TextView messageView;

    @Override
    protected int getLayoutId() {
        return R.layout.asl;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Logger.log("onViewCreated");

        messageView = findView(R.id.tvMsg);
        // The version name from PackageUtil is formatted into the activity_splash_rights string.
        findViewTyped(R.id.tvRights, TextView.class).setText(getString(R.string.activity_splash_rights, PackageUtil.getAppVersionName(this)));

        showCompatibilityWarning();

        // The main screen is scheduled only when no warning dialog was shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) scheduleMainStart();
    }

    // 闪屏期间屏蔽返回、菜单和 Home 键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
                // Returning true consumes these keys, so the default handling, such as back
                // closing the activity, does not run.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showCompatibilityWarning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return;
        showDialog("系统兼容性提示", "很抱歉，因资源部分不支持 Android 5.0 以下的系统，故暂时无法为您提供服务。");
    }

    private void showDialog(String title, String content) {
        // setCancelable(false) keeps back presses and outside taps from dismissing the dialog, so
        // the button's finish() is how the user leaves it.
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setCancelable(false)
                .setNegativeButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    private void scheduleMainStart() {
        // Posting on messageView runs the navigation on the main thread after 1500 ms.
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateTo(MainActivity.class, true);
            }
        }, 1500);
    }
}
