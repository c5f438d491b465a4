/*
 * Static helpers for the index screen and its tab host. setIndexViewsUI fetches the index JSON on
 * the caller's thread and fills the creator, domain and expert views directly, the same parsing
 * IndexDataSetTask does in the background. The other helpers show the exit dialog, wire ads
 * through a TabWidget parent, launch or install a companion app, open the favorites list and edit
 * the favorites. Favorites are stored as a JSON array of article ids under the Config/favList
 * global; setFav reads it, rewrites it, and removes it when it becomes empty.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hdlgdx.R;
import com.welnetro.androidbaike.ArticleFavList;
import com.welnetro.androidbaike.TabWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UITool {
	
	/**
	 * Returns false only when the cache/network check fails. Past that check it returns true even
	 * if the download or parsing yields nothing, in which case no view changes. The context must
	 * be an Activity, because it is cast for the download and for the view lookups.
	 */
	public static boolean setIndexViewsUI(final Context context, int isReadCache)
	{
			String app_baike_id = context.getString(R.string.app_baike_id);				
			String indexPara = new StringBuilder()
										  .append("baike_id=").append(app_baike_id)
										  .toString();
			String urlIndex = CommonTool.getIntefaceURL(0, indexPara);
			
			int cacheHoursIndex = 168;		
			int cacheTimeIndexRes = R.string.cache_time_index;
			try{ 
				// A non-numeric resource value leaves the 168 default in place.
				cacheHoursIndex = Integer.parseInt(context.getString(cacheTimeIndexRes));
			}catch (NumberFormatException e) {}
			if(!CommonTool.checkCacheAndNetWorkWithNetSetting(context, urlIndex, cacheHoursIndex, 0, 0, isReadCache))
			{
				return false;
			}
			else
			{	
				//否跟使用缓存还是网络，读取指定URL的返回值
				JsonDataDownloadTask jddt = new JsonDataDownloadTask();
				// The get() below blocks the calling thread until this download finishes; an
				// exception leaves the result null.
				jddt.execute((Activity)context, urlIndex, Integer.valueOf(cacheHoursIndex), Integer.valueOf(0));
				String jsonDataIndex = null;
				try
				{
					jsonDataIndex = jddt.get();
				}catch(InterruptedException | ExecutionException e)
				{
				}
				
				JSONObject jsonIndex = null;					
				if (jsonDataIndex != null) {
					try {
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
						JSONObject jsonArtIndexTemp = jsonIndex.getJSONObject("value");
						JSONObject jsonBaikeCreator = jsonArtIndexTemp.getJSONObject("creater");
						baike_creator = jsonBaikeCreator.getString("username");
						baike_domain = jsonArtIndexTemp.getString("secdomain")+""+baike_domain;
						baike_creator_img = jsonBaikeCreator.getString("image");
						
						if(!jsonArtIndexTemp.isNull("expert")&&!TextUtils.equals(jsonArtIndexTemp.getString("expert"), "null"))
						{
							JSONArray jsonArray = jsonArtIndexTemp.getJSONArray("expert");
							if(jsonArray!=null)
							{
								JSONObject jsonObj;
								int expertOriCount = jsonArray.length();
								// Nine names at most, joined by spaces, with 等 appended when the
								// array holds more than nine.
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
					
					TextView tvCreatorInfo = (TextView) ((Activity)context).findViewById(R.id.index_baike_creator_info);
					TextView tvCreatorName = (TextView) ((Activity)context).findViewById(R.id.index_baike_creator_name);
					TextView tvExpertInfo = (TextView) ((Activity)context).findViewById(R.id.index_baike_expert_info);
					
					if(baike_creator_img!=null&&!"".equals(baike_creator_img.trim()))
					{
						//调用多线程下载图片
						ImageView imageView = (ImageView) ((Activity)context).findViewById(R.id.index_baike_creator_iv);
						// The image URL is attached as the view's tag before the view is handed to
						// the download task.
						imageView.setTag(baike_creator_img);
						ImageDownload2RomCacheTask idct = new ImageDownload2RomCacheTask();
						idct.execute(imageView);
						imageView.setDrawingCacheEnabled(true);
					}
					
					int index_creator_domain_length = Integer.parseInt(context.getString(R.string.index_creator_domain_length));
					if(baike_domain.length()>index_creator_domain_length)
					{							
						// Inserts a newline at the configured length so the domain wraps, e.g.
						// length 8 turns "abc.vallavex.com" into "abc.vall" plus "avex.com".
						baike_domain = baike_domain.substring(0, index_creator_domain_length)+"\n"+baike_domain.substring(index_creator_domain_length);
					}
					
					String baike_index_info = "内容来自："+baike_domain;
					tvCreatorInfo.setText(baike_index_info);
					String baike_creator_name = "主       编："+baike_creator;
					tvCreatorName.setText(baike_creator_name);
					if(!TextUtils.equals("", baike_expert.toString()))
					{
						baike_expert_info = "行家："+baike_expert.toString();
					}
					tvExpertInfo.setText(baike_expert_info);
					
					// Tapping the index icon switches the parent TabWidget to cat_tab; with no
					// parent activity the tap does nothing.
					ImageView ivIBI = (ImageView) ((Activity)context).findViewById(R.id.index_baike_icon);
					ivIBI.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							
							Activity activity = (Activity) context;
							if(activity.getParent()!=null)
							{
								((TabWidget)activity.getParent()).switchTab("cat_tab");
							}
						}});
				}
				
				return true;
			}			
	}
	
	/**
	 * Always returns true, so the caller treats the back key as handled at once; the activity
	 * finishes later, and only if the positive button is picked.
	 */
	public static boolean onBackButtonPressedAtTabIndex(final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("是否退出?");
		
		builder.setPositiveButton("是", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) {
					activity.finish();
				}})
			.setNeutralButton("否", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
			}).show();
		return true;		
	}
	
	public static void setTabAD(Activity activity)
	{
		// instanceof is false for null, so only a TabWidget parent gets its ad set; a standalone
		// activity is left unchanged.
		Activity parentActivity = activity.getParent();
		if(parentActivity!=null&&parentActivity instanceof TabWidget)
		{
			((TabWidget)parentActivity).setAD(parentActivity);
		}
	}
	
	public static void setAD(ImageView adsImageView, final Activity activity)
	{
		// The stored ad image is restored before the click listener is attached.
		CommonTool.restoreAdImage(adsImageView);
				
		adsImageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
					if(CommonTool.checkNetWorkStatus(activity))
					{
					}
				}});
	}
	
	/**
	 * Launches the first installed non-system package that is either com.vallavex.shujia or matches
	 * com.vallavex*.market or com.selvivan*.market (the market app's package is com.selvivan.market).
	 * If none is found, it offers to install the bundled APK.
	 */
	public static void dealButtonShujiaClick(final Activity activity)
	{
		boolean isInstall = false;
		String packName = null; 
		PackageManager manager = activity.getPackageManager();
		String className = null;
		// Installed packages are scanned in the order the package manager returns them, and the
		// loop stops at the first match, so with several matches only that one is launched.
		List<PackageInfo> packageInfoList = manager.getInstalledPackages(0);
		int count = packageInfoList.size();
	    for (int i = 0; i < count; i++) {
	        PackageInfo pak = packageInfoList.get(i);
	        // FLAG_SYSTEM is a single positive bit, so the masked value is either 0 or positive;
	        // zero selects user-installed apps.
	        if((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)<=0)
	        {
	            String pak_name = pak.packageName;
	            // String.matches must cover the whole package name, so the pattern only accepts
	            // names ending in .market.
	            if(!TextUtils.isEmpty(pak_name)&&("com.vallavex.shujia".equals(pak_name)||pak_name.matches("com\\.(vallavex|selvivan).*\\.market")))
	            {
	            	isInstall = true;
	            	packName = pak_name;
	            	className = pak.applicationInfo.className;
	            	break;
	            }
	        }            
	    }
	    if(!isInstall)
	    {
	    	// Captured when the dialog is built, so the saved time is when the prompt appeared,
	    	// not when it was dismissed.
	    	final long longCurTime = System.currentTimeMillis(); 
	    	
		    	final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setCancelable(true);
				alert.setTitle("提示")
				.setMessage("欢迎使用小百科客户端，享千款百科应用，确认安装吗？")
				.setPositiveButton("立即安装", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AssetManager assets = activity.getAssets();
				        try{
				        	// Copies the bundled APK into app-private storage in 1 KB chunks; read
				        	// returns -1 at the end of the stream, which ends the loop.
				        	InputStream is = assets.open("xiaobaike.apk");
				        	OutputStream os = activity.openFileOutput("xiaobaike.apk", Context.MODE_PRIVATE);
		        			byte[] buffer = new byte[1024];
		        			int len = 0;
		        			while ((len= is.read(buffer)) > 0) {
		        				os.write(buffer, 0, len);
		        			}
		        			os.close();
		        			is.close();
				        	}catch (IOException e) {
				        		Log.e(getClass().getName(), e.getMessage(), e.fillInStackTrace());
				        	}
				        	
				        // The existence check gates the install prompt, so nothing is launched if
				        // the copy never created the file.
				        File fileApk = new File(activity.getFilesDir()+"/"+"xiaobaike.apk");
				        if(fileApk.exists())
				        {
				        	// Mode 644 makes the private file readable by the package installer,
				        	// which runs as another app and opens it through the file URI.
				        	String cmd = "chmod 644 "+fileApk.getPath();
				        	try {
				        		Runtime.getRuntime().exec(cmd);
				        		
		        				Intent intent = new Intent(Intent.ACTION_VIEW);  
		        				Uri uri = Uri.fromFile(fileApk);  
		        				intent.setDataAndType( uri, "application/vnd.android.package-archive");  
		        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //打开一个新的Activity
		        				activity.startActivity(intent);  
		        				
				        	}catch(IOException e){
				        		Log.e(getClass().getName(), e.getMessage(), e.fillInStackTrace());
				        	}
				        }
						dialog.dismiss();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining stores the time the prompt appeared under
						// Config/XBKSetupTipLastShowTime.
						CommonTool.setGlobal("Config", "XBKSetupTipLastShowTime", String.valueOf(longCurTime), activity);
						dialog.dismiss();
					}
				});
				AlertDialog dlg = alert.create();
				dlg.show();
	    }
	    else
	    {
	    	// With a matching app installed, the copied APK is no longer needed, so a copy left by
	    	// an earlier install prompt is deleted.
	    	File fileApk = new File(activity.getFilesDir()+"/xiaobaike.apk");
	    	if(fileApk.exists())
	    	{
	    		fileApk.delete();
	    	}
	    	Intent mIntent = new Intent("android.intent.action.MAIN"); 
    		
    		String classPackage = "com.vallavex.market";
    		if(className!=null&&!"".equals(className))
    		{
    			try{
    				// Uses the package of the application class, e.g. "a.b.App" gives "a.b", which
    				// is then joined with ".Splash". If no class name is found, com.vallavex.market
    				// is used.
    				classPackage = className.substring(0, className.lastIndexOf("."));
    			}catch(Exception e)
    			{
    			}
    		}
    		// packName is always set in this branch, since it is assigned together with isInstall.
    		ComponentName comp = new ComponentName(packName, classPackage+".Splash");
    		mIntent.setComponent(comp);
    		mIntent.addCategory("android.intent.category.LAUNCHER"); 
    		activity.startActivity(mIntent);
	    }
	}
	
	public static void dealButtonFavClick(Activity activity)
	{
		Intent intent = new Intent();
		intent.setClass(activity, ArticleFavList.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Adds or removes one article id in the stored favorites array according to strOptType, which
	 * is either ADD or DEL.
	 */
	public static void setFav(int intArtId, String strOptType, Context context)
	{
		String strFavList = CommonTool.getGlobal("Config", "favList", context); 
		JSONArray jsonarrayFavList = null;
		// A missing favList starts from an empty array.
		if(strFavList!=null)
		{
			try {
				jsonarrayFavList = new JSONArray(strFavList);
			} catch (JSONException e) {
				Log.e(UITool.class.getName(), e.getMessage(), e.fillInStackTrace());					
			}
		}
		else
		{
			jsonarrayFavList = new JSONArray();
		}
		
		String strJsonArrayFavList = null; 
			
			// ADD rebuilds the list with the new id first, e.g. stored [5,3] plus 7 gives [7,5,3];
			// adding 3 instead stops at the second entry with a toast and writes nothing.
			if(TextUtils.equals("ADD",strOptType))
			{
				
				int intJsonarrayFavListLength = jsonarrayFavList.length();
				
				if(jsonarrayFavList != null&&intJsonarrayFavListLength>0)
				{
					JSONArray jsonarrayFavListTmp = new JSONArray();
					jsonarrayFavListTmp.put(intArtId);
								
					for(int i = 0, count = intJsonarrayFavListLength; i<count; i++)
					{	
						// An entry that is not an int is logged and copied as 0.
						int intJsonarrayFavList = 0;
						try
						{
							intJsonarrayFavList = jsonarrayFavList.getInt(i);	
						}catch(JSONException e)
						{
							Log.e(UITool.class.getName(), e.getMessage(), e.fillInStackTrace());
						}
						
						if(intJsonarrayFavList == intArtId)
						{	
							CommonTool.showToastTip(context, "已经收藏过");
							return;	
						}
						else
						{
							jsonarrayFavListTmp.put(intJsonarrayFavList);
						}
					}
					
					strJsonArrayFavList = jsonarrayFavListTmp.toString();
					
				}
				else
				{
					// An empty stored array simply gains the id as its only entry.
					jsonarrayFavList.put(intArtId);
					strJsonArrayFavList = jsonarrayFavList.toString();
				}		
			}
			else if(TextUtils.equals("DEL", strOptType))
			{
				
				// DEL copies every entry except the id, so duplicates of it are all removed; an
				// unreadable entry returns before anything is written.
				JSONArray jsonarrayFavNewList = new JSONArray();
				
				
				int intJsonarrayFavListLength = jsonarrayFavList.length();
				for(int i=0;i<intJsonarrayFavListLength;i++)
				{
					try
					{
						int intJsonarrayFavList = jsonarrayFavList.getInt(i);
						if(intJsonarrayFavList != intArtId)
						{
							jsonarrayFavNewList.put(intJsonarrayFavList);
						}
					}catch(JSONException e)
					{
						Log.e(UITool.class.getName(), "Fav Data Set Failed: " + intArtId+"-"+strOptType+"...\r\n"+e.getMessage(), e.fillInStackTrace());	
						return;
					}
				}
				strJsonArrayFavList = jsonarrayFavNewList.toString();	
			}
		
		// An empty result removes the key instead of storing "[]". Any op type other than ADD or
		// DEL leaves the string null and also removes the key.
		if(strJsonArrayFavList != null&&!TextUtils.equals("[]",strJsonArrayFavList))
		{
			CommonTool.setGlobal("Config", "favList",strJsonArrayFavList, context);
		}
		else
		{
			CommonTool.removeGlobal("Config", "favList", context);			
		}
		
		// The toast comes only after the write; unknown op types show none.
		if(TextUtils.equals("ADD", strOptType))
		{	
			CommonTool.showToastTip(context, "收藏成功");
		}
		else if(TextUtils.equals("DEL", strOptType))
		{
			CommonTool.showToastTip(context, "取消收藏");
		}
	}	
}
