/*
 * Drives the app end to end against WallServer, with native graphics so that the drawn screen has
 * real pixels. Categories arrive through refreshThread and icons through the image loader, so the
 * test joins the thread, then polls until the loader is idle, and only then reads the views and
 * draws the window.
 */
package com.lansavan.haidishijie;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.WallServer;

/**
 * The start (mvn -q test -Dtest=Launch): the host's part only. Serves stubs/walls with WallServer,
 * starts CategoryActivity under Robolectric, waits for the categories and their icons, prints what
 * the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		HttpServer server = WallServer.start(Paths.get("stubs/walls"));
		try {
			CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
			activity.refreshThread.join();
			GridView grid = (GridView) activity.findViewById(R.id.category);
			// Up to 200 rounds of 25 ms each; if the icons never arrive, it still prints and draws
			// whatever is shown.
			for (int i = 0; i < 200 && !iconsIn(grid); i++) {
				shadowOf(getMainLooper()).idle();
				Thread.sleep(25);
			}
			System.out.println("Title: " + CategoryActivity.mTitleList.getText());
			for (int i = 0; i < grid.getChildCount(); i++) {
				System.out.println("Category: " + ((TextView) grid.getChildAt(i).findViewById(R.id.catename)).getText());
			}
			View root = activity.getWindow().getDecorView();
			// The decor view spans the whole window, so the bitmap matches the screen size
			// Robolectric laid out.
			Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				// PNG is lossless, so the quality value of 100 is ignored.
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: target/screen.png");
		} finally {
			// Runs even if a step fails, freeing port 8080.
			server.stop(0);
		}
	}

	/** The icons are in once the grid has its items and the image loader has none left to show. */
	private static boolean iconsIn(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A non-null URI means that view still has a load in progress.
			if (ImageLoader.getInstance().getLoadingUriForView((ImageView) grid.getChildAt(i).findViewById(R.id.imagecate)) != null) {
				return false;
			}
		}
		// An empty grid does not count as done, since the categories have not arrived yet.
		return grid.getChildCount() > 0;
	}
}
