package com.welnetro.androidbaike;

import static com.welnetro.androidbaike.ReadingTestSupport.get;
import static com.welnetro.androidbaike.ReadingTestSupport.latestUrl;
import static com.welnetro.androidbaike.ReadingTestSupport.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welnetro.androidbaike.tool.FileTool;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** FileTool, the cache every list and page reads through: freshness in hours and isReadCache. */
@RunWith(RobolectricTestRunner.class)
public class ReadingFileToolRulesTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.start();
	}

	@Test
	public void aFreshCopyServesOnlyWhenTheCacheMayBeRead() {
		Activity ctx = Robolectric.buildActivity(About.class).setup().get();
		String url = latestUrl(0, 2);
		String served = get(url);
		assertFalse(FileTool.checkFileCache(url, 1, 1, ctx, 0, 1));
		assertEquals(served, FileTool.getUpdatedFileCache(url, 1, 1, ctx, 0, 1));
		assertTrue("a copy younger than its hours", FileTool.checkFileCache(url, 1, 1, ctx, 0, 1));
		assertFalse("isReadCache 0 never uses the copy", FileTool.checkFileCache(url, 1, 1, ctx, 0, 0));

		setNetwork(false);
		assertEquals(served, FileTool.getUpdatedFileCache(url, 1, 1, ctx, 0, 1));
		assertEquals("NETWORK_NOT_CONNECT", FileTool.getUpdatedFileCache(url, 1, 1, ctx, 0, 0));

		// two hours old: stale for a 1-hour cache, fresh for a 3-hour one
		File file = FileTool.getCacheFilePathName(url, 1, ctx, 0, null);
		assertTrue(file.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000L));
		assertFalse(FileTool.checkFileCache(url, 1, 1, ctx, 0, 1));
		assertEquals("NETWORK_NOT_CONNECT", FileTool.getUpdatedFileCache(url, 1, 1, ctx, 0, 1));
		// the sentinel was not cached over the copy
		assertEquals(served, FileTool.getUpdatedFileCache(url, 3, 1, ctx, 0, 1));

		setNetwork(true);
		assertEquals(served, FileTool.getUpdatedFileCache(url, 1, 1, ctx, 0, 1));
		assertTrue("refreshed from the network", FileTool.checkFileCache(url, 1, 1, ctx, 0, 1));

		// a screen's first check has no URL yet: no cache
		assertFalse(FileTool.checkFileCache(null, 1, 0, ctx, 0, 1));
		assertNull(FileTool.getUpdatedFileCache(null, 1, 0, ctx, 0, 1));
	}
}
