/*
 * Runs a keyword search screen. The search button or the Enter key hands the typed query to
 * setupListData, which fetches and parses results on a worker thread and posts them to mHandler.
 * The handler runs on the UI thread: it copies the rows into mListData, the list the adapter
 * reads, and then setupListView shows either the list or the no-results text and hides the title
 * progress bar. onCreate must call getViewId before initHandlerInUIThread and setViewListener,
 * because the handler and the listeners use the views and adapter it sets up. isFirst is shared by
 * the Enter listener and the handler so that only one Enter-started search runs at a time.
 */
package com.vallavex.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.market.adapter.ThumbTitleSumAdapter;
import com.vallavex.market.util.AppTool;
import com.vallavex.market.util.MyLog;
import com.vallavex.market.util.SearchUtil;
import com.selvivan.market.R;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends TitleBarActivity implements OnClickListener{

	private EditText searchEditText;
	private Button cancelButton;
	private TextView textView;
	private ListView listView;
	/**
	 * Message code for the hand-off from the worker thread to the UI thread; the handler acts only
	 * on this code.
	 */
	private static final int MSG_SETUPLISTVIEW = 0x0100;
	private Handler mHandler;
	private List<Map<String, String>> mListData;
	private Button searchButton;
	private ThumbTitleSumAdapter mTTSAdapter;
	/**
	 * True while no Enter-started search is running. The Enter listener clears it before a search
	 * and the handler sets it back when results arrive, so Enter presses during a fetch return
	 * false instead of starting another search.
	 */
	private boolean isFirst=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLeftButton().setVisibility(View.GONE);
		getRightButton().setVisibility(View.GONE);
		getTitleTextView().setText("搜索");
		setSubContentView(R.layout.search);
		mListData = new ArrayList<Map<String, String>>();
		getViewId();
		initHandlerInUIThread();
		setViewListener();
	}
	private void getViewId() {
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		listView = (ListView) findViewById(R.id.listView1);
		textView = (TextView) findViewById(R.id.textView1);
		searchButton= (Button) findViewById(R.id.searchbutton);
		// The adapter is given mListData itself, and the handler refills that same list object
		// rather than replacing it, so notifyDataSetChanged in setupListView picks up new rows;
		// the three keys are the row-map fields it reads.
		mTTSAdapter = new ThumbTitleSumAdapter(this, listView, mListData, new String[] { "baike_icon","baike_name","baike_desc" });
		listView.setAdapter(mTTSAdapter);
	}
	private void setViewListener() {
		searchButton.setOnClickListener(new OnClickListener() { //点击按钮进行搜索

			@Override
			public void onClick(View v) {
				String searchString = null;
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); //隐藏输入法
				
				if (!AppTool.isNetworkReachable(SearchActivity.this)) {
					Toast.makeText(SearchActivity.this, "当前网络不可用，请检测网络设置", Toast.LENGTH_SHORT).show();
				}
				String inputText=searchEditText.getText().toString(); 
				//字符编码转换
				try {
					// getBytes() encodes with the platform default charset and the bytes are then
					// decoded as UTF-8, so the text is unchanged when the default is UTF-8.
					searchString = new String(inputText.getBytes(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(searchString.equals("")){
					Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				} else{
					// The fetch runs asynchronously, so the list and hint are hidden and the
					// progress bar is shown right after it starts; the handler reverses this when
					// results are posted.
					setupListData(searchString);  //获取搜索信息
					listView.setVisibility(View.GONE);  //隐藏列表
					textView.setVisibility(View.GONE);   //隐藏textview
					getTitleProgressBar().setVisibility(View.VISIBLE); //显示进度条
				}
			}
			
		});
		
        cancelButton.setOnClickListener(new OnClickListener(){ //点击取消按钮，清空搜索栏

			@Override
			public void onClick(View v) {
				searchEditText.setText(null);
			}
		});
        searchEditText.addTextChangedListener(new TextWatcher() { //搜索框文本改变时，更改取消按钮的显示状态

            public void afterTextChanged(Editable s) { }  

            public void beforeTextChanged(CharSequence s,int start,int count,int after) {  

             }  

             public void onTextChanged(CharSequence s,int start,int before,int count) {  
                 // Example: typing "a" shows the cancel button, and deleting it back to "" hides
                 // it; the cancel button's setText(null) empties the box and so also hides it.
                 if(s.toString().equals("")){
                	 cancelButton.setVisibility(View.GONE);
                 }else cancelButton.setVisibility(View.VISIBLE);
             } 
        });
        searchEditText.setOnKeyListener(new OnKeyListener(){ //软键盘搜索监听

			@Override
			public boolean onKey(View v, int key, KeyEvent event) {
				MyLog.d("zhixing ");
				String searchString = null;
				// Hardware and soft keyboards deliver both ACTION_DOWN and ACTION_UP for Enter;
				// only the down starts a search, and isFirst blocks another until the handler
				// resets it.
				if ((key == KeyEvent.KEYCODE_ENTER) && (event.getRepeatCount() == 0)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if(isFirst){
						  InputMethodManager imm = (InputMethodManager)
								  getSystemService(SearchActivity.INPUT_METHOD_SERVICE);
								  imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
						  
						  if (!AppTool.isNetworkReachable(SearchActivity.this)) {
							    Toast.makeText(SearchActivity.this, "当前网络不可用，请检测网络设置", Toast.LENGTH_SHORT).show();
							    // isFirst is still true, so a later Enter searches again.
							    return true;
						  }
						  String inputText=searchEditText.getText().toString();
						 //字符编码转换
							try {
								searchString = new String(inputText.getBytes(),"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						  // An empty query shows the toast and does not search, as the button does.
						  if(searchString.equals("")){
								Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
								return true;
						  }
						  isFirst=false;
						  setupListData(searchString);
						  listView.setVisibility(View.GONE);
						  textView.setVisibility(View.GONE);
						  getTitleProgressBar().setVisibility(View.VISIBLE);
						  return true;
					}
					else return false;
					
				}
				// Other keys, repeats and key-up events return false, so the EditText still
				// handles them as usual.
				return false;
			}
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mListData directly, which matches the rows on screen because
				// the adapter is built on that same list.
				MobclickAgent.onEvent(SearchActivity.this, getString(R.string.umeng_id_load_app), mListData.get(position).get("baike_id")); //统计
				String appUrl = getString(R.string.url_root);
				Intent intent = new Intent(SearchActivity.this, BaikeDetailActivity.class);
				intent.putExtra("app_name", mListData.get(position).get("baike_name"));
				// The detail URL is root + "res/" + id + "/" + the json suffix; for example id 42
				// gives <root>res/42/<suffix>.
				appUrl = appUrl + "res/" + mListData.get(position).get("baike_id") + "/"+ getString(R.string.url_baikeappjson);
				intent.putExtra("app_url", appUrl);
				startActivity(intent);
			}
        });
	}

	/**
	 * Does the network request and JSON parsing off the UI thread and ends by posting one
	 * MSG_SETUPLISTVIEW message. Its obj is null when no response arrived and otherwise a fresh
	 * list of rows, which may be empty.
	 */
	private void setupListData(final String searchString) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				String strRawData = null;
				List<Map<String, String>> rows = null;
				try {
					strRawData = SearchUtil.search(getString(R.string.url_baike_search), searchString,"1","20"); //请求搜索服务器，获取数据
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A null response leaves rows null, so the handler keeps the previous results but
				// still updates the views.
				if (strRawData == null) {
					MyLog.d("Canont fetch data from host");
				} else {
					JSONArray jsArray = null;
					try {
						// If the body is not a JSON array, jsArray stays null and rows stays
						// empty, so the screen shows the no-results text.
						jsArray = new JSONArray(strRawData); //将数据转换为json数据
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The rows are collected here; the handler puts them into mListData, the
					// adapter's backing list, on the UI thread.
					rows = new ArrayList<Map<String, String>>();
					if (jsArray != null && jsArray.length() > 0) {
						for (int i=0; i<jsArray.length(); i++) { //将数据填充的列表中
							// An entry that lacks one of the four fields throws JSONException and
							// is skipped; the entries after it are still read.
							try {
								JSONObject jsEntry = (JSONObject) jsArray.get(i);
								Map<String, String> entry = new HashMap<String, String>();
								entry.put("baike_id", jsEntry.getString("appid"));
								entry.put("baike_name", jsEntry.getString("appname"));
								entry.put("baike_icon", jsEntry.getString("applicon"));
								entry.put("baike_desc", jsEntry.getString("appdesc"));
								rows.add(entry);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				mHandler.sendMessage(Message.obtain(mHandler, MSG_SETUPLISTVIEW, rows));
			}
		}).start(); 
	}
	
	private void initHandlerInUIThread() {
		// new Handler() binds to the looper of the calling thread, which is the UI thread because
		// onCreate calls this method.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SETUPLISTVIEW:
					// isFirst is reset even when the fetch failed, so Enter works again after any
					// outcome.
					isFirst=true;
					// A null obj, meaning no server response, leaves the old rows in place.
					if (msg.obj != null) {
						mListData.clear(); //清空列表
						mListData.addAll((List<Map<String, String>>) msg.obj);
					}
					setupListView();
					getTitleProgressBar().setVisibility(View.GONE);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	private void setupListView() {
		if (null != mListData && mListData.size() > 0) {
			mTTSAdapter.notifyDataSetChanged(); //更新列表
			textView.setVisibility(View.GONE);  //隐藏textview
			listView.setVisibility(View.VISIBLE); //显示listview
		}
		else { 	//如果搜索不到信息，就显示提示信息
			listView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Closes the search screen when a view that uses the activity itself as its click listener is
	 * clicked.
	 */
	@Override
	public void onClick(View v) {
		this.finish();
	}
}
