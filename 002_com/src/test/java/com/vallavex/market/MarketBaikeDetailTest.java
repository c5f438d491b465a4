package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.model.BaikeApp;
import com.vallavex.market.util.BMUtil;
import com.vallavex.market.util.FileUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A book's detail (BaikeDetailActivity) and subscribing to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketBaikeDetailTest extends QandaSupport {

	/** The detail as a book list opens it, once its data has come. */
	private BaikeDetailActivity open(String name, String url) {
		Intent intent = new Intent(app(), BaikeDetailActivity.class).putExtra("app_name", name).putExtra("app_url", url);
		BaikeDetailActivity detail = Robolectric.buildActivity(BaikeDetailActivity.class, intent).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.tv_appName);
		waitUntil("detail loaded", () -> title.getText().length() > 0);
		return detail;
	}

	private static ImageView star(View detail, int i) {
		return (ImageView) detail.findViewById(R.id.rl_ranking).findViewWithTag("star" + i);
	}

	@Test
	public void subscribingPutsTheBookFirstOnTheShelfAndReturnsThere() throws Exception {
		BaikeDetailActivity detail = open("天文知识", BK + "res/612/app.json");
		assertEquals("天文知识", detail.getTitleTextView().getText().toString());
		assertEquals("天文知识", ((TextView) detail.findViewById(R.id.tv_appName)).getText().toString());
		assertEquals("2011-10-28", ((TextView) detail.findViewById(R.id.tv_publish_date)).getText().toString());
		assertEquals("星座、行星和宇宙的入门知识。", ((TextView) detail.findViewById(R.id.tv_baike_intro)).getText().toString());
		View root = detail.getWindow().getDecorView();
		for (int i = 0; i < 4; i++) {
			assertTrue("full star " + i, shows(star(root, i), R.drawable.star_0));
		}
		assertTrue("rating 4.2: half a fifth star", shows(star(root, 4), R.drawable.star_1));

		ImageView install = (ImageView) detail.findViewById(R.id.iv_install);
		assertTrue(shows(install, R.drawable.subscribe_phase1));
		install.performClick();
		assertTrue("asks to confirm", shows(install, R.drawable.subscribe_phase2));
		install.performClick();
		assertEquals(app().getString(R.string.text_prompt_sub_baike), ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));

		Intent shelf = started(MyBooksActivity.class);
		assertTrue((shelf.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(shows(install, R.drawable.subscribe_phase3));
		BaikeApp first = BMUtil.getInstallBooks(app()).get(0);
		assertEquals(612, first.mAppID);
		assertEquals("天文知识", first.mAppName);
		assertNotNull("icon.png", FileUtil.getBaikeIcon(app(), 612));
		assertNotNull("loading.png", FileUtil.getBaikeLoading(app(), 612));
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(FileUtil.getInstalledBookFile(app()).toPath()),
				StandardCharsets.UTF_8));
		assertEquals(612, saved.getJSONArray("apps").getJSONObject(0).getInt("baike_id"));
	}

	@Test
	public void aFailedDownloadLetsTheUserRetry() throws Exception {
		try (TestServer server = new TestServer()) {
			server.failsOnce("/icon.png", "image/png", serverFile("img/red.png"));
			server.json("/app.json", "{\"baike_id\":\"777\",\"baike_name\":\"测试百科\",\"baike_desc\":\"一本书\","
					+ "\"date\":\"2011-12-01\",\"dengji\":3,\"free\":1,\"img\":\"" + BK + "img/banner.png\","
					+ "\"reader_icon\":\"" + server.url("/icon.png") + "\",\"loading_img\":\"" + BK
					+ "img/loading.png\"}");
			BaikeDetailActivity detail = open("测试百科", server.url("/app.json"));
			ImageView install = (ImageView) detail.findViewById(R.id.iv_install);
			install.performClick();
			install.performClick();
			// the icon's download fails: the confirm image stays, nothing goes on the shelf
			assertTrue(waitFor(() -> server.calls("/icon.png") == 1));
			assertTrue(shows(install, R.drawable.subscribe_phase2));
			assertNull(shadowOf(app()).peekNextStartedActivity());
			assertTrue(BMUtil.getInstallBooks(app()).isEmpty());

			// the user taps again until the subscription goes through
			assertTrue(waitFor(() -> {
				install.performClick();
				return shadowOf(app()).peekNextStartedActivity() != null;
			}));
			assertEquals(2, server.calls("/icon.png"));
			started(MyBooksActivity.class);
			List<BaikeApp> books = BMUtil.getInstallBooks(app());
			assertEquals(1, books.size());
			assertEquals(777, books.get(0).mAppID);
		}
	}

	@Test
	public void aBookOnTheShelfShowsAsSubscribed() throws Exception {
		BaikeApp onShelf = new BaikeApp();
		onShelf.mAppID = 107;
		onShelf.mAppName = "常用英语口语";
		BMUtil.getInstallBooks(app()).add(onShelf);

		BaikeDetailActivity detail = open("常用英语口语", BK + "res/107/app.json");
		ImageView install = (ImageView) detail.findViewById(R.id.iv_install);
		assertTrue(shows(install, R.drawable.subscribe_phase3));
		install.performClick();
		assertTrue(shows(install, R.drawable.subscribe_phase3));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(1, BMUtil.getInstallBooks(app()).size());
	}
}
