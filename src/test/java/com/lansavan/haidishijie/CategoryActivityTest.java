package com.lansavan.haidishijie;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavan.haidishijie.ui.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.WallServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
	/**
	 * Captured when the class loads, before any test can overwrite Constants.adkey, so that
	 * reset() can restore it.
	 */
	private static final String BUILT_IN_KEY = Constants.adkey;
	/**
	 * Base URL the activity is expected to build icon URLs from: the server's cPath
	 * "/fish/icon.png" is expected to become WALLS + "fish/icon.png".
	 */
	private static final String WALLS = "http://www.wallpaper-server.example:8080/walltone/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private ActivityController<CategoryActivity> screen;

	@Before
	public void reset() {
		// A chained assignment that sets all four arrays to null, so each test starts with no
		// category or wallpaper lists in memory.
		Constants.CATENAME = Constants.CATEICONURLS = Constants.CATECODE = Constants.IMAGESURLS = null;
		Constants.adkey = BUILT_IN_KEY;
	}

	@After
	public void stop() {
		if (server != null) {
			// Frees port 8080 so that the next test's server can bind it.
			server.stop(0);
		}
		// Stops the image loader and drops its configuration, so the next screen's setup starts
		// from a fresh singleton.
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void startShowsCategoriesFromServerAndCachesThem() throws Exception {
		serve(Paths.get("stubs/walls"));
		CategoryActivity a = start();
		GridView grid = grid(a, R.id.category);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// stubs/walls is expected to hold three category folders, sorted so that the one named
		// Fish comes second.
		assertEquals(3, grid.getCount());
		assertEquals("Fish", name(grid, 1));
		assertEquals(WALLS + "fish/icon.png", Constants.CATEICONURLS[1]);
		// Icons load on the image loader's threads, so this polls; 32 is the pixel width expected
		// of the fixture's Fish icon.
		until(() -> bitmapWidth(grid.getChildAt(1).findViewById(R.id.imagecate)) == 32);
		// The raw reply is expected to be kept under "jsonarray", the same key the offline test
		// seeds.
		assertTrue(prefs().getString("jsonarray", "").contains("\"cName\":\"Fish\""));
	}

	@Test
	public void offlineShowsCachedCategoriesElseErrorScreen() throws Exception {
		// Seeds the cache that is expected to be shown while no server is listening on port 8080.
		prefs().edit().putString("jsonarray", "[{\"code\":\"c\",\"cName\":\"Cached\",\"cPath\":\"/c/icon.png\"}]").commit();
		assertEquals("Cached", name(grid(start(), R.id.category), 0));

		// a 200 body that is no JSON array counts as no reply: it is not cached, the cache shows
		reset();
		serveText("not json");
		assertEquals("Cached", name(grid(start(), R.id.category), 0));
		// Setting server to null keeps stop() from stopping this server a second time.
		server.stop(0);
		server = null;

		reset();
		// With no server and no cache, the error screen and the nonet toast are expected.
		prefs().edit().clear().commit();
		CategoryActivity a = start();
		assertEquals(View.GONE, grid(a, R.id.category).getVisibility());
		for (int id : new int[] { R.id.neterror, R.id.refreshtext, R.id.refresh }) {
			assertTrue(a.findViewById(id).isShown());
		}
		assertEquals(a.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
		// Back on the error screen is expected to return to the category grid rather than exit.
		a.onBackPressed();
		assertFalse(a.findViewById(R.id.neterror).isShown());
		assertTrue(grid(a, R.id.category).isShown());
	}

	@Test
	public void refreshAfterErrorLoadsCategories() throws Exception {
		// No server is running, so this start is expected to land on the error screen with its
		// refresh button.
		CategoryActivity a = start();
		assertTrue(a.findViewById(R.id.refresh).isShown());
		serve(Paths.get("stubs/walls"));
		a.findViewById(R.id.refresh).performClick();
		// The click is expected to run refreshThread; joining it and then idling the looper lets
		// whatever the thread posted reach the views.
		a.refreshThread.join();
		shadowOf(getMainLooper()).idle();
		assertTrue(grid(a, R.id.category).isShown());
		assertEquals(3, grid(a, R.id.category).getCount());
	}

	@Test
	public void categoryTapShowsItsThumbnailsAndName() throws Exception {
		serve(Paths.get("stubs/walls"));
		CategoryActivity a = start();
		GridView pics = openCategory(a, 1);
		assertEquals("Fish", CategoryActivity.mTitleList.getText().toString());
		assertEquals(3, pics.getCount());
		// The server's wPath "walltone/fish/fish1.png" is expected after the host and port only,
		// which gives the same URL as WALLS + "fish/fish1.png".
		assertEquals(WALLS + "fish/fish1.png", Constants.IMAGESURLS[0]);
		// Each category's reply is expected to be cached under its code, here "fish".
		assertTrue(prefs().getString("fish", "").contains("walltone/fish/fish3.png"));
		// the thumbnails are 30 pixels wide, the wallpapers 90
		until(() -> pics.getChildCount() == 3 && bitmapWidth(pics.getChildAt(2)) == 30);
	}

	@Test
	public void categoryOfflineUsesItsCacheElseErrorAndKeepsListOnBadReply() throws Exception {
		// Preloaded lists: category 0 has code "a" and a cached reply, 1 ("b") gets a reply that
		// is not JSON, and 2 ("c") finds no server and no cache.
		Constants.CATENAME = new String[] { "A", "B", "C" };
		Constants.CATEICONURLS = new String[] { WALLS + "a.png", WALLS + "b.png", WALLS + "c.png" };
		Constants.CATECODE = new String[] { "a", "b", "c" };
		prefs().edit().putString("a", "[{\"wPath\":\"walltone/a/1.png\"}]").commit();
		CategoryActivity a = start();
		assertEquals(1, openCategory(a, 0).getCount());
		// Kept so that the test can show below that a failed load leaves this very array in place.
		String[] list = Constants.IMAGESURLS;
		assertEquals("http://www.wallpaper-server.example:8080/walltone/a/1.png", list[0]);

		a.onBackPressed();
		serveText("not json");
		// With a null view, performItemClick still passes the position and id on to the grid's
		// item listener.
		grid(a, R.id.category).performItemClick(null, 1, 1);
		until(() -> a.findViewById(R.id.neterror).isShown());
		assertSame(list, Constants.IMAGESURLS);
		// A reply that is not a JSON array is expected not to be cached under "b".
		assertFalse(prefs().contains("b"));
		server.stop(0);
		server = null;

		a.onBackPressed();
		// With the server gone and nothing cached for "c", the error screen and the nonet toast
		// are expected.
		grid(a, R.id.category).performItemClick(null, 2, 2);
		until(() -> a.findViewById(R.id.neterror).isShown());
		assertEquals(a.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gridsPageAtTheirLastRowCappedByTheList() throws Exception {
		Path dir = tmp.newFolder("walls").toPath();
		// An empty ads.properties makes WallServer find no key, so getAds answers 404.
		Files.write(dir.resolve("ads.properties"), new byte[0]);
		for (int i = 0; i < 16; i++) {
			Path cate = Files.createDirectories(dir.resolve(String.format("c%02d", i)));
			Files.write(cate.resolve("name.txt"), ("C" + i).getBytes());
		}
		for (int i = 0; i < 20; i++) {
			// Zero-byte files are enough, because WallServer lists only their names.
			Files.write(dir.resolve(String.format("c00/w%02d.png", i)), new byte[0]);
		}
		serve(dir);
		CategoryActivity a = start();
		GridView grid = grid(a, R.id.category);
		// Paging is expected: 15 of the 16 categories at first, then the rest after an idle stop
		// at the last item, capped at 16 rather than a full second page.
		assertEquals(15, grid.getCount());
		stopAt(grid, grid.getCount() - 1, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(16, grid.getCount());

		GridView pics = openCategory(a, 0);
		// Category c00 holds 20 wallpapers: 18 are expected first and all 20 after the idle stop.
		assertEquals(18, pics.getCount());
		stopAt(pics, pics.getCount() - 1, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(20, pics.getCount());

		a.onBackPressed();
		// Category c01 has no wallpapers, so an idle stop on the empty grid is expected to load
		// nothing and to leave the count at 0.
		GridView empty = openCategory(a, 1);
		stopAt(empty, 0, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, empty.getCount());
	}

	@Test
	public void autoLoadFiresOnlyOnAnIdleStopAtTheLastRow() throws Exception {
		// Twenty categories are preloaded. One array serves as names, icon URLs and codes, since
		// only the count matters here.
		String[] names = new String[20];
		for (int i = 0; i < names.length; i++) {
			names[i] = "C" + i;
		}
		Constants.CATENAME = Constants.CATEICONURLS = Constants.CATECODE = names;
		GridView grid = grid(start(), R.id.category);
		// A fling that ends on the last item, and an idle stop away from it, must both leave the
		// first page of 15.
		stopAt(grid, grid.getCount() - 1, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertEquals(15, grid.getCount());
		stopAt(grid, 0, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(15, grid.getCount());
	}

	@Test
	public void thumbnailTapOpensItsWallpaper() throws Exception {
		serve(Paths.get("stubs/walls"));
		CategoryActivity a = start();
		// Taps Fish's third thumbnail. The intent is expected to carry the category name and index
		// 2, which NetDetailActivity turns back into IMAGESURLS[2].
		openCategory(a, 1).performItemClick(null, 2, 2);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(NetDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Fish", intent.getCharSequenceExtra("catename").toString());
		assertEquals(2, intent.getIntExtra("position", -1));

		// Builds the detail screen from the very intent the tap produced, so it reads the static
		// IMAGESURLS that the category tap filled.
		NetDetailActivity detail = Robolectric.buildActivity(NetDetailActivity.class, intent).setup().get();
		assertEquals("Fish", ((TextView) detail.findViewById(R.id.title_detail)).getText().toString());
		until(() -> bitmapWidth(detail.findViewById(R.id.wallpaper)) == 90);
	}

	@Test
	public void backReturnsToCategoriesThenAsksToRateOrExit() throws Exception {
		serve(Paths.get("stubs/walls"));
		CategoryActivity a = start();
		GridView pics = openCategory(a, 0);
		a.onBackPressed();
		assertFalse(pics.isShown());
		assertTrue(grid(a, R.id.category).isShown());
		// Back from a category is expected to restore the category-list title.
		assertEquals(a.getString(R.string.titlelist), CategoryActivity.mTitleList.getText().toString());

		// back while a list still downloads returns at once, and the list that comes later stays hidden
		CountDownLatch release = new CountDownLatch(1);
		// HttpServer picks the longest matching path, so this handler takes the image-list
		// requests from WallServer's "/walltone/" handler. It holds each reply until release, or
		// for at most two seconds.
		server.createContext("/walltone/GetCategoryImages", exchange -> {
			try {
				release.await(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			WallServer.json(exchange, "[]");
		});
		grid(a, R.id.category).performItemClick(null, 1, 1);
		until(() -> a.findViewById(R.id.imageloading).isShown());
		// The download thread, read through its field named "ImageThread".
		Thread download = ReflectionHelpers.getField(a, "ImageThread");
		a.onBackPressed();
		assertTrue(download.isAlive());
		release.countDown();
		download.join();
		// Join, then idle, so that whatever the thread posted has run before the asserts.
		shadowOf(getMainLooper()).idle();
		assertTrue(grid(a, R.id.category).isShown());
		assertFalse(pics.isShown());

		// Back on the category grid is expected to open the exit dialog; its neutral button opens
		// the store page and keeps the activity running.
		clickExitDialog(a, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://details?id=com.lansavan.haidishijie", shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(a.isFinishing());
		// The positive button finishes the activity and kills the process, which ShadowProcess
		// records rather than carries out.
		clickExitDialog(a, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void adKeyComesFromReplyThenSavedThenBuiltIn() throws Exception {
		serve(Paths.get("stubs/walls"));
		start();
		// stubs/walls is expected to supply this key, and the activity is expected to save it
		// under "adkey".
		assertEquals("a1sample0key0walls", Constants.adkey);
		assertEquals("a1sample0key0walls", prefs().getString("adkey", null));

		server.stop(0);
		server = null;
		// With the server gone, only the saved key can supply the value.
		reset();
		start();
		assertEquals("a1sample0key0walls", Constants.adkey);

		reset();
		// With nothing saved, the built-in key stays in use and is itself saved.
		prefs().edit().clear().commit();
		start();
		assertEquals(BUILT_IN_KEY, Constants.adkey);
		assertEquals(BUILT_IN_KEY, prefs().getString("adkey", null));
	}

	private void serve(Path dir) throws Exception {
		server = WallServer.start(dir);
	}

	private void serveText(String body) throws Exception {
		// Binds the same port WallServer uses and answers every path with this one 200 body, so
		// category requests and image-list requests both get it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", exchange -> WallServer.json(exchange, body));
		server.start();
	}

	private static SharedPreferences prefs() {
		// The preferences file the activity is expected to cache its replies in; tests seed it,
		// clear it and read it back through this method.
		return RuntimeEnvironment.getApplication().getSharedPreferences("jsonArray", Context.MODE_PRIVATE);
	}

	// Ends the last screen first: its grid must not read the Constants that reset() cleared.
	private CategoryActivity start() throws Exception {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		screen = Robolectric.buildActivity(CategoryActivity.class).setup();
		CategoryActivity a = screen.get();
		// Guarded because the field can be null. Joining, then idling, lets the fetch's result
		// reach the views before the test looks.
		if (a.refreshThread != null) {
			a.refreshThread.join();
		}
		shadowOf(getMainLooper()).idle();
		return a;
	}

	private static GridView openCategory(CategoryActivity a, int position) throws Exception {
		grid(a, R.id.category).performItemClick(null, position, position);
		GridView pics = grid(a, R.id.netgridView);
		// The category tap loads on another thread, so this polls until the picture grid is shown.
		until(() -> pics.isShown());
		return pics;
	}

	/**
	 * Imitates a scroll that ends on the given item. It calls AbsListView's stored scroll listener
	 * directly with the given state, idling the looper first so the selection is laid out and
	 * afterwards so that any load the listener starts can run.
	 */
	private static void stopAt(GridView grid, int position, int scrollState) {
		grid.setSelection(position);
		shadowOf(getMainLooper()).idle();
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(grid, "mOnScrollListener").onScrollStateChanged(grid, scrollState);
		shadowOf(getMainLooper()).idle();
	}

	private static void clickExitDialog(CategoryActivity a, int button) {
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is expected to be the rate-or-exit prompt.
		assertEquals(a.getString(R.string.message_notice), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static GridView grid(CategoryActivity a, int id) {
		return (GridView) a.findViewById(id);
	}

	private static String name(GridView grid, int position) {
		// getChildAt counts only laid-out children, so the position must be on screen.
		return ((TextView) grid.getChildAt(position).findViewById(R.id.catename)).getText().toString();
	}

	private static int bitmapWidth(View view) {
		Drawable d = ((ImageView) view).getDrawable();
		// Gives -1 while the view shows no bitmap yet, so until() keeps waiting.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Checks up to 200 times, 25 ms apart, which is about 5 seconds, idling the main looper
		// each round. The final assert fails the test on a timeout.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}
}
