/*
 * Maps audio URLs to cache files named by the URL's last path segment inside one cache directory,
 * which is the stored CACHE_PATH or else an app files directory. ProPlayer uses fileExists and
 * filePath to choose a cached copy over streaming, and the other methods move cached .mp3 files or
 * delete the cache, one file or the database. moveFile, deleteCache, deleteFile and deleteDatabase
 * ignore every exception.
 */
package com.norvotia.bbc.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.norvotia.bbc.database.KEYConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static String fileName(String url) {
        // Query and fragment are not part of the path, so a URL ending in /a/ep1.mp3?v=2 yields
        // ep1.mp3; two URLs with the same last segment share one cache file.
        return Uri.parse(url).getLastPathSegment();
    }

    public static boolean fileExists(Context context, String url) {
        return new File(filePath(context, url)).exists();
    }

    public static String filePath(Context context, String url) {
        return dirPath(context) + "/" + fileName(url);
    }

    public static String dirPath(Context context) {
        // getFileDir runs as the default argument even when CACHE_PATH is stored, so the default
        // directory is created on every call.
        return StorageUtil.loadString(context, "CACHE_PATH", getFileDir(context).getPath());
    }


    /**
     * Moves only .mp3 files from oldPath into newPath, replacing same-named files there, then
     * deletes oldPath. oldPath stays in place if other files remain, and every error is ignored.
     * Where the rename fails, as it does between storage volumes, the file is copied; a failed copy
     * keeps the source.
     */
    public static void moveFile(String oldPath, String newPath) {
        try {
            File oldDir = new File(oldPath);
            if (oldDir != null) {
                if (oldDir.exists() && oldDir.isDirectory()) {
                    for (File file : oldDir.listFiles()) {
                        if (file.exists() && file.isFile() && file.getName().endsWith(".mp3")) {
                            File target = new File(newPath + "/" + file.getName());
                            if (target.exists()) {
                                target.delete();
                            }
                            if (!file.renameTo(target)) {
                                InputStream in = new FileInputStream(file);
                                OutputStream out = new FileOutputStream(target);
                                byte[] buffer = new byte[8192];
                                // Copies in 8 KB chunks until read returns -1 at end of file.
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                                in.close();
                                out.close();
                            }
                            file.delete();
                        }
                    }
                    oldDir.delete();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void deleteCache(Context context) {
        try {
            // Removes the directory itself as well; the default directory is recreated by the next
            // dirPath call through getFileDir, a custom CACHE_PATH is not.
            deleteDir(new File(dirPath(context)));
        } catch (Exception ignored) {
        }
    }

    public static void deleteFile(Context context, String url) {
        try {
            File file = new File(dirPath(context) + "/" + fileName(url));
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception ignored) {
        }
    }

    public static void deleteDatabase(Context context) {
        try {
            context.deleteDatabase(KEYConstants.DATABASE_NAME);
        } catch (Exception ignored) {
        }
    }

    public static boolean deleteDir(File dir) {
        // Deletes depth first and stops at the first entry that cannot be removed, returning false
        // and leaving the rest; a null or missing path also gives false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public static File getFileDir(Context context) {
        File dir;
        // Uses the app's external files directory when external storage is mounted, else internal
        // storage; mkdir creates only the last level.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        } else {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }


}
