/*
 * Shows either the "newest" or the "recommended" list screen, chosen by an int extra in the
 * launching intent. onCreate sets the title and logs an analytics event, then hides the content
 * and shows the title progress bar. It adds a Gallery header to the ListView and starts two
 * background threads: one for gallery entries, one for list rows. Each thread parses a JSON
 * "value" array, keeps entries whose state is non-zero, stores them in mGridData or mListData,
 * then posts a message to mHandler. The handler binds the adapters on the main thread, and only
 * the list message reveals the content. Taps open a detail activity for the chosen entry.
 */
package com.vallavex.market;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.vallavex.market.adapter.RecViewAdapter;
import com.vallavex.market.adapter.ThumbTitleSumAdapter;
import com.vallavex.market.util.BMUtil;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.JSONUtil;
import com.vallavex.market.util.SetTitleBarUtil;
import com.selvivan.market.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐/最新列表activity
 */
public class RecListActivity extends TitleBarActivity {

    private static final String TAG = "RecListActivity";
    /**
     * Intent extra key read in onCreate; its value is expected to be ENTRYMODE_NEWEST or
     * ENTRYMODE_REC.
     */
    public static final String ENTRY_MODE = "EntryMode";

    /**
     * The mode picks the title, the analytics label and the URLs used by both fetch methods; any
     * non-zero value behaves like ENTRYMODE_REC.
     */
    public static final int ENTRYMODE_NEWEST = 0;
    public static final int ENTRYMODE_REC = 1;

    /**
     * Codes posted by the fetch threads when they finish, whether the fetch succeeded or not.
     */
    private static final int MSG_SETUPRECVIEW = 0x100;
    private static final int MSG_SETUPLISTVIEW = 0x101;

    private int mEntryMode = ENTRYMODE_NEWEST;

    /**
     * Content view returned by setSubContentView; it stays GONE until MSG_SETUPLISTVIEW arrives.
     */
    private View mView;
    /**
     * 推荐view
     */
    private View mRecView;
    /**
     * 推荐数据集
     */
    private List<Map<String, String>> mGridData;

    /**
     * 推荐gallery
     */
    private Gallery mGallery;

    /**
     * 最新listview
     */
    private ListView mListView;
    /**
     * 最新数据集
     */
    private List<Map<String, String>> mListData;

    /**
     * Both adapters are created only when their data list has at least one entry, so they stay
     * null otherwise.
     */
    private ThumbTitleSumAdapter mTTSAdapter;

    private RecViewAdapter mRVAdapter;

