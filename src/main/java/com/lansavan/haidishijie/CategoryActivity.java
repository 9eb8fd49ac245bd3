/*
 * Shows a grid of image categories and, after one is tapped, a grid of that category's thumbnails,
 * both read from a server over HTTP with a SharedPreferences copy as fallback. A categoryThread
 * fetches the ad key and the category list, and an mDownImageThread fetches one category's image
 * list. Each worker parses its JSON into static arrays in Constants, then posts a message that
 * mHandler turns into visibility changes and a fresh adapter on the UI thread. The adapters index
 * those arrays by position and show one more page each time an AutoLoadListener callback raises
 * picPage. Back returns from the thumbnails or the spinner to the categories, and on the
 * categories it opens a rate-or-exit dialog.
 */
package com.lansavan.haidishijie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lansavan.haidishijie.ui.Constants;
import com.lansavan.haidishijie.ui.MyGridView;
import com.lansavan.haidishijie.util.HttpDownloader;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class CategoryActivity extends Activity {
	/**
	 * Shared ImageLoader instance; onCreate initialises it before any adapter calls displayImage.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance(); // 图片加载
	private DisplayImageOptions mOptions; // 图片显示
	private GridView mPicGridView;
	private MyGridView cateGridView;
	/**
	 * Static, so it is shared across activity instances. cateClick writes the category name here
	 * and picClick sends that text on.
	 */
	public static TextView mTitleList;
	/**
	 * Replaced by a new instance on each PIC_GRID message, so every category's thumbnails start
	 * again at page 0.
	 */
	PicAdapter picAdapter;
	ImageAdapter cateAdapter;
	static final int PIC_GRID = 1;
	static final int CATE_CONTENT = 3;
	static final int LOADING_START = 0;
	static final int NET_ERROR = 2;
	private ImageView loadingPic;
	private ImageView NetErr;
	private TextView refresh, refreshText;
	/**
	 * Holds only the latest image download. It is volatile because the UI thread writes it and the
	 * worker reads it in parseJson to learn whether it is still current.
	 */
	private volatile mDownImageThread ImageThread;
	/**
	 * Assigned only when no category names are loaded yet; onCreate attaches RefreshListen, which
	 * reads this field, only after assigning it.
	 */
	categoryThread refreshThread;
	private RefreshListen mRefreshListen;
	/**
	 * Each worker assigns this at the start of run, before its connServerForResult writes the
	 * cache through it.
	 */
	private SharedPreferences shared;
	private AdView adView;
	/**
	 * Adds a banner only if the layout has adLayout, using whatever Constants.adkey holds at that
	 * moment. A key fetched later by categoryThread only reaches an AdView created afterwards.
	 */
	private void adview() {
		// Create the adView
		LinearLayout ad = (LinearLayout) this.findViewById(R.id.adLayout);
		if (ad != null) {
			adView = new AdView(this, AdSize.SMART_BANNER, Constants.adkey);
			// 将广告条嵌入布局
			ad.addView(adView);
			// 启动广告载入
			adView.loadAd(new AdRequest());
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		adview();
		NetErr = (ImageView) findViewById(R.id.neterror);
		loadingPic = (ImageView) findViewById(R.id.imageloading);
		mTitleList = (TextView) findViewById(R.id.title_list);
		refreshText = (TextView) findViewById(R.id.refreshtext);
		// Must come before any adapter is set. The options below show empty_photo while an image
		// loads and keep images in memory and on disc.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_4444).cacheInMemory()
				.cacheOnDisc().build();
		mRefreshListen = new RefreshListen();
		cateGridView = (MyGridView) findViewById(R.id.category);
		mPicGridView = (GridView) findViewById(R.id.netgridView);
		refresh = (TextView) findViewById(R.id.refresh);
		cateAdapter = new ImageAdapter(this);
		// Category names kept in static Constants from an earlier load are shown at once.
		// Otherwise the refresh controls appear and categoryThread fetches the list.
		if (Constants.CATENAME!=null) {
			cateGridView.setAdapter(cateAdapter);
		} else {
			refresh.setVisibility(View.VISIBLE);
			refreshText.setVisibility(View.VISIBLE);
			NetErr.setVisibility(View.VISIBLE);
			refreshThread = new categoryThread();
			refreshThread.start();
			refresh.setOnClickListener(mRefreshListen);
			refreshText.setOnClickListener(mRefreshListen);
			NetErr.setOnClickListener(mRefreshListen);
		}

		cateGridView.setOnItemClickListener(new cateClick());
		mPicGridView.setOnItemClickListener(new picClick());
		// Each grid has its own listener, so their remembered bottom positions stay separate, and
		// each callback pages only its own adapter.
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		AutoLoadListener cateAutoLoadListener = new AutoLoadListener(cateCallBack);
		mPicGridView.setOnScrollListener(autoLoadListener);
		cateGridView.setOnScrollListener(cateAutoLoadListener);
	}
	// 处理底部加载            加载分类
	AutoLoadListener.AutoLoadCallBack cateCallBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			// Raises the page number and tells the grid, which then reads the new getCount.
			cateAdapter.picPage += 1;
			cateAdapter.notifyDataSetChanged();
		}
	};
	// 处理底部加载            加载图片
	AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			// Scroll callbacks need visible rows, and the picture grid gets rows only after
			// PIC_GRID sets picAdapter.
			picAdapter.picPage += 1;
			picAdapter.notifyDataSetChanged();
		}

	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An image download's messages carry its thread: once back has dropped it, they are ignored.
			if (msg.obj != null && msg.obj != ImageThread) {
				return;
			}
			// LOADING_START starts the spinner, PIC_GRID and CATE_CONTENT show a loaded grid, and
			// 4 reports that neither the server nor the stored copy gave a list.
			switch (msg.what) {
			case PIC_GRID:
				Log.i("handler case 1", "case");
				loadingPic.clearAnimation();
				loadingPic.setVisibility(View.GONE);
				if (cateGridView.isShown()) {
					cateGridView.setVisibility(View.GONE);
				}
				mPicGridView.setVisibility(View.VISIBLE);
				// The new adapter starts at page 0, so the first 18 entries of the freshly parsed
				// IMAGESURLS are shown.
				picAdapter = new PicAdapter(CategoryActivity.this);
				mPicGridView.setAdapter(picAdapter);
				break;
			case NET_ERROR:
				Log.i("handler case 2", "case");
				loadingPic.clearAnimation();
				loadingPic.setVisibility(View.VISIBLE);
				refreshText.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				Toast.makeText(CategoryActivity.this, R.string.nonet,
						Toast.LENGTH_SHORT).show();
				break;
			case LOADING_START:
				Log.i("handler case 0", "case");
				Animation anim = AnimationUtils.loadAnimation(
						CategoryActivity.this, R.anim.grid_load_ic_stub);
				loadingPic.setAnimation(anim);
				loadingPic.setVisibility(View.VISIBLE);
				loadingPic.startAnimation(anim);
				// Hides the category grid while loading; onBackPressed shows it again if the user
				// leaves while the spinner is visible.
				cateGridView.setVisibility(View.GONE);

				break;
			case CATE_CONTENT:
				Log.i("handler case 3", "case");
				loadingPic.clearAnimation();
				loadingPic.setVisibility(View.INVISIBLE);
				// A fresh adapter starts at page 0, which shows up to 15 of the newly parsed
				// categories.
				cateAdapter = new ImageAdapter(CategoryActivity.this);
				cateGridView.setAdapter(cateAdapter);
				cateGridView.setVisibility(View.VISIBLE);
				break;
			// Sent by either worker when both the server reply and the stored copy are empty.
			case 4:
				Log.i("handler case 4", "case");
				loadingPic.clearAnimation();
				loadingPic.setVisibility(View.INVISIBLE);
				NetErr.setVisibility(View.VISIBLE);
				refreshText.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				Toast.makeText(CategoryActivity.this, R.string.nonet,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onBackPressed() {
		// Drops the latest image download without waiting on it: what it sends later changes nothing.
		ImageThread = null;
		// Checks the spinner first, then the error views, then the picture grid. Each branch ends
		// with the category grid visible, and the title is reset when the picture grid was open.
		if (loadingPic.isShown()) {
			loadingPic.setVisibility(View.GONE);
			cateGridView.setVisibility(View.VISIBLE);
			if (mPicGridView.isShown()) {
				mPicGridView.setVisibility(View.GONE);
				cateGridView.setVisibility(View.VISIBLE);
				mTitleList.setText(R.string.titlelist);
			}
		} else if (NetErr.isShown()) {
			NetErr.setVisibility(View.GONE);
			refresh.setVisibility(View.GONE);
			refreshText.setVisibility(View.GONE);
			cateGridView.setVisibility(View.VISIBLE);
			if (mPicGridView.isShown()) {
				mPicGridView.setVisibility(View.GONE);
				cateGridView.setVisibility(View.VISIBLE);
				mTitleList.setText(R.string.titlelist);
			}
		} else if (mPicGridView.isShown()) {
			mTitleList.setText(R.string.titlelist);
			mPicGridView.setVisibility(View.GONE);
			cateGridView.setVisibility(View.VISIBLE);
		} else {
			// Reached only on the category grid when nothing is loading or failed.
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.notice)
					.setMessage(R.string.message_notice)
					.setNeutralButton(R.string.ratete,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String str = "market://details?id="
											+ getPackageName();
									Intent marketIntent = new Intent(
											Intent.ACTION_VIEW);
									marketIntent.setData(Uri.parse(str));
									// Tries the store app through a market URI first. If no
									// activity handles it, the same page's web address opens
									// through a chooser.
									try {
										CategoryActivity.this
												.startActivity(marketIntent);
									} catch (ActivityNotFoundException e) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri
												.parse("https://play.google.com/store/apps/details?id="
														+ getPackageName()));
										startActivity(Intent.createChooser(
												intent, getTitle()));
									}
								}
							})
					.setPositiveButton(R.string.exit,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Finishes the activity, then kills the process, which also
									// clears the static arrays in Constants, so the next start
									// loads the categories again.
									CategoryActivity.super.onBackPressed();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							}).show();
		}
	}

	/**
	 * Category adapter; a position indexes CATENAME and CATEICONURLS, which parseJson creates with
	 * the same length.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private int picPage = 0;
		public ImageAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Adds 15 categories per page, capped at the array length: with 40 names, picPage 0, 1
			// and 2 give 15, 30 and 40.
			return picPage*15+15 > Constants.CATENAME.length ? Constants.CATENAME.length
					: picPage*15+15;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_grid_view, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imagecate);
				holder.textView = (TextView) convertView
						.findViewById(R.id.catename);
				convertView.setTag(holder);

			} else {
				// The holder is reused, but its two views are looked up again on each call.
				holder = (ViewHolder) convertView.getTag();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imagecate);
				holder.textView = (TextView) convertView
						.findViewById(R.id.catename);

			}
			// 使用UIL加载显示图片
			mImageLoader.displayImage(Constants.CATEICONURLS[position], holder.imageView, mOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					});
			holder.textView.setText(Constants.CATENAME[position]);
			holder.imageView.setBackgroundResource(R.drawable.biankuang3);
			return convertView;
		}

	}

	/**
	 * Thumbnail adapter over Constants.IMAGESURLS, which the current mDownImageThread fills.
	 */
	public class PicAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private int picPage = 0;

		public PicAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			Log.i("getCount", "getCount");
			// Adds 18 per page, capped at the length: with 50 URLs, pages 0, 1 and 2 give 18, 36
			// and 50.
			return picPage*18+18 > Constants.IMAGESURLS.length ? Constants.IMAGESURLS.length : picPage*18+18;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView;
			if (convertView == null) {
				imageView = (ImageView) mInflater.inflate(
						R.layout.item_grid_image, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}
			// Loads a smaller file by inserting "_s" before the last ".png", so ".../a/b.png"
			// becomes ".../a/b_s.png".
			String url = Constants.IMAGESURLS[position].substring(0, Constants.IMAGESURLS[position].lastIndexOf(".png"))+"_s.png";
			mImageLoader.displayImage(url, imageView, mOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					});
			return imageView;
		}
	}

	/**
	 * Keeps a category cell's text and image views on the cell's tag.
	 */
	static class ViewHolder {
		TextView textView;
		ImageView imageView;

	}

	class picClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the title text set by cateClick and the tapped position, which is an index
			// into Constants.IMAGESURLS.
			final Intent i = new Intent(CategoryActivity.this, NetDetailActivity.class);
			i.putExtra("catename", mTitleList.getText());
			i.putExtra("position", position);
			startActivity(i);
		}
	}

	class cateClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ImageThread = new mDownImageThread(
					Constants.CATECODE[position]);
			// Each tap starts a new thread. ImageThread keeps only the latest one, which
			// onBackPressed drops.
			ImageThread.start();

			// The title changes at once on the UI thread, before the download has finished.
			mTitleList.setText(Constants.CATENAME[position]);
		}
	}

	class RefreshListen implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			refreshText.setVisibility(View.INVISIBLE);
			refresh.setVisibility(View.INVISIBLE);
			NetErr.setVisibility(View.INVISIBLE);
			Log.i("onclick", "onclick");
			// Clears the old thread's flag and interrupts it without joining it; the loop ends
			// once isRun reads false.
			while (refreshThread.isRun) {
				refreshThread.isRun = false;
				refreshThread.interrupt();
			}
			Log.i("refreshThread", "refreshThread"
					+ refreshThread.isRun);
			// A new thread's isRun stays false until its run begins, so this check passes every
			// time.
			refreshThread = new categoryThread();
			if (!refreshThread.isRun) {
				refreshThread.start();
			}
		}
	}

	// 加载分类数据并本地存储
	class categoryThread extends Thread {
		/**
		 * True only while run is executing; RefreshListen reads it from the UI thread.
		 */
		public boolean isRun = false;
		@Override
		public void run() {
			isRun = true;
			// An empty message carries no obj, so mHandler never filters it, unlike the image
			// thread's messages.
			mHandler.sendEmptyMessage(LOADING_START);
			String strResult = "";
			shared = getSharedPreferences("jsonArray", MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			// 下载广告配置
			HttpDownloader httpDownloader = new HttpDownloader();
			// For the ad key, a non-empty reply is trimmed and stored. Failing that, a stored
			// value other than the default "adkey" is used. Failing that, a non-default
			// Constants.adkey is stored.
			String result = httpDownloader.download("http://www.wallpaper-server.example:8080/walltone/getAds?aId=YOUR_AD_APP_ID");
			boolean connect = result!=null&&result.length()!=0;
			if(connect) {
				// Keeps the text from two characters past the last colon up to two characters
				// before the end.
				Constants.adkey = result.substring(result.lastIndexOf(":")+2,result.length()-2);
				editor.putString("adkey", Constants.adkey);
				editor.commit();
			}else if(!"adkey".equals(shared.getString("adkey", "adkey"))) {
				// 使用本地保存的广告配置
				Constants.adkey = shared.getString("adkey", "adkey");
			}else if(!Constants.adkey.equals("adkey")){
				editor.putString("adkey",Constants.adkey);
				editor.commit();
			}
			final String URList = "http://www.wallpaper-server.example:8080/walltone/getCategoryInfo";
			// An empty result means a non-200 status, a body that is no JSON array or a network error,
			// so the copy from the last good reply is used instead.
			strResult = connServerForResult(URList);
			// Falls back to the copy that an earlier valid reply stored under "jsonarray".
			if (strResult == null || strResult.equalsIgnoreCase("")) {
				strResult = shared.getString("jsonarray", "");
			}
			if (strResult == null||strResult.equals("")) {
				mHandler.sendEmptyMessage(4);
			}else {
				// parseJson fills Constants before CATE_CONTENT is posted, so the adapter built
				// for that message sees the new arrays.
				parseJson(strResult);
				mHandler.sendEmptyMessage(CATE_CONTENT);
			}
			isRun = false;
		}

		private String connServerForResult(String strUrl) {
			HttpGet httpRequest = new HttpGet(strUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only a 200 reply that is a JSON array is cached; anything else leaves the result empty.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
					// Parsed only to check the reply. A JSONException empties strResult, so an
					// invalid body is neither cached nor returned.
					new JSONArray(strResult);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("jsonarray", strResult);
					editor.commit();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				strResult = "";
				e.printStackTrace();
			}
			return strResult;
		}
		private void parseJson(String strResult) {
			JSONArray cArray = null;

			try {
				// The input has already passed a JSONArray parse, either in connServerForResult or
				// before it was cached.
				cArray = new JSONArray(strResult);
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
			if (cArray != null) {
				Constants.mJsonArray = cArray;
				// 变量定义
				String[] cCodes, cCatePicUrls, cNames;
				cCodes = new String[cArray.length()];
				cCatePicUrls = new String[cArray.length()];
				cNames = new String[cArray.length()];
				// If code, cPath or cName is missing, the getString that fails and the ones after
				// it leave null in that entry's slots, and the loop goes on.
				for (int i = 0; i < cArray.length(); i++) {
					try {
						// 分类代码
						cCodes[i] = cArray.getJSONObject(i).getString(
								"code");
						// 分类图片的URL
						cCatePicUrls[i] = "http://www.wallpaper-server.example:8080/walltone"
								+ cArray.getJSONObject(i).getString("cPath");
						// 分类名称
						cNames[i] = cArray.getJSONObject(i).getString("cName");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The arrays are published only after the loop ends. CATENAME is set last, and
				// onCreate treats a non-null CATENAME as loaded data.
				Constants.CATEICONURLS = cCatePicUrls;
				Constants.CATECODE = cCodes;
				Constants.CATENAME = cNames;
			}
		}
	}

	// 下载图片的线程
	class mDownImageThread extends Thread {
		String cateCode;

		public mDownImageThread(String pCateCode) {
			this.cateCode = pCateCode;
		}

		@Override
		public void run() {
			// Messages carry this thread so that mHandler drops them once ImageThread points
			// elsewhere.
			mHandler.obtainMessage(LOADING_START, this).sendToTarget();
			String strResult = "";
			shared = getSharedPreferences("jsonArray", MODE_PRIVATE);
			String ImageList = "http://www.wallpaper-server.example:8080/walltone/GetCategoryImages?categoryCode="
					+ cateCode;
			strResult = connServerForResult(ImageList);
			if (strResult == null || strResult.equalsIgnoreCase("")) {
				// Falls back to the list stored under this category's code.
				strResult = shared.getString(cateCode, "");
			}
			if (strResult == null||strResult.equals("")) {
				mHandler.obtainMessage(4, this).sendToTarget();
			}else {
				Log.i("parseJson", "parseJson");
				parseJson(strResult);
				mHandler.obtainMessage(PIC_GRID, this).sendToTarget();
			}
		}

		private String connServerForResult(String strUrl) {
			HttpGet httpRequest = new HttpGet(strUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
					// Validates the reply as categoryThread does, but caches it under the category
					// code, so each category keeps its own list.
					new JSONArray(strResult);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString(cateCode, strResult);
					editor.commit();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				strResult = "";
				e.printStackTrace();
			}
			return strResult;
		}

		private void parseJson(String strResult) {
			JSONArray pArray = null;
			try {
				pArray = new JSONArray(strResult);
			} catch (JSONException e) {
				System.out.println("Json parse error");
				e.printStackTrace();
			}
			// A thread that is no longer ImageThread, after a later tap or back, leaves IMAGESURLS
			// unchanged, so a slow old reply cannot replace a newer list.
			if (pArray != null && ImageThread == this) {
				Constants.mPicJsonArray = pArray;
				// 变量定义
				String[] pPicUrls;
				pPicUrls = new String[pArray.length()];

				for (int i = 0; i < pArray.length(); i++) {
					try {
						// 图片的URL
						pPicUrls[i] = "http://www.wallpaper-server.example:8080/"
								+ pArray.getJSONObject(i).getString("wPath");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Constants.IMAGESURLS = pPicUrls;
			}
		}
	}

	@Override
	public void onDestroy() {
		// 销毁广告
		if(adView != null) {
			// Releases the banner created in adview(); adView stays null when the layout has no
			// adLayout.
			adView.destroy();
		}
		super.onDestroy();
	}
	
}
