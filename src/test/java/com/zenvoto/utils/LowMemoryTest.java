/*
 * Checks that the application's onLowMemory drops the thumbnails held in BitmapAjaxCallback's
 * memory cache.
 */
package com.zenvoto.utils;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.androidquery.callback.BitmapAjaxCallback;
import com.zenvoto.HostedTest;
import com.zenvoto.activities.FragmentChangeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LowMemoryTest extends HostedTest {

	@Test
	public void lowMemoryEmptiesTheImageCache() throws Exception {
		loginFirstTime();
		// The News screen shows the news attachment's thumbnail, loaded from the server into the image cache.
		Robolectric.buildActivity(FragmentChangeActivity.class, new Intent().putExtra("position", 2)).setup();
		// The server keeps a smaller copy of each image attachment under /thumb/, so the
		// thumbnail's URL is the attachment's with /thumb added.
		String thumb = server.rows("news_attachment").get(0).getString("url").replace("/news_attachment", "/news_attachment/thumb");
		// Waits for the asynchronous load, so the later false can only come from onLowMemory.
		waitFor(() -> BitmapAjaxCallback.isMemoryCached(thumb));

		app().onLowMemory();

		assertFalse(BitmapAjaxCallback.isMemoryCached(thumb));
	}
}
