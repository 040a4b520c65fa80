/*
 * Base for screens: a final onCreate locks portrait, sets the subclass's layout and then calls
 * initData, so subclasses supply just those two hooks. The navigation helpers start an explicit
 * Intent to a target class, add optional extras and may finish the current screen.
 */
package shawn.xiafei.core.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 所有activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String tag = getClass().getSimpleName();

    /**
     * Final to fix the order. The layout is set before initData, so views can already be found
     * there.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 锁定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(getLayoutId());

        initData(savedInstanceState);
    }

    protected final <V extends View> V findView(int id) {
        return findViewById(id);
    }

    /**
     * clazz is never read. It only pins V when type inference cannot.
     */
    protected final <V extends View> V findViewTyped(int id, Class<V> clazz) {
        return findViewById(id);
    }

    /** 从当前这个activity跳转到新的activity，是否要关闭当前这个activity */
    protected void navigateTo(Class<?> target, boolean shouldFinishCur) {
        navigateWithExtrasAndFinish(target, null, shouldFinishCur);
    }

    /** 从当前这个activity跳转到新的activity，携带一些数据信息(extras) */
    protected void navigateWithExtras(Class<?> target, Bundle extras) {
        Intent intent = new Intent(this, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** 从当前这个activity跳转到新的activity，携带一些数据信息(extras)，是否要关闭当前这个activity */
    protected void navigateWithExtrasAndFinish(Class<?> target, Bundle extras,
                                               boolean shouldFinishCur) {
        // Start comes before finish, so the current screen closes only after the new one has been
        // requested.
        navigateWithExtras(target, extras);
        if (shouldFinishCur) {
            finish();
        }
    }

    /** 提供当前有哪些数据需要进行创建 */
    protected abstract void initData(Bundle savedInstanceState);

    /**当前使用的布局*/
    protected abstract int getLayoutId();
}
