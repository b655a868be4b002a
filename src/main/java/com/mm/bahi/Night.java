/*
 * Lists past results fetched from a web service in a ListView, then shows an interstitial ad once
 * the list is set. onCreate starts GetResults, which shows a progress dialog and then parses the
 * twoD array into resultList in the background. Its UI step dismisses the dialog, binds the list
 * through a SimpleAdapter and loads the ad. Download and parse failures are logged and reported by
 * toasts posted to the UI thread. In that case the list shows whatever entries were added before
 * the failure, possibly none.
 */
package com.mm.bahi;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Night extends Activity {
    /**
     * Log lines from this screen carry MainActivity's simple name as their tag.
     */
    private String TAG = MainActivity.class.getSimpleName();

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private ListView lv;

    private ProgressDialog pDialog;

    // URL to get results JSON
    String url = System.getProperty("bahi.night", "https://script.google.com/macros/s/SCRIPT_ID_PLACEHOLDER/exec");

    /**
     * Filled on the worker thread in doInBackground; the adapter only receives it afterwards, in
     * onPostExecute.
     */
    ArrayList<HashMap<String, String>> resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		   ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.night);

        lv = (ListView) findViewById(R.id.list);


        resultList = new ArrayList<>();

        new GetResults().execute();
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetResults extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Night.this);
            pDialog.setMessage("\u1019\u102d\u1010\u103a\u1006\u103d\u1031 \u1001\u1031\u1010\u1039\u1010\u1005\u1031\u102c\u1004\u103a\u1037\u1006\u102d\u102f\u1004\u103a\u1038\u1015\u102b\u104b");
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            // A null result from makeServiceCall is treated as no response and takes the toast
            // branch below.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray results = jsonObj.getJSONArray("twoD");

                    // looping through all results
                    for (int i = 0; i < results.length(); i++) {
                        // Each element must carry all four keys in a form getString accepts. One
                        // bad element throws, which ends the loop but keeps the entries already
                        // added.
                        JSONObject c = results.getJSONObject(i);

                        String date = c.getString("Date");
                        String set = c.getString("Set");
                        String value = c.getString("Value");
                        String no = c.getString("No.");

                        // tmp hash map for single result
                        HashMap<String, String> result = new HashMap<>();

                        // adding each child node to HashMap key => value
                        result.put("Date", date);
                        result.put("Set", set);
                        result.put("Value", value);
                        result.put("No.", no);

                        // adding result to result list
                        resultList.add(result);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown from the UI thread, so the message is posted there from
                    // this worker thread.
                    runOnUiThread(new JsonErrorToast(e));

                }

            } else {
                Log.e(TAG, "Couldn't get json from server.");
                // Posted to the UI thread for the same reason as the parse-error toast.
                runOnUiThread(new NoJsonToast());

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            SimpleAdapter adapter = new SimpleAdapter(
                    Night.this, resultList,
                    R.layout.less, new String[]{"Date", "Set",
                    "Value", "No."}, new int[]{R.id.name,
                    R.id.email, R.id.mobile, R.id.no});

            // SimpleAdapter pairs keys with view ids by position: in each R.layout.less row, Date
            // goes to R.id.name, Set to email, Value to mobile and No. to no.
            lv.setAdapter(adapter);

            // A new interstitial is created for each finished fetch, whether or not any results
            // were parsed.
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(Night.this);

          mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

           AdRequest adRequest = new AdRequest.Builder()
           .build();
           mInterstitialAd.loadAd(adRequest);

           // The listener is attached right after loadAd, and its onAdLoaded callback shows the ad
           // through showInterstitial.
           mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){ 
          @Override
          public void onAdLoaded(){ 
          showInterstitial();
          }
          });

        }

        /**
         * Shows the ad only when it reports itself loaded, so an early call does nothing.
         */
        private void showInterstitial(){
        if (mInterstitialAd.isLoaded()) {
        mInterstitialAd.show();
        } 
        }
        

        /**
         * Carries the caught exception into a Runnable so its message can be shown on the UI
         * thread.
         */
        class JsonErrorToast implements Runnable{

        private final JSONException e;

        JsonErrorToast(final JSONException e){
        this.e = e;
        }

        @Override
        public void run()  {
        Toast.makeText(getApplicationContext(),"Json parsing error: " + e.getMessage(),Toast.LENGTH_LONG).show();
        }

        }

        /**
         * Reports a null response, with no details, since the cause was only logged.
         */
        class NoJsonToast implements Runnable{

        @Override
        public void run()  {
        Toast.makeText(getApplicationContext(),"Couldn't get json from server. Check LogCat for possible errors!",Toast.LENGTH_LONG).show();
        }

        }

    }

}
