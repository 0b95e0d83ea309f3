/*
 * Helpers for files the app creates or receives. They provide a reusable temp image in the public
 * DCIM folder, exposed through a FileProvider content Uri, and reusable temp files in the app's
 * external cache directory. They also look up a Uri's name and size. Each temp path keeps one
 * fixed file name, so repeated calls return the same file rather than new ones. Uri lookups query
 * the ContentResolver only for content-scheme Uris and fall back to the last path segment or to a
 * size of 0.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = LogHelper.getTag(FileUtils.class);

    /**
     * Determine the directory on external storage where cache files should be stored.
     * Create this directory if it doesn't exists
     */
    public static File getCacheDirectory() {
        // The directory is created first so callers get an existing folder. getExternalCacheDir
        // can return null when external storage is unavailable, and that null is passed on to the
        // caller.
        createCacheDirectory();

        return MobiFitnessApplication.getInstance().getExternalCacheDir();
    }

    public static void createCacheDirectory() {
        File cacheFile = MobiFitnessApplication.getInstance().getExternalCacheDir();

        // A null directory is skipped and an existing one is left alone.
        if (cacheFile != null && !cacheFile.exists()) {
            cacheFile.mkdirs();
        }
    }

    /**
     * Close an object and ignore exception
     *
     * @param closeable a <code>Closeable</code> object
     */
    public static void closeSilently(Closeable closeable) {
        // Null is ignored, and an IOException from close is printed and swallowed, so this never
        // throws a checked exception.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Uri getTempImageUri() {
        File file = createTempImageFile();

        // A null file happens only when getImageFolder threw. A file whose creation merely failed
        // is still returned and turned into a Uri.
        if (file == null) {
            return null;
        }

        // FileProvider.getUriForFile throws IllegalArgumentException when the file is not under a
        // path configured for that authority, so the DCIM location must be covered by the
        // provider's paths.
        Uri uri = FileProvider.getUriForFile(MobiFitnessApplication.getInstance(), "com.elsanor.citygym760360.provider", file);

        LogHelper.d(TAG, "TempImage Uri = " + uri.toString());

        return uri;
    }

    protected static File createTempImageFile() {
        File file = null;

        try {
            // The fixed name means every call shares temp_picture.jpg. An existing file is kept as
            // it is, not emptied, and is only logged.
            file = new File(getImageFolder(), "temp_picture.jpg");

            if (file.exists()) {
                LogHelper.e(TAG, "temp file exists: " + file.getAbsolutePath());
            } else if (file.createNewFile()) {
                LogHelper.d(TAG, "temp file created: " + file.getAbsolutePath());
            } else {
                LogHelper.d(TAG, "failed on create temp file: " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
        }

        return file;
    }

    protected static File getImageFolder() throws IOException {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        // Creation is attempted only when the folder is missing. If mkdirs also fails, the
        // FileNotFoundException reaches createTempImageFile, which then leaves its result null.
        if (!file.exists() && !file.mkdirs()) {
            throw new FileNotFoundException("Folder " + Environment.DIRECTORY_DCIM + " not exists and can not create theme");
        }

        return file;
    }

    public static File getTempCacheImageFile() {
        return getTempCacheFile(".jpg");
    }

    public static File getTempCacheFile(String postfix) {
        File file = null;

        try {
            // A null postfix gives "temp_cache_file" and ".jpg" gives "temp_cache_file.jpg". The
            // same file is reused across calls, a failed creation still returns the File object,
            // and an IOException is only logged.
            file = new File(getCacheDirectory(), "temp_cache_file" + (postfix == null ? "" : postfix));

            if (file.exists()) {
                LogHelper.e(TAG, "temp file exists: " + file.getAbsolutePath());
            } else if (file.createNewFile()) {
                LogHelper.d(TAG, "temp file created: " + file.getAbsolutePath());
            } else {
                LogHelper.d(TAG, "failed on create temp file: " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
        }

        return file;
    }

    public static String getFileName(final Uri uri) {

        // Only content Uris are queried. File and other schemes use the last path segment, so
        // /a/b/photo.jpg gives photo.jpg.
        if (uri.getScheme().compareTo("content") == 0) {
            ContentResolver resolver = MobiFitnessApplication.getInstance().getContentResolver();
            Cursor cursor = resolver.query(uri, null, null, null, null);

            if (cursor == null) {
                return uri.getLastPathSegment();
            }

            // The cursor is closed after reading, and a null name from the row falls back to the
            // last path segment.
            String result = getFileName(cursor);

            cursor.close();

            return result != null ? result : uri.getLastPathSegment();
        }

        return uri.getLastPathSegment();
    }

    private static String getFileName(Cursor cursor) {

        String result = null;

        // Only the first row is read. DISPLAY_NAME is preferred, and the DATA column's path is
        // used only when no name was found; getColumnIndex returns -1 for a missing column.
        if (cursor.moveToFirst()) {

            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

            if (nameIndex != -1) {
                result = cursor.getString(nameIndex);
            }

            if (result == null && dataIndex != -1) {
                String path = cursor.getString(dataIndex);
                result = path != null ? Uri.parse(path).getLastPathSegment() : null;
            }

        }

        return result;
    }

    public static long getFileSize(final Uri uri) {
        long fileSize = 0L;

        // Returns 0 for a non-content Uri, a null cursor, an empty result or a provider without a
        // SIZE column, so 0 cannot be told apart from an empty file.
        if (uri.getScheme().compareTo("content") == 0) {
            ContentResolver resolver = MobiFitnessApplication.getInstance().getContentResolver();

            Cursor cursor = resolver.query(uri, null, null, null, null);

            if (cursor == null) {
                return fileSize;
            }

            fileSize = getFileSize(cursor);

            cursor.close();
        }

        return fileSize;
    }

    private static long getFileSize(Cursor cursor) {

        long result = 0L;

        if (cursor.moveToFirst()) {

            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

            if (sizeIndex != -1) {
                result = cursor.getLong(sizeIndex);
            }

        }

        return result;
    }
}
