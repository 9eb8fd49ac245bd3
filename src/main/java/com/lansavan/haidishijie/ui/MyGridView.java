/*
 * Behaves as a plain GridView: it declares only the constructor that layout inflation calls and
 * overrides nothing.
 */
package com.lansavan.haidishijie.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 分类网格
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
