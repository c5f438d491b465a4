package com.vallavex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivan.market.R;
import com.vallavex.market.util.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The bookshelf "我的百科". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class App002BookshelfTest extends QandaSupport {

	@Before
	public void setUp() {
		// no update check here (it needs external storage): the update has its own test
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
	}

	@Test
	public void builtInBooksOpenEditDeleteAndBackSaves() throws Exception {
		MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(getString(R.string.text_my_baike),
				((TextView) books.findViewById(R.id.baikekuheader_title)).getText().toString());
		ListView shelf = (ListView) books.findViewById(R.id.lv_bookshelf);

		// first launch: the three built-in books, newest first, with their icons
		assertEquals(3, shelf.getChildCount());
		assertRow(shelf.getChildAt(0), "小百科简介", 0xFF1E88E5);
		assertRow(shelf.getChildAt(1), "中医养生", 0xFF43A047);
		assertRow(shelf.getChildAt(2), "常用英语口语", 0xFFE53935);

		// a tap opens the book's loading screen
		shadowOf(shelf).performItemClick(0);
		Intent open = started(BaikeLoadingActivity.class);
		assertEquals(5194, open.getIntExtra("baike_id", -1));
		assertEquals("小百科简介", open.getStringExtra("baike_name"));

		// edit shows the delete buttons; a confirmed delete removes the book
		books.findViewById(R.id.baikekuheader_leftButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(getString(R.string.text_done),
				((TextView) books.findViewById(R.id.baikekuheader_leftButton)).getText().toString());
		for (int i = 0; i < shelf.getChildCount(); i++) {
			assertEquals(View.VISIBLE, shelf.getChildAt(i).findViewById(R.id.lvItem_delete).getVisibility());
		}
		shelf.getChildAt(1).findViewById(R.id.lvItem_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除中医养生?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shelf.getChildCount());
		assertEquals("小百科简介", title(shelf.getChildAt(0)));
		assertEquals("常用英语口语", title(shelf.getChildAt(1)));
		JSONArray saved = installedBooks();
		assertEquals(2, saved.length());
		assertEquals(5194, saved.getJSONObject(0).getInt("baike_id"));
		assertEquals(107, saved.getJSONObject(1).getInt("baike_id"));
		assertEquals(null, FileUtil.getBaikeIcon(app(), 230));

		// Back saves the list, with the opened book marked active
		books.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(books.isFinishing());
		saved = installedBooks();
		assertEquals(2, saved.length());
		assertEquals(1, saved.getJSONObject(0).getInt("isActived"));
		assertEquals(0, saved.getJSONObject(1).getInt("isActived"));
	}

	@Test
	public void unreadableEntryOfTheInstalledBooksFileIsSkipped() throws Exception {
		File file = FileUtil.getInstalledBookFile(app());
		Files.write(file.toPath(), ("{\"apps\":[{\"baike_id\":230,\"baike_name\":\"中医养生\",\"isActived\":1,"
				+ "\"baike_sum\":\"养生之道\"},{\"baike_name\":\"无编号\"}]}").getBytes(StandardCharsets.UTF_8));

		MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView shelf = (ListView) books.findViewById(R.id.lv_bookshelf);
		assertEquals(1, shelf.getChildCount());
		assertEquals("中医养生", title(shelf.getChildAt(0)));
		assertEquals("养生之道", ((TextView) shelf.getChildAt(0).findViewById(R.id.tvItem_sum)).getText().toString());
		assertFalse("no built-in books on a shelf that has books", installedBooks().toString().contains("5194"));
	}

	private void assertRow(View row, String name, int iconColour) {
		assertEquals(name, title(row));
		assertEquals(name, ((TextView) row.findViewById(R.id.tvItem_sum)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.lvItem_delete).getVisibility());
		Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.lvItem_thumbnail)).getDrawable())
				.getBitmap();
		assertEquals(Integer.toHexString(iconColour), Integer.toHexString(icon.getPixel(1, 1)));
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.lvItem_title)).getText().toString();
	}

	private JSONArray installedBooks() throws Exception {
		String text = new String(Files.readAllBytes(FileUtil.getInstalledBookFile(app()).toPath()),
				StandardCharsets.UTF_8);
		return new JSONObject(text).getJSONArray("apps");
	}

	private String getString(int id) {
		return app().getString(id);
	}
}
