/*
 * Tests FileDownloadService and the FileDownloadTask it runs. Each test starts an AppServer
 * serving files from a temp dir, with version 2's apk written there by UpdateCheckTest.serve. It
 * then starts the service with an intent naming the title, folder, file name and URL. Results are
 * read from the ACTION_VIEW intent that opens a finished apk, from posted notifications, from
 * stopSelf, and from the URL's WifiAir_File_Download row, which holds the finish flag and the
 * bytes read. Tests cover the update-dialog path, failures, resuming a partial file, a server that
 * ignores Range, and a duplicate start followed by a stop.
 */
package com.lorleza.wifiair.download;

import static com.lorleza.wifiair.utils.UpdateCheckTest.apkDir;
import static com.lorleza.wifiair.utils.UpdateCheckTest.serve;
import static com.lorleza.wifiair.utils.UpdateCheckTest.versionDialog;
import static com.lorleza.wifiair.utils.UpdateCheckTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorleza.stubs.appserver.AppServer;
import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.activity.MainActivity;
import com.lorleza.wifiair.activity.NotificationDialogActivity;
import com.lorleza.wifiair.app.FileDownloadService;
import com.lorleza.wifiair.db.DatabaseHelper;
import com.lorleza.wukong.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** FileDownloadService runs FileDownloadTask against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File served;
    private File saveDir;
    private AppServer appServer;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Two temp dirs keep the served files apart from the ones the service writes.
        served = Files.createTempDirectory("served").toFile();
        saveDir = Files.createTempDirectory("apk").toFile();
        appServer = AppServer.startInProcess(served);
        // serve returns the apk's bytes so tests can compare them with the saved file.
        apk = serve(served, 2, "2.0\nFaster maps\n0");
    }

    @After
    public void tearDown() {
        appServer.stop();
    }

    private String url() {
        // The server's base URL comes from the appserver.url system property.
        return System.getProperty("appserver.url") + "/apk/2.apk";
    }

    private ServiceController<FileDownloadService> startDownload() {
        return startDownload(url());
    }

    private ServiceController<FileDownloadService> startDownload(String url) {
        Intent intent = new Intent(app, FileDownloadService.class).putExtra("downloadTitle", "Update")
                .putExtra("downloadFolderPath", saveDir.getPath()).putExtra("downloadFilename", "2.apk")
                .putExtra("downloadUrl", url);
        // Robolectric does not run started services itself, so the intent is given to a
        // ServiceController, and startCommand(0, 1) runs onStartCommand with start id 1.
        return Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1);
    }

    /** The ACTION_VIEW the task starts when a download ends, or null. */
    private Intent opened() {
        // Drains the started-activity queue up to the first ACTION_VIEW. Activities skipped on the
        // way are consumed too.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The WifiAir_File_Download row of the URL: finish flag and bytes read, or null. */
    private String record() {
        return record(url());
    }

    private String record(String url) {
        DatabaseHelper.getInstance();
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "select vc2FinishFlag, intReadLength from WifiAir_File_Download where vc2Url = ?",
                new String[] {url})) {
            // For example, a finished download of 5000 bytes reads "Y 5000". With no row for the
            // URL the result is null.
            return cursor.moveToFirst() ? cursor.getString(0) + " " + cursor.getLong(1) : null;
        }
    }

    @Test
    public void downloadButtonDownloadsAndOpensTheApk() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The version dialog's update button only queues the service start, so that intent is
        // taken and run by hand.
        versionDialog().findViewById(R.id.button_update).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<FileDownloadService> service = Robolectric.buildService(FileDownloadService.class, intent)
                .create().startCommand(0, 1);
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Download", progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = opened()) != null);
        File file = new File(open[0].getData().getPath());
        assertEquals("application/vnd.android.package-archive", open[0].getType());
        // This intent came from the dialog, so the apk lands in apkDir rather than this test's
        // saveDir.
        assertEquals(new File(apkDir(), "2.apk"), file);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("Y " + apk.length, record());
        // After the file opens, no notification is left and the service has stopped itself.
        assertEquals(0, notifications().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void failurePostsTheFailureNotification() throws Exception {
        // an error status: the server has no such file
        ServiceController<FileDownloadService> missing = startDownload(System.getProperty("appserver.url") + "/apk/3.apk");
        waitFor(() -> shadowOf(missing.get()).isStoppedBySelf());
        assertEquals("Download of Update failed",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(opened());

        // With the server stopped, the second attempt fails to connect. Its failure notification
        // is the second one posted.
        appServer.stop();
        ServiceController<FileDownloadService> service = startDownload();

        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("Download of Update failed",
                notifications().get(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(opened());
    }

    /** A record of the URL's download that stopped after 1000 bytes; gives those bytes. */
    private byte[] unfinishedRecord(String url) throws Exception {
        // 1000 'x' bytes cannot match the start of the served apk, so the result shows which bytes
        // were kept and which were downloaded.
        byte[] local = new byte[1000];
        Arrays.fill(local, (byte) 'x');
        File file = new File(saveDir, "2.apk");
        Files.write(file.toPath(), local);
        ContentValues row = new ContentValues();
        row.put("vc2Url", url);
        row.put("vc2Filename", "2.apk");
        row.put("vc2SavePath", file.getPath());
        // Flag "N" with a read length of 1000 marks an unfinished download, and the task resumes
        // from it.
        row.put("vc2FinishFlag", "N");
        row.put("intReadLength", local.length);
        row.put("intTotalLength", apk.length);
        row.put("longDownloadFirstTime", System.currentTimeMillis());
        row.put("longDownloadLastTime", System.currentTimeMillis());
        DatabaseHelper.getInstance();
        DatabaseHelper.getDatabase().insert("WifiAir_File_Download", null, row);
        return local;
    }

    @Test
    public void unfinishedRecordResumesFromTheFileLength() throws Exception {
        byte[] local = unfinishedRecord(url());
        File file = new File(saveDir, "2.apk");
        startDownload();

        waitFor(() -> opened() != null);
        byte[] expected = apk.clone();
        // The expected file keeps the 1000 local bytes and takes the apk's remaining bytes, so
        // only the part after offset 1000 was fetched.
        System.arraycopy(local, 0, expected, 0, local.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        assertEquals("Y " + apk.length, record());
    }

    @Test
    public void aServerThatIgnoresTheRangeAndGivesNoLengthStillGivesTheWholeFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 sends the body chunked with no Content-Length, and the status is 200
            // whatever Range was asked for.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/2.apk";
        try {
            unfinishedRecord(url);
            startDownload(url);

            waitFor(() -> opened() != null);
            // The file equals the whole apk with no 'x' prefix, so the task rewrote the file from
            // the start instead of appending.
            assertArrayEquals(apk, Files.readAllBytes(new File(saveDir, "2.apk").toPath()));
            assertEquals("Y " + apk.length, record(url));
        } finally {
            // The server is stopped with no delay, even if an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void secondStartIsIgnoredAndStopCancelsKeepingTheBytesRead() throws Exception {
        // While this thread holds the database, the download waits at its first query: the second
        // start comes while it runs, and the stop lands before it reads anything.
        DatabaseHelper.getInstance();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The open transaction holds the database, so the task stops at its first query until
        // endTransaction.
        db.beginTransaction();
        ServiceController<FileDownloadService> service = startDownload();
        // A second start with id 2 while the first download runs is refused with one toast.
        service.startCommand(0, 2);
        assertEquals(1, ShadowToast.shownToastCount());
        NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class).setup().get();
        // The dialog's update button stops the service.
        dialog.findViewById(R.id.button_update).performClick();
        assertEquals(FileDownloadService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Ending the transaction lets the task go on. It reads part of the file, then sees the
        // stop.
        db.endTransaction();

        waitFor(() -> record() != null);
        String[] record = record().split(" ");
        long read = Long.parseLong(record[1]);
        assertEquals("N", record[0]);
        // The row stays "N", the count is between 0 and the full size, and it equals the file's
        // length.
        assertTrue(read > 0 && read < apk.length);
        assertEquals(read, new File(saveDir, "2.apk").length());
        TestSupport.idle(200);
        // The short idle gives the task time to start a view intent if it were going to. A stopped
        // download opens nothing and leaves a "Download stopped" notification.
        assertNull(opened());
        assertEquals("Download stopped",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