    /**
     * Built during field initialisation with the no-argument constructor, so it binds to the
     * looper of the thread creating the activity (the main thread); the fetch threads post here so
     * that views are touched only on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only the list result ends the loading state, so the page appears when the list fetch
            // finishes even if the gallery is still loading or failed.
            case MSG_SETUPLISTVIEW:
                setupListView();
                mView.setVisibility(View.VISIBLE);
                getTitleProgressBar().setVisibility(View.GONE);
                break;
            // The gallery result only fills the header and never changes visibility.
            case MSG_SETUPRECVIEW:
                setupRecView();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = setSubContentView(R.layout.single_listview);

        //parse entrymode from intent
        Bundle data = getIntent().getExtras();
        if (null != data) {
            // Bundle.getInt returns 0 when the key is absent, so extras without ENTRY_MODE also
            // select ENTRYMODE_NEWEST.
            mEntryMode = data.getInt(ENTRY_MODE);

        } else {
            mEntryMode = ENTRYMODE_NEWEST;
        }

        // set up tool bar
        if (mEntryMode == ENTRYMODE_NEWEST) {
            setTitleText(getString(R.string.tab_newest));//最新
            MobclickAgent.onEvent(this, getString(R.string.umeng_id_open_category),
                    getString(R.string.umeng_label_zuixin));
        } else {
            setTitleText(getString(R.string.tab_recommend));//推荐
            MobclickAgent.onEvent(this, getString(R.string.umeng_id_open_category),
                    getString(R.string.umeng_label_tuijian));
        }
        SetTitleBarUtil.setTitleBar(this, false);
        // Loading state: progress visible, content hidden until the list data message is handled.
        this.getTitleProgressBar().setVisibility(View.VISIBLE);
        this.mView.setVisibility(View.GONE);


        // set up views
        mListView = (ListView) findViewById(R.id.lv_newest);

        // 添加推荐列表
        mRecView = LayoutInflater.from(this).inflate(R.layout.rec_view, null);
        mGallery = (Gallery) mRecView.findViewById(R.id.gallery_rec);

        // The gallery becomes row 0 of the list, which is why the list click handler subtracts one
        // from the position.
        mListView.addHeaderView(mRecView);


        // set up data
        setupListData();
        setupRecData();

        // set up listeners
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The server sends type as a string; 0 opens the entry as a local baike item built
                // from baike_id, and any other value opens AppDetailActivity with the server's
                // forward_url.
                int type = Integer.parseInt(mGridData.get(position).get("type"));
                if (type == 0) {
                    MobclickAgent.onEvent(RecListActivity.this,
                            getString(R.string.umeng_id_load_app),
                            mGridData.get(position).get("baike_id"));
                    String url = getString(R.string.url_root);
                    Intent intent = new Intent(RecListActivity.this, BaikeDetailActivity.class);
                    intent.putExtra("app_name", mGridData.get(position).get("baike_name"));
                    // localbaike 的 appjson地址
                    url += "res/" + mGridData.get(position).get("baike_id") + "/"
                            + getString(R.string.url_baikeappjson);

                    intent.putExtra("app_url", url);
                    startActivity(intent);
                } else {
                    // 其他应用的详情
                    Intent intent = new Intent(RecListActivity.this, AppDetailActivity.class);
                    intent.putExtra("app_name", mGridData.get(position).get("baike_name"));
                    intent.putExtra("app_url", mGridData.get(position).get("forward_url"));
                    startActivity(intent);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Row 0 is the gallery header, so tapping row 3 reads mListData index 2.
                if (position < 1) return; // the gallery header row
                // stats
                MobclickAgent.onEvent(RecListActivity.this,
                        getString(R.string.umeng_id_load_app),
                        mListData.get(position - 1).get("baike_id"));

                // UI
                String cdnURL = getString(R.string.url_root);
                Intent intent = new Intent(RecListActivity.this,
                        BaikeDetailActivity.class);
                intent.putExtra("app_name", mListData.get(position - 1).get("baike_name"));
                // localbaike 的 appjson地址
                cdnURL = cdnURL + "res/"
                        + (mListData.get(position - 1).get("baike_id"))
                        + "/" + getString(R.string.url_baikeappjson);
                intent.putExtra("app_url", cdnURL);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches gallery entries on a new thread and fills mGridData; the mode only changes which URL
     * is requested.
     */
    private void setupRecData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;

                String url;

                if (mEntryMode == ENTRYMODE_NEWEST) {
                    url = getString(R.string.url_zuixin_tuijian);
                } else {
                    url = getString(R.string.url_tuijian_tuijian);
                }

                // Query parameters are concatenated directly onto the URL here, whereas
                // setupListData passes them to HttpUtil as a map.
                url += "?app_id=xiaobaike&os=android&os_version=" + Build.VERSION.RELEASE + "&channel="
                        + BMUtil.getChannelID(RecListActivity.this);

                try {
                    result = HttpUtil.get(url);
                } catch (Exception e) {
                    // Any exception from the request leaves result null and falls through to the
                    // "cannot fetch" branch.
                    Log.d(TAG, "error:" + e.getMessage());
                }

