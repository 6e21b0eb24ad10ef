/*
 * Tests the hidden log panel in ConnectionFragment, which opens only after the two blank views are
 * tapped left, right, left, right. Once open, a log-reading Process streams lines into the log
 * text view. Pause drops lines instead of saving them for later, save writes the view's text to a
 * file in the downloads storage dir and confirms with a dialog, and close hides the panel, ends
 * the process and resets the tap count. tap clicks views by id in the given order, and panel and
 * text read the results back.
 */
package com.lorleza.wifiair.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.activity.MainActivity;
import com.lorleza.wifiair.utils.StorageDirs;
import com.lorleza.wukong.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The hidden log panel. */
@RunWith(RobolectricTestRunner.class)
public class LogPanelTest {
    private ConnectionFragment fragment;
    private View view;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (ConnectionFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The fragment's root view is kept so the panel's views can be found by id.
        view = fragment.getView();
    }

    private void tap(int... ids) {
        for (int id : ids) {
            view.findViewById(id).performClick();
        }
    }

    private int panel() {
        return view.findViewById(R.id.layout_log).getVisibility();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theTapSequenceOpensThePanelAndSaveWritesTheLog() throws Exception {
        // This exact order opens the panel, and the reader starts streaming at once, so the toggle
        // shows "Pause".
        tap(R.id.view_blank_left, R.id.view_blank_right, R.id.view_blank_left, R.id.view_blank_right);
        assertEquals(View.VISIBLE, panel());
        assertEquals("Pause", text(R.id.button_switch_log));

        ((TextView) view.findViewById(R.id.view_log)).setText("line one\nline two");
        // Save writes exactly the log view's current text, so the lines set just above are what
        // the file must hold.
        tap(R.id.button_save_log);
        File dir = StorageDirs.getStorageDir(Environment.DIRECTORY_DOWNLOADS, null, view.getContext());
        // The name is "wifi_log_" followed by 14 digits and ".txt". Exactly one such file is
        // expected.
        File[] saved = dir.listFiles((d, name) -> name.matches("wifi_log_\\d{14}\\.txt"));
        assertEquals(1, saved.length);
        assertEquals("line one\nline two", new String(Files.readAllBytes(saved[0].toPath())));
        assertEquals(1, TestSupport.dialogsSaying("Log saved to " + saved[0].getAbsolutePath()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button in the save dialog dismisses it.
        dialog.findViewById(R.id.button_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linesStreamUnlessPausedAndCloseEndsTheReader() throws Exception {
        tap(R.id.view_blank_left, R.id.view_blank_right, R.id.view_blank_left, R.id.view_blank_right);
        // Lines sent to android.util.Log reach the view through the reader process, so the test
        // polls for them.
        Log.i("LogPanelTest", "logged while open");
        TestSupport.idleUntil(() -> text(R.id.view_log).contains("logged while open"));
        assertTrue(text(R.id.view_log).contains("logged while open"));

        tap(R.id.button_switch_log);
        assertTrue(fragment.logPaused);
        assertEquals("Continue", text(R.id.button_switch_log));
        Log.i("LogPanelTest", "logged while paused");
        Thread.sleep(1000); // the reader reads it while paused
        tap(R.id.button_switch_log);
        assertEquals("Pause", text(R.id.button_switch_log));
        Log.i("LogPanelTest", "logged after continue");
        TestSupport.idleUntil(() -> text(R.id.view_log).contains("logged after continue"));
        assertTrue(text(R.id.view_log).contains("logged after continue"));
        // A line logged while paused is read and then dropped, so it never appears, even after
        // Continue.
        assertFalse(text(R.id.view_log).contains("logged while paused"));

        ((TextView) view.findViewById(R.id.view_log)).setText("old line");
        tap(R.id.button_clear_log);
        assertEquals("", text(R.id.view_log));

        // The reference is kept because closing sets fragment.logProcess to null.
        Process reader = fragment.logProcess;
        tap(R.id.button_close_log);
        assertEquals(View.GONE, panel());
        assertNull(fragment.logProcess);
        // waitFor returning true shows that closing ended the reader process within 5 seconds.
        assertTrue(reader.waitFor(5, TimeUnit.SECONDS));
        // closing resets the count: one more right tap doesn't reopen it
        tap(R.id.view_blank_right);
        assertEquals(View.GONE, panel());
    }

    @Test
    public void aWrongSequenceKeepsThePanelHidden() {
        // Two left taps in a row break the order, so the panel stays hidden.
        tap(R.id.view_blank_left, R.id.view_blank_left, R.id.view_blank_right, R.id.view_blank_right);
        assertEquals(View.GONE, panel());
    }
}
