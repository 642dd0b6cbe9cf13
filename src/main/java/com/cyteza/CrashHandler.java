/*
 * Handles uncaught exceptions. It captures the default handler that exists when the instance is
 * created. On a crash it builds a report from the activity on top of ActivityStack and starts a
 * LooperThread, then passes the exception on to the captured handler. When no activity is current,
 * it builds no report and starts no thread, but the exception is still passed on.
 */
package com.cyteza;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class CrashHandler extends Exception implements Thread.UncaughtExceptionHandler {
    /**
     * Read at construction, so if this instance is installed as the default afterwards, the field
     * still holds the earlier handler and the chain does not call itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    private CrashHandler() {
    }

    /**
     * Each call returns a new instance, and each one captures whatever default handler is set at
     * that moment.
     */
    public static CrashHandler getInstance() {
        return new CrashHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report does not end the app: the default handler still does, and tells the user.
        handleException(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Returns false when the exception is null or no activity is current, and true once a report
     * has been built and the thread started.
     */
    private boolean handleException(Throwable ex) {
    	boolean flag = true;
        if (ex == null) {
            return false;
        }
        Activity activity = ActivityStack.getInstance().currentActivity();
        if (activity != null) {
        	// build the error report
            buildReport(activity, ex);
            
            new LooperThread(this).start();
            
        } else {
        	flag = false;
        }
        return flag;
    }

    /**
     * The report has a line for the version name and code, a line for the Android release and
     * model, a line for the exception message, and then one line for each stack frame. The
     * application context must be an AppContext, or the cast throws.
     */
    private String buildReport(Context context, Throwable ex) {
        AppContext appContext = ((AppContext) context.getApplicationContext());
        PackageInfo packageInfo = appContext.getPackageInfo();
        StringBuffer errorBuffer = new StringBuffer();

        errorBuffer.append("Version: " + packageInfo.versionName + "(" + packageInfo.versionCode + ")\n");
        errorBuffer.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")\n");
        errorBuffer.append("Exception: " + ex.getMessage() + "\n");
        StackTraceElement[] elements = ex.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            errorBuffer.append(elements[i].toString() + "\n");
        }

        return errorBuffer.toString();
    }

}
