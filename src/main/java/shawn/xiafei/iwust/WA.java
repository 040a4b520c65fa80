/*
 * Application class that sets up process-wide services at startup: a default uncaught-exception
 * handler, the preference and URL modules, the shared OkHttp client and the Bmob backend. onCreate
 * runs these steps in a fixed order. The crash handler is registered first so that exceptions
 * thrown by the later steps reach it.
 */
package shawn.xiafei.iwust;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobInstallationManager;
import cn.bmob.v3.InstallationListener;
import cn.bmob.v3.exception.BmobException;

import okhttp3.OkHttpClient;

import shawn.xiafei.core.log.Logger;
import shawn.xiafei.iwust.main.CrashActivity;
import shawn.xiafei.iwust.net.HttpClient;
import shawn.xiafei.iwust.net.PrefsCookieJar;
import shawn.xiafei.iwust.util.AppPrefs;
import shawn.xiafei.iwust.util.NativeUtils;
import shawn.xiafei.iwust.util.UrlConfig;

public class WA extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        registerCrashHandler();

        initSpare();
        initModules();
        initHttpClient();
        initBmob();
    }

    private void registerCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {

                Intent intent = new Intent(getApplicationContext(), CrashActivity.class);
                // NEW_TASK is needed to start an activity from the application context, and
                // CLEAR_TASK drops the task's existing activities so the crash screen stands
                // alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ThreadName", t.getName());
                // Throwable is Serializable, so the exception object itself is carried in the
                // intent.
                intent.putExtra("Throwable", e);
                startActivity(intent);

                // The process is killed right after the crash screen is requested, so the app does
                // not continue in the failed state.
                Process.killProcess(Process.myPid());
            }
        });
    }

    private void initSpare() {

    }

    private void initModules() {
        AppPrefs.init(this);
        UrlConfig.init(this);
    }

    private void initHttpClient() {
        // With redirects turned off, callers receive 3xx responses themselves, and cookies persist
        // through PrefsCookieJar; HttpClient keeps only the first client it is given.
        HttpClient.setClient(new OkHttpClient.Builder()
                .followSslRedirects(false)
                .followRedirects(false)
                .cookieJar(new PrefsCookieJar(this))
                .build());
    }

    private void initBmob() {
        Bmob.initialize(this, NativeUtils.getBmobAppId(), "iWust");

        BmobInstallationManager.getInstance().initialize(new InstallationListener<BmobInstallation>() {
            @Override
            public void done(BmobInstallation installation, BmobException e) {
                if (e == null) {
                    // Here this refers to the anonymous listener, not the application.
                    Logger.logByObject(this, installation.getObjectId() + "-" + installation.getInstallationId());
                } else {
                    Logger.logByObject(this, e.getMessage());
                }
            }
        });
    }

}
