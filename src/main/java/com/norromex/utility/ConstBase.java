/*
 * Supplies shared constants and the app's storage paths on external storage. getLocalProductPath
 * builds the base directory from the storage root and LOCAL_PRODUCT_PATH, creating it and an empty
 * .nomedia file in it, and getDirectory, getTmpDirectory and getCacheDirectory add a subdirectory
 * under that base. The non-final static Strings have no value here and stay null until assigned.
 */
package com.norromex.utility;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ConstBase {
    public boolean DEBUG = false;

    /**
     * Message names; each value equals its constant's name.
     */
    public static final String NC_SHARE_SUCC = "NC_SHARE_SUCC";
    public static final String NC_INVITE_COMPLETED = "NC_INVITE_COMPLETED";
    public static final String NC_ONLINE_DATA_UPDATED = "NC_ONLINE_DATA_UPDATED";
    public static final String NC_REMOTE_MANAGER_UPDATED = "NC_REMOTE_MANAGER_UPDATED";
    public static final String NC_GOLD_UPDATED = "NC_GOLD_UPDATED";

    public static String getOnlineDataLocalPath() {
        String strDir = getLocalProductPath();
        // Depends on the base path ending in a separator, since "online.json" is appended
        // directly.
        return strDir + "online.json";
    }

    public static String getLocalProductPath() {
        // Only the MEDIA_MOUNTED state counts as usable; in any other state nothing is created and
        // null is returned.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String strPath = null;
        if (!isSDPresent) {
            Log.e("getLocalProductPath", "Error!!! SDCard disappered!");
        } else {
            // LOCAL_PRODUCT_PATH is appended to the root as is, so it must start and end with a
            // separator for .nomedia and the subdirectories to land inside it.
            strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + LOCAL_PRODUCT_PATH;
            File dir = new File(strPath);
            if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                Log.e("yuyi", "mkdirs failed on: " + strPath);
            }
            }
            //add ".nomedia"
            File nomediaFile = new File(strPath + ".nomedia");
            // The marker is created once and left empty; a write failure is only logged and the
            // path is still returned.
            if (!nomediaFile.exists())
            {
                try {
                FileWriter mFileWriter = new FileWriter(nomediaFile.getAbsolutePath());
                mFileWriter.close();
                } catch (IOException e) {
                    Log.e("yuyi", "FileWriter failed: " + e.getMessage());
                }
            }        }
        return strPath;
    }

    public static String getDirectory(String subPath) {
        // The trailing slash lets callers append a file name directly.
        String strDir = getLocalProductPath() + subPath + "/";
        File dir = new File(strDir);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return strDir;
    }
    public static String getTmpDirectory() {
        String strDir = getDirectory("tmp");
        return strDir;
    }
    public static String getCacheDirectory() {
        String strDir = getDirectory("cache");
        return strDir;
    }

    public static String WX_APP_ID;
    public static String DIANLE_APP_ID;
    public static String GDT_APPID;
    public static String GDT_BANNER;
    public static String LOCAL_PRODUCT_PATH;
    public static String UPDATE_URL_PREFIX;
    public static String CONFIG_URL_PREFIX;
    public static final int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;
    public static String ONLINE_URL;
    public static String ADMOB_BANNER;

    /**
     * Loader options: a placeholder drawable while loading, memory and disc caching, and RGB_565
     * bitmaps at two bytes per pixel with no alpha.
     */
    public static DisplayImageOptions optionsThumbs = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.mm_trans)
            .cacheInMemory()
            .cacheOnDisc()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
};
