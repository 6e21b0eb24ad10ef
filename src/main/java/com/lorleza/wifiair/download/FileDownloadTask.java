/*
 * Downloads one URL to a file on an AsyncTask, resumes partial files and reports progress in a
 * status-bar notification. onPreExecute creates the notification and can put the optional service
 * in the foreground. doInBackground runs download, which looks for a recent row in
 * WifiAir_File_Download, asks only for the missing byte range when the file is incomplete, streams
 * the body to disk and writes the row back. onPostExecute then opens the finished file or shows a
 * failure, and stops the service once it has no URLs left. Every later step uses the notification
 * fields set in onPreExecute, so that method must run first.
 */
package com.lorleza.wifiair.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.lorleza.wifiair.activity.NotificationDialogActivity;
import com.lorleza.wifiair.app.FileDownloadService;
import com.lorleza.wifiair.db.DatabaseHelper;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.utils.LogUtils;
import com.lorleza.wifiair.vo.DownloadRecord;
import com.lorleza.wukong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public final class FileDownloadTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Title shown in notifications; when null it is filled from fileName the first time a
     * notification text is built.
     */
    private String displayName;

    /**
     * Null lets download choose a name from the response or URL; a found database record overrides
     * whatever the caller passed.
     */
    private String fileName;
    /**
     * First taken from a found record's path, then replaced by saveDir/fileName unless resuming;
     * null when saveDir or fileName is missing.
     */
    private File targetFile;
    private String saveDir;
    /**
     * Size text in megabytes, or the unknown-size text, inserted into the downloading
     * notification.
     */
    private String sizeText;
    private String contentType;
    /**
     * Expected full size in bytes, -1 when the server sends no length; compared with the byte
     * count to decide success and the finish flag.
     */
    private long totalBytes;

    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Shared by every notify call and by startForeground, so each update replaces the same
     * notification.
     */
    private int notificationId;

    /**
     * May be null; when set, it is put in the foreground and stopped once its collection of
     * downloading URLs is empty.
     */
    private FileDownloadService service;
    /**
     * Set at the start of download and used afterwards as the database key and to remove the entry
     * from the service's URL collection.
     */
    private String url;

    public FileDownloadTask(String displayName, String saveDir, String fileName, Context context, FileDownloadService service) {
        this.displayName = displayName;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.context = context;
        this.service = service;
    }

    /**
     * Returns 1 only when the bytes received equal the expected total; errors, rejected status
     * codes and cancellation all leave -1. Every exit passes through the finally block, which
     * frees resources and records progress.
     */
    private Integer download(String... params) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpEntity entity = null;
        RandomAccessFile randomAccess = null;
        HttpClient client = null;
        int status = -1;
        // On resume this starts at the existing file length, so progress and the saved read length
        // cover the whole file, not just this session.
        long downloadCount = 0;

        DownloadRecord record = null;
        url = params[0];

        boolean isResume = false;
        try {
            DatabaseHelper.getInstance();
            // Only a row whose download began within the last two days counts (3600 * 1000 * 24 *
            // 2 = 172,800,000 ms), and only the first matching row is read; older rows are ignored
            // here and replaced later by saveRecord.
            Cursor cur = DatabaseHelper.getDatabase().rawQuery(
                "select * from WifiAir_File_Download " +
                    "where vc2Url = ? and longDownloadFirstTime > " + (System.currentTimeMillis() - 3600L * 1000 * 24 * 2), new String[]{url});
            DownloadRecord found = null;
            if (cur.moveToFirst()) {
                found = new DownloadRecord();
                found.url = cur.getString(cur.getColumnIndex("vc2Url"));
                found.fileName = cur.getString(cur.getColumnIndex("vc2Filename"));
                found.savePath = cur.getString(cur.getColumnIndex("vc2SavePath"));
                found.finishFlag = cur.getString(cur.getColumnIndex("vc2FinishFlag"));
                found.readLength = cur.getLong(cur.getColumnIndex("intReadLength"));
                found.totalLength = cur.getLong(cur.getColumnIndex("intTotalLength"));
                found.firstTime = cur.getLong(cur.getColumnIndex("longDownloadFirstTime"));
                found.lastTime = cur.getLong(cur.getColumnIndex("longDownloadLastTime"));
            }
            cur.close();
            record = found;

            if (record != null) {
                // A found record sets the file name even when the download starts over, so a
                // restart writes saveDir plus the recorded name.
                fileName = record.fileName;
                targetFile = new File(record.savePath);
                // Progress is measured from the bytes really on disk, not from the stored read
                // length. Resume needs the file to be shorter than the recorded total and the flag
                // to be N; 300 of 1000 bytes with N resumes, while a Y row or a full-length file
                // starts over.
                downloadCount = targetFile.length();
                isResume = downloadCount < record.totalLength && "N".equals(record.finishFlag);

                LogUtils.logInfo(getClass(), fileName + ": " + downloadCount + " / " + record.totalLength + " - " + record.finishFlag);
            }

            client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // Connect and read timeouts are both 60 s, and Expect: 100-continue is turned off.
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
            httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            httpParams.setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, "UTF-8");

            HttpGet get = new HttpGet(url);
            // 设置断点续传
            if (isResume && downloadCount > 0) {
                // Asks for everything from the first missing byte, e.g. bytes=300- when 300 bytes
                // are already on disk.
                get.addHeader("RANGE", "bytes=" + downloadCount + "-");
            }

            HttpResponse response = client.execute(get);
            Header contentTypeHeader = response.getFirstHeader("Content-Type");
            contentType = (contentTypeHeader != null) ? contentTypeHeader.getValue() : null;

            entity = response.getEntity();
            // 错误状态不保存；服务器忽略Range返回整个文件时重新下载
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 or 206 returns -1 before the file is touched; the finally
            // block still runs and updates the record.
            if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                return status;
            }
            // A 200 answer to a range request carries the whole file, so the resume is dropped and
            // the file is rewritten from byte zero.
            isResume = isResume && statusCode == HttpStatus.SC_PARTIAL_CONTENT;
            input = entity.getContent();
            if (!isResume) {
                // 指定文件名未设置时，先取响应头中的文件名，再取url中的文件名
                if (fileName == null) {
                    String name = FileDownloadTask.parseFileName(response);
                    if (name == null) {
                        if (url == null) {
                            name = null;
                        } else {
                            // With no name in the header, the last path segment is used; a URL
                            // ending in /files/app.apk gives app.apk.
                            name = url.substring(url.lastIndexOf("/") + 1);
                        }
                    }

                    // 文件名无效时，使用当前时间作为名称
                    if (name == null || name.indexOf(".") == -1 || name.length() > 48
                        || ".".equals(name) || "..".equals(name)) {
                        // A name with no dot, longer than 48 characters, or equal to . or .. is
                        // replaced by the current time in milliseconds, so that file has no
                        // extension.
                        name = String.valueOf(System.currentTimeMillis());
                    }

                    fileName = name;
                }

                // 设置目标文件
                if (saveDir != null && fileName != null) {
                    targetFile = new File(saveDir, fileName);
                } else {
                    // With no save directory, targetFile stays null and saveRecord writes no new
                    // row for this URL.
                    targetFile = null;
                }

                // 获取文件总大小
                totalBytes = entity.getContentLength();
                // FileOutputStream replaces any earlier content, which the restart path relies on.
                output = new FileOutputStream(targetFile);
                downloadCount = 0;

            } else {
                // 续传时的固定参数
                totalBytes = entity.getContentLength() < 0 ? -1 : entity.getContentLength() + downloadCount;
                // On resume the total is the remaining length plus the bytes already held, e.g.
                // 700 + 300 = 1000, or -1 if the remaining length is unknown; writing then
                // continues from the old end of the file.
                randomAccess = new RandomAccessFile(targetFile, "rw");
                randomAccess.seek(downloadCount);
            }
            if (totalBytes > 0) {
                float floatSize = (float) totalBytes;
                // Shown in megabytes to two decimals: 1,500,000 / 1,048,576 = 1.4305, times 100
                // rounds to 143, divided by 100 gives 1.43, then the unit string.
                sizeText = String.valueOf(Math.round(floatSize * 1f / 1024 / 1024 * 100) / 100f)
                    + context.getString(R.string.version_file_length_unit);
            } else {
                sizeText = context.getString(R.string.notification_file_length_unknow);
                // With no known size the bar is set to indeterminate once here, and the loop never
                // updates it, because per-chunk progress needs a positive total.
                updateProgress(-2);
            }

            int readCount = 0;
            byte[] buffer = new byte[4096];
            while ((readCount = input.read(buffer)) != -1) {
                downloadCount += readCount;
                if (totalBytes > 0) {
                    // Multiplies as long before the int cast so large files don't overflow:
                    // 512,000 of 2,048,000 bytes gives 25. On resume the bar starts from the
                    // earlier share, not from zero.
                    int progress = (int)(downloadCount * 100L / totalBytes);
                    updateProgress(progress);
                }

                if (isResume) {
                    randomAccess.write(buffer, 0, readCount);
                } else {
                    output.write(buffer, 0, readCount);
                }

                // Checked after each chunk is written, so the count saved here includes that
                // chunk; the save must happen here because finally skips saveRecord for cancelled
                // tasks.
                if (isCancelled()) {
                    // 显示用户已停止
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setOngoing(false);
                    notificationBuilder.setTicker(context.getString(R.string.notification_file_stop_download));
                    notificationBuilder.setContentText(context.getString(R.string.notification_file_stop_download));
                    notificationBuilder.setContentIntent(null);
                    notificationBuilder.setSmallIcon(R.drawable.icon_small);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    saveRecord(downloadCount, url, record == null);
                    return status;
                }
            }

            // 总大小未知时，读完即为全部
            if (totalBytes < 0) {
                // With an unknown length, the end of the stream counts as complete, so this case
                // always yields 1; an empty body with a length of 0 also yields 1, since 0 equals
                // 0.
                totalBytes = downloadCount;
            }
            status = downloadCount == totalBytes ? 1 : -1;
            return status;
        } catch (MalformedURLException e) {
            // Network and protocol failures are only logged; status stays -1, so onPostExecute
            // shows the failure notification.
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (entity != null) {
                    // The entity is drained before the streams are closed and the connection
                    // manager shut down; each close has its own try, so one failure doesn't stop
                    // the rest.
                    entity.consumeContent();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (randomAccess != null) {
                    randomAccess.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            if (!isCancelled()) {
                // Runs on every exit that was not cancelled, including early returns and
                // exceptions, so the stored read length matches what was written.
                saveRecord(downloadCount, url, record == null);
            }
        }

        return status;
    }

    /**
     * Reads the filename parameter of a Content-Disposition header that has exactly one element
     * and keeps only what follows the last / or \, e.g. dir\a.txt gives a.txt; returns null when
     * the header, the single element or the parameter is missing.
     */
    private static String parseFileName(HttpResponse response) {
        String name = null;
        Header disposition = response.getFirstHeader("Content-Disposition");
        if (disposition != null) {
            HeaderElement[] elements = disposition.getElements();
            if (elements.length == 1) {
                NameValuePair nameValuePair = elements[0].getParameterByName("filename");
                if (nameValuePair != null) {
                    try {
                        name = nameValuePair.getValue();
                        if (name != null) {
                            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return name;
    }

    /**
     * -2 switches the bar to indeterminate; any other value is a percentage of 100. It is called
     * directly from the download loop on the worker thread, once per chunk when the size is known.
     */
    private void updateProgress(int progress) {
        // 显示下载进度
        if (progress == -2) {
            notificationBuilder.setProgress(0, 0, true);
        } else {
            notificationBuilder.setProgress(100, progress, false);
        }

        if (displayName == null)
            displayName = fileName;
        String contentText = String.format(context.getString(R.string.notification_file_downloading), displayName, sizeText);

        // 更新通知栏
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setSmallIcon(R.drawable.icon);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void saveRecord(long downloadCount, String url, boolean isNewer) {
        // Y only when the count equals the expected total; for an unknown-length download that
        // finished, totalBytes already equals the count, so Y is stored.
        String finishFlag = downloadCount == totalBytes ? "Y" : "N";

        LogUtils.logWarn(getClass(), "finishFlag finally is: " + finishFlag + "(" + downloadCount + ")");

        if (isNewer) {
            // 目标文件未创建时没有可记录的内容
            if (targetFile == null) {
                return;
            }
            DatabaseHelper.getInstance();
            // No recent row was found, so any older row for this URL is deleted first and the URL
            // keeps a single row; both timestamps are set to now, which starts a new two-day
            // window.
            DatabaseHelper.getDatabase().delete("WifiAir_File_Download", "vc2Url = ?", new String[]{url});

            ContentValues values = new ContentValues();
            values.put("vc2Url", url);
            values.put("vc2Filename", fileName);
            values.put("vc2SavePath", targetFile.getAbsolutePath());
            values.put("vc2FinishFlag", finishFlag);
            values.put("intReadLength", downloadCount);
            values.put("intTotalLength", totalBytes);
            values.put("longDownloadFirstTime", System.currentTimeMillis());
            values.put("longDownloadLastTime", System.currentTimeMillis());

            DatabaseHelper.getInstance();
            DatabaseHelper.getDatabase().insert("WifiAir_File_Download", null, values);
        } else {
            // An existing row gets only a new read length, flag and last time; its name, path,
            // total length and first time stay as first stored.
            ContentValues values = new ContentValues();
            values.put("intReadLength", downloadCount);
            values.put("vc2FinishFlag", finishFlag);
            values.put("longDownloadLastTime", System.currentTimeMillis());

            DatabaseHelper.getInstance();
            DatabaseHelper.getDatabase().update("WifiAir_File_Download", values, "vc2Url = ?", new String[]{url});
        }
    }

    @Override
    protected final Integer doInBackground(String... params) {
        // params[0] must be the URL; any other elements are ignored.
        return download(params);
    }

    @Override
    protected final void onPostExecute(Integer status) {
        // Repeated here because a download that failed early never built a progress text.
        if (displayName == null)
            displayName = fileName;
        if (status == 1) {
            // 下载完成，打开文件
            Intent intentStart = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because context may not be an Activity.
            intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String type = "*/*";
            if (fileName != null) {
                int index = fileName.lastIndexOf(".");
                if (index != -1) {
                    String end = fileName.substring(index + 1);
                    if ("apk".equals(end)) {
                        type = "application/vnd.android.package-archive";
                    } else if ("doc".equals(end) || "docx".equals(end)) {
                        type = "application/msword";
                    } else if ("xls".equals(end) || "xlsx".equals(end)) {
                        type = "application/msexcel";
                    } else if ("ppt".equals(end) || "pptx".equals(end)) {
                        type = "application/mspowerpoint";
                    } else if ("pdf".equals(end)) {
                        type = "application/pdf";
                    } else if ("bmp".equals(end) || "gif".equals(end) || "jpeg".equals(end) || "jpg".equals(end) || "png".equals(end)) {
                        type = "image/*";
                    } else if ("mp3".equals(end) || "m3u".equals(end) || "m4p".equals(end) || "m4a".equals(end) || "m4b".equals(end) || "ape".equals(end)
                        || "mp2".equals(end) || "wav".equals(end)) {
                        type = "audio/*";
                    } else if ("3gp".equals(end) || "asf".equals(end) || "avi".equals(end) || "m4u".equals(end) || "m4v".equals(end) || "mov".equals(end)
                        || "mp4".equals(end) || "mpe".equals(end) || "mpeg".equals(end) || "mpg".equals(end) || "mpg4".equals(end) || "rmvb".equals(end)) {
                        type = "video/*";
                    } else if ("java".equals(end) || "conf".equals(end) || "htm".equals(end) || "html".equals(end) || "shtml".equals(end) || "log".equals(end)
                        || "prop".equals(end) || "txt".equals(end) || "xml".equals(end) || "js".equals(end) || "css".equals(end) || "jsp".equals(end)
                        || "bak".equals(end) || "properties".equals(end)) {
                        type = "text/*";
                    }
                }
            }

            // targetFile is the recorded path on resume, or saveDir/fileName otherwise.
            Uri data = Uri.fromFile(targetFile);
            intentStart.setDataAndType(data, type);

            // 取消通知
            notificationManager.cancel(notificationId);

            context.startActivity(intentStart);
            LogUtils.logInfo(getClass(), "start file: " + fileName + " [" + type + "]");
        } else {
            // 显示下载失败的通知
            String contentText = String.format(context.getString(R.string.notification_file_download_failure), displayName);

            // Reuses the builder and the same id, so the failure text replaces the progress
            // notification, with the bar and tap action removed.
            notificationBuilder.setContentText(contentText);
            notificationBuilder.setContentTitle(context.getString(R.string.notification_file_download));
            notificationBuilder.setSmallIcon(R.drawable.icon);
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setContentIntent(null);

            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        if (service != null) {
            // The service stays alive only while URLs remain; clearing the field stops this task
            // from calling stopSelf again.
            service.downloadingUrls.remove(url);
            if (service.downloadingUrls.size() == 0) {
                service.stopSelf();
                service = null;
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        String time = String.valueOf(System.currentTimeMillis());
        int idLen = time.length();
        // The id is the last eight digits of the current time in milliseconds, so it always fits
        // in an int (at most 99,999,999).
        notificationId = Integer.parseInt(time.substring(idLen - 8, idLen));
        LogUtils.logInfo(getClass(), "idNotification === " + notificationId + "");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
        String text = context.getString(R.string.notification_file_download);
        notificationBuilder.setTicker(text);
        notificationBuilder.setContentTitle(text);
        notificationBuilder.setSmallIcon(R.drawable.icon_small);
        notificationBuilder.setOngoing(true);
        Intent notificationIntent = new Intent(context, NotificationDialogActivity.class);
        // Tapping the ongoing notification opens NotificationDialogActivity; the cancel and
        // failure paths later remove this action.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        notificationManager.notify(notificationId, notificationBuilder.build());
        if (service != null) {
            // Uses the same id, so the foreground notification and the download notification are
            // one entry.
            service.startForeground(notificationId, notificationBuilder.build());
        }

        String data = context.getString(R.string.notification_file_download_toast);
        CommonUtils.showToast(data, context);
    }

    @Override
    protected final void onProgressUpdate(Integer... progress) {
    }
}
