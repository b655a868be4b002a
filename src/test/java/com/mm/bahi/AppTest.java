/*
 * Robolectric tests that drive the real activities against a local HTTP server. Each test fills
 * feeds with bodies keyed by path, and every bahi.* address property points at that server.
 * AsyncTasks wait on a paused executor until finishFetches drains it and then the main looper;
 * start and press wrap activity setup in that step. nineValues and rows read back what the screens
 * show.
 */
package com.mm.bahi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String VALUES = "{\"d2\":\"47\",\"set\":\"1,482.35\",\"val\":\"35,617.20\",\"change\":\"+3.12\","
            + "\"last\":\"1,482.35\",\"prior\":\"1,479.23\",\"high\":\"1,485.10\",\"low\":\"1,476.80\",\"ts\":\"12:01\"}";
    private static final String ROW = "{\"Date\":\"16-12\",\"Set\":\"1,482.35\",\"Value\":\"35,617.20\",\"No.\":\"57\"}";

    /** Path to body; a path that is absent answers 404. */
    private final Map<String, String> feeds = new ConcurrentHashMap<>();
    /**
     * Holds every AsyncTask until runAll, so each test chooses when network work happens.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private HttpServer server;

    @Before
    public void serveFeeds() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = feeds.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
            // Length -1 sends the 404 with no body, while a 200 declares the exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The update feed and each screen's feed now resolve to this server, so a test only has to
        // add bodies before starting an activity.
        for (String feed : new String[] {"feed", "update", "night", "day"}) {
            System.setProperty("bahi." + feed, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + feed);
        }
        // This is the default update answer; sameVersionShowsNoUpdateDialog passes only if the
        // installed versionName is 1.0, so most tests see no update dialog.
        feeds.put("/update", "{\"version\":\"1.0\",\"url\":\"https://store.example/bahi\"}");
        // Set before any activity starts, so every AsyncTask the app executes lands on the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopFeeds() {
        server.stop(0);
    }

    @Test
    public void startScreenShowsFeedValues() {
        feeds.put("/feed", VALUES);
        MainActivity main = start();
        // The expected order follows nineValues' id list, which lines up with the VALUES keys d2,
        // set, val, change, last, prior, high, low, ts.
        assertEquals(Arrays.asList("47", "1,482.35", "35,617.20", "+3.12", "1,482.35", "1,479.23", "1,485.10", "1,476.80", "12:01"),
                nineValues(main));
        assertFalse(main.pd.isShowing());
    }

    @Test
    public void startScreenShowsEachFailureThenRecovers() {
        MainActivity main = start();
        // With no /feed body the server answers 404, and all nine views show text beginning with
        // the exception HttpURLConnection throws for that status.
        assertEquals(9, nineValues(main).stream().filter(t -> t.startsWith("java.io.FileNotFoundException")).count());

        // Only the last key is renamed, yet all nine views show the same error, so one missing key
        // replaces every value.
        feeds.put("/feed", VALUES.replace("\"ts\"", "\"time\""));
        main.new JSONFetcher().execute();
        finishFetches();
        assertEquals(Collections.nCopies(9, "org.json.JSONException: No value for ts"), nineValues(main));

        feeds.put("/feed", VALUES);
        main.new JSONFetcher().execute();
        finishFetches();
        assertEquals("47", nineValues(main).get(0));
        assertEquals("12:01", nineValues(main).get(8));
    }

    @Test
    public void closedStartScreenStopsFetching() throws InterruptedException {
        feeds.put("/feed", VALUES);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        finishFetches();
        controller.get().new JSONFetcher().execute();
        controller.destroy();
        finishFetches();
        // The fetch queued before destroy still runs in finishFetches; after it and a half-second
        // wait nothing new may be on the executor, so the closed screen schedules no further
        // fetch.
        Thread.sleep(500);
        assertFalse(executor.hasQueuedTasks());
    }

    @Test
    public void nightButtonListsNightRows() {
        // There are two rows, in feed order; the second one's No. value 03 keeps its leading zero
        // because it is shown as text.
        feeds.put("/night", "{\"twoD\":[" + ROW + ",{\"Date\":\"15-12\",\"Set\":\"1\",\"Value\":\"2\",\"No.\":\"03\"}]}");
        assertEquals(Arrays.asList("16-12 1,482.35 35,617.20 57", "15-12 1 2 03"), rows(press(R.id.hla1, Night.class)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The stub InterstitialAd logs under this tag from show, so a non-empty log proves an
        // interstitial was shown.
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void dayButtonListsDayRows() {
        // The night feed is filled too, so only a Day that reads /day lists the single 14-12 row.
        feeds.put("/night", "{\"twoD\":[" + ROW + "]}");
        feeds.put("/day", "{\"twoD\":[{\"Date\":\"14-12\",\"Set\":\"3\",\"Value\":\"4\",\"No.\":\"21\"}]}");
        assertEquals(Arrays.asList("14-12 3 4 21"), rows(press(R.id.hla, Day.class)));
    }

    @Test
    public void listToastsBadAndMissingAnswers() {
        // The second row lacks Set: the toast names that key, and the complete first row is still
        // listed.
        feeds.put("/night", "{\"twoD\":[" + ROW + ",{\"Date\":\"15-12\"}]}");
        Activity night = Robolectric.buildActivity(Night.class).setup().get();
        finishFetches();
        assertEquals("Json parsing error: No value for Set", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("16-12 1,482.35 35,617.20 57"), rows(night));

        // Without a /night body the server answers 404, which gives the connection-failure toast
        // and an empty list.
        feeds.remove("/night");
        night = Robolectric.buildActivity(Night.class).setup().get();
        finishFetches();
        assertEquals("Couldn't get json from server. Check LogCat for possible errors!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(night).size());
    }

    @Test
    public void sameVersionShowsNoUpdateDialog() {
        MainActivity main = start();
        // The latest alert dialog is still pd, so no update dialog was created when the versions
        // matched.
        assertSame(main.pd, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateDialogOpensStore() {
        // 9.9 differs from the installed version, so the listener fires and an alert dialog opens.
        feeds.put("/update", "{\"version\":\"9.9\",\"url\":\"https://store.example/bahi\"}");
        MainActivity main = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://store.example/bahi"), store.getData());
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishFetches();
        return main;
    }

    /** Runs the queued background work (real HTTP), then what it posts to the UI thread. */
    private void finishFetches() {
        // Background work runs first, then the looper, where onPostExecute results are delivered;
        // in the reverse order, results would wait for a later call.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity press(int button, Class<? extends Activity> screen) {
        MainActivity main = start();
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        finishFetches();
        return shown;
    }

    private static List<String> nineValues(Activity main) {
        List<String> texts = new ArrayList<>();
        // This is the fixed order of the start screen's nine TextViews and matches the expected
        // lists in the tests.
        for (int id : new int[] {R.id.lee, R.id.zzx, R.id.zzxu, R.id.mm1, R.id.mmm, R.id.yytt, R.id.uytr, R.id.hyu2, R.id.we1}) {
            texts.add(((TextView) main.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = "";
            // These four views show Date, Set, Value and No.; their texts are joined by single
            // spaces and trimmed.
            for (int id : new int[] {R.id.name, R.id.email, R.id.mobile, R.id.no}) {
                text += " " + ((TextView) row.findViewById(id)).getText();
            }
            rows.add(text.trim());
        }
        return rows;
    }
}
