/*
 * Static fields shared across screens: an array is replaced whole on each write, and readers see
 * whichever one was assigned last.
 */
package com.lansavan.haidishijie.ui;

import org.json.JSONArray;

/**
 * 全局数据：分类与图片列表，由 CategoryActivity 的下载线程解析后写入
 */
public class Constants {
	// Built-in placeholder ad key, replaced by the one the server gives
	public static String adkey = "YOUR_AD_UNIT_ID";
	// 分类名称、图标URL、分类代码（下标一一对应）
	public static String[] CATENAME;
	public static String[] CATEICONURLS;
	public static String[] CATECODE;
	// 当前分类的壁纸URL
	public static String[] IMAGESURLS;
	public static JSONArray mJsonArray;
	public static JSONArray mPicJsonArray;
}
