/*
 * Gives access to state held on the application object (installed-entry list, image cache, thread
 * pool) and adds helpers for star ratings, install checks by entry id or Android package, channel
 * metadata, rounded bitmap corners, boolean settings in one private preferences file, and an
 * update check. Every state accessor goes through getBMApplication, so these work only when
 * BaikeMarketApplication is the app's Application class. getUpdateInfo fetches a JSON document and
 * copies its first "value" item, together with local version data, into ApkUpdateInfo's static
 * fields.
 */
package com.vallavex.market.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.vallavex.market.BaikeMarketApplication;
import com.vallavex.market.image.ImageCache;
import com.vallavex.market.model.ApkUpdateInfo;
import com.vallavex.market.model.BaikeApp;
import com.selvivan.market.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科各种Helper
 * 
 */
public class BMUtil {

	private static final String TAG = "BMUtil";
	/**
	 * 
	 * @param context
	 * @return
	 */
	public static BaikeMarketApplication getBMApplication(Context context) {
		// The cast throws ClassCastException if the application object is of another class.
		return (BaikeMarketApplication) context.getApplicationContext();
	}
	
	/**
	 * 
	 * @param context
	 * @return 已经安装的百科列表
	 */
	public static List<BaikeApp> getInstallBooks(Context context) {
		return getBMApplication(context).getInstalledBooks();
	}
	
	/**
	 * 
	 * @param context
	 * @return 图片缓存
	 */
	public static ImageCache getImageCache(Context context) {
		return getBMApplication(context).getImageCache();
	}
	
	/**
	 * 
	 * @param context
	 * @return 线程池实例
	 */
	public static ExecutorService getExecutor(Context context) {
		return getBMApplication(context).getExecutor();
	}
	
	public static void setupRatingView(Context context, View ratingView, double rating){
		// Ratings above 5 are clamped so that no tag beyond star4 is looked up.
		if (rating > 5){
			rating = 5;
			Log.d(TAG, "Son of Bitch!");
		}
		// A whole rating sets that many stars to star_0, e.g. 3.0 gives ceil 3 and sets star0 to
		// star2; a fractional one such as 3.4 gives ceil 4, sets star0 to star2 to star_0 and
		// star3 to star_1. Stars past that are not touched, and 0 changes nothing.
		int maxRating = (int)Math.ceil(rating);
		if (maxRating == rating){
			for (int i = 0; i < rating; i++){
				ImageView iv = (ImageView)ratingView.findViewWithTag("star" + Integer.toString(i));
	            // ratingView must hold ImageViews tagged "star0" upward; a missing tag yields null
	            // and a NullPointerException.
	            iv.setImageResource(R.drawable.star_0);
			}
		}else{
			for (int i = 0; i < maxRating - 1; i++){
				ImageView iv = (ImageView)ratingView.findViewWithTag("star" + Integer.toString(i));
	            iv.setImageResource(R.drawable.star_0);
			}
			ImageView iv = (ImageView)ratingView.findViewWithTag("star" + Integer.toString(maxRating - 1));
			iv.setImageResource(R.drawable.star_1);
		}
	}
	
