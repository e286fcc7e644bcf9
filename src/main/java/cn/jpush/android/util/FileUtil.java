/*
 * Builds paths under the app's internal files directory; it only returns paths and creates no
 * folders.
 */
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

/**
 * The folders under the app's files that downloads are saved in.
 */
public final class FileUtil {
    public static String getApkDir(Context context) {
        return new File(context.getFilesDir(), "apk").getPath();
    }

    public static String getLogDir(Context context) {
        return new File(context.getFilesDir(), "log").getPath();
    }

    public static String getFileDir(Context context, String name) {
        // name becomes a subfolder of "file"; example: name x gives <files>/file/x.
        return new File(new File(context.getFilesDir(), "file"), name).getPath();
    }
}
