/*
 * Compares the installed versionName with the version string from the update feed and, when they
 * differ, passes the feed's url to the listener. Callers chain with(context),
 * onUpdateNeeded(listener) and check(). check starts an AsyncTask that does the blocking GET in
 * the background, then parses and compares in onPostExecute on the UI thread. The listener is
 * called without a null check, so it must be set before check runs. A missing key, bad JSON or an
 * unknown package is only logged.
 */
package com.mm.bahi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update feed, {"version": ..., "url": ...}, for the newest version, and tells the
 * listener the store address when the installed version differs.
 */
public class ForceUpdateChecker {

    private static final String TAG = ForceUpdateChecker.class.getSimpleName();

    private final Context context;

    private OnUpdateNeededListener onUpdateNeededListener;

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        new UpdateFetcher().execute();
    }

    /**
     * Fetches the update feed off the UI thread and compares versions on it.
     */
    class UpdateFetcher extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Property bahi.update, when set, replaces the feed address; the tests point it at a
            // local server.
            return new HttpHandler().makeServiceCall(
                    System.getProperty("bahi.update", "https://x.myanmar2d3d.com/xopen/update.json"));
        }

        @Override
        protected void onPostExecute(String result) {
            // No answer: HttpHandler has logged the failure.
            if (result == null) return;
            try {
                JSONObject update = new JSONObject(result);
                String installed = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
                // This is plain string inequality, not an ordering: feed 1.0 against installed 1.0
                // does nothing, while 0.9 or 1.00 fires the listener just as 2.0 would.
                if (!update.getString("version").equals(installed)) {
                    onUpdateNeededListener.onUpdateNeeded(update.getString("url"));
                }
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Update check failed: " + e);
            }
        }
    }
}
