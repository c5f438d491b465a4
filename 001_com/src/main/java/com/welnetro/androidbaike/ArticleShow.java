/*
 * Shows one encyclopedia article in a WebView and lets the user step through, favourite, share and
 * resize it. onCreate reads the article, the ID list of the list the user came from and the
 * position from the intent extras, then wires the toolbar and the font dialog. reloadUI builds the
 * query from mArticleId and fetches JSON through FileTool on a worker thread into artJsonData.
 * setArtShowWV then posts to the main thread, loads a local HTML asset and exposes ArtShowPlugin
 * to its script. The plugin getters share jsonArt, a parsed cache that is re-parsed whenever its
 * id no longer matches mArticleId.
 */
package com.welnetro.androidbaike;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.adapter.WebviewSettingListAdapter;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.support.AbstractArticleMenu;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.UITool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看百科文章
 */
public class ArticleShow extends AbstractArticleMenu {
 private static final String TAG = "ArticleShowActivity";
 
 /**
  * Created along with the activity on the main thread, so runnables posted by setArtShowWV from
  * the worker thread run where views may be touched.
  */
 private Handler handler = new Handler();
 
 //文章内容相关变量
 String artPara = null;
 String app_baike_id = null;
 /**
  * Stays -1 until onCreate sets it; prev/next change it, and every plugin getter compares
  * jsonArt's id against it to detect stale data.
  */
 int mArticleId = -1;
 WebView wvArtShow = null;
 WebSettings ws = null;
 /**
  * Raw response written by the worker thread in reloadUI; null means the fetch returned nothing.
  */
 String artJsonData = null;
 /**
  * The "value" object of artJsonData, parsed lazily by the plugin getters and reused by the share
  * button.
  */
 JSONObject jsonArt = null;
 /**
  * 文章内容API URL：包含baike_id和article_id参数
  */
 String urlArtShow = null;
 /**
  * 缓存时间默认 1 小时(60分钟)
  */
 int cacheArtHours = -1;

 /**
  * 由文章列表传递过来的对象
  */
 Article mArt = null;
 /**
  * 文章在当前列表中的位置
  */
 int mArtPosition = 0;
 /**
  * Indexed by mArtPosition; stays empty when no ART_PARCELABLE extra arrives, so prev/next then
  * only toast.
  */
 List<ArticleId> mArtListIdData = new ArrayList<ArticleId>();
 
 /**
  * Loading indicator; reloadUI shows it and onPageFinished hides it again.
  */
 private View pb = null;
 private View pb_text = null;

    
 /** Called when the activity is first created. */ 
 @Override
 public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     // Window features must be requested before setContentView, or the framework throws.
     this.requestWindowFeature(Window.FEATURE_NO_TITLE);
     setContentView(R.layout.art_show);
     
