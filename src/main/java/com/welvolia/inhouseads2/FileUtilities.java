/*
 * Maps an ad link to a file in files/AmaCP/ under the app's files folder. The file name is the
 * link's last path segment, so two links ending in the same name share one file. Only
 * CheckFileExist guards against null and empty names; the path helpers take any name.
 */
package com.welvolia.inhouseads2;

import android.content.Context;

import java.io.File;

// The plug-in's cache folder files/AmaCP/, its file names and paths.
public class FileUtilities {
    private static File GetCacheDirectory(Context context) {
        return new File(context.getFilesDir(), "AmaCP");
    }

    public static void MakeSureDirectoryExists(Context context) {
        GetCacheDirectory(context).mkdirs();
    }

    public static boolean CheckFileExist(Context context, String fileName) {
        // A null or empty name counts as absent, as does a directory of that name.
        return fileName != null && !fileName.isEmpty() && new File(GetCacheDirectory(context), fileName).isFile();
    }

    public static String GetFullLocalPathLink(Context context, String fileName) {
        return new File(GetCacheDirectory(context), fileName).getPath();
    }

    // the last part of the link's path, without its query
    public static String GetFileNameFromURL(String url) {
        if (url == null) {
            return "";
        }
        String path = url.split("[?#]", 2)[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String GetVideoCacheFile(String url) {
        return GetFileNameFromURL(url);
    }
}
