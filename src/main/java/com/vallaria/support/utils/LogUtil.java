/*
 * Gates Android logging behind a single static flag. When the class loads, the flag is turned on
 * if a properties file at a fixed path on external storage has showLog set to "true", compared
 * case-insensitively. enableDebug can override the flag afterwards. The i and e methods write to
 * the log only while the flag is on, and the one-argument forms use the tag "yoyo".
 */
package com.vallaria.support.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LogUtil {
    private static String propertyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yoyo" + File.separator + "yoyolog.properties";
    /**
     * Off by default, so a missing or unreadable file means no logging.
     */
    private static boolean showLog = false;

    static {
        Properties pro = null;
        try {
            pro = readProperties(propertyPath);
            if (pro != null && "true".equalsIgnoreCase(pro.getProperty("showLog", ""))) {
                showLog = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever the properties file decided. A call made after the class has loaded always
     * wins over the file.
     */
    public static void enableDebug(boolean debug) {
        showLog = debug;
    }

    public static void i(String tag, String msg) {
        if (showLog) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (showLog) {
            Log.i("yoyo", msg);
        }
    }

    public static void e(String tag, String msg) {
        if (showLog) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        if (showLog) {
            Log.e("yoyo", msg);
        }
    }

    /**
     * Returns null when no regular file exists at the path, and the static block treats that as
     * "leave logging off".
     */
    private static Properties readProperties(String propertiesPath) throws IOException {
        InputStream in = readFileStream(propertiesPath);
        if (in != null) {
            Properties pro = new Properties();
            pro.load(in);// 将属性文件流装载到Properties对象中
            in.close();// 关闭流
            return pro;
        } else {
            return null;
        }
    }

    private static InputStream readFileStream(String file) throws FileNotFoundException {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        File f = new File(file);
        // f.isFile() already implies the file exists; directories and missing paths both return
        // null.
        if (f.isFile() && f.exists()) {
            return new FileInputStream(f);
        }
        return null;
    }
}
