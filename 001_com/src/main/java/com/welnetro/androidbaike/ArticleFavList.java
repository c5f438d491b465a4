/*
 * Shows the user's favourite articles as a list that loads one page at a time. onCreate builds the
 * nav bar and reads the settings, then calls reloadUI. reloadUI resets the lists, adapter and
 * footer and calls onPageChanging. That method builds the page URL from this page's stored
 * favourite ids, checks the cache or network, and starts a LoadBindData task. In the background
 * the task runs getData, which sets jsonArtListData and artAllCount. onPostExecute then appends
 * the new, non-duplicate rows and decides whether the load-more footer stays. canLoad and
 * pageIndexGlobal are shared between the UI thread and the task, and they control which page loads
 * next.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvelin.AlveLinLayout;
import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.adapter.ArticleListAdapter;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.UITool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//收藏文章的列表
public class ArticleFavList extends Activity{
	/**
	 * Rows shown by the adapter; reloadUI replaces this list and builds a new adapter over it, so
	 * the two must always be swapped together.
	 */
	List<Article> mArtFavListData = new ArrayList<Article>();
	/**
	 * Ids of the rows in mArtFavListData, in the same order; used to skip duplicates and handed to
	 * ArticleShow with the tapped position.
	 */
	List<ArticleId> mArtListFavIdData = new ArrayList<ArticleId>(); 
	String artListParaTemplet = null;
	ListView lvArtList = null;
	ArticleListAdapter adapter;
	int cacheArtListHours=0;//接口缓存时间
	int cacheArtListLocation = -1;
	/**
	 * Set by dealArtAllCount; 0 means no data, a network error or unreadable JSON, and
	 * onPostExecute treats 0 as an empty favourites list.
	 */
	int artAllCount = -1; //总记录数
	/**
	 * Written by getData on the background thread and read in onPostExecute to detect network
	 * errors.
	 */
	String jsonArtListData = null; //保存最新一次获取的接口数据
	
	//记录当前文章列表页信息 名列页数
	private int pageIndexGlobal = 1;  //第一页
	/**
	 * Static, so all instances share it; it is set from a resource in onCreate and used as the
	 * page size in the end-of-list test.
	 */
	static int artPagePerCount = 0;   //每页文章数量
	/**
	 * Null after setProgressBarVisible(-1) removes it, which makes a second removal a no-op.
	 */
	View footerView; 
	
	String urlArtList = null;
	String mArtListPara = null;
	

	/**
	 * True lets onPageChanging start a task; false while a page is loading or once the last page
	 * has been reached.
	 */
	private boolean canLoad; //是否允许加载
	private View progressBar;//显示正在加载的提示
	private View progressBarTip;//显示正在加载进度条
	private View loadMoreButton;//下载更多按钮
	
	private AlveLinLayout mIVAd;
	
	String app_baike_id = null;

  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏
	
	    setContentView(R.layout.artfavlist);
	    
	    //初始化导航栏
	    LinearLayout viewNavbarLayout = (LinearLayout)findViewById(R.id.layout_nav);
	    viewNavbarLayout.setVisibility(View.VISIBLE);
	    // nav_bar is inflated without a parent, so each piece used here must be removed from it
	    // before being added to the real nav bar; a view that still has a parent cannot be added
	    // elsewhere.
	    LinearLayout layout =  (LinearLayout) ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nav_bar, null);
	    View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_fav);
	    layout.removeView(viewNavbarIndexLayout);
	    viewNavbarLayout.addView(viewNavbarIndexLayout);
	    Button btn_baikemarket = (Button)viewNavbarIndexLayout.findViewById(R.id.button_baikemarket);
	    btn_baikemarket.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				UITool.dealButtonShujiaClick((Activity)v.getContext());				
			}
		});
	    
	    //刷新按钮
	    Button btn_refresh = (Button)viewNavbarIndexLayout.findViewById(R.id.button_refresh);
	    btn_refresh.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				reloadUI(0);
			}
		});
	    
	    //初始化广告
	    mIVAd = (AlveLinLayout)layout.findViewById(R.id.alvelin_layout);
	    layout.removeView(mIVAd);
	    viewNavbarLayout.addView(mIVAd);
	    
	    //初始化参数
	    app_baike_id = getString(R.string.app_baike_id); // 获取baikeId
	    String artCountStr = getString(R.string.art_list_per_count);
	    artPagePerCount = Integer.parseInt(artCountStr); //默认每页显示的文章数量 
	    cacheArtListHours = 24;
	    try {
	    	// If the resource is not a number, the value stays at 24 hours.
	    	cacheArtListHours = Integer.parseInt(getString(R.string.cache_time_catartlist)); //接口缓存时间
	    } catch (NumberFormatException ex){}
	    cacheArtListLocation = 1;  
 
        lvArtList = (ListView)findViewById(R.id.art_list_single_lv);        
        //填充数据到LIST      
        reloadUI(0);
         
        //跳转到新的文章显示页
        lvArtList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				// The position is checked against the list size first, so a tap on the footer row
				// (position equal to the size) does nothing.
				if (mArtFavListData!=null && position<mArtFavListData.size()){
					// The position is used directly against the data list; the footer view sits
					// after the data rows, so data row positions match list indices and the
					// footer's own position opens nothing.
					int artId = mArtFavListData.get(position).getArt_id();
				    if (artId != -1){
				    	//文章详情
						String artPara = "baike_id=" + app_baike_id + "&article_id=" + artId;
						String urlArtShow = CommonTool.getIntefaceURL(3, artPara);
						// A one-hour cache time is used if the resource does not parse.
						int cacheArtHours = 1;
					    try {
					    	cacheArtHours = Integer.parseInt(getString(R.string.cache_time_art)); //接口缓存时间
					    } catch (NumberFormatException ex){}
				    	if (CommonTool.checkCacheAndNetWorkWithNetSetting(parent.getContext(),urlArtShow, cacheArtHours, 1, 0, 1)){
		        			// The position also indexes mArtListFavIdData, because rows and ids
		        			// are always appended together.
		        			goToArtShow(mArtFavListData.get(position),position);
		        		}
				    }
				}								
			}        	
        });	
	}
  
  /**
   * The request comes from urlArtList, which initPageDepartPara set for the current page before
   * the task started; this runs off the UI thread and also updates jsonArtListData and artAllCount
   * as side effects.
   */
  public List<Article> getData(int pageSize, int pageIndex,int isReadCache){	
		//获取文章列表
		jsonArtListData = (String) FileTool.getUpdatedFileCache(urlArtList, cacheArtListHours, cacheArtListLocation, ArticleFavList.this, 0, isReadCache);
		// Must run before onPostExecute, which reads artAllCount to decide whether the list is
		// empty.
		dealArtAllCount(jsonArtListData);
		
        //填充数据到List
		return CommonTool.getArtListData(jsonArtListData);
	}
  
  //跳转到文章详情展示
  public void goToArtShow(Article art, int position){
	  Intent itent = new Intent();
      
	  itent.setClass(ArticleFavList.this , ArticleShow.class);
	  //进行传值
	  Bundle bundle = new Bundle();		  
	  AppParcelable parcelable = new AppParcelable(art);
	  // ArticleShow receives the tapped article, the full id list and the position under these
	  // three keys.
	  bundle.putParcelable("ART_PARCELABLE", parcelable);  //传递参数
	  AppParcelable parcelable1 = new AppParcelable(mArtListFavIdData);
	  bundle.putParcelable("ART_ID_LIST", parcelable1);  //传递参数
	  bundle.putInt("ART_POSITION", position);
	  itent.putExtras(bundle);	 
	  startActivityForResult(itent,0);
  }
  
  /**
   * Returns 1 when a load task starts, -1 when the current page has no favourite ids, -2 when the
   * cache/network check fails and -3 when loading is disabled or a page is still loading.
   */
  public int onPageChanging(int isReadCache){
	    //判断是否可以继续加载
	    int result;
	    if (canLoad){
	       //初始化URL
		   if (initPageDepartPara()){		    
               //检测网络是否有效
		       if (!CommonTool.checkCacheAndNetWorkWithNetSetting(this, urlArtList, cacheArtListHours, cacheArtListLocation, 0, isReadCache)){
		           result = -2;
		       } else {
		           // The page index is copied into the task now, because doInBackground increments
		           // pageIndexGlobal before onPostExecute checks for the first page.
		           LoadBindData load = new LoadBindData(artPagePerCount, pageIndexGlobal);
		           // Cleared before execute, so a second click during the load returns -3 instead
		           // of starting a duplicate task.
		           canLoad = false; //加载完成前不再加载同一页
		           load.execute(isReadCache);     
		           result = 1;
		       }		    
		   } else {
			   result = -1;
		   }
	    } else {
	       result = -3;
	    }
	    
	    return result;
  }
  
  //随jsondata的网络异常的变化而处理
  protected void dealArtAllCount(String jsonDataArtList){
	  if (jsonDataArtList==null || TextUtils.isEmpty(jsonDataArtList) || TextUtils.equals(jsonDataArtList, "NETWORK_ERROR")){
		  artAllCount = 0;				
	  } else {
		  try {
			    JSONObject jso = new JSONObject(jsonDataArtList);
			    // Expects {"value":{"count":n}}; a missing key throws JSONException and the count
			    // falls back to 0.
			    artAllCount = jso.getJSONObject("value").getInt("count");	
			} catch (JSONException ex) {
				artAllCount = 0; //数据部分有问题
			}
	  }	
  }
  
  //加载更多的按钮的view
  private void setFooterView(final int isReadCache){
      // Inflated with no parent and without attaching, so that addFooterView can attach it to the
      // list.
      footerView = ((LayoutInflater)this
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
              R.layout.artlist_lv_footer, null, false);
      
      progressBar = footerView.findViewById(R.id.lv_foot_loading_pb);
      progressBarTip = footerView.findViewById(R.id.lv_foot_loading_tip);
      loadMoreButton = footerView.findViewById(R.id.lv_foot_btn_more);
      //添加事件
      loadMoreButton.setOnClickListener( new OnClickListener()
      {
          @Override
          public void onClick(View v)
          {
              // isReadCache is captured here; reloadUI always passes 0.
              onPageChanging(isReadCache);
          }
      });
      // reloadUI calls this before setAdapter; on older Android versions a footer can only be
      // added before the adapter is set.
      lvArtList.addFooterView(footerView);
  }  
  
  
  /** 设置底部:循环页面隐藏    加载更多显示*/
  public void setProgressBarVisible(int isShow)
  {
      // 1 shows the loading state, 0 shows the load-more button, -1 removes the footer, and any
      // other value does nothing.
      switch (isShow)
      {
      case 1://显示加载中
          progressBar.setVisibility(View.VISIBLE);
          progressBarTip.setVisibility(View.VISIBLE);
          loadMoreButton.setVisibility(View.GONE);
          break;
      case 0: //显示加载更多
          loadMoreButton.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
          progressBarTip.setVisibility(View.GONE);
          break;
      case -1: //去掉
          if (footerView!=null){
        	    lvArtList.removeFooterView(footerView);
        	    footerView = null;       	  
          }

          break;
      default:
          break;
      }
  }
  
  //始终不读缓存重新加载
  protected void reloadUI(int isReadCache){
	  // The reset happens only if this check passes; otherwise the current list stays as it is.
	  if (CommonTool.checkCacheAndNetWorkWithNetSetting(ArticleFavList.this, urlArtList, cacheArtListHours, cacheArtListLocation, 0, 0)){ 
		  //去除监听事件，去除footView
	      if (lvArtList.getFooterViewsCount()>0){
	    	  setProgressBarVisible(-1);
	      }	
	      if (lvArtList.getCount()>0){
	    	  lvArtList.removeAllViewsInLayout();
	      }
	      // New lists are created instead of clearing the old ones, and the adapter is rebuilt
	      // over them below.
	      mArtFavListData = new ArrayList<Article>(); //清空
	      mArtListFavIdData = new ArrayList<ArticleId>();
		  //初始化数据
	      adapter = new ArticleListAdapter(ArticleFavList.this, mArtFavListData);
	      setFooterView(0);
	      lvArtList.setAdapter(adapter);	      
	      adapter.notifyDataSetChanged();
		  // canLoad and page 1 must be set before onPageChanging, or it would return -3 and load
		  // nothing.
		  canLoad = true;		   
	      //初始化第一页
	      pageIndexGlobal = 1;  //第一页
	      //加载第一页
	      int flag = onPageChanging(0);       
	      // -1 means the first page has no favourite ids; a -2 result leaves the footer showing so
	      // the user can retry.
	      if (flag==-1){
	    	    CommonTool.showToastTip(ArticleFavList.this, "收藏文章列表为空!");
	    	    setProgressBarVisible(-1);
	      }    	  
	  }	
  }
  
