/*
 * Drives the app's version check end to end under Robolectric: each test writes a numbered APK and
 * its description into a temporary folder that an in-process AppServer answers from, builds
 * MainActivity, then idles the main looper until a VersionUpdateDialog or a toast appears. serve,
 * waitFor, versionDialogs, versionDialog and apkDir are public static so other tests can reuse
 * them. The folder and server are new for every test: setUp creates them after TestSupport.reset,
 * and tearDown stops the server. The tests cover a newer version, the same version, an unexpected
 * result code, a valid or truncated downloaded APK, and a forced update.
 */
package com.lorleza.wifiair.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lorleza.stubs.appserver.AppServer;
import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.activity.MainActivity;
import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.cmd.JsonCodec;
import com.lorleza.wifiair.widget.VersionUpdateDialog;
import com.lorleza.wukong.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check sent on ConnectionFragment.onResume, answered by the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Folder the server answers from; serve writes <code>.apk and <code>.txt here, and the code
     * written decides whether the app sees a newer version (2 shows a dialog, 1 shows nothing).
     */
    private File served;
    private AppServer appServer;

    @Before
    public void setUp() throws Exception {
        // Runs before the folder and server are made, so every test starts from the same shared
        // state.
        TestSupport.reset();
        served = Files.createTempDirectory("served").toFile();
        // Each test gets its own temp folder, so files served in one test never reach the next.
        appServer = AppServer.startInProcess(served);
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can start a server of its own.
        appServer.stop();
    }

    /** Puts {@code <code>.apk} (a zip) and its {@code <code>.txt} into the folder; returns the APK. */
    public static byte[] serve(File folder, int code, String about) throws Exception {
        // The APK is a real zip holding one classes.dex entry; the truncated-download test relies
        // on a non-zip file being told apart from it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] content = new byte[60000];
            // Seeded with the version code, so the same code always yields the same 60000 bytes,
            // e.g. two calls with code 2 give identical APKs.
            new Random(code).nextBytes(content);
            zip.write(content);
        }
        // The try block has already closed the zip stream, so the bytes written include the
        // finished archive.
        Files.write(new File(folder, code + ".apk").toPath(), bytes.toByteArray());
        // The description is UTF-8 lines: version name, text, then a flag where 1 gives the forced
        // update and 0 the normal one.
        Files.write(new File(folder, code + ".txt").toPath(), about.getBytes(StandardCharsets.UTF_8));
        return bytes.toByteArray();
    }

    /** Runs the main looper until the condition holds, 20 s at most. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // The deadline uses wall-clock time while each pass idles the looper 100 ms, so a
        // condition that never holds fails the assert after about 20 s.
        long end = System.currentTimeMillis() + 20000;
        boolean met;
        // met keeps the last evaluation, so a condition that turns true on the final check still
        // passes after the deadline.
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            TestSupport.idle(100);
        }
        assertTrue(met);
    }

    /** The version dialogs shown so far (the register-failure dialog is another kind). */
    public static int versionDialogs() {
        int count = 0;
        // Counts every VersionUpdateDialog shown so far, dismissed ones included, which is why a
        // second dialog after resume makes the count 2.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof VersionUpdateDialog ? 1 : 0;
        }
        return count;
    }

    public static Dialog versionDialog() throws Exception {
        // Waits for at least one version dialog, then keeps the last in show order, so after a
        // recheck the newest one is returned.
        waitFor(() -> versionDialogs() > 0);
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            last = dialog instanceof VersionUpdateDialog ? dialog : last;
        }
        return last;
    }

    static String text(Dialog dialog, int id) {
        // Throws if the id is absent from the dialog's layout or is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static File apkDir() {
        // The Downloads "apk" folder where the app looks for an already downloaded APK; tests put
        // <code>.apk there before the activity starts.
        return StorageDirs.getStorageDir(Environment.DIRECTORY_DOWNLOADS, "apk", RuntimeEnvironment.getApplication());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogOnce() throws Exception {
        serve(served, 2, "2.0\nFaster maps\n0");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = versionDialog();
        assertEquals("New version found: 2.0", text(dialog, R.id.view_title));
        assertEquals("Faster maps", text(dialog, R.id.view_content));
        assertEquals("Update now|Later", text(dialog, R.id.button_update) + "|" + text(dialog, R.id.button_cancel));
        // Later dismisses a dialog that is not forced.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Resuming again must not bring a second dialog: after 1.5 s of idling the count is still
        // 1.
        main.pause().resume();
        TestSupport.idle(1500);
        assertEquals(1, versionDialogs());
    }

    @Test
    public void latestVersionShowsNothing() throws Exception {
        // Code 1 counts as the running version, so the check ends with neither dialog nor toast.
        serve(served, 1, "1.0\nThis one\n0");
        Robolectric.buildActivity(MainActivity.class).setup();

        // updateChecked marks the finished check; the extra idle gives a late dialog or toast time
        // to show before the asserts.
        waitFor(() -> UpdateManager.updateChecked);
        TestSupport.idle(300);
        assertEquals(0, versionDialogs());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherResultCodeToastsItsDescription() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Posts an empty JSON body straight to the version endpoint, bypassing the activity's own
        // check; the answer's result code is not success, and AppVersionCallback toasts its
        // description.
        JsonCodec.postPlain("http://air.service.example/app/version", "{}",
                new AppVersionCallback(new UpdateManager(activity)));

        waitFor(() -> "Malformed version request".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadedApkShowsTheInstallDialog() throws Exception {
        byte[] apk = serve(served, 2, "2.0\nFaster maps\n0");
        // A valid zip under apkDir with the served code makes the dialog offer installing instead
        // of downloading.
        Files.write(new File(apkDir(), "2.apk").toPath(), apk);
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = versionDialog();
        assertEquals("Install the new version", text(dialog, R.id.view_title));
        assertEquals("2.0 is already downloaded", text(dialog, R.id.view_content));
        // Update now starts an ACTION_VIEW intent for the downloaded file with the APK MIME type.
        dialog.findViewById(R.id.button_update).performClick();
        Intent install = shadowOf(AppContext.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(apkDir(), "2.apk").getPath(), install.getData().getPath());
    }

    @Test
    public void brokenDownloadedApkShowsTheUpdateDialog() throws Exception {
        serve(served, 2, "2.0\nFaster maps\n0");
        // A file that is not a zip is not taken as downloaded, so the ordinary update dialog
        // shows.
        Files.write(new File(apkDir(), "2.apk").toPath(), "cut short".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("New version found: 2.0", text(versionDialog(), R.id.view_title));
    }

    @Test
    public void forcedUpdateTipsOnCancelAndChecksAgainOnResume() throws Exception {
        // The trailing 1 marks this update as forced.
        serve(served, 2, "2.0\nMust have\n1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = versionDialog();
        // Cancelling a forced dialog only toasts and leaves the dialog showing.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertEquals("Please install the update to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Unlike the normal case, resuming checks again and shows a second version dialog.
        main.pause().resume();
        waitFor(() -> versionDialogs() == 2);
    }
}
