/*
 * Shows one article from a list inside a WebView. onCreate reads the section id, the position and
 * the serialized article list, and getData builds the request URL. reloadUI then fetches the
 * article JSON on a worker thread into artJsonData. setArtShowWV, posted to the UI thread, hides
 * the progress views, configures the WebView and loads a bundled HTML page. That page calls back
 * through ArtShowPlugin, registered as "artShowAction", which parses artJsonData into the shared
 * jsonArt and pushes the fields into the page's showArt function. The options menu steps to the
 * previous or next article by relaunching this activity with a new position, or opens the comment
 * reply list, going through login when no user is stored.
 */
package com.vallavex.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.vallavex.market.util.AppTool;
import com.vallavex.market.util.Constant;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.MyLog;
import com.vallavex.market.util.SharedPreferencesUtil;
import com.selvivan.market.R;
import com.mobclick.android.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleShow extends Activity {
    private static final String TAG = "ArticleShowActivity";
    /**
     * Index into mArticles of the article shown. The previous and next menu items compare it with
     * 0 and with size minus 1.
     */
    private int position;
	/**
	 * Each map must hold an "id" entry. getData and the menu handlers read it at the current
	 * position.
	 */
	private List<Map<String, String>> mArticles;
	private View pb;
	private View pb_text;
	/**
	 * Created on the main thread, so Runnables posted from the fetch thread or from page calls run
	 * where the views may be touched.
	 */
	private Handler handler = new Handler();
	
	String artPara = null;
	
	int app_baike_id = -1;
	long articleId = -1L;
	WebView wvArtShow = null;
	WebSettings ws = null;
	
	Map<String, String> artShow = null;
	/**
	 * Raw response body from the fetch. It stays null if the request threw, and then setArtShowWV
	 * leaves the WebView hidden.
	 */
	String artJsonData = null;
	/**
	 * Cached "value" object shared by all ArtShowPlugin getters. Every getter except
	 * getArticleTitle parses only while this is null.
	 */
	JSONObject jsonArt = null;
	
	String urlArtShow = null;
	
	int cacheArtHours = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.art_show);
		
		wvArtShow = (WebView)findViewById(R.id.wv_art_show);
		pb = findViewById(R.id.art_show_loading_pb);
		pb_text = findViewById(R.id.art_show_loading_tip);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is fetched, and the progress views stay visible.
		if(bundle != null){
			app_baike_id = bundle.getInt("baike_id");
			position = bundle.getInt("baike_position");
			mArticles = (List<Map<String, String>>)getIntent().getSerializableExtra("baike_list");
			
			getData(position);
		}
				
		// Both return paths of shouldOverrideUrlLoading give true, so the WebView never navigates
		// to a tapped link itself. Only links on the image host below lead anywhere, to ImageShow.
		wvArtShow.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				Log.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]： "
						+ description);				
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlLink) {
				// While offline, a tapped link is consumed and nothing happens.
				if(!AppTool.isNetworkReachable(ArticleShow.this))
				{
					return true;
				}
				
				String urlLinkNewTmp = null;
				// TextUtils.indexOf gives -1 when the host is absent; a match must also come after
				// the first character to count here.
				if(TextUtils.indexOf(urlLink, "att.welnetro.com") > 0)
				{
					if(urlLink.indexOf("_") < 0)
					{
						
						//insert the "_950" size suffix before the file extension, such as xx_950.jpg
						urlLinkNewTmp = urlLink.substring(0, urlLink.lastIndexOf("."));
						urlLinkNewTmp = urlLinkNewTmp + "_950" + urlLink.substring(urlLink.lastIndexOf("."));						
					}
					else if(urlLink.indexOf("_") > 0)
					{
						urlLinkNewTmp = urlLink.substring(0, urlLink.indexOf("_"));
						urlLinkNewTmp = urlLinkNewTmp + "_950" + urlLink.substring(urlLink.lastIndexOf("."));
					}
					
					final String URL_LINK_NEW = urlLinkNewTmp;
					
					new Thread(
							new Runnable() {
								@Override
								public void run(){
									Intent intent = new Intent();
									intent.setClass(ArticleShow.this, ImageShow.class);
									Bundle bundle = new Bundle();
									// ImageShow receives the rewritten address under the key
									// "imgURL".
									bundle.putString("imgURL", URL_LINK_NEW);
									intent.putExtras(bundle);
									startActivity(intent);									
								}
							}	
					).start();					
				}
				else if(TextUtils.indexOf(urlLink, "vallavex.com") < 0){
				}
				return true;
			}
		});		
	}
	
	/**
	 * Called from the fetch thread, so the view work is posted to the UI thread. When artJsonData
	 * is null, the progress views are hidden but the WebView stays GONE.
	 */
	protected void setArtShowWV() {
        handler.post(new Runnable() {
            public void run() {
                pb.setVisibility(View.GONE);
                pb_text.setVisibility(View.GONE);
            	
        		if(artJsonData != null){
					ws = wvArtShow.getSettings();
					ws.setAllowFileAccess(true);
					ws.setJavaScriptEnabled(true);
					ws.setBuiltInZoomControls(true);
					ws.setTextSize(WebSettings.TextSize.NORMAL);
					// Serves cached copies first and goes to the network only when nothing is
					// cached.
					ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			
		        	// The bridge is registered before loadUrl, so the page's scripts can reach
		        	// artShowAction from their first run.
		        	wvArtShow.addJavascriptInterface(new ArtShowPlugin(), "artShowAction");
					wvArtShow.loadUrl("file:///android_asset/article.html");
		        	
		        	wvArtShow.setVisibility(View.VISIBLE);		
        		}	
            }
        });
	}

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Back first walks the WebView history and finishes the activity only when there is no
    	// history left; other keys get the default handling.
    	boolean b = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)       
                && wvArtShow.canGoBack()) {       
        	wvArtShow.goBack();         // goBack() 
        	b = true;
        } else if(keyCode == KeyEvent.KEYCODE_BACK){      
        	finish();
        	b = true;
        }else       
            b = super.onKeyDown(keyCode, event);
        return b;
        }  
		
    /**
     * Shows the progress views and hides the WebView before fetching. If the request throws,
     * artJsonData keeps its previous value, which is null on the first load.
     */
    private void reloadUI() {

    	pb.setVisibility(View.VISIBLE);
    	pb_text.setVisibility(View.VISIBLE);
		wvArtShow.setVisibility(View.GONE);
    	
		new Thread(new Runnable() {
			
			public void run() {
				try{
					artJsonData = HttpUtil.get(urlArtShow);
				}catch(Exception ex){
					Log.d(TAG, "error:" + ex.getMessage());
				}		
						
				setArtShowWV();
			}
		}).start();
    }
    
	private void getData(int position) {

		// For example, with baike_id 7 and id "42" at this position, artPara is
		// "&baike_id=7&article_id=42", appended to the url_baike_article string.
		artPara = "&baike_id=" + Integer.toString(app_baike_id) + 
					"&article_id=" + mArticles.get(position).get("id");
		urlArtShow = getString(R.string.url_baike_article) + artPara;
		
		reloadUI();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater(); 
		inflater.inflate(R.menu.articleshowmenu, menu);
		setMenuBackground();
		return super.onCreateOptionsMenu(menu);
	}
	
	private void setMenuBackground(){
	
		// Intercepts inflation of the two menu item view classes named below. The view is created
		// normally, but its parent exists only after it has been attached, so the background
		// change is posted to run later. Any other name returns null, which leaves inflation to
		// the default path.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {				
				MyLog.d("name---" + name);				
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")|| name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
					try { 
						LayoutInflater inflater = getLayoutInflater();
						
						final View view = inflater.createView(name, null, attrs);
						new Handler().post(new Runnable() {
							public void run() {
								((View) view.getParent()).setBackgroundResource(R.drawable.menubg);
								view.getRootView().setBackgroundDrawable(null);
							}
						});
						return view;
					} catch (InflateException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		String userIden;
		
		switch(item.getItemId()){
		// Previous and next start a fresh ArticleShow with the same id and list but a shifted
		// position, then finish this one. The new instance takes the article id from the list
		// again in getData.
		case R.id.menuprevious:
			if(position == 0)
				Toast.makeText(this, "已经到第一篇了", Toast.LENGTH_SHORT).show();
			else{
				position--;
				intent = new Intent(this,ArticleShow.class);
				intent.putExtra("baike_id", app_baike_id);
				intent.putExtra("article_id", Integer.parseInt(mArticles.get(position).get("id")));
				intent.putExtra("baike_position", position);
				Bundle dBundle = new Bundle(); 
		        dBundle.putSerializable("baike_list",(Serializable) mArticles); 
				intent.putExtras(dBundle);
				startActivity(intent);
				finish();

			}
			break;
		case R.id.menunext:
				if(position == mArticles.size()-1)
					Toast.makeText(this, "已经到最后一篇了", Toast.LENGTH_SHORT).show();
				else{
					position++;
					intent = new Intent(this,ArticleShow.class);
					intent.putExtra("baike_id", app_baike_id);
					intent.putExtra("article_id", Integer.parseInt(mArticles.get(position).get("id")));
					intent.putExtra("baike_position", position);
					Bundle dBundle = new Bundle(); 
			        dBundle.putSerializable("baike_list",(Serializable) mArticles); 
					intent.putExtras(dBundle);
					startActivity(intent);
					finish();
				}
				break;
		case R.id.menuqa:
			// A stored, non-blank user id counts as logged in. Otherwise LoginActivity is told
			// through "jumppage" where to go afterwards.
			userIden = SharedPreferencesUtil.getInstance(this).getUserIden();
			if(AppTool.isNotBlank(userIden)){
				startActivity(new Intent(this, CommentReplyListActivity.class));
			}
			else
			{
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("jumppage", Constant.JUMP_COMMENT_REPLY);
				startActivity(intent);				
			}
			
			break;
		}
		// Every item, handled or not, still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		if (value == null) return "null";
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Methods the bundled page calls through artShowAction. getArticleTitle parses artJsonData
	 * again on every call and replaces jsonArt; the other getters reuse jsonArt once it is set.
	 */
	private class ArtShowPlugin{
		public String getArticleTitle(){
			String title = null;
			try {
				
				jsonArt = new JSONObject(artJsonData);
				jsonArt = jsonArt.getJSONObject("value");
				
				title = jsonArt.getString("title");		

			} catch (JSONException e) {
				 Log.e(TAG, e.getMessage(), e.fillInStackTrace());				
			} 
			return title;
		}
		
		public String getArticleCreator(){
			String create_user = null;
			try {
				
				if(jsonArt  == null){
					jsonArt = new JSONObject(artJsonData);
					jsonArt = jsonArt.getJSONObject("value");
				}
				
				create_user = jsonArt.getString("create_user");		

			} catch (JSONException e) {
				 Log.e(TAG, e.getMessage(), e.fillInStackTrace());				
			} 
			return create_user;
		}
				
		public String getArticleSummary(){
			String summary = null;
			try {
				
				if(jsonArt  == null){
					jsonArt = new JSONObject(artJsonData);
					jsonArt = jsonArt.getJSONObject("value");
				}
				
				summary = jsonArt.getString("summary");		

			} catch (JSONException e) {
				 Log.e(TAG, e.getMessage(), e.fillInStackTrace());				
			} 
			return summary;
		}
		
		public String getArticleContent(){
			String content = null;
			try {
				
				if(jsonArt  == null){
					jsonArt = new JSONObject(artJsonData);
					jsonArt = jsonArt.getJSONObject("value");
				}
				
				content = jsonArt.getString("content");		

			} catch (JSONException e) {
				 Log.e(TAG, e.getMessage(), e.fillInStackTrace());				
			} 
			return content;			
		}
		
		public String getArticleCreatorImg(){
			String img = null;
			try{
				if(jsonArt == null){
					jsonArt = new JSONObject(artJsonData);
					jsonArt = jsonArt.getJSONObject("value");
				}
				
				// Result: the image string when "creat_user_image" holds a non-empty "image", an
				// empty string when it is absent or empty, and null on a parse error.
				img = "";
				
				if(!jsonArt.isNull("creat_user_image")){
					JSONObject jsonCreatorImg = jsonArt.getJSONObject("creat_user_image");
					
 					if(!TextUtils.isEmpty(jsonCreatorImg.getString("image"))){
 						img = jsonCreatorImg.getString("image");
 					}								
				}
			}catch (JSONException e) {
				 Log.e(TAG, e.getMessage(), e.fillInStackTrace());
				 img = null;
			}
			
			return img;
		}
		
		/**
		 * Returns null when "editors" is missing, JSON null, the text "null", not an array
		 * (getJSONArray throws and the catch applies) or empty. Otherwise it returns the usernames
		 * in array order.
		 */
		public List<String> getArticleEditors(){
			try{
				if(jsonArt == null){
					jsonArt = new JSONObject(artJsonData);
					jsonArt = jsonArt.getJSONObject("value");
				}
				if(jsonArt.isNull("editors")) return null;
								
				if(TextUtils.equals(jsonArt.getString("editors"), "null")) return null;
								
				JSONArray jsonArray = jsonArt.getJSONArray("editors");
				if(jsonArray == null) return null;
				
				int editorCount = jsonArray.length();
				if( editorCount <= 0 ) return null;
								
				List<String> editorList = new ArrayList<String>();
				for(int i = 0;i < editorCount;i++){
					editorList.add(jsonArray.getJSONObject(i).getString("username"));									
				}
				return editorList;				
			}catch (JSONException e) {
				 Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
			return null;
		}
				
		/**
		 * Makes sure jsonArt is parsed, joins the editor names with "、", so ["a","b","c"] gives
		 * "a、b、c", and then calls showArt with the escaped title, creator, summary and editor
		 * text. The content and the creator image are not passed here. The page fetches them
		 * through their own getters.
		 */
		public void loadPage() {
			try {
				
				if(jsonArt  == null){
					jsonArt = new JSONObject(artJsonData);
					jsonArt = jsonArt.getJSONObject("value");
				}				
			} catch (JSONException e) {
				 Log.e(TAG, e.getMessage(), e.fillInStackTrace());
				 return;
			}
			
			StringBuffer art_editor_info = new StringBuffer("");
			
			List<String> lst = getArticleEditors();
			if(null != lst && !lst.isEmpty()){
				int lstCount = lst.size();
				
				for(int i = 0;i < lstCount;i++)
				{
					if(i < lstCount -1 ){
						art_editor_info.append(lst.get(i) + "、");
					}else{
						art_editor_info.append(lst.get(i));
					}
					
				}
			}
			
			// The page calls in on its own thread; the WebView is used on the UI thread.
			handler.post(new Runnable() {
				public void run() {
					wvArtShow.loadUrl("javascript:showArt('"+ escapeJs(getArticleTitle()) + 
							"','" + escapeJs(getArticleCreator()) + 
							"','" + escapeJs(getArticleSummary()) + 
							"','" + escapeJs(art_editor_info.toString()) + "')");
				}
			});
			
		}
		
		/**
		 * Back handling is posted to the UI thread. The null event causes no trouble, because the
		 * back branches of onKeyDown read only the key code.
		 */
		public void backLast() {
			handler.post(new Runnable() {
				public void run() {
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}
	}	

    @Override
    protected void onPause()
    {
    	super.onPause();
    	// Pauses and resumes are reported to MobclickAgent together, once each per visible period
    	// of this screen.
    	MobclickAgent.onPause(this);
    }
    
	@Override
    protected void onResume()
    {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }	
}
