/*
 * Shows one snapshot of a JSON feed in nine text views, along with a banner ad, two buttons that
 * open the Day and Night screens, and a forced-update prompt. onCreate binds the views, shows a
 * progress dialog and starts a JSONFetcher. The fetcher's background step downloads the feed body
 * as text and records any failure in the shared error and msg fields. Its UI step then either
 * fills the views from the parsed keys or writes the failure text into every one of them, and
 * schedules a PeriodicFetchTask on the activity's single Timer, which starts another JSONFetcher.
 * onDestroy cancels that timer.
 */
package com.mm.bahi;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends Activity 
implements ForceUpdateChecker.OnUpdateNeededListener{
	/**
	 * Set by doInBackground on the worker thread and read by onPostExecute to choose between
	 * showing parsed values and showing msg. It is reset to false at the start of each fetch.
	 */
	boolean error = false;
	AdRequest adRequest;
	AdRequest bannerAdRequest;
	/**
	 * Holds the exception text of the most recent failed fetch; a successful fetch leaves it
	 * unchanged.
	 */
	String msg = "";
	Button dayButton;
	Button nightButton;
	TextView setText;
	TextView valText;
	TextView changeText;
	TextView priorText;
	TextView lastText;
	TextView highText;
	TextView lowText;
	TextView timestampText;
	TextView d2Text;
	TextView one;
	ProgressDialog pd;
	
    /**
     * One timer serves the activity's whole lifetime; once onDestroy cancels it, any further
     * schedule call on it throws IllegalStateException.
     */
    private Timer timer = new Timer();
    
    private TimerTask timerTask;
    
    private com.google.android.gms.ads.AdView adView;
    private com.google.android.gms.ads.AdView bannerAdView;
    
	@Override
       protected void onCreate(Bundle savedInstanceState) {
		   ADRTLogCatReader.onContext(this, "com.aide.ui");
           super.onCreate(savedInstanceState);

           setContentView(R.layout.main);

           // The banner ad requests its content as soon as the layout is inflated, independently
           // of the feed fetch.
           bannerAdView =  (com.google.android.gms.ads.AdView) findViewById(R.id.adView1);
           bannerAdRequest = new AdRequest.Builder().build();
           bannerAdView.loadAd(bannerAdRequest);
     
           dayButton = (Button) findViewById(R.id.hla);
           nightButton = (Button) findViewById(R.id.hla1);
           setText = (TextView) findViewById(R.id.zzx);
           valText = (TextView) findViewById(R.id.zzxu);
           changeText = (TextView) findViewById(R.id.mm1);
           lastText = (TextView) findViewById(R.id.mmm);
           priorText = (TextView) findViewById(R.id.yytt);
           highText = (TextView) findViewById(R.id.uytr);
           lowText = (TextView) findViewById(R.id.hyu2);
           timestampText = (TextView) findViewById(R.id.we1);
   		   
           dayButton.setOnClickListener(new OpenDayListener());
           nightButton.setOnClickListener(new OpenNightListener());

           d2Text = (TextView) findViewById(R.id.lee);
       			   
           // The dialog stays up until the first fetch's onPostExecute hides it, whichever branch
           // that fetch takes.
           pd = new ProgressDialog(this);
           pd.setMessage("\u1019\u102d\u1010\u103a\u1006\u103d\u1031 \u1001\u1031\u1010\u1039\u1010 \u1005\u1031\u102c\u1004\u103a\u1037\u1006\u102d\u102f\u1004\u103a\u1038\u1015\u1031\u1038\u1015\u102b\u104b");
           pd.show();
           new JSONFetcher().execute();
           
			// Registers this activity as the update listener; onUpdateNeeded below builds the
			// prompt when it is called back.
			ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
   }

	@Override
	protected void onDestroy() {
		// Stops the periodic fetches once the screen is gone.
		timer.cancel();
		super.onDestroy();
	}
   
   /**
    * An AsyncTask instance can run only once, so every refresh, including each timer run, creates
    * a new JSONFetcher.
    */
   class JSONFetcher extends AsyncTask<Void, Void, String> {
       HttpURLConnection httpConn;
	   
       @Override
       protected String doInBackground(Void... params) {
           error = false;
           try {
               // Alloc new URL connection and get input streams
               URL url = new URL(System.getProperty("bahi.feed", "https://x.myanmar2d3d.com/xopen/2d.json"));
               // The address comes from the bahi.feed system property when that is set, otherwise
               // from the built-in default.
               httpConn = (HttpURLConnection) url.openConnection();

               // Caches are disabled so each periodic fetch reads the current feed rather than a
               // stored copy.
               httpConn.setUseCaches(false);
               httpConn.setRequestMethod("GET");

               // Try to send the request
               InputStream inputStream = httpConn.getInputStream();
               
               // Parse the response
               
               BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
               // A newline is appended after each line, so the returned text ends with one;
               // JSONObject parsing ignores that trailing whitespace.
               StringBuffer response = new StringBuffer();
               String line;
               while ((line = reader.readLine()) != null) {
                   response.append(line);
                   response.append('\n');
               }
               reader.close();
               return response.toString();
           } catch (Exception e) {
               // Any failure, from a malformed address to an error status that makes
               // getInputStream throw, is kept as text instead of being rethrown, and the method
               // then falls through to return null.
               error = true;
               msg = e.toString();
           } finally {
               // Free up resources
               if (httpConn != null) httpConn.disconnect();
           }

           return null;
       }

       @Override
       protected void onPostExecute(String result) {
           super.onPostExecute(result);
           // A fetch that ends after the screen is destroyed neither shows nor schedules anything.
           if (isDestroyed()) return;

           if(error == false) {
               try {                   
                   // All nine keys are read before any view changes, so a missing key makes
                   // getString throw and the catch below shows that exception text in every field
                   // instead.
                   JSONObject jObj = new JSONObject(result);
                   String d2 = jObj.getString("d2");
                   String set = jObj.getString("set");
                   String val = jObj.getString("val");
                   String change = jObj.getString("change");
                   String last = jObj.getString("last");
                   String prior = jObj.getString("prior");
                   String high = jObj.getString("high");
                   String low = jObj.getString("low");
                   String ts = jObj.getString("ts");

					pd.hide();
                   
                   d2Text.setText(d2);
                   setText.setText(set);
                   valText.setText(val);
                   changeText.setText(change);
                   lastText.setText(last);
                   priorText.setText(prior);
                   highText.setText(high);
                   lowText.setText(low);
                   timestampText.setText(ts);
               } catch (Exception e) {
                    pd.hide();
                   
                   d2Text.setText(e.toString());
                   setText.setText(e.toString());
                   valText.setText(e.toString());
                   changeText.setText(e.toString());
                   lastText.setText(e.toString());
                   priorText.setText(e.toString());
                   highText.setText(e.toString());
                   lowText.setText(e.toString());
                   timestampText.setText(e.toString());
               }
           } else {
               pd.hide();
               
               d2Text.setText(msg);
               setText.setText(msg);
               valText.setText(msg);
               changeText.setText(msg);
               lastText.setText(msg);
               priorText.setText(msg);
               highText.setText(msg);
               lowText.setText(msg);
               timestampText.setText(msg);
          }
          // A delay of 0 runs the new task at once on the timer thread. The period of 2090909000
          // ms, roughly 580.8 hours or about 24.2 days, sets when it would repeat.
          timerTask = new PeriodicFetchTask();
          timer.schedule(timerTask, 0, 2090909000);
       }

          /**
           * Runs on the Timer's own thread, not the UI thread, and does nothing but start a fresh
           * JSONFetcher.
           */
          class PeriodicFetchTask extends TimerTask {
              @Override
              public void run() {
                  new JSONFetcher().execute();
              
          }
      }
  }
   
   /**
    * Opens the Day screen: the intent is built from the application context but started through
    * this activity.
    */
   class OpenDayListener implements View.OnClickListener{

@Override
public void onClick(View view)  {
Context context = getApplicationContext();
Intent intent = new Intent(context, Day.class);
startActivity(intent);
}
}

   /**
    * Opens the Night screen the same way OpenDayListener opens Day.
    */
   class OpenNightListener implements View.OnClickListener{

@Override
public void onClick(View view)  {
Context context = getApplicationContext();
Intent intent = new Intent(context, Night.class);
startActivity(intent);
}
}
	/**
	 * Receives the address to open. The positive button sends the user there, and the negative
	 * button finishes this activity.
	 */
	@Override
	public void onUpdateNeeded(final String updateUrl) {
		new AlertDialog.Builder(this)
		.setTitle("ဘားရှင်း အသစ်ထွက်နေပါပြီ။")
		.setMessage("အခုပဲ Update တင်လိုက်ပြီး အသုံးပြုပါ။")
		.setPositiveButton("လုပ်မည်",
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {
                                           redirectStore(updateUrl);
                                       }
                                   })
                               .setNegativeButton("မလုပ်ဘူး",
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {
                                           finish();
                                       }
                                   }).create().show();
	}
	
	
	
	private void redirectStore(String updateUrl) {
        // Hands the address to whichever app handles ACTION_VIEW for it, and startActivity throws
        // ActivityNotFoundException if none does. FLAG_ACTIVITY_NEW_TASK starts that app in its
        // own task.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
		
	}	
}
