/*
 * Loads three classpath property tables for pinyin lookup. Each table is read on the first call of
 * its getter and kept in a static field for later calls. All three getters go through getResource,
 * so an IOException while reading is logged and a Properties object is still returned.
 */
package com.fr.android.stable.pinyin;

import com.fr.android.stable.IFLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PinyinResource {

	private static Properties pinyinTable = null;

	private static Properties mutilPinyinTable = null;

	private static Properties chineseTable = null;

	/**
	 * A name starting with a slash, as every caller's path does, is resolved from the classpath
	 * root. The stream is closed in finally whether or not load succeeded.
	 */
	private static Properties getResource(String resourceName) {

		InputStream in = PinyinResource.class.getResourceAsStream(resourceName);
		Properties prop = new Properties();
		try {
			prop.load(in);
		} catch (IOException e) {
			IFLogger.error(e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					IFLogger.error(e.getMessage());
				}
			}
		}
		return prop;
	}

	protected static Properties getPinyinTable() {

		// Null marks a table not yet read. After the first call, the same Properties instance is
		// returned each time.
		if (pinyinTable == null) {
			pinyinTable = getResource("/com/fr/android/stable/pinyin/data/pinyin.properties");
		}

		return pinyinTable;
	}

	protected static Properties getMultiPinyinTable() {

		if (mutilPinyinTable == null) {
			mutilPinyinTable = getResource("/com/fr/android/stable/pinyin/data/multi_pinyin.properties");
		}

		return mutilPinyinTable;
	}

	protected static Properties getChineseTable() {
		if (chineseTable == null) {
			chineseTable = getResource("/com/fr/android/stable/pinyin/data/chinese.properties");
		}

		return chineseTable;
	}
}
