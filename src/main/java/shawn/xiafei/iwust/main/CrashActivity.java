/*
 * Shows a crash report and offers a restart: initData reads the Throwable passed under the
 * "Throwable" extra and appends display metrics and then its stack trace to one text view, and the
 * restart button starts SplashActivity in a fresh task.
 */
package shawn.xiafei.iwust.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import shawn.xiafei.core.activity.BaseActivity;
import shawn.xiafei.iwust.R;

public class CrashActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.ae;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        findView(R.id.btnRestart).setOnClickListener(this);

        Throwable e = (Throwable) getIntent().getSerializableExtra("Throwable");

        TextView tvException = findViewTyped(R.id.tvException, TextView.class);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including the areas taken by system bars.
        display.getRealMetrics(displayMetrics);
        tvException.append("density = " + displayMetrics.density);
        tvException.append("\ndensityDpi = " + displayMetrics.densityDpi);
        tvException.append("\nwidthPixels = " + displayMetrics.widthPixels);
        tvException.append("\nheightPixels = " + displayMetrics.heightPixels);
        // Pixels divided by density give dp; for example, 1080 pixels at density 3.0 give 360.0.
        tvException.append("\nwidthDP = " + displayMetrics.widthPixels / displayMetrics.density);
        tvException.append("\nheightDP = " + displayMetrics.heightPixels / displayMetrics.density);

        tvException.append("\nerror = " + Log.getStackTraceString(e));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the current task, this one included,
        // before SplashActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