                if (null == result) {
                    Log.d(TAG, "Canont fetch data from host");
                } else {
                    JSONArray jsary = null;

                    try {
                        JSONObject jsobj = JSONUtil.getJSONObjFromString(result);
                        // The array is read only when "value" exists, is not JSON null and is not
                        // the literal string "null"; otherwise jsary stays null.
                        if (null != jsobj
                                && false == jsobj
                                        .isNull("value")
                                && false == TextUtils.equals("null", jsobj
                                        .getString("value"))) {
                            jsary = jsobj.getJSONArray("value");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e.fillInStackTrace());
                    }

                    if (null != jsary) {
                        // An empty or missing array leaves mGridData untouched (null on first
                        // load), so setupRecView binds nothing.
                        if (jsary.length() > 0) {
                            mGridData = new ArrayList<Map<String, String>>();

                            for (int i = 0; i < jsary.length(); ++i) {
                                try {
                                    JSONObject entry = (JSONObject) jsary.get(i);
                                    // Entries with state 0 are skipped; a missing field throws
                                    // before add, so only that entry is dropped and the loop
                                    // continues.
                                    if (entry.getInt("state") != 0) {
                                        // 如果内容有效则加载
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("img_url",
                                                entry.getString("img_url"));
                                        map.put("type",
                                                entry.getString("type"));
                                        map.put("forward_url",
                                                entry.getString("forward_url"));
                                        map.put("baike_id",
                                                entry.getString("baike_id"));
                                        map.put("baike_name",
                                                entry.getString("baike_name"));

                                        mGridData.add(map);
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getMessage(), e.fillInStackTrace());
                                }
                            }
                        }
                    }
                }

                // Sent on every path, including failure, so the handler runs and setupRecView
                // copes with null data.
                mHandler.sendMessage(Message.obtain(mHandler, MSG_SETUPRECVIEW));
            }
        }).start();
    }

    /**
     * Same flow as setupRecData, but for the list rows: it keeps baike_id, baike_name, baike_icon
     * and baike_desc and posts MSG_SETUPLISTVIEW.
     */
    private void setupListData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String url = null;

                if (mEntryMode == ENTRYMODE_NEWEST) {
                    url = getString(R.string.url_zuixin_liebiao);
                } else {
                    url = getString(R.string.url_tuijian_liebiao);
                }

                Map<String, String> params = new HashMap<String, String>();

                params.put("app_id", "xiaobaike");
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("channel", BMUtil.getChannelID(RecListActivity.this));

                try {
                    // The query parameters go in as a map.
                    result = HttpUtil.get(url, params, true);
                } catch (Exception e) {
                    Log.d(TAG, "error:" + e.getMessage());
                }

                if (null == result) {
                    Log.d(TAG, "Canont fetch data from host");
                } else {
                    JSONArray jsary = null;

                    try {
                        JSONObject jsobj = JSONUtil.getJSONObjFromString(result);
                        if (null != jsobj
                                && false == jsobj
                                        .isNull("value")
                                && false == TextUtils.equals("null", jsobj
                                        .getString("value"))) {
                            jsary = jsobj.getJSONArray("value");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e.fillInStackTrace());
                    }

                    if (null != jsary) {
                        if (jsary.length() > 0) {
                            mListData = new ArrayList<Map<String, String>>();
                            for (int i = 0; i < jsary.length(); ++i) {
                                try {
                                    JSONObject entry = (JSONObject) jsary.get(i);
                                    // Same filtering rule as the gallery: state 0 entries are left
                                    // out of the list.
                                    if (entry.getInt("state") != 0) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("baike_id",
                                                entry.getString("baike_id"));
                                        map.put("baike_name",
                                                entry.getString("baike_name"));
                                        map.put("baike_icon",
                                                entry.getString("baike_icon"));
                                        map.put("baike_desc",
                                                entry.getString("baike_desc"));

                                        mListData.add(map);
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getMessage(), e.fillInStackTrace());
                                }
                            }

                        }
                    }
                }

                // Always posted, so the progress bar is hidden and the content shown even when the
                // fetch or parsing failed.
                mHandler.sendMessage(Message.obtain(mHandler,
                        MSG_SETUPLISTVIEW));
            }
        }).start();
    }

    private void setupRecView() {
        // With no data the gallery keeps no adapter, leaving an empty header row.
        if (null != mGridData) {
            if (mGridData.size() > 0) {
                mRVAdapter = new RecViewAdapter(this, mGridData);
                mGallery.setAdapter(mRVAdapter);
            }
        }
    }

    private void setupListView() {
        if (null != mListData) {
            if (mListData.size() > 0) {
                // Keys name the map fields the adapter reads for each row, in icon, name,
                // description order; the adapter also receives the ListView itself.
                mTTSAdapter = new ThumbTitleSumAdapter(this, mListView,
                        mListData, new String[] {
                            "baike_icon",
                            "baike_name",
                            "baike_desc"
                        });
                mListView.setAdapter(mTTSAdapter);
            }
        }
    }

}
