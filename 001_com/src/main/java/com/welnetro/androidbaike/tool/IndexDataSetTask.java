/*
 * Loads the index JSON off the main thread, turns it into three display strings (source domain,
 * creator and expert list) and then shows them. The caller must execute it with five arguments in
 * this order: an Activity, an Integer cache flag and the three target TextViews. doInBackground
 * keeps those views in fields, fetches the JSON through a nested JsonDataDownloadTask and parses
 * it. onPostExecute then runs on the main thread, writes the strings and calls UITool.setTabAD.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexDataSetTask extends AsyncTask<Object, Void, String[]>{

	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground returns, so the views are in place when they are written.
	 */
	TextView tvCreatorInfo = null;
	TextView tvCreatorName = null;
	TextView tvExpertInfo = null;
	Activity activity = null;
	@Override
	protected String[] doInBackground(Object... paras) {
		// The casts follow the argument order; a missing or differently typed argument throws
		// here.
		activity = (Activity) paras[0];
		int isReadCache = (Integer) paras[1];
		tvCreatorInfo = (TextView) paras[2];
		tvCreatorName = (TextView) paras[3];
		tvExpertInfo = (TextView) paras[4];
		
		// Stays all nulls when no JSON is parsed, and onPostExecute then passes those nulls to
		// setText.
		String[] view_contents = new String[3];
		
		String app_baike_id = activity.getString(R.string.app_baike_id);				
		String indexPara = new StringBuilder()
									  .append("baike_id=").append(app_baike_id)
									  .toString();
		String urlIndex = CommonTool.getIntefaceURL(0, indexPara);
		
		// 168 is only an initial value; the number in the cache_time_index resource replaces it.
		int cacheHoursIndex = 168;		
		int cacheTimeIndexRes = R.string.cache_time_index;
		 
		cacheHoursIndex = Integer.parseInt(activity.getString(cacheTimeIndexRes));

				//否跟使用缓存还是网络，读取指定URL的返回值
				JsonDataDownloadTask jddt = new JsonDataDownloadTask();
				// The inner task runs on the thread pool because this task already occupies the
				// default serial executor; queued there, it would wait behind this one and get()
				// would never return.
				jddt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity, urlIndex, Integer.valueOf(cacheHoursIndex), Integer.valueOf(0), Integer.valueOf(isReadCache));
				String jsonDataIndex = null;
				try
				{
					// Blocks this worker thread until the download ends; on failure the result
					// stays null and the views get no text.
					jsonDataIndex = jddt.get();
				}catch(InterruptedException | ExecutionException e)
				{
					Log.e(UITool.class.getName(), "index download failed", e);
					if (e instanceof InterruptedException) {
						// Restores the interrupt flag that the thrown InterruptedException
						// cleared, so callers further up can still see it.
						Thread.currentThread().interrupt();
					}
				}
				
				JSONObject jsonIndex = null;					
				if (jsonDataIndex != null) {
					try {
						// NETWORK_ERROR is a marker string from the download and is never parsed
						// as JSON.
						if(!TextUtils.equals(jsonDataIndex, "NETWORK_ERROR"))
						{			
							jsonIndex = new JSONObject(jsonDataIndex);
						}
					} catch (JSONException e) {
						Log.e(UITool.class.getName(), e.getMessage(), e.fillInStackTrace());					
					}
				}
				if(jsonIndex != null)
				{	
					String baike_creator = null;
					StringBuffer baike_expert = new StringBuffer("");
					String baike_domain = ".vallavex.com";
					String baike_expert_info = "";
					String baike_creator_img = null;
					
					try{
						// Fields read before a JSONException keep their values, e.g. a missing
						// image still leaves the creator and domain set but skips the experts.
						JSONObject jsonArtIndexTemp = jsonIndex.getJSONObject("value");
						JSONObject jsonBaikeCreator = jsonArtIndexTemp.getJSONObject("creater");
						baike_creator = jsonBaikeCreator.getString("username");
						// secdomain is put in front of the default suffix, so "abc" yields "abc"
						// followed by that suffix; if the read fails, the suffix alone remains.
						baike_domain = jsonArtIndexTemp.getString("secdomain")+""+baike_domain;
						baike_creator_img = jsonBaikeCreator.getString("image");
						
						if(!jsonArtIndexTemp.isNull("expert")&&!TextUtils.equals(jsonArtIndexTemp.getString("expert"), "null"))
						{
							JSONArray jsonArray = jsonArtIndexTemp.getJSONArray("expert");
							if(jsonArray!=null)
							{
								JSONObject jsonObj;
								int expertOriCount = jsonArray.length();
								// At most nine names are joined by spaces; with twelve experts the
								// first nine are listed and 等 follows the ninth name directly.
								int expertCount = expertOriCount>9?9:expertOriCount;
								if(expertCount>0)
								{
									for(int i=0;i<expertCount;i++)
									{
										jsonObj = jsonArray.getJSONObject(i);
										baike_expert.append(jsonObj.get("username"));
										if(i<expertCount-1)
										{
											baike_expert.append(" ");
										}
									}
									if(expertOriCount>9)
									{
										baike_expert.append("等");
									}
								}
							}
						}
						
					}catch(JSONException e)
					{
						Log.e(UITool.class.getName(), e.getMessage(), e.fillInStackTrace());
					}
					
					if(baike_creator_img!=null&&!"".equals(baike_creator_img.trim()))
					{
						//调用多线程下载图片，视图只在主线程设置
						final String creatorImg = baike_creator_img;
						// Views may only be touched on the main thread, so the lookup and the
						// start of the image task happen there; the image URL goes along as the
						// view's tag.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								ImageView imageView = (ImageView) activity.findViewById(R.id.index_baike_creator_iv);
								imageView.setTag(creatorImg);
								ImageDownload2RomCacheTask idct = new ImageDownload2RomCacheTask();
								idct.execute(imageView);
								imageView.setDrawingCacheEnabled(true);
							}
						});
					}
					
					int index_creator_domain_length = Integer.parseInt(activity.getString(R.string.index_creator_domain_length));
					// Long domains are wrapped by inserting a newline at the configured length.
					// With a length of 8, "abc.vallavex.com" becomes "abc.vall" and "avex.com".
					if(baike_domain.length()>index_creator_domain_length)
					{							
						baike_domain = baike_domain.substring(0, index_creator_domain_length)+"\n"+baike_domain.substring(index_creator_domain_length);
					}
					
					String baike_index_info = "内容来自："+baike_domain;
					view_contents[0] = baike_index_info;
					String baike_creator_name = "主       编："+baike_creator;
					view_contents[1] = baike_creator_name;
					if(!TextUtils.equals("", baike_expert.toString()))
					{
						baike_expert_info = "行家："+baike_expert.toString();
					}
					view_contents[2] = baike_expert_info;
				}
		return view_contents;
	}
	
	@Override
    protected void onPostExecute(String[] view_contents) {
		tvCreatorInfo.setText(view_contents[0]);
		tvCreatorName.setText(view_contents[1]);
		tvExpertInfo.setText(view_contents[2]);
		
		// Runs after the texts are set, and has an effect only when the activity's parent is a
		// TabWidget.
		UITool.setTabAD(activity);// 获取广告信息		
    }

}
