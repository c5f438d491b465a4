package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selvivan.market.R;
import com.vallavex.market.util.HttpUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the market's lists rest on: which entries are shown, how requests are made, a failed one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketRulesTest extends QandaSupport {

	private static BaikeAppListActivity bookList(String url) {
		Intent intent = new Intent(app(), BaikeAppListActivity.class)
				.putExtra("applist_url", url).putExtra("category_name", "测试");
		return loaded(Robolectric.buildActivity(BaikeAppListActivity.class, intent));
	}

	private static String book(String state, int id, String name, boolean withDesc) {
		return "{\"state\":" + state + ",\"baike_id\":" + id + ",\"baike_name\":\"" + name + "\",\"baike_icon\":\""
				+ BK + "img/red.png\"" + (withDesc ? ",\"baike_desc\":\"说明\"" : "") + "}";
	}

	@Test
	public void entriesWithState0OrAMissingFieldAreLeftOut() throws Exception {
		try (TestServer server = new TestServer()) {
			server.json("/list.json", "{\"value\":[" + book("1", 1, "甲", true) + "," + book("0", 2, "乙", true) + ","
					+ book("1", 3, "丙", false) + "," + book("\"1\"", 4, "丁", true) + "]}");
			BaikeAppListActivity list = bookList(server.url("/list.json"));
			assertEquals(Arrays.asList("甲", "丁"), rowTitles((ListView) list.findViewById(R.id.lv_newest)));
		}
	}

	@Test
	public void paramsAreEncodedAndAppendedWithQuestionMarkOrAmpersand() throws Exception {
		try (TestServer server = new TestServer()) {
			server.on("/echo", ex -> TestServer.send(ex, 200, "text/plain; charset=UTF-8",
					String.valueOf(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8)));
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("keyword", "英语 a&b=c");
			params.put("channel", null);
			assertEquals("keyword=%E8%8B%B1%E8%AF%AD+a%26b%3Dc&channel=", HttpUtil.get(server.url("/echo"), params));
			params.clear();
			params.put("baike_id", "107");
			assertEquals("m=category&baike_id=107", HttpUtil.get(server.url("/echo?m=category"), params, true));
			assertEquals("null", HttpUtil.get(server.url("/echo"), new LinkedHashMap<String, String>()));
		}
	}

	@Test
	public void aBadStatusIsAnIOExceptionAndTheScreenShowsAnEmptyList() throws Exception {
		String missing = BK + "applist/none.json";
		try {
			HttpUtil.get(missing);
			fail("404 read as a body");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
		}
		BaikeAppListActivity list = bookList(missing);
		ListView rows = (ListView) list.findViewById(R.id.lv_newest);
		assertNull(rows.getAdapter());
		assertEquals(View.VISIBLE, ((View) rows.getParent()).getVisibility());
	}
}