	/**
	 * 检查百科应用是否已经安装
	 * 
	 * @return
	 */
	public static Boolean checkBaikeInstalled(Context context, int baike_id){
		// Linear search of the shared list by id; a null list counts as not installed.
		List<BaikeApp> installedApps = BMUtil.getBMApplication(context).getInstalledBooks();
		if(installedApps != null){
			for(int i = 0; i < installedApps.size(); i++){
				if(installedApps.get(i).mAppID == baike_id){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检查引件是否已经安装
	 *
	 * @param context
	 * @param apkFile
	 * @return
	 */
	public static Boolean checkAppInstalled(Context context, File apkFile){
		PackageManager pm = context.getPackageManager();
		// Reads the package name from the archive itself; a file that is not a parseable APK gives
		// null and false with no lookup.
		PackageInfo apkPackageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
		if(apkPackageInfo != null){
			PackageInfo pi;
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// so that ordinary "false" case is logged as an error on each call.
				pi = pm.getPackageInfo(apkPackageInfo.packageName, 0);
				if (pi != null) {
					return true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
		}
		return false;
	}

	/**
	 * 检查引件是否已经安装
	 *
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static Boolean checkAppInstalled(Context context, String packageName){
		PackageManager packageManager = context.getPackageManager();
		PackageInfo apkPackageInfo;
		try {
			apkPackageInfo = packageManager.getPackageInfo(packageName, 0);
			if (apkPackageInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}
		return false;
	}

	/**
	 * 获得系统信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getSystemInfo(Context context){
		// Each Build field is logged at debug level; the method returns null rather than a
		// combined string.
		Log.d(TAG, Build.BOARD);
		Log.d(TAG, Build.BOOTLOADER);
		Log.d(TAG, Build.BRAND);
		Log.d(TAG, Build.CPU_ABI);
		Log.d(TAG, Build.CPU_ABI2);
		Log.d(TAG, Build.DEVICE);
		Log.d(TAG, Build.DISPLAY);
		Log.d(TAG, Build.FINGERPRINT);
		Log.d(TAG, Build.HARDWARE);
		Log.d(TAG, Build.HOST);
		Log.d(TAG, Build.ID);
		Log.d(TAG, Build.MANUFACTURER);
		Log.d(TAG, Build.MODEL);
		Log.d(TAG, Build.PRODUCT);
		Log.d(TAG, Build.RADIO);
		Log.d(TAG, Build.TAGS);
		Log.d(TAG, Build.TYPE);
		Log.d(TAG, Build.VERSION.RELEASE);
		
		return null;
	}
	
	/**
	 * 获得渠道ID
	 *
	 * @return
	 */
	public  static  String getChannelID(Context context){
		ApplicationInfo ai = null;
		String channel = null;
		try {
			// GET_META_DATA is needed or metaData is null; a missing key gives null, and a null
			// metaData throws inside the generic catch, which also leaves null.
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			channel = ai.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}
		return channel;
	}


	/**
	 * 在图片上绘制圆角矩形
	 * @param source
	 * @param cornerRadius
	 * @return
	 */
	public static Bitmap addRoundedRectToImage(Bitmap source, float cornerRadius){
		// ARGB_8888 keeps an alpha channel so the cut-off corners can be transparent.
		Bitmap result =  Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//建立一个圆角矩形对象

		RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
		// Only the rectangle's alpha matters: SRC_IN then keeps source pixels where the rounded
		// rectangle was drawn, so the corners stay transparent.
		paint.setColor(0xFF000000);
		//绘制圆角矩形到画板（Canvas）上对象
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		//设置图形的叠加模式
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		//绘制形象到画板上面
		canvas.drawBitmap(source, 0, 0, paint);
		paint.setXfermode(null);

		return result;
	}
	
	/**
	 * 读取配置文件
	 * @param context
	 * @param preName
	 * @param defaultValue
	 * @return
	 */
	public static Boolean loadPreferences(Context context, String preName, Boolean defaultValue){
        // Both preference helpers use the same file name and private mode, so a value written by
        // setBooleanPreferences is read back here.
        SharedPreferences sharedPre=context.getSharedPreferences("com.vallavex.market", Context.MODE_PRIVATE);
        return sharedPre.getBoolean(preName, defaultValue );
	}
	
	/**
	 * 向配置文件中写入配置参数
	 *
	 * @param context
	 * @param preName
	 * @param value
	 */
	public static void setBooleanPreferences(Context context, String preName, Boolean value){
		SharedPreferences sharedPre=context.getSharedPreferences("com.vallavex.market", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean(preName, value);
		// commit writes synchronously and returns whether it succeeded; that result is ignored.
		editor.commit();
	}
	
	
	/**
	 * 获得引件包名
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context){
		return context.getApplicationInfo().packageName;
	}
	
	
	/**
	 * 获得升级信息
	 *
	 * @return
	 */
	public static Boolean getUpdateInfo(Context context){
		//判断网络是否可用
		if(!AppTool.isNetworkReachable(context)){
			// With no network the method returns before checking storage or fetching anything.
			return false ;
		}

		//判断SDcard是否可用
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			String updateUrl = context.getString(R.string.url_baike_update);

			//获取远程服务端数据
			String updateData = null;
			try {
				// Any fetch exception is logged and leaves updateData null, which ends in false.
				updateData = HttpUtil.get(updateUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(updateData != null){
				try {
					JSONObject jsonData = new JSONObject(updateData);
					JSONArray ja = jsonData.getJSONArray("value");
					if(ja != null && ja.length() >0){
						// Only the first element of the "value" array is used.
						JSONObject jsAppApkInfo = ja.getJSONObject(0);
						if(jsAppApkInfo != null){
							// Fields are set one by one, so a JSONException on a later key, such
							// as a missing "downloadurl", leaves the earlier fields already
							// overwritten while the method returns false.
							ApkUpdateInfo.localVersionCode =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
							ApkUpdateInfo.localVersionName =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
							ApkUpdateInfo.serverVersionCode = jsAppApkInfo.getInt("versioncode");
							ApkUpdateInfo.serverVersionName = jsAppApkInfo.getString("versionname");
							ApkUpdateInfo.downloadURL = jsAppApkInfo.getString("downloadurl");
							ApkUpdateInfo.updateContent = jsAppApkInfo.getString("updatecontent");
							ApkUpdateInfo.downloadDir = "/download/";
							ApkUpdateInfo.packageName = context.getPackageName();
							ApkUpdateInfo.appName = context.getString(R.string.app_name);
							// True only means ApkUpdateInfo was filled; no versionCode comparison
							// is made here.
							return true ;
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e.fillInStackTrace());
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(TAG, e.getMessage(), e.fillInStackTrace());
				}
			}
		}
		return false ;
	}
}
