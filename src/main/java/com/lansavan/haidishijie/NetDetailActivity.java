/*
 * Shows one wallpaper full size. The title comes from the intent's "catename" extra, and the image
 * is the URL at the intent's "position" index in Constants.IMAGESURLS, loaded through the shared
 * ImageLoader.
 */
package com.lansavan.haidishijie;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavan.haidishijie.ui.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 壁纸大图
 */
public class NetDetailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// 分类名称作为标题
		((TextView) findViewById(R.id.title_detail)).setText(getIntent()
				.getCharSequenceExtra("catename"));
		// A missing "position" extra falls back to index 0, the first wallpaper.
		int position = getIntent().getIntExtra("position", 0);
		ImageLoader.getInstance().displayImage(Constants.IMAGESURLS[position],
				(ImageView) findViewById(R.id.wallpaper));
	}
}
