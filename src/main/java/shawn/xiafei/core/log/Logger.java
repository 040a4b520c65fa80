/*
 * Sends messages to logcat at error level, but only while enabled is true. The tag is a given
 * string, a class's simple name, or the calling method's position.
 */
package shawn.xiafei.core.log;

import android.util.Log;

/**
 * 这个类只写支持在android平台的打印日志操作
 * 对于android平台，只需要修改enabled就能决定，使不使用当前这个统一的logger工具类。
 */
public class Logger {
    public static boolean enabled;

    public static void log(String msg) {
        logWithTag(callerTag(), msg);
    }

    public static void logByObject(Object object, String msg) {
        logByClass(object.getClass(), msg);
    }

    public static void logByClass(Class clazz, String msg) {
        logWithTag(clazz.getSimpleName(), msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }


    /** 以调用者的类名、方法名和行号作为tag */
    private static String callerTag() {
        // Index 4 skips the frames of the stack-trace call itself, callerTag and log, landing on
        // log's caller. callerTag therefore gives the right tag only when called directly from
        // log.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String callerClassName = caller.getClassName();
        callerClassName =
                callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
        return callerClassName + "." + caller.getMethodName() + "["+caller.getLineNumber()+"]";
    }
}
