/*
 * Drives the app by hand rather than asserting anything. It starts MainActivity with its
 * AsyncTasks on a paused executor, lets the fetches finish, and prints the screen's text views,
 * any open dialog and the latest toast, with Robolectric's log also sent to standard output. After
 * the optional press, a started intent that names a class is shown the same way, and one without a
 * component is only printed.
 */
package com.mm.bahi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, and prints what each screen shows. The button
 * named by bahi.press (hla: Day, hla1: Night) is pressed on the start screen, and the screen it
 * starts is shown too. Run with: mvn -q test -Dtest=Start -Dbahi.feed=... (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final PausedExecutorService executor = new PausedExecutorService();

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // This must precede setup, so the screen's fetches wait on this executor until show runs
        // them.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Activity screen = show(Robolectric.buildActivity(MainActivity.class).setup().get());
        String press = System.getProperty("bahi.press");
        if (press != null) {
            System.out.println("-- pressing " + press);
            // The id is looked up by resource name, so bahi.press takes names such as hla rather
            // than numbers.
            screen.findViewById(screen.getResources().getIdentifier(press, "id", screen.getPackageName())).performClick();
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        // An intent with a component is a screen of this app and is built and shown; an implicit
        // intent is only printed.
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(started, next).setup().get());
        } else if (next != null) {
            System.out.println("-- started " + next);
        }
    }

    /** Lets the screen's fetches finish, then prints its views, dialog and toast. */
    private Activity show(Activity screen) {
        // Queued background work runs first, then the main looper, so fetched results reach the
        // views before printing.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName());
        // Printing starts from the content view, so only the activity's own layout is walked.
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is a kind of AlertDialog, so it has to be tested first.
        if (dialog instanceof ProgressDialog && dialog.isShowing()) {
            System.out.println("progress dialog showing");
        } else if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
            System.out.println("dialog: " + alert.getTitle() + " / " + alert.getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return screen;
    }

    private static void print(View view, Activity screen) {
        // ListView is checked before ViewGroup because its children are only the rows laid out;
        // walking the adapter prints every row.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("row " + i + ":");
                print(list.getAdapter().getView(i, null, list), screen);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        } else if (view instanceof TextView) {
            // Each text is labelled with its view's id name from the resources.
            System.out.println("  " + screen.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
    }
}
