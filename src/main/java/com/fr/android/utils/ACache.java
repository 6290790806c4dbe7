/*
 * Stores strings as UTF-8 text files in a directory under the app's cache dir, one file per key.
 * get hands out one shared instance per directory path. put and getAsString are synchronized on
 * that instance, so reads and writes through it do not interleave.
 */
package com.fr.android.utils;

import android.content.Context;

import com.fr.android.stable.IFLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单的文件缓存: 每个键一个文件, 放在应用缓存目录的 ACache 下
 */
public class ACache {

    private static final String CACHE_NAME = "ACache";

    private static final String ENCODING = "UTF-8";

    /**
     * Keyed by the absolute cache path and guarded by synchronizing on the map itself.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_NAME);
        synchronized (INSTANCES) {
            ACache cache = INSTANCES.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * 保存字符串, 同一个键再次保存时覆盖
     */
    public synchronized void put(String key, String value) {
        // The directory is created on the first put; if that fails, an error is logged and nothing
        // is written.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            IFLogger.error("Can not create cache dir " + cacheDir.getAbsolutePath());
            return;
        }
        BufferedWriter out = null;
        try {
            // FileOutputStream truncates an existing file, which is how a second put for the same
            // key overwrites it.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile(key)), ENCODING));
            // A null value is stored as an empty file, so a later read returns an empty string
            // rather than null.
            out.write(value == null ? "" : value);
        } catch (IOException e) {
            IFLogger.error(e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * 读取字符串, 没有缓存时返回 null
     */
    public synchronized String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            return sb.toString();
        } catch (IOException e) {
            IFLogger.error(e.getMessage());
            // A read error also returns null, the same as a missing entry.
            return null;
        } finally {
            close(in);
        }
    }

    private File newFile(String key) {
        // The file name is the decimal String.hashCode of the key, so the key must not be null.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }
}
