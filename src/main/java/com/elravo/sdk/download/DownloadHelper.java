package com.elravo.sdk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.elravo.sdk.business.engine.AdEngine;

/**
 * Answers from the system's download manager whether an APK is being or has been downloaded. A
 * download is found by its URL, or by the app's package that it carries as its title.
 */
public final class DownloadHelper {

    /**
     * DownloadManager statuses are distinct bits (pending 1, running 2, paused 4), so OR-ing them
     * gives a mask any unfinished download matches.
     */
    private static final int RUNNING = DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED;

    public static boolean hasDownloadTask(String url) {
        return hasDownload(AdEngine.getApplicationContext(), url, RUNNING);
    }

    public static boolean isApkDownloaded(Context context, String url) {
        return hasDownload(context, url, DownloadManager.STATUS_SUCCESSFUL);
    }

    /**
     * statuses is a bit mask tested with &. Failed downloads never match; neither do a null url or
     * a missing DownloadManager.
     */
    private static boolean hasDownload(Context context, String url, int statuses) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (url == null || manager == null) {
            return false;
        }
        // Every download is scanned. A null cursor is skipped by both the loop and
        // try-with-resources.
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor != null && cursor.moveToNext()) {
                if ((url.equals(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))
                        || url.equals(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE))))
                        && (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) & statuses) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This matches the package name against a download's URI or its title, as hasDownload does
     * with any string.
     */
    public static boolean hasDownloadTask(Context context, String packageName) {
        return hasDownload(context, packageName, RUNNING);
    }
}
