/*
 * Drives the app from its launcher activity through every activity it starts inside its own
 * package, printing each screen, while an in-process app server serves an empty temporary folder.
 * start builds each activity with Robolectric. run idles the main looper until the activity starts
 * another one or the rounds run out. print walks the visible view tree for its texts, plus the
 * latest toast and dialog. The loop ends when no further in-app activity starts or something is
 * thrown; in that case the last screen and the first project frame of each cause are printed.
 */
package com.lorleza.wifiair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleza.stubs.appserver.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: launches the app the way the home screen does, lets the main looper run, prints
 * what each screen shows and follows the activities that get started. The app-server stand-in runs
 * in-process meanwhile, serving an empty temporary folder. Run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File apkFolder = Files.createTempDirectory("appserver").toFile();
        AppServer appServer = AppServer.startInProcess(apkFolder);
        System.out.println("== app server stand-in on port " + appServer.getPort() + ", serving " + apkFolder);
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity; if it gives null,
        // the loop runs no activity at all.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        List<Activity> shown = new ArrayList<Activity>();
        // Catching Throwable keeps assertion errors and the app's own exceptions from failing the
        // test, so the run is always reported and the server is still stopped afterwards.
        try {
            while (intent != null) {
                // The component's class is loaded by name and must be an Activity; asSubclass
                // throws ClassCastException otherwise, which the catch reports.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                System.out.println("== start " + cls.getSimpleName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
                // Added before setup, so a throw in onCreate still has that activity printed as
                // the last screen.
                shown.add(controller.get());
                controller.setup();
                intent = run(controller.get());
            }
        } catch (Throwable e) {
            if (!shown.isEmpty()) {
                print(shown.get(shown.size() - 1));
            }
            System.out.println("== the run stopped: " + e);
            // Walks the cause chain and prints, for each cause, the first stack frame in
            // com.lorleza. code; a cause with no such frame prints nothing.
            for (Throwable t = e; t != null; t = t.getCause()) {
                for (StackTraceElement frame : t.getStackTrace()) {
                    if (frame.getClassName().startsWith("com.lorleza.")) {
                        System.out.println("   at " + frame + (t == e ? "" : " (cause: " + t + ")"));
                        break;
                    }
                }
            }
        }
        System.out.println("== activities shown: " + shown.size());
        appServer.stop();
    }

    /** Runs the main looper a while, prints the screen, and returns the next started activity. */
    private static Intent run(Activity activity) throws Exception {
        Intent next = null;
        // At most 10 rounds of 500 ms of looper time, so an activity that starts nothing is
        // printed after about 5 s of looper time; the 50 ms sleep lets other threads post work in
        // between.
        for (int i = 0; i < 10 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            next = shadowOf(activity).getNextStartedActivity();
        }
        print(activity);
        // Starts of components in other packages are printed and skipped, and the first in-app
        // start, or null, is returned.
        while (next != null && next.getComponent() != null
                && !next.getComponent().getPackageName().equals(activity.getPackageName())) {
            System.out.println("   started outside the app: " + next);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Prints the screen's texts, the latest toast and the latest dialog. */
    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("   screen: " + texts + (activity.isFinishing() ? " (finishing)" : ""));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
        }
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each other text is appended in brackets in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