//设置菜单
  public boolean onCreateOptionsMenu(Menu menu) {
	    // The item has no id, so onOptionsItemSelected finds it by this title.
	    menu.add("刷新")
	    .setIcon(R.drawable.menu_refresh); // 刷新
	    return true;
	}
  
  //点击菜单
  public boolean onOptionsItemSelected(MenuItem item) { 
	    super.onOptionsItemSelected(item);
	    if (TextUtils.equals(item.getTitle(), "刷新")){
	    	reloadUI(0);
	    }
	    return true;
  }  
  
  //AcitivityForResult返回事件的处理
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request code 2 reloads, and it passes 1 as the cache flag.
      if (requestCode== 2){
    	  reloadUI(1); //重新加载
      }
  }
  
  private boolean initPageDepartPara(){  
	   //获取所需的收藏文章id列表
	   List<Integer> intFavIds = CommonTool.getFavArtIdDepartList(pageIndexGlobal,ArticleFavList.this);	   
	   if (intFavIds!=null && intFavIds.size()>0){
           Object[] objFavIds = intFavIds.toArray();
		   //将文章编号列表转为字符串,分割出url参数
		   String strArtIds = CommonTool.convertContactIdList2String(objFavIds) ;
		   if (!TextUtils.isEmpty(strArtIds)){
			   //初始化URL
			   mArtListPara = "ids=" + strArtIds;
			   // The list URL carries only this page's ids as a comma-free string built above, so
			   // the server returns just this page.
			   urlArtList = CommonTool.getIntefaceURL(2, mArtListPara);
			   return true;
		   } else {
			   return false;
		   }
	   } else {
		   return false;
	   }
  }
  
  //加载数据异步处理
  public class LoadBindData extends AsyncTask<Integer, Integer, String>{ //继承AysncTask完成异步加载
	  
	  private int pageSize;
	  private int pageIndex; 
	  private List<Article> artList;
	  
	  public LoadBindData(int pageSize, int pageIndex){ 
		  this.pageSize = pageSize;
		  this.pageIndex = pageIndex;
	  }
	  
	  protected void onPreExecute(){ //任务开始 
		   super.onPreExecute();
	  }   
	  
	  protected String doInBackground(final Integer... params) { // 执行具体任务 读取网络，读取缓存的方法
		  publishProgress(1); //显示加载中
          // Runs off the UI thread, but it writes artList, canLoad and pageIndexGlobal, which the
          // UI thread also reads.
          artList = getData(pageSize, pageIndex,params[0]); 
		  String result = null;
          if (artList!=null && artList.size()>0){
        	  canLoad = true;
        	  //page+1 
        	  pageIndexGlobal++;
        	  result = "OK";
          }       
          return result; 
	  }  
	  
	  protected void onProgressUpdate(Integer... progress) { //更新进度信息
		 // getData is called right after this publishProgress(1), so the footer shows the loading
		 // state during the fetch.
		 setProgressBarVisible(progress[0]);
	  }   	   
	    
	  protected void onPostExecute(String result) { //任务完成
	      
		  //显示加载更多
		  setProgressBarVisible(0);
		  // Load-more is always re-enabled here, then disabled again below once the end of the
		  // list is reached.
		  canLoad = true; //失败后也可再加载
		  
		  //数据获取完毕 
		  String info_tip = CommonTool.dealNetworkError(jsonArtListData);  //检测是否网络出错
		  // A network error message takes priority over the empty and failure messages.
		  if (info_tip!=null){
		     CommonTool.showToastTip(getApplicationContext(), info_tip);
		  } else if (artAllCount == 0){
		     CommonTool.showToastTip(ArticleFavList.this, "收藏文章列表为空!");
	    	 setProgressBarVisible(-1);
		  } else if (artList == null ||artList.isEmpty() ){	  
	         CommonTool.showToastTip(getApplicationContext(), "获取更多收藏文章出错，请点击菜单键刷新后重试!");
		  } else {      	  
        	  ArticleId temArtId;   
        	  Article temArt;
        	  //处理文章列表--收藏文章后出现删除按钮
   		      int intArtListLength = artList.size();
   		      for (int i=0; i< intArtListLength; i++){
   		    	  temArt = artList.get(i);
   		    	  temArt.setArt_is_fav_show(1);
                  // A fresh ArticleId is built per row and the row and id are only added if the id
                  // is not already present, so ids seen on earlier pages are recorded and shown once
                  // and rows keep the positions of their ids; this relies on ArticleId's equality to
                  // detect duplicates.
                  temArtId = new ArticleId(); //同一文章编号只记录一次
                  temArtId.setArt_id(temArt.getArt_id());
                  if (!mArtListFavIdData.contains(temArtId)){
                      mArtListFavIdData.add(temArtId);
                      mArtFavListData.add(temArt);
                  }                  
   		      } 
		      //更新adapter内数据
		      adapter.notifyDataSetChanged();
              
              // Counted before duplicates are dropped, so it reflects what the server returned for
              // this page.
              int artCurListCount = artList.size();  
              //判断是否为第一页，第一页需要滑动到顶部
              if (pageIndex==1){
                 lvArtList.setSelection(0);
              }
              
              //已全部加载或本页不足一页时去掉foots
              // The server sees only this page's ids, so the end test counts the stored favourites.
              List<Integer> listArtFavAllId = CommonTool.getFavArtIdAllList(ArticleFavList.this);
              int favAllCount = (listArtFavAllId == null) ? 0 : listArtFavAllId.size();
              // getCount includes the footer row, hence the -1. For example, with 12 stored
              // favourites, 12 rows plus the footer give 13, and 12 <= 12, so the footer is
              // removed.
              if (pageIndex > 0 && favAllCount <= lvArtList.getCount()-1){
           	    canLoad=false;
           	    setProgressBarVisible(-1);  //直接去掉footers;
               }else if (favAllCount < artPagePerCount || artCurListCount < artPagePerCount){
            	  canLoad=false;
            	  setProgressBarVisible(-1);  //直接去掉footers
              }
	    }     
	  } 
  }
}
