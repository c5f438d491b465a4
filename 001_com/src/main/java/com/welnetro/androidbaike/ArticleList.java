/*
 * Shows a paged list of articles, either the latest ones or those of a category named in the
 * launching intent, and opens a clicked article in ArticleShow. onCreate sets the query template,
 * cache lifetime and cache location, then reloadUI starts from an empty list and calls
 * onPageChanging. onPageChanging builds the page URL in initPageDepartPara and runs a LoadBindData
 * task. The task fetches through getData on a background thread, where dealArtAllCount records the
 * total, and onPostExecute appends the page and decides whether the footer's load-more button
 * stays. canLoad, pageIndexGlobal, the two lists and the footer views are shared across these
 * steps.
 */
package com.welnetro.androidbaike;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.adapter.ArticleListAdapter;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.support.AbstractArticleMenu;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleList extends AbstractArticleMenu

{

    /**
     * Page size, read from a string resource in each onCreate; being static, it is shared by all
     * instances of this activity.
     */
    static int artPagePerCount = 0;
    /**
     * Gates onPageChanging: false while a page is in flight or once the list is complete, true
     * again after reloadUI or a finished page.
     */
    private boolean canLoad;
    View               footerView;
    List<Article> mArtListData = new ArrayList<Article>();
    /**
     * Holds one ArticleId per row of mArtListData, in the same order.
     */
    List<ArticleId>       mArtListIdData = new ArrayList<ArticleId>();
    String                artListPara   =null;
    /**
     * Base query for the list without paging; initPageDepartPara appends start and limit to it.
     */
    String                artListParaTemplet=null;
    String artCatName = null;
    ListView lvArtList = null;

    ArticleListAdapter adapter;
    
    String app_baike_id =null;
    int cacheArtListHours =0;
    /**
     * Stays -1 until onCreate picks 0 for the latest list or 1 for a category; it is passed with
     * urlArtList to the cache checks and to FileTool.
     */
    int cacheArtListLocation = -1;

    /**
     * Stays -1 before any load; dealArtAllCount sets it from the response, or to 0 when the
     * response is missing or cannot be parsed.
     */
    int artAllCount = -1;
    /**
     * Written by getData on the background thread and read by onPostExecute on the main thread to
     * detect a network error.
     */
    String    jsonArtListData = null;
    @Override

    public void onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.artlistsingle);

        app_baike_id =this.getString(R.string.app_baike_id);
        String artCountStr = this.getString(R.string.art_list_per_count);
        artPagePerCount = Integer.parseInt(artCountStr);
            

        Bundle bundle = this.getIntent().getExtras();
        
        if(bundle!=null)
            artCatName = bundle.getString("artCatName");
        else
            artCatName =null;
        
        

        if (artCatName==null)
        {
            artListParaTemplet = "baike_id=" + app_baike_id ;
            // Defaults to 1 hour, which is kept when the resource is not an integer.
            cacheArtListHours= 1;
            try{
                cacheArtListHours=Integer.parseInt(this.getString(R.string.cache_time_newartlist));
            }catch (NumberFormatException e)
            {
            }
            cacheArtListLocation =0;
        } else
        {
                        // Only this branch reads bundle, and bundle is non-null here because
                        // artCatName came from it.
                        artListPara = bundle.getString("artListPara");
            artListParaTemplet = artListPara + "&baike_id=" + app_baike_id; 
            cacheArtListHours= 24;
            try{
                cacheArtListHours=Integer.parseInt(this.getString(R.string.cache_time_catartlist));
            }catch (NumberFormatException e)
            {
            }
            cacheArtListLocation=1;
        }

        TextView tvArtListTitle =(TextView) this.findViewById(R.id.art_list_title);

        if(artCatName ==null)
        {
            tvArtListTitle.setText(R.string.app_artlist_latest_content_title);
        }else
        {
            tvArtListTitle.setText(artCatName);
        }
        lvArtList = (ListView) this.findViewById(R.id.art_list_single_lv);

        // 1 lets the first load come from the cache.
        reloadUI(1);
              
                    

   lvArtList.setOnItemClickListener(new AdapterView.OnItemClickListener()
{
@Override
public void onItemClick(AdapterView<?> parent,View view,int position, long id)
{
    // Checked first so a click during a reload, when the list is still empty, or on the footer
    // row after the data rows cannot index into it.
    if(mArtListData==null||position>=mArtListData.size())
    {
        return;
    }
    int artId = mArtListData.get(position).getArt_id();
    if (artId!=-1)
    {
        String artPara = "baike_id=" + app_baike_id +"&article_id="+artId;
        String urlArtShow = CommonTool.getIntefaceURL(3, artPara);
        // Stays 1 hour if cache_time_art is not an integer.
        int cacheArtHours = 1;
        try{
            cacheArtHours=Integer.parseInt(getString(R.string.cache_time_art));
        }catch (NumberFormatException e)
        {
        }
        
        // The article is opened only when this check on the article's URL and cache lifetime
        // returns true.
        if(CommonTool.checkCacheAndNetWorkWithNetSetting(parent.getContext(), urlArtShow, 
                cacheArtHours, 1, 0, 1))
        {
                goToArtShow(mArtListData.get(position),position);
        }
    }
}
});


    }

    
    /**
* 读取文章列表数据（缓存或网络），并更新文章总数
*
* @param pageSize
*        分页大小
* @param pageIndex
*        分页序号
* @param isReadCache
*        1-读缓存;0-不读
* @return List 文章列表
*/
public List<Article> getData(int pageSize,int pageIndex,int isReadCache)
{
       // Reads urlArtList, which initPageDepartPara set for this page before the task started, so
       // the fetched page matches its start offset.
       jsonArtListData = (String) FileTool.getUpdatedFileCache(urlArtList, 
                cacheArtListHours,cacheArtListLocation,
                this, 0,isReadCache);

        // The total has to be stored before onPostExecute runs, because its end-of-list checks
        // compare against artAllCount.
        dealArtAllCount(jsonArtListData);
            return CommonTool.getArtListData(jsonArtListData);
        }
    
    
    
    
    public void goToArtShow(Article art,int position)
    {
        Intent itent =new Intent();
        itent.setClass(ArticleList.this, ArticleShow.class);
        Bundle bundle =new Bundle();
        AppParcelable parcelable = new AppParcelable(art);
        bundle.putParcelable("ART_PARCELABLE", parcelable);
        // The whole id list goes along with the row position, and the position indexes the same
        // article in both lists.
        AppParcelable parcelable1 = new AppParcelable(mArtListIdData);
        bundle.putParcelable("ART_ID_LIST", parcelable1);
        bundle.putInt("ART_POSITION", position);
        itent.putExtras(bundle);
        ArticleList.this.startActivityForResult(itent, 0);
    }
    /**
     * Loads one page: doInBackground fetches and parses it, and onPostExecute merges it into the
     * list on the main thread. pageIndex is the page number at creation, which onPostExecute uses
     * to tell the first page from later ones.
     */
    public class LoadBindData extends AsyncTask<Integer, Integer, String> {
        private int pageSize;
        private int pageIndex;
        private List<Article> artList;
    
        public LoadBindData(int pageSize, int pageIndex) {
            this.pageSize = pageSize;
            this.pageIndex = pageIndex;
        }
    
        @Override
    
        protected void onPreExecute() {
            super.onPreExecute();

        }
    
        @Override
        protected void onPostExecute(String result) {
            // State 0 swaps the loading row back to the load-more button before any of the early
            // returns.
            setProgressBarVisible(0);
            // the next page may be asked for again, also after a failed one
            canLoad = true;
            // A non-null tip means the last response was a network error; the button stays so the
            // page can be tried again.
            String info_tip = CommonTool.dealNetworkError(ArticleList.this.jsonArtListData);
            
            if(info_tip!=null)
            {
                CommonTool.showToastTip( getApplicationContext(),info_tip);
                return;
            }
            // A zero total, which is also the value for a missing or unparsable response, ends
            // loading and removes the footer.
            if(artAllCount ==0)
            {
                CommonTool.showToastTip( ArticleList.this,"文章列表为空!");
                setProgressBarVisible(-1);
                return;
            }
            // An empty page leaves the button in place; pageIndexGlobal was not advanced, so the
            // next tap asks for the same start.
            if (artList == null || artList.isEmpty())
            {
                CommonTool.showToastTip( getApplicationContext(),"获取更多文章出错，请点击菜单键刷新后重试!");
                return;
            }
            int intArtListLength = artList.size();
            
            for(int i=0;i<intArtListLength;i++)
            {
                Article art = artList.get(i);
                art.setArt_is_fav_show(0);
                ArticleId artid = new ArticleId();
                artid.setArt_id(art.getArt_id());
                // An article and its ArticleId are added only when contains() finds no match, which
                // keeps rows and the id list passed to ArticleShow at the same positions when an
                // article shows up on more than one page.
                if (!mArtListIdData.contains(artid))
                {
                    mArtListIdData.add(artid);
                    mArtListData.add(art);
                }
            }
    
            adapter.notifyDataSetChanged();

            int artCurListCount=artList.size();


            // Only the first page scrolls the list back to the top.
            if(pageIndex==0)
            {
                lvArtList.setSelection(0);

            }

            // the footer view is counted by getCount(), hence the -1
            if (pageIndex>0 && artAllCount==lvArtList.getCount()-1)
            {
                // Example with a total of 40 and pages of 20: after the second page getCount() is
                // 41, and 41-1 equals 40, so loading stops and the footer is removed.
                canLoad = false;
                setProgressBarVisible(-1);
            }
    
            // Also stops when the total or this page is smaller than a page: with a total of 45
            // and pages of 20, the third page brings 5 rows, 5 < 20, so the footer goes.
            if (artAllCount<artPagePerCount || artCurListCount<artPagePerCount)
            {
                canLoad = false;
                setProgressBarVisible(-1);
            }
    
        }
    
        @Override
        protected String doInBackground(Integer... params) {
            publishProgress(1);
            // params[0] is the isReadCache flag passed to execute.
            artList = getData(pageSize, pageIndex,params[0]);
            String result = null;
            if (artList != null && artList.size() > 0) {
                canLoad = true;
                result = "OK"; 
               // The page counter advances only on a non-empty page, on the worker thread and
               // before onPostExecute runs.
               pageIndexGlobal ++;
            }
            return result;
        }
    
    
        @Override
    
        protected void onProgressUpdate(Integer... values) {
            setProgressBarVisible(values[0]);
        }
    }

    private View progressBar;
    private View progressBarTip;
    private View loadMoreButton;

    /**
     * Number of the next page to request; reloadUI resets it to 0.
     */
    private int pageIndexGlobal = 0;
    /**
     * Requests the next page only if canLoad allows it and the cache/network check on the new URL
     * passes; otherwise nothing is loaded and canLoad keeps its value.
     */
    public void onPageChanging(int isReadCache) 

    {
 
        if (canLoad)

        {
            // Must run first, because the check below and getData both use the urlArtList it
            // builds.
            initPageDepartPara();
            if(CommonTool.checkCacheAndNetWorkWithNetSetting(this, urlArtList, 
                    cacheArtListHours, cacheArtListLocation, 0, isReadCache))
           {
            LoadBindData load = new LoadBindData(artPagePerCount,
                    pageIndexGlobal);
            // a second tap before this page is in asks for nothing
            canLoad = false;
            load.execute(isReadCache);
           }
        }
    }

