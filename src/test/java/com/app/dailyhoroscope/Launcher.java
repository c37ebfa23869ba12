/*
 * Prints the texts of the shown home screen and writes its picture to target/home.png, running the
 * app in Robolectric against a local feed server. start() launches HomeActivity through
 * HomeActivityTest.launch(), walks the decor view with printTexts, then draws the whole window
 * into a bitmap and compresses it to PNG. Native graphics mode draws real pixels, and the
 * qualifiers fix a 360 × 640 dp screen at xhdpi density.
 */
package com.app.dailyhoroscope;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feed.HoroscopeFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: `mvn -q test -Dtest=Launcher` runs the app in Robolectric with the feed stand-in,
 * prints the home screen's texts and writes target/home.png. The plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		HoroscopeFeedServer feed = new HoroscopeFeedServer(0).start();
		System.setProperty("horoscope.feed.url", feed.baseUrl());
		Activity home = HomeActivityTest.launch();
		View root = home.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's size, which the xhdpi qualifier at two pixels per dp
		// puts at twice the 360 × 640 dp.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the run has to start where a target
		// folder exists, or the stream throws.
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/home.png");
		feed.stop();
	}

	/**
	 * Walks the view tree depth first and prints each TextView that is shown; buttons are
	 * TextViews too, so their labels get printed.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
