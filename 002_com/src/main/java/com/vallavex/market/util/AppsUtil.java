/*
 * Keeps the list of locally installed entries: an install creates a per-id directory, stores
 * loading.png and icon.png in it, prepends a BaikeApp to the list held by the application object,
 * and rewrites the JSON index file from that list. loadBaikes goes the other way, refilling a
 * caller's list from the "apps" array of that index file. The list returned by
 * BMUtil.getInstallBooks is shared state, so writeAppToFile serialises whatever it holds at the
 * time of the call. The two public static fields hold one id (default -1) and one string (default
 * null) for other code to share.
 */
package com.vallavex.market.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.vallavex.market.model.BaikeApp;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP管理通用方法
 * 
 */
public class AppsUtil {
	private static final String TAG = "AppsUtil";

	//保存一个百科Id和其对应文件名
	public static int mBaikeID = -1;
	public static String mBaikeInfo = null;
	
	/**
	 * 安装APK文件
	 *
	 * @param context
	 * @param apkFile
	 */
	public static void installApp(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**
	 * 安装远程文件百科应用程序
	 *
	 * @param context
	 * @param baike_id
	 * @param baike_name
	 * @param baike_desc
	 * @param loading_url
	 * @param icon_url
	 * @return
	 */
	public static Boolean installBaike(Context context, int baike_id, String baike_name, String baike_desc, String loading_url, String icon_url){
		StringBuffer loadingImage = new StringBuffer("");
		StringBuffer iconImage = new StringBuffer("");
		
		//创建本地文件夹，以百科ID号为文件名
		File baikeDir = FileUtil.createBaikeAppDir(context, baike_id);
		// A null directory means it could not be created; nothing is downloaded and false is
		// returned.
		if(baikeDir != null){
			loadingImage.append(baikeDir.getAbsolutePath());
			loadingImage.append("/");
			loadingImage.append("loading.png");
			// The icon is fetched only after loading.png was saved, so a false result can leave a
			// directory holding only loading.png.
			if(FileUtil.saveRemoteBitmapToFile(loading_url, new File(loadingImage.toString()))){
				iconImage.append(baikeDir.getAbsolutePath());
				iconImage.append("/");
				iconImage.append("icon.png");
				if(FileUtil.saveRemoteBitmapToFile(icon_url, new File(iconImage.toString()))){
					//将新安装的百科存入到文件中
					BaikeApp newApp = new BaikeApp();
					newApp.mAppID = baike_id ;
					newApp.mAppName = baike_name ;
					// Newly installed entries always start with isActived 0.
					newApp.mIsActived = 0 ;
					newApp.mAppSummary = baike_desc ;
					//读出文件中的所有百科信息
					List<BaikeApp> apps = BMUtil.getInstallBooks(context);
					// Inserting at index 0 puts the newest install first, both in the shared list
					// and in the written index file.
					apps.add(0, newApp);
					writeAppToFile(context, apps);
					
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 安装内置百科应用程序
	 *
	 * @param context
	 * @param baike_id
	 * @param baike_name
	 * @param baike_summary
	 * @return
	 */
	public static Boolean installBuiltinBaike(Context context
			, int baike_id, String baike_name, String baike_summary){
		// 创建本地文件夹，以百科ID号为文件名
		StringBuffer loadingImage = new StringBuffer("");
		StringBuffer iconImage = new StringBuffer("");
		File baikeDir = FileUtil.createBaikeAppDir(context, baike_id);
		// Drawables are found by name built from the id, e.g. baike_id 12 looks up "loading_12"
		// and "icon_12"; getIdentifier returns 0 when no such drawable exists.
		int bmLoadingID = context.getResources().getIdentifier(
				"loading_" + Integer.toString(baike_id), "drawable", BMUtil.getPackageName(context));
		int bmIconID = context.getResources().getIdentifier(
				"icon_" + Integer.toString(baike_id), "drawable", BMUtil.getPackageName(context));
		if (baikeDir != null) {
			// 保存loading图片到本地
			Bitmap bmLoading = BitmapFactory.decodeResource(context.getResources(), bmLoadingID);
			loadingImage.append(baikeDir.getAbsolutePath());
			loadingImage.append("/");
			loadingImage.append("loading.png");
			if (FileUtil.saveBitmapToFile(bmLoading, new File(loadingImage.toString()))) {
				// 保存icon图片到本地
				Bitmap bmIcon = BitmapFactory.decodeResource(context.getResources(), bmIconID);
				iconImage.append(baikeDir.getAbsolutePath());
				iconImage.append("/");
				iconImage.append("icon.png");
				if (FileUtil.saveBitmapToFile(bmIcon, new File(iconImage.toString()))) {
					// 将新安装的百科存入到文件中
					BaikeApp newApp = new BaikeApp();
					newApp.mAppID = baike_id;
					newApp.mAppName = baike_name;
					newApp.mAppSummary =baike_summary;
					newApp.mIsActived = 0;

					// 读出文件中的所有百科信息
					List<BaikeApp> apps = BMUtil.getInstallBooks(context);
					apps.add(0, newApp);
					writeAppToFile(context, apps);

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 删除百科
	 *
	 * @param context
	 * @param baike_id
	 * @return
	 */
	public static Boolean uninstallBaike(Context context, int baike_id){
		Boolean b = false;
		// The index is rewritten, from the current shared list, only when the directory was
		// removed.
		if(FileUtil.rmBaikeDir(context, baike_id)){
			List<BaikeApp> apps = BMUtil.getInstallBooks(context);
			writeAppToFile(context, apps);
			b = true;
		}
		return b;
	}
	
	/**
	 * 下载百科资源
	 * 
	 * @param context
	 * @param baike_id
	 */
	public void downloadBaikeRes(Context context, int baike_id){
		
	}
	
	/**
	 * 启动百科应用
	 * 
	 * @param context
	 * @param baike_id
	 */
	public void startBaike(Context context, int baike_id){
		
	}
	
	/**
	 * 停止并卸载百科应用
	 * 
	 * @param context
	 * @param baike_id
	 */
	public void destroyBaike(Context context, int baike_id){
		
	}
	
	/**
	 * 加载已安装的百科
	 * 
	 * @param context
	 * @param installedBooks
	 */
	public static void loadBaikes(Context context, List<BaikeApp> installedBooks){
		// A null list is ignored; otherwise it is cleared first, so any failure below leaves it
		// empty or only partly filled.
		if(installedBooks != null ){
			installedBooks.clear();
			//读出文件中的所有百科信息
			File jsonFile = FileUtil.getInstalledBookFile(context);
			// A missing index file is created empty so later reads find a file.
			if(jsonFile != null && jsonFile.exists()){
				JSONArray jsonArr = null;
				String jsonData = FileUtil.readStringFromFile(jsonFile, "UTF-8");
				if(jsonData != null && !"".equals(jsonData.trim())){
					try {
						JSONObject jsonObj = JSONUtil.getJSONObjFromString(jsonData);
						if(jsonObj != null){
							// getJSONArray throws when "apps" is absent; the catch leaves jsonArr
							// null and the list stays empty.
							jsonArr = jsonObj.getJSONArray("apps");
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e.fillInStackTrace());
					}

					if(jsonArr != null && jsonArr.length() > 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							// Each entry is parsed in its own try, so an entry missing a key such
							// as "isActived" is logged and skipped while the rest still load.
							try {
								JSONObject jsBooks = jsonArr.getJSONObject(i);
								BaikeApp app = new BaikeApp();
								app.mAppID = jsBooks.getInt("baike_id");
								app.mAppName = jsBooks.getString("baike_name");
								app.mIsActived = jsBooks.getInt("isActived");
								// isNull is true for both a missing key and a JSON null, and
								// either gives an empty summary.
								if(jsBooks.isNull("baike_sum")){
									app.mAppSummary = "";
								}else{
									app.mAppSummary = jsBooks.getString("baike_sum");
								}
								installedBooks.add(app);
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage(), e.fillInStackTrace());
							}
						}
					}
				}
			}else if(jsonFile != null){
				try {
					jsonFile.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e.fillInStackTrace());
				}
			}
		}
	}

	/**
	 * 将新安装的百科存入到文件中
	 * 
	 * @param context
	 * @param installedBook
	 */
	public static void writeAppToFile(Context context, List<BaikeApp> installedBook){
		// A null list leaves the file untouched.
		if(installedBook != null){
			File jsonFile = FileUtil.getInstalledBookFile(context);
			JSONObject jsonData = new JSONObject();
			try {
				// The file is deleted first, so an empty list leaves no file at all; loadBaikes
				// later recreates an empty one.
				jsonFile.delete();
				if(!installedBook.isEmpty() && !jsonFile.exists()){
					if(jsonFile.createNewFile()){
						JSONArray jsonArray = new JSONArray() ;
						for(int i=0; i< installedBook.size(); i++){
							BaikeApp app = installedBook.get(i);
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("baike_id", app.getAppID());
							jsonObj.put("baike_name", app.getAppName());
							jsonObj.put("isActived", app.getIsActived());
							// JSONObject.put with a null summary removes the key, which loadBaikes
							// reads back as "".
							jsonObj.put("baike_sum", app.mAppSummary);
							jsonArray.put(jsonObj);
						}
						jsonData.put("apps", jsonArray);

						// UTF-8 here matches the encoding loadBaikes reads with.
						FileUtil.writeStringToFile(jsonFile, jsonData.toString(), "UTF-8");
					}
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
		}
	}
}