protected void dealArtAllCount(String jsonDataArtList)
{

        // A response that is null, empty or the literal NETWORK_ERROR counts as no articles.
        if (jsonDataArtList==null||
                TextUtils.isEmpty(jsonDataArtList)||
                TextUtils.equals(jsonDataArtList,"NETWORK_ERROR"))
        {
            artAllCount=0;
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonDataArtList);

            // The total is read from count inside the value object; a missing key throws
            // JSONException and also gives 0.
            JSONObject jsonPages= jsonObject.getJSONObject("value");

            artAllCount= jsonPages.getInt("count");
        } catch (JSONException e) {

            artAllCount=0;
        }

}
/**
 * Inflates a fresh footer each time and adds it below the rows; its button requests the next page
 * with the isReadCache that the reload started with.
 */
private   void setFooterView(final int isReadCache)
{
        footerView = ((LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.artlist_lv_footer, null, false);
    

        progressBar = footerView.findViewById(R.id.lv_foot_loading_pb);
        progressBarTip = footerView.findViewById(R.id.lv_foot_loading_tip);
        loadMoreButton = footerView.findViewById(R.id.lv_foot_btn_more);
    
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
    
            @Override
    
            public void onClick(View v) {
                onPageChanging(isReadCache);
            }
    
        });
        lvArtList.addFooterView(footerView);
    
    }


    // -1: remove footer; 0: show "more" button; 1: show loading
    public void setProgressBarVisible(int state) 

    {
        switch (state) {
            
            case -1:
                //  隐藏footer
                if(footerView!=null)
                {
                    // footerView is nulled so that a second -1 does nothing; setFooterView creates
                    // the next footer.
                    lvArtList.removeFooterView(footerView);
                    footerView=null;
                }
                break;
            case 0:
                // States 0 and 1 only toggle visibility inside the footer views kept from
                // setFooterView.
                loadMoreButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBarTip.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                progressBarTip.setVisibility(View.VISIBLE);
                loadMoreButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * URL of the page last prepared by initPageDepartPara; it is null until the first
     * onPageChanging, so that is the value reloadUI's check sees on the first load.
     */
    String urlArtList=null;
    /**
     * Starts the list over only when the cache/network check passes; otherwise the current rows
     * stay.
     */
    protected void reloadUI(int isReadCache)
{

        
        if(CommonTool.checkCacheAndNetWorkWithNetSetting(this, urlArtList, 
                      this.cacheArtListHours, this.cacheArtListLocation, 0, isReadCache))
        {
            // The old footer is removed before setFooterView adds a new one, so only one footer is
            // attached.
            if(lvArtList.getFooterViewsCount()>0)
            {
                setProgressBarVisible(-1);
            }
            
            if (lvArtList.getCount() > 0 ) {
                lvArtList.removeAllViewsInLayout();
            }
            // A new list, id list and adapter replace the old ones instead of clearing them, so the
            // click listener and onPostExecute both use the current mArtListData.
            mArtListData = new ArrayList<Article>();
            mArtListIdData = new ArrayList<ArticleId>();
            adapter = new ArticleListAdapter(this, mArtListData);

            setFooterView(isReadCache);
            lvArtList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            canLoad = true;

            // Page 0 is requested next, which onPostExecute treats as the first page.
            pageIndexGlobal =0;
            this.onPageChanging(isReadCache);
            this.setAD();
        }
}
    @Override

    public boolean onCreateOptionsMenu(Menu menu)

    {

        // onOptionsItemSelected matches this item by its title.
        menu.add("刷新").setIcon(
                R.drawable.menu_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        super.onOptionsItemSelected(item);
        
        if (TextUtils.equals(item.getTitle(),"刷新"))
        {
            int isReadCache=0;//1-read cache;0-not
            // A refresh from the menu fetches without reading the cache.
            reloadUI(isReadCache);
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)

    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 reloads the list, reading the cache; results from ArticleShow, which
        // is started with code 0, leave the list as it is.
        if(requestCode==2)
        {
       
            reloadUI(1);
        }
    }
    
    private void initPageDepartPara() 
    {
        // Example: with 20 per page and pageIndexGlobal 2, this appends &start=40&limit=20 to the
        // template.
        artListPara =artListParaTemplet +"&start=" + (artPagePerCount * pageIndexGlobal)+"&limit="+artPagePerCount;
        urlArtList = CommonTool.getIntefaceURL(2, artListPara);
    }
    
}