     Bundle bundle = getIntent().getExtras();
     // Without extras the screen only toasts: no views are wired and nothing is loaded.
     if(bundle == null){
    	 CommonTool.showToastTip(ArticleShow.this, "系统忙，请稍后访问!");
     }else{
    	 /**
    	  * 由列表界面传递来的文章ID列表，用于上一篇/下一篇切换：当前文章列表为某分类、搜索、收藏列表中的文章列表。
    	  */
    	 AppParcelable artParcelable = bundle.getParcelable("ART_PARCELABLE");
    	 if(artParcelable != null){
    		 // getInfo returns a plain object, so the parcelable's payload is cast to the expected
    		 // type.
    		 mArt = (Article) artParcelable.getInfo();
    		 AppParcelable artIdListParcelable = bundle.getParcelable("ART_ID_LIST");
    		 mArtListIdData = (List<ArticleId>) artIdListParcelable.getInfo();
    	 }
    	 // Bundle.getInt gives 0 when the key is absent, so the position then starts at the first
    	 // list entry.
    	 mArtPosition = bundle.getInt("ART_POSITION");
    	 //当Article对象传递不过来时，采用直接请求文章内容方式。
    	 if(mArt != null){
    		 mArticleId = mArt.getArt_id();
    	 }else{
    		 // Fallback when no Article object came through; an absent "artID" also yields 0.
    		 mArticleId = bundle.getInt("artID");
    	 }
    	 
    	 app_baike_id = getString(R.string.app_baike_id);
    	 //取得文章内容缓存时间
    	 try{
    		 // A non-numeric resource value falls back to 1 hour; "2" gives 2.
    		 cacheArtHours = Integer.parseInt(this.getString(R.string.cache_time_art));
    	 }catch(NumberFormatException e){
    		 cacheArtHours = 1;
    	 }
    	 // Query example: baike_id=<app id>&article_id=42; reloadUI rebuilds this URL on its
    	 // worker thread anyway.
    	 urlArtShow = CommonTool.getIntefaceURL(3, "baike_id=" + app_baike_id + "&" + "article_id=" + mArticleId);
    		 wvArtShow = (WebView) findViewById(R.id.wv_art_show);
    		 //WebView字体显示设置
    		 String fontValue = CommonTool.getGlobal("Config", "ART_FONT_SIZE", this);
   	    	 if(fontValue != null){
   	    		 // The stored value is a list index 0–4 saved by the font dialog, e.g. "3" selects
   	    		 // SMALLER; with none saved, index 2 (NORMAL) is used.
   	    		 int intFontValue =Integer.parseInt(fontValue);
   	    		 webviewFontSet(intFontValue);
   	    	 }else{
   	    		 webviewFontSet(2);
   	    	 }
   	    	 
    		 pb = findViewById(R.id.art_show_loading_pb);
    		 pb_text = findViewById(R.id.art_show_loading_tip);
    		 
    		 //检查缓存及网络状态，重新加载UI
    		 // The views and listeners are set up whatever the check returns, so the reload after
    		 // the network settings (request code 2) finds them.
    		 if(CommonTool.checkCacheAndNetWorkWithNetSetting(ArticleShow.this, urlArtShow, cacheArtHours, 1, 0, 1)){
    			 reloadUI(1);
    		 }
    		 //设置webviewClient
    		 wvArtShow.setWebViewClient(new WebViewClient(){
    			/*
        		 * 当webview处理超链接时，会回调此方法
        		 */
    			@Override
    		    public boolean shouldOverrideUrlLoading(WebView view, String urlLink){
    				//所有超链接都被拦截，不在WebView中跳转
    				if(TextUtils.indexOf(urlLink, "img.wikisite.example") > 0){
    				}else if(TextUtils.indexOf(urlLink, "wikisite.example") < 0){
    				}
        			// Returning true tells the WebView the app handled the link, so it never
        			// navigates away from the article page.
        			return true;
    			}
    			/*
    			 * 重写 - 当页面出现错误的时候会回调此方法，避免直接跳转到webkit的错误页
    			 * (non-Javadoc)
    			 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
    			 */
    			@Override
    			public void onReceivedError(WebView view, int errorCode, String description,
    		               String failingUrl) {
    		        // 提示请求出错!
    				CommonTool.showToastTip(ArticleShow.this, "系统忙，请稍后访问!");
    		        Log.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]： " + description);
    		    }
    			/*
        		 * 当页面完全、正确加载时，会回调此方法
        		 */
    			@Override
    		    public void onPageFinished(WebView view, String url) {
    				// Also fires for the asset page loaded in setArtShowWV, which is what reveals
    				// the WebView hidden by reloadUI.
    				super.onPageFinished(view, url);
    				//在此设置显示webview
    				wvArtShow.setVisibility(View.VISIBLE);
    				//隐藏loading
    				pb.setVisibility(View.GONE);
    				pb_text.setVisibility(View.GONE);
    			}
    		 });
    		 /****************** 2. 工具栏初始化：ButtonBar及其事件设置 **********************/
    		 ImageButton imgbtnArtPrev = (ImageButton) this.findViewById(R.id.art_toolbar_prev_button);
    		 ImageButton imgbtnArtNext = (ImageButton) this.findViewById(R.id.art_toolbar_next_button);
    		 ImageButton imgbtnArtFav = (ImageButton) this.findViewById(R.id.art_toolbar_fav_button);
    		 ImageButton imgbtnArtShare = (ImageButton) this.findViewById(R.id.art_toolbar_share_button);
    		 ImageButton imgbtnArtFontset = (ImageButton) this.findViewById(R.id.art_toolbar_fontset_button);
    		 //文章列表工具条 - 上一篇
    		 imgbtnArtPrev.setOnClickListener(new View.OnClickListener() {
    			 public void onClick(View v) {
    				 // The position is moved first and checked after; from 0 it becomes -1, fails
    				 // the range check, toasts and is reset to 0.
    				 mArtPosition = mArtPosition - 1;
    				 if(mArtPosition < mArtListIdData.size() && mArtPosition >=0){
    					 ArticleId artid = mArtListIdData.get(mArtPosition);
    					 mArticleId = artid.getArt_id();
    					 //重新加载动态UI
    					 reloadUI(1);
    				 }else{
    					 CommonTool.showToastTip(v.getContext(), "已经到第一篇文章！");
    					 mArtPosition = 0;
    				 }
    			 }
    		 });
    		 //文章列表工具条 - 下一篇
    		 imgbtnArtNext.setOnClickListener(new View.OnClickListener() {
    			 public void onClick(View v) {
    				 // With 5 entries, position 4 becomes 5, fails the check and is reset to 4;
    				 // for an empty list the reset value is -1.
    				 mArtPosition = mArtPosition + 1;
    				 if(mArtPosition < mArtListIdData.size() && mArtPosition >= 0){
    					 ArticleId artid = mArtListIdData.get(mArtPosition);
    					 mArticleId = artid.getArt_id();
    					 //重新加载动态UI
    					 reloadUI(1);
    				 }else{
    					 CommonTool.showToastTip(v.getContext(), "已经到当前分页的最后一篇文章！");
    					 mArtPosition = mArtListIdData.size() - 1;
    				 }
    			 }
    		 });
    		 //文章列表工具条 - 收藏
    		 imgbtnArtFav.setOnClickListener(new View.OnClickListener() {
    			 public void onClick(View v) {
    				 // Membership is re-read on every click, so the icon follows the stored list:
    				 // "_n" after removal and "_d" after adding, matching setArtShowWV.
    				 List<Integer> listArtFavAllId = CommonTool.getFavArtIdAllList(v.getContext());
    				 ImageButton imgbtnArtFav = (ImageButton) findViewById(R.id.art_toolbar_fav_button);
        			 //如果此篇文章在收藏列表中，则执行取消收藏动作
        			 if(listArtFavAllId != null && listArtFavAllId.contains(new Integer(mArticleId))){
        				 UITool.setFav(mArticleId, "DEL",v.getContext());
        				 imgbtnArtFav.setImageResource(R.drawable.art_toolbar_fav_n);
        			 }else{
        				 UITool.setFav(mArticleId, "ADD",v.getContext());
        				 imgbtnArtFav.setImageResource(R.drawable.art_toolbar_fav_d);
        			 }
    			 }
    		 });
    		 //文章列表工具条 - 分享
    		 imgbtnArtShare.setOnClickListener(new View.OnClickListener() {
    			 public void onClick(View v) {
    				 String action = Intent.ACTION_SEND;
    				 String chooseTitle = "【分享】";
    				 String articleTitle = null;
    				 String img_url = null;
    				 //文章名
    				 try{
    					 // jsonArt is filled only once the page script has called a plugin getter;
    					 // if it is null or lacks a key, the catch leaves articleTitle null and
    					 // the error toast below shows.
    					 articleTitle = jsonArt.getString("title");
    					 chooseTitle+=articleTitle;
    					 //图片
    					 img_url = jsonArt.getString("image_url");
    				 }catch(Exception e){
    					 Log.e(getClass().getName(), e.getMessage(),e);
    				 }
    				 //分享文件文件
    				 if (!TextUtils.isEmpty(articleTitle)) {
    					 StringBuffer sbImgUrlNew = null;
    					 // The cut uses the first underscore anywhere in the URL string, not only
    					 // in the file name.
    					 if(img_url != null && TextUtils.indexOf(img_url, "img.wikisite.example")>0){
    						 /**如果在URL文件名中没有包含下划线"_"的，就加上"_s",如果包含"_"的，会删除后面部分，再拼上"_s"，例如 xxx_k50.jpg 变为 xxx_s.jpg */
    						 sbImgUrlNew = new StringBuffer("");
    						 if(img_url.indexOf("_") < 0){//没有包含下划线"_"
    							 sbImgUrlNew.append(img_url.substring(0, img_url.lastIndexOf(".")));//取出不包含后缀的文件名部分
    							 sbImgUrlNew.append("_s");//拼上"_s"
    							 sbImgUrlNew.append(img_url.substring(img_url.lastIndexOf(".")));//再拼上后缀名
    						 }else if(img_url.indexOf("_")>0){//包含下划线"_"
    							 sbImgUrlNew.append(img_url.substring(0, img_url.indexOf("_")));//取出文件主名部分
    							 sbImgUrlNew.append("_s");//拼上"_s"
    							 sbImgUrlNew.append(img_url.substring(img_url.lastIndexOf(".")));//再拼上后缀名
    						 }
    					 }
    					 //地址
    					 String articleUrl = (String) getText(R.string.domain_name);
    					 String appName = (String) getText(R.string.app_name);
    					 
    					 /******************************* 组装分享的文本：标题 URL - 来自XXXX Android app  *******************************/
    					 StringBuilder content = new StringBuilder("【分享】");
    					 content.append(articleTitle);
    					 content.append("  ");
    					 content.append("http://");
    					 content.append(articleUrl);
    					 content.append("/article-");
    					 content.append(mArticleId);
    					 content.append(".html");
    					 content.append("【来自").append(appName).append(" Android App】");
    					 
    					 // 分享
    					 CommonTool.startActivityAction(action, 
    								 chooseTitle, 
    								 v.getContext(),
    								 chooseTitle, 
    								 content.toString(), 
    								 "image/*", 
    								 sbImgUrlNew == null?null:sbImgUrlNew.toString());
    				 } else {
    					 // 出错
    					 CommonTool.showToastTip(v.getContext(), "分享出错");
    				 }
    			 }
    		 });
    		 //文章浏览界面，Webview字体设置按钮点击动作
    		 mWebviewFontSettings = new ArrayList<Map<String, String>>();
    		 int settingCount = mWebviewSettingText.length;
    		 for (int i=0; i<settingCount; ++i) {
    			 Map<String, String> m = new HashMap<String, String>();
    			 m.put("text", mWebviewSettingText[i]);
    			 m.put("value", String.valueOf(i));
    			 mWebviewFontSettings.add(m);
    		 }
    		 //增加按钮点击动作
    		 imgbtnArtFontset.setOnClickListener(new View.OnClickListener() {
    			 public void onClick(View v) {
    				 // 对话框
     				final Dialog dialogWebviewFontSet = new Dialog(v.getContext());
     				// 设置半透明
    				WindowManager.LayoutParams lp = dialogWebviewFontSet.getWindow()
    						.getAttributes();
    				// Makes the dialog window slightly transparent (90% opaque).
    				lp.alpha = 0.9f;
    				dialogWebviewFontSet.getWindow().setAttributes(lp);
     				dialogWebviewFontSet
     						.setContentView(R.layout.art_font_size_setting_dialog);
     				final ListView listviewWebviewFontSet = (ListView) dialogWebviewFontSet
     						.findViewById(R.id.art_fontsize_setting_listview);
     				// 设置列表显示数据源
     				ListAdapter adapter = new WebviewSettingListAdapter(v.getContext(),
     						mWebviewFontSettings);
     				listviewWebviewFontSet.setAdapter(adapter);
     				// 设置选择模式，只能单选
     				listviewWebviewFontSet.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
     				// 设置选择后事件处理：即对Global表中config_name = : "ART_FONT_SIZE" 的字段值设置为选择的值
     				listviewWebviewFontSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     					public void onItemClick(AdapterView<?> parent, View view,
     							int position, long id) {
     						//设置webview
     						webviewFontSet(position);
     						//保存到配置表中，持久化设置
     						CommonTool.setGlobal("Config", "ART_FONT_SIZE", String.valueOf(position), view.getContext());
     						// 退出dialog
     						dialogWebviewFontSet.dismiss();
     					}
     				});
     				// 取消按钮
     				View buttonCancel = dialogWebviewFontSet
     						.findViewById(R.id.art_fontsize_setting_cancel_button);
     				buttonCancel.setOnClickListener(new View.OnClickListener() {
     					public void onClick(View v) {
     						dialogWebviewFontSet.dismiss();
     					}
     				});
     				dialogWebviewFontSet.show();
				 }
    		 });
    		 
     }
 }
     
 

 /**
  * 文章浏览界面，Webview字体显示设置用显示列表/字符串数组
  */
 private List<Map<String, String>> mWebviewFontSettings = null;
 /**
  * Array order fixes the index meaning used by webviewFontSet: 0 is the largest text, 4 the
  * smallest.
  */
 private String[] mWebviewSettingText = { "极大", "大", "正常", "小", "极小" };
 /**
  * 设置文章浏览界面Webview字体显示
  * @param webviewFontSizePostion
  */
 public void webviewFontSet(int webviewFontSizePostion){
	 // Any index outside 0–4 leaves the current text size unchanged.
	 switch (webviewFontSizePostion) {
		 case 0:
			 wvArtShow.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			 break;
		 case 1:
			 wvArtShow.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			 break;
		 case 2:
			 wvArtShow.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			 break;
		 case 3:
			 wvArtShow.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			 break;
		 case 4:
			 wvArtShow.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
			 break;
		 default:break;
	 }
 }
 
 //取文章JSON数据，在WebView中显示内容
 protected void setArtShowWV(){ 
    // Called from reloadUI's worker thread; posting moves all view and WebView work onto the main
    // thread.
    handler.post(new Runnable() {
		public void run() {
			if(artJsonData == null){
				CommonTool.showToastTip(ArticleShow.this, "获取文章内容失败!");
			}else{
				//deal with network error information, such a response={"status":{"error_code":"A1003","info":"id is error"},"value":{}}
				String info_tip = CommonTool.dealNetworkError(artJsonData);
				if(info_tip != null){
					CommonTool.showToastTip(ArticleShow.this, info_tip);
				}else{
					ws = wvArtShow.getSettings();
					ws.setAllowFileAccess(true);
					ws.setJavaScriptEnabled(true);
					// The page script reaches the ArtShowPlugin methods under the name
					// "artShowAction"; this is registered again on every reload.
					wvArtShow.addJavascriptInterface(new ArtShowPlugin(), "artShowAction");
					// Finishing this load triggers onPageFinished, which hides the loading views.
					wvArtShow.loadUrl("file:///android_asset/article.html");
					//如果存在，则动态生成收藏按钮，否则生成未收藏动作按钮
					 List<Integer> listArtFavAllId = CommonTool.getFavArtIdAllList(ArticleShow.this);
					 ImageButton imgbtnArtFav = (ImageButton) findViewById(R.id.art_toolbar_fav_button);
					 if(listArtFavAllId != null && listArtFavAllId.contains(new Integer(mArticleId))){
		        		 imgbtnArtFav.setImageResource(R.drawable.art_toolbar_fav_d);
		        	 }else{
		        		 imgbtnArtFav.setImageResource(R.drawable.art_toolbar_fav_n);
		        	 }
				}
			}
		}
    });
 }
 
 /** 转义字符串，使其可安全放入JS单引号字符串中 */
 private static String escapeJs(String s){
	 // A null result is concatenated by loadPage as the text null inside the quotes.
	 if(s == null){
		 return null;
	 }
	 // Backslashes are doubled first so that the backslashes added for quotes and line breaks are
	 // not doubled again; it's becomes it\'s.
	 return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
 }
 
 /** 用于文章内容浏览WebView中调用本地JS的调用*/
 private class ArtShowPlugin {
	 /** 文章图片点击效应 */
    public void showImg(String imgsrc){
    	// Nothing happens when there is no network.
    	if(CommonTool.checkNetWorkStatus(ArticleShow.this)){
    		String urlLinkNewTmp = null;
    		if(TextUtils.indexOf(imgsrc, "img.wikisite.example") > 0){
    			//如果imgsrc 包含后缀名，即有下划线"_"的话，把后面部分切除，如 xx_m.jpg,切除后剩余 xx, 拼上 "_950" 及后缀名
	    		if(imgsrc.indexOf("_") < 0){
	    			// Without an underscore the suffix is inserted before the extension: xx.jpg
	    			// becomes xx_950.jpg.
	    			urlLinkNewTmp = imgsrc.substring(0, imgsrc.lastIndexOf("."));
	    			urlLinkNewTmp = urlLinkNewTmp + "_950" + imgsrc.substring(imgsrc.lastIndexOf("."));
	    		}else if(imgsrc.indexOf("_") > 0){
	    			urlLinkNewTmp = imgsrc.substring(0, imgsrc.indexOf("_"));
	    			urlLinkNewTmp = urlLinkNewTmp + "_950" + imgsrc.substring(imgsrc.lastIndexOf("."));
	    		}
	    		
    			final String URL_LINK_NEW = urlLinkNewTmp;
    			// 点击图片后 新线程执行
    			new Thread(new Runnable(){
    				public void run(){
    					// 初始化图片显示界面
    					Intent itent=new Intent();
    					itent.setClass(ArticleShow.this,ImageShow.class);
    					Bundle bundle = new Bundle();
    					bundle.putString("imgURL",URL_LINK_NEW);
    					itent.putExtras(bundle);
    					// 开始执行，进入图片显示界面
    					startActivity(itent);
    				}
    			}).start();
    		}
    	}
    }
    
    /** 获取文章标题 */
    public String getArticleTitle(){
    	String title = null;
    	try {
    		// Parses lazily and re-parses after prev/next change mArticleId; a missing "id" throws
    		// JSONException, and the method then returns null.
    		if(jsonArt == null || (jsonArt != null && jsonArt.getInt("id") != mArticleId)){
    			jsonArt = new JSONObject(artJsonData);
    			jsonArt = jsonArt.getJSONObject("value");
    		}
    		title = jsonArt.getString("title");
    	} catch (JSONException e) {
  			Log.e(TAG, e.getMessage(),e.fillInStackTrace());
  		}
    	return title;
    }
    
    /** 获取文章创建者 */
    public String getArticleCreator(){
    	String create_user = null;
    	try {
    		// Same refresh rule as getArticleTitle, so whichever getter the page calls first does
    		// the parsing.
    		if(jsonArt == null || (jsonArt != null && jsonArt.getInt("id") != mArticleId)){
    			jsonArt = new JSONObject(artJsonData);
    			jsonArt = jsonArt.getJSONObject("value");
    		}
    		create_user = jsonArt.getString("create_user");
  		} catch (JSONException e) {
  			Log.e(TAG, e.getMessage(),e.fillInStackTrace());
  		}
    	return create_user;
    }
    
    
    /** 获取文章摘要 */
    public String getArticleSummary(){
    	String summary = null;
    	try {
    		// Same refresh rule as getArticleTitle; a missing "summary" key is logged and returns
    		// null.
    		if(jsonArt == null || (jsonArt != null && jsonArt.getInt("id") != mArticleId)){
    			jsonArt = new JSONObject(artJsonData);
    			jsonArt = jsonArt.getJSONObject("value");
    		}
    		summary = jsonArt.getString("summary");
  		} catch (JSONException e) {
  			Log.e(TAG, e.getMessage(),e.fillInStackTrace());
  		}
    	return summary;
    }
    
    
    /** 获取文章内容 */
    public String getArticleContent(){
    	String content = null;
    	try {
    		// Same refresh rule as getArticleTitle; the content is read here and is not passed to
    		// showArt in loadPage.
    		if(jsonArt == null || (jsonArt != null && jsonArt.getInt("id") != mArticleId)){
    			jsonArt = new JSONObject(artJsonData);
    			jsonArt = jsonArt.getJSONObject("value");
    		}
    		content = jsonArt.getString("content");
  		} catch (JSONException e) {
  			Log.e(TAG, e.getMessage(),e.fillInStackTrace());
  		}

    	return content;
    }
   
    /** 获取创建者照片 */
    public String getArticleCreatorImg(){
    	String img = null;
    	try {
    		if(jsonArt == null || (jsonArt != null && jsonArt.getInt("id") != mArticleId)){
    			jsonArt = new JSONObject(artJsonData);
    			jsonArt = jsonArt.getJSONObject("value");
    		}
    		// An empty string means there is no creator image, and null means parsing failed; the
    		// key is read as "creat_user_image".
    		img = "";
    		if(!jsonArt.isNull("creat_user_image")){
    			JSONObject jsonCreatorImg = jsonArt.getJSONObject("creat_user_image");
    			if(!TextUtils.isEmpty(jsonCreatorImg.getString("image"))){
    				img = jsonCreatorImg.getString("image");
    			}
    		}
  		} catch (JSONException e) {
  			Log.e(TAG, e.getMessage(),e.fillInStackTrace());
  			img = null;
  		}
    	return img;
    }
    
    /** 获取文章编辑者列表对象 */
    public List<String> getArticleEditors(){
    	try {
    		if(jsonArt == null || (jsonArt != null && jsonArt.getInt("id") != mArticleId)){
    			jsonArt = new JSONObject(artJsonData);
    			jsonArt = jsonArt.getJSONObject("value");
    		}
    		// The field can be JSON null or the literal text "null"; both count as no editors.
    		if(!jsonArt.isNull("editors") && !TextUtils.equals(jsonArt.getString("editors"), "null")){
    			JSONArray jsonArray = jsonArt.getJSONArray("editors");
    			if(jsonArray != null){
    				int editorCount = jsonArray.length();
    				if(editorCount > 0){
    					List<String> editorList = new ArrayList<String>();
    					for(int i=0; i<editorCount; i++){
    						// Each array element must be an object holding "username"; a missing
    						// one aborts the whole list with null.
    						editorList.add(jsonArray.getJSONObject(i).getString("username"));
    					}
    					return editorList;
    				}
    			}
    		}
  		} catch (JSONException e) {
  			Log.e(TAG, e.getMessage(),e.fillInStackTrace());
  		}
    	// Absent, null or empty editors all return null, never an empty list.
    	return null;
    }
    
    
    
    public void loadPage(){
    	try {
    		if(jsonArt == null || (jsonArt != null && jsonArt.getInt("id") != mArticleId)){
    			// Parsing here first lets a bad response stop with a toast before any script is
    			// called.
    			jsonArt = new JSONObject(artJsonData);
    			jsonArt = jsonArt.getJSONObject("value");
    		}
    	} catch (JSONException e) {
    			Log.e(TAG, e.getMessage(),e.fillInStackTrace());
    			CommonTool.showToastTip(ArticleShow.this, "数据获取错误，请稍后再试");
    			return;
    	}
    	StringBuffer art_editor_info = new StringBuffer("");
    	List<String> lst = getArticleEditors();
    	if(lst != null && !lst.isEmpty()){
    		int lstCount = lst.size();
    		for(int i=0; i<lstCount; i++){
    			// Names are joined with 、 between them, e.g. [a, b, c] becomes "a、b、c".
    			if(i < (lstCount-1)){
    				art_editor_info.append(lst.get(i) + "、");
    			}else{
    				art_editor_info.append(lst.get(i));
    			}
    		}
    	}
    	//调用页面中的JS方法showArt显示文章
    	wvArtShow.loadUrl("javascript:showArt('" + escapeJs(getArticleTitle()) + "','" + escapeJs(getArticleCreator()) +"','" + escapeJs(getArticleSummary()) +"','" + escapeJs(art_editor_info.toString()) + "')");
    }
    /** WebView中的内容动作按钮【返回 按钮】Click 事件 */
    public void backLast() {
    	// With keyCode BACK, onKeyDown either goes back in WebView history or finishes, so the
    	// null event never reaches super.
    	onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }
 } 
   
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	//当用户点击返回按钮时，webview不结束当前界面，
        //而是退回到当前界面的前一个界面
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && wvArtShow != null && wvArtShow.canGoBack()){
    		wvArtShow.goBack();
    		return true;
    	}else if(keyCode == KeyEvent.KEYCODE_BACK){
    		// Back with no WebView history closes the screen.
    		finish();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * 菜单项响应事件
     * @param item 菜单项
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
        // Items are matched by their title text, and the fullscreen item renames itself, so the
        // two mode titles must stay identical to these literals.
        if (TextUtils.equals(item.getTitle(), "全屏模式")) {
        	final View linearArtToolbarLayout = findViewById(R.id.art_toolbar_layout);
        	// Hides the toolbar and the ad area together; normal mode restores both.
        	final View buttonAd = findViewById(R.id.alvelin_layout);
        	linearArtToolbarLayout.setVisibility(View.GONE);
        	buttonAd.setVisibility(View.GONE);
            item.setTitle("正常模式").setIcon(R.drawable.menu_nofullscreen);
        } else if (TextUtils.equals(item.getTitle(), "正常模式")) {
        	final View linearArtToolbarLayout = findViewById(R.id.art_toolbar_layout);
        	final View buttonAd = findViewById(R.id.alvelin_layout);
        	linearArtToolbarLayout.setVisibility(View.VISIBLE);
        	buttonAd.setVisibility(View.VISIBLE);
            item.setTitle("全屏模式").setIcon(R.drawable.menu_fullscreen);
        } else if (TextUtils.equals(item.getTitle(), "刷新")) {
            // The only caller that passes 0 as isReadCache; every other caller passes 1.
            reloadUI(0);
        }
        return true;
    }
    
    
    /**
     * 创建菜单项
     * @param menu 菜单对象
     * @return true:创建完成
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Only two items are created; "正常模式" exists only after the fullscreen item has been
    	// renamed.
    	menu.add("全屏模式").setIcon(R.drawable.menu_fullscreen);
        menu.add("刷新").setIcon(R.drawable.menu_refresh);
        return true;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 2 matches the network-settings return described in onCreate.
    	if(requestCode == 2){
    		//重新加载UI内容
    		reloadUI(1);
    	}
    }
 
    /**
     * 重新加载主体UI
     */
    private void reloadUI(int isReadCache){
    	//Start loading...
    	pb.setVisibility(View.VISIBLE);
		pb_text.setVisibility(View.VISIBLE);
    	// The WebView stays hidden until onPageFinished, so stale content is not shown while
    	// loading.
    	wvArtShow.setVisibility(View.GONE);
    	
		// Rebuilt from the current mArticleId, which is how prev/next reach the new article.
		artPara = "baike_id=" + app_baike_id + "&" + "article_id=" + mArticleId;

    	// Fetching runs off the main thread; the result goes to setArtShowWV, which posts back
    	// through the handler.
    	new Thread(new Runnable(){
			public void run(){ 
				urlArtShow = CommonTool.getIntefaceURL(3,artPara);
				//取得文章内容缓存时间
		    	int cacheArtHours = 1;
		    	try{
		    		cacheArtHours = Integer.parseInt(ArticleShow.this.getString(R.string.cache_time_art));
		    	}catch(NumberFormatException e){
		    		cacheArtHours = 1;
		    	}
				// 从服务器取文章内容信息
				artJsonData = (String) FileTool.getUpdatedFileCache(urlArtShow, cacheArtHours, 1, ArticleShow.this, 0,isReadCache);	
				setArtShowWV(); 
			}
		}).start();
		/*** 3. 设置广告 */
    	setAD();
    }
    
}
