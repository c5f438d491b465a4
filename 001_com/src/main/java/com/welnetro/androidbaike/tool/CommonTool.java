/*
 * Static helpers for an Android client: they build request URLs from fixed endpoint bases, fetch
 * text or images through the HttpClient held by the application object, and turn JSON replies into
 * lists of articles, apps, comment threads and replies. The text fetchers getDataFromUrl and
 * postDataToUrl return the NETWORK_NOT_CONNECT_TIP or NETWORK_ERROR_TIP marker string instead of a
 * body when the device is offline or the request fails. The article and comment parsers,
 * dealNetworkError and judgeNetworkError test for those markers. Other helpers keep small strings
 * in SharedPreferences; the login, logout, device-id and favourites code read and write them under
 * the "User" and "Config" files. The rest covers dialogs, toasts, share intents, update checks and
 * display sizes.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallavex.hdlgdx.R;
import com.vallavex.market.model.ApkUpdateInfo;
import com.welnetro.androidbaike.model.App;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.CommentThread;
import com.welnetro.androidbaike.model.CommentThreadReply;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTool {
	/**
	 * Marker that getDataFromUrl and postDataToUrl return instead of a body when a request was
	 * tried but gave no 200 reply or threw. Callers and parsers compare against it by value, so a
	 * server reply with exactly this text would be taken for a failure.
	 */
	public static final String NETWORK_ERROR_TIP = "NETWORK_ERROR";
	/**
	 * Marker returned before any request is built, when checkNetWorkStatusWithoutNetSetting finds
	 * no available active network.
	 */
	public static final String NETWORK_NOT_CONNECT_TIP = "NETWORK_NOT_CONNECT";
	/**
	 * Endpoint bases that getIntefaceURL extends with "&" and the caller's query string, so each
	 * base already carries its own query parameters.
	 */
	static final String urlBaikeBaseInfoInteface = "http://www.vallavex.com/api.php?datatype=json&m=baike&a=get_baike_expert";
	static final String urlCatListInfoInteface = "http://www.vallavex.com/api.php?m=category&datatype=json&a=list";
	static final String urlCatArtListInteface = "http://www.vallavex.com/api.php?datatype=json&m=article&a=list";
	static final String urlNewArtListInteface = "http://www.vallavex.com/api.php?datatype=json&m=article&a=new";
	static final String urlArtFavListInteface = "http://www.vallavex.com/api.php?m=article&a=collection_list&datatype=json";
	static final String urlArtShowInteface = "http://www.vallavex.com/api.php?datatype=json&m=article&a=view";

	/**
	 * Fixed recommendation list address; getIntefaceURL returns it unchanged for type 4 and
	 * ignores the caller's parameters.
	 */
	static final String urlAppRecommendListInfoInteface = "http://www.vallavex.com/bk/reclist/huanliang1.json";

	/**
	 * Comment endpoints; case 5 of getIntefaceURL picks the reply list or the thread list
	 * depending on whether the parameters contain "uuid".
	 */
	static final String urlBaikeCommentListInteface = "http://comment.welnetro.com/commentDataForBaike.do?action=getCommentDataById&pCode=011501";
	static final String urlBaikeCommentReplyListInteface = "http://comment.welnetro.com/commentDataForBaike.do?action=getReplyData&pCode=011501";

	/**
	 * Not final: getApkUpdateInfo overwrites it from a string resource on every call, and it stays
	 * null until that method has run.
	 */
	static String urlAppUpdateInfoInteface = null;
	/**
	 * 获得屏幕信息
	 * 
	 * @param activity
	 */
	public static void getScreenRes(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * 获取相关Listview接口URL
	 * 
	 * @param type
	 * @param para
	 * @return
	 */
	public static String getIntefaceURL(int type, String para) {
		// Returns null for any type other than 0 to 5. Example: type 3 with para "id=42" gives the
		// article view base followed by "&id=42".
		String url = null;
		switch (type) {
		case 0:
			url = urlBaikeBaseInfoInteface + "&" + para;
			break;
		case 1:
			url = urlCatListInfoInteface + "&" + para;
			break;
		case 2:
		    // The tests run in order, so parameters holding both "category_id" and "ids" go to the
		    // category article list; only when neither appears is the newest-articles list used.
		    if(TextUtils.indexOf(para, "category_id")>=0) //categoryList List
		    {
                url = urlCatArtListInteface + "&" + para;    
		    }else if(TextUtils.indexOf(para, "ids")>=0){ //artFav List
                url = urlArtFavListInteface + "&" + para;    
            }
		    else{ //artNew List
		        url = urlNewArtListInteface + "&" + para;    
		    }
			break;
		case 3:
			url = urlArtShowInteface + "&" + para;
			break;
		case 4:
		    url = urlAppRecommendListInfoInteface;
		    break;
	    //评论和回复
		case 5:
		    // Requires "uuid" at an index above zero. For "page=1&uuid=ab" indexOf gives 7 and the
		    // reply list is chosen; a string starting with "uuid" gives 0 and falls through to the
		    // comment list.
		    if(TextUtils.indexOf(para, "uuid")>0)
		    {//回复列表
		        url = urlBaikeCommentReplyListInteface+"&"+para;
		    }else{//评论列表
		        url = urlBaikeCommentListInteface+"&"+para;
		    }
		    break;
		}
		return url;
	}
	
	/**
	 * 提取回复列表List Json数据
	 * @param jsonReplyListData
	 * @return
	 */
	public static ArrayList<CommentThreadReply> getCommentThreadReplyListData(
			String jsonReplyListData) {
		// Returns null for a network marker, a null input, text that is not a JSON object, a
		// "value" that is not an array, or any element missing a field. It also returns null, not
		// an empty list, when the array is absent or empty.
		ArrayList<CommentThreadReply> replyListData = null;//评论列表
		if (jsonReplyListData != null
                && (TextUtils.equals(jsonReplyListData, CommonTool.NETWORK_ERROR_TIP) || TextUtils
                        .equals(jsonReplyListData, NETWORK_NOT_CONNECT_TIP))) {
            return null;
        } else {
            JSONObject jsonThreadListObject = null;
            if (jsonReplyListData != null) {
                try {                    
                    jsonThreadListObject = new JSONObject(jsonReplyListData);
                } catch (JSONException e) {
                    Log.e(CommonTool.class.getName(), e.getMessage(),
                            e.fillInStackTrace());
                    Log.e(CommonTool.class.getName(),
                            "CommentThreadReplyList JSONData is Null: " + jsonReplyListData);
                    return null;
                }
            }
            if (jsonThreadListObject == null) {
                return null;
            } else {
                JSONArray jaReplyList = null;

                try {
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case leaves jaReplyList null; a "value" of another type makes
                    // getJSONArray throw, and the method returns null.
                    if (!jsonThreadListObject.isNull("value")) {
                        jaReplyList = jsonThreadListObject
                                .getJSONArray("value");
                    }
                } catch (JSONException e) {
                    Log.e(CommonTool.class.getName(), e.getMessage(),
                            e.fillInStackTrace());
                    return null;
                }

                // Only a non-empty array creates the list, which is why callers must treat null as
                // "no replies" as well as "error".
                if (jaReplyList != null && jaReplyList.length() > 0) {//如果有回复
                    replyListData = new ArrayList<CommentThreadReply>();
                    int n = jaReplyList.length();
                    for (int i = 0; i < n; i++) {
                        String userNick;
                        String content;
                        String replyTime = null;
                        try {
                            // Each element needs "userNick", "content" and "time"; if any one is
                            // missing, the whole result is discarded and null is returned, even
                            // when earlier replies parsed.
                            final JSONObject joThread = (JSONObject) jaReplyList
                                    .get(i);
                            //评论作者昵称
                            userNick = joThread
                                    .getString("userNick");
                          //评论内容
                            content = joThread
                                    .getString("content");
                            //评论时间
                            replyTime = joThread
                                    .getString("time");
                        } catch (JSONException e) {
                            Log.e(CommonTool.class.getName(), e.getMessage(),
                                    e.fillInStackTrace());
                            return null;
                        }

                        CommentThreadReply reply = new CommentThreadReply();
                        reply.userNick = userNick;
                        reply.content = content;
                        reply.replyTime = replyTime;
                          replyListData.add(reply);
                    }
                }
            }
        }
		return replyListData;
	}
	
	/**
	 * 提取评论列表List Json数据
	 * @param jsonThreadListData
	 * @return
	 */
	public static ArrayList<CommentThread> getCommentThreadListData(
			String jsonThreadListData) {
		// Follows the same rules as getCommentThreadListData's reply counterpart: null for
		// markers, null input, bad JSON, a missing or empty "value" array, or any faulty element.
		ArrayList<CommentThread> threadListData = null;//评论列表
		if (jsonThreadListData != null
                && (TextUtils.equals(jsonThreadListData, CommonTool.NETWORK_ERROR_TIP) || TextUtils
                        .equals(jsonThreadListData, NETWORK_NOT_CONNECT_TIP))) {
            return null;
        } else {
            JSONObject jsonThreadListObject = null;
            if (jsonThreadListData != null) {
                try {                    
                    jsonThreadListObject = new JSONObject(jsonThreadListData);
                } catch (JSONException e) {
                    Log.e(CommonTool.class.getName(), e.getMessage(),
                            e.fillInStackTrace());
                    Log.e(CommonTool.class.getName(),
                            "CommentThreadList JSONData is Null: " + jsonThreadListData);
                    return null;
                }
            }
            if (jsonThreadListObject == null) {
                return null;
            } else {
                JSONArray jaThreadList = null;

                try {
                    if (!jsonThreadListObject.isNull("value")) {
                        jaThreadList = jsonThreadListObject
                                .getJSONArray("value");
                    }
                } catch (JSONException e) {
                    Log.e(CommonTool.class.getName(), e.getMessage(),
                            e.fillInStackTrace());
                    return null;
                }

                if (jaThreadList != null && jaThreadList.length() > 0) {//如果有评论
                    threadListData = new ArrayList<CommentThread>();
                    int n = jaThreadList.length();
                    for (int i = 0; i < n; i++) {
                        String uuid;
                        String userNick;
                        String content;
                        String lastUpdateTime = null;
                        int replyCount;
                        
                        
                        try {
                            // Beyond the reply fields, each thread needs "uuid" and "replyNum".
                            // getInt also accepts a numeric string such as "3", as org.json
                            // coerces it.
                            final JSONObject joThread = (JSONObject) jaThreadList
                                    .get(i);
                          //评论唯一uuid
                            uuid = joThread.getString("uuid");
                          //评论作者昵称
                            userNick = joThread
                                    .getString("userNick");
                          //评论内容
                            content = joThread
                                    .getString("content");
                            //评论时间
                            lastUpdateTime = joThread
                                    .getString("time");
                            //评论下回复数量
                            replyCount  = joThread.getInt("replyNum");                            
                        } catch (JSONException e) {
                            Log.e(CommonTool.class.getName(), e.getMessage(),
                                    e.fillInStackTrace());
                            return null;
                        }

                        CommentThread thread = new CommentThread();
                        thread.uuid = uuid;
                        thread.userNick = userNick;
                        thread.content = content;
                        thread.lastUpdateTime = lastUpdateTime;
                        // The uuid kept here is what a caller later passes as "uuid=..." so that
                        // getIntefaceURL routes to the reply list.
                        thread.replyCount = replyCount;
                          threadListData.add(thread);
                    }
                }
            }
        }
		return threadListData;
	}
	/**
	 * 提取文章列表List Json数据
	 * 
	 * @param jsonArtListData
	 * @return
	 */
	public static ArrayList<Article> getArtListData(String jsonArtListData) {
		// Expects a reply shaped like {"value":{"articlelist":[...]}}, one level deeper than the
		// comment replies; the same null rules apply for markers, null input, bad JSON and faulty
		// items.
		ArrayList<Article> artListData = null;
		if (jsonArtListData != null
				&& (TextUtils.equals(jsonArtListData, CommonTool.NETWORK_ERROR_TIP) || TextUtils
						.equals(jsonArtListData, NETWORK_NOT_CONNECT_TIP))) {
			return null;
		} else {
			JSONObject jsonArtListObject = null;
			if (jsonArtListData != null) {
				try {
					jsonArtListObject = new JSONObject(jsonArtListData);
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(),
							e.fillInStackTrace());
					Log.e(CommonTool.class.getName(),
							"ArticleList JSONData is Null: " + jsonArtListData);
					return null;
				}
			}
			if (jsonArtListObject == null) {
				return null;
			} else {
				JSONArray jaArtList = null;

				try {
					// getJSONObject throws when "value" is missing or not an object, and the catch
					// below turns that into a null result.
					jsonArtListObject = jsonArtListObject
							.getJSONObject("value");
					// Besides JSON null, the literal string "null" also counts as "no list", so
					// "articlelist":"null" yields a null result instead of a failing getJSONArray
					// call.
					if (!jsonArtListObject.isNull("articlelist")
							&& !TextUtils.equals("null", jsonArtListObject
									.getString("articlelist"))) {
						jaArtList = jsonArtListObject
								.getJSONArray("articlelist");
					}

				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(),
							e.fillInStackTrace());
					return null;
				}

				if (jaArtList != null && jaArtList.length() > 0) {
					artListData = new ArrayList<Article>();
					int n = jaArtList.length();
					for (int i = 0; i < n; i++) {
						int art_id;
						String art_title;
						String art_summary;
						String art_image_url;
						try {
							final JSONObject joArt = (JSONObject) jaArtList
									.get(i);
							// "id" must be an integer; title, summary and image_url must be
							// present, or the whole list is dropped.
							art_id = joArt.getInt("id");
							art_title = joArt.getString("title");
							art_summary = joArt.getString("summary");
							art_image_url = joArt.getString("image_url");
						} catch (JSONException e) {
							Log.e(CommonTool.class.getName(), e.getMessage(),
									e.fillInStackTrace());
							return null;
						}

						Article art = new Article();
						art.setArt_id(art_id);
						art.setArt_title(art_title);
						art.setArt_summary(art_summary);
						art.setArt_image_url(art_image_url);
						artListData.add(art);
					}
				}
			}
		}
		return artListData;
	}

	/**
	 * 提取应用列表List Json数据
	 * 
	 * @param jsonAppListData
	 * @return
	 */
	public static ArrayList<App> getAppListData(String jsonAppListData) {
		// No marker test here: a marker string is not valid JSON, so it fails the parse below,
		// gets logged, and null is returned.
		ArrayList<App> appListData = null;
		JSONObject jsonAppListObject = null;
		if (jsonAppListData != null) {
			try {
				jsonAppListObject = new JSONObject(jsonAppListData);
			} catch (JSONException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(),
						e.fillInStackTrace());
				Log.e(CommonTool.class.getName(),
						"ArticleList JSONData is Null: " + jsonAppListData);
				return null;
			}
		}
		if (jsonAppListObject == null) {
			return null;
		} else {
			JSONArray jaAppList = null;

			try {
				// Same nesting as the article list, with the array under "value" then "applist",
				// including the literal "null" check.
				jsonAppListObject = jsonAppListObject.getJSONObject("value");
				if (!jsonAppListObject.isNull("applist")
						&& !TextUtils.equals("null", jsonAppListObject
								.getString("applist"))) {
					jaAppList = jsonAppListObject.getJSONArray("applist");
				}

			} catch (JSONException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(),
						e.fillInStackTrace());
				return null;
			}

			if (jaAppList != null && jaAppList.length() > 0) {
				appListData = new ArrayList<App>();
				int n = jaAppList.length();
				for (int i = 0; i < n; i++) {
					long app_id;
					long app_category_id;
					String app_title;
					String app_summary;
					String app_icon;
					String app_url;
					try {
						final JSONObject joApp = (JSONObject) jaAppList
								.get(i);
						// Ids are read as longs, unlike the int ids of articles, and each app also
						// needs "category_id" and "app_url".
						app_id = joApp.getLong("id");
						app_category_id = joApp.getLong("category_id");
						app_title = joApp.getString("title");
						app_summary = joApp.getString("summary");
						app_icon = joApp.getString("image_url");
						app_url = joApp.getString("app_url");
					} catch (JSONException e) {
						Log.e(CommonTool.class.getName(), e.getMessage(),
								e.fillInStackTrace());
						return null; 
					}

					App app = new App();
					app.setApp_id(app_id);
					app.setApp_category_id(app_category_id);
					app.setApp_title(app_title);
					app.setApp_summary(app_summary);
					app.setApp_icon(app_icon);
					app.setApp_url(app_url);
					appListData.add(app);
				}
			}
		}
		return appListData;
	}

	/**
	 * 获取文章Json数据
	 * 
	 * @param para
	 * @param currentActivity
	 * @return
	 */
	public static String getArtJsonData(String para, Activity currentActivity) {
		// Type 3 selects the article view endpoint; the result may be a marker string rather than
		// JSON.
		String URL_art_show = CommonTool.getIntefaceURL(3, para);
		return CommonTool.getDataFromUrl(URL_art_show,
				currentActivity);
	}

	/**
	 * 获取圈子用户信息Json数据
	 * 
	 * @param para
	 * @param currentActivity
	 * @return
	 */
	public static String getArtUserInfoJsonData(String para,
			Activity currentActivity) {
		// Type 0 selects the base info endpoint; as with getArtJsonData, callers must test the
		// result for marker strings.
		String urlBaikeBaseInfo = CommonTool.getIntefaceURL(0, para);
		return CommonTool.getDataFromUrl(urlBaikeBaseInfo,
				currentActivity);
	}

	/**
	 * 获取网络文本数据(并且不支持Gzip)
	 * 
	 * @param urlstr
	 * @return
	 */
	public static String getDataFromUrlByNoGZip(String urlstr) {

		// Unlike getDataFromUrl, this sends no Accept-Encoding header, does no connectivity check,
		// and returns null instead of a marker on a non-200 reply or any exception.
		try {
			URL url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// readStream closes the connection's input stream itself; the bytes are always
				// decoded as UTF-8.
				byte[] data = readStream(conn.getInputStream());
				return new String(data, "UTF-8");
			}
		} catch (MalformedURLException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(),
					e.fillInStackTrace());
		} catch (IOException e) {
            Log.e(CommonTool.class.getName(), e.getMessage(),
                    e.fillInStackTrace());
        } catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage(),
					e.fillInStackTrace());
		}
		return null;
	}

	/**
	 * 获取网络图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmapFromUrl(String url,
			Activity currentActivity) {
		// Returns null on a non-200 status, on a ClientProtocolException or IOException, or when
		// BitmapFactory cannot decode the bytes. The activity's application must be an
		// ApplicationEx, since its shared client is used.
		Bitmap bm = null;
		int timeoutConnection=10*1000;  
        int timeoutSocket=10*1000;  		
		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters,  
                timeoutConnection);//设置连接超时  
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);//设置请求超时  
		HttpGet httpRequest = new HttpGet(url);
		try {
		    ApplicationEx app = (ApplicationEx) currentActivity.getApplication();
		    HttpClient httpClient = app.getHttpClient();

		    HttpResponse httpResponse = httpClient
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = httpResponse.getEntity().getContent();
				BufferedInputStream bin = new BufferedInputStream(in);
				// The whole image is decoded at full size straight from the buffered network
				// stream.
				bm = BitmapFactory.decodeStream(bin);
				if (bin != null) {
					in.close();
					bin.close();
					bin = null;
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(),
					e.fillInStackTrace());
		} catch (IOException e) {
            Log.e(CommonTool.class.getName(), e.getMessage(),
                    e.fillInStackTrace());
        }
		return bm;
	}

	public static String postDataToUrl(String url,
			Activity currentActivity, List<NameValuePair> nvps,
			List<Cookie> CookieList) {
		// Starts as the error marker, so every path that does not reach a 200 reply returns it
		// unchanged.
		String result_str = NETWORK_ERROR_TIP; // 默认的请求出错

		// No request is built when offline; the caller gets the not-connected marker instead.
		if (!checkNetWorkStatusWithoutNetSetting(currentActivity)) {
			return CommonTool.NETWORK_NOT_CONNECT_TIP;// 请先设置好网络
		}else
		{
		    int timeoutConnection=10*1000;  
	        int timeoutSocket=10*1000;  	        
	        HttpParams httpParameters = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);//设置连接超时  
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);//设置请求超时            
	        HttpPost httpPost = new HttpPost(url); // 自定义的接口地址
	        
	        try {
			    ApplicationEx app = (ApplicationEx) currentActivity.getApplication();
			    HttpClient httpClient = app.getHttpClient();
	            // Parameters are sent as a UTF-8 form-encoded body.
	            httpPost.setEntity(new UrlEncodedFormEntity(nvps,
	                    HTTP.UTF_8)); // 把参数值付给http
	            HttpResponse httpResponse = null;
	            // With a list, a new BasicCookieStore in a per-call HttpContext carries the
	            // cookies and null entries are skipped; with null, the client runs without an
	            // explicit context.
	            if (CookieList!=null) { // 如果重新发送的请求带着Cookie信息
	                CookieStore cookieStore = new BasicCookieStore();
	                int cookieLength = CookieList.size();
	                for(int i=0; i<cookieLength; i++)
	                {   
	                    Cookie cookie = CookieList.get(i);
	                    if(cookie!=null)                    
	                    cookieStore.addCookie(cookie);
	                }
	                HttpContext httpContext = new BasicHttpContext();
	                httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	                httpResponse = httpClient
	                        .execute(httpPost, httpContext);
	            }else {
	                httpResponse = httpClient.execute(httpPost);
	            }

	            // Only status 200 replaces the marker; EntityUtils.toString reads the entity with
	            // the charset the entity declares.
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) // 返回相应码为200，响应成功
	            {
	                HttpEntity entity = httpResponse.getEntity();

	                // 返回的数据结果
	                result_str = EntityUtils.toString(entity);

	            }
	        } catch (ClientProtocolException e) {
	            Log.e(CommonTool.class.getName(), e.getMessage(),
	                    e.fillInStackTrace());
	        } catch (IOException e) {
	            Log.e(CommonTool.class.getName(), e.getMessage(),
	                    e.fillInStackTrace());
	        } catch (Exception e) {
	            Log.e(CommonTool.class.getName(), e.getMessage(),
	                    e.fillInStackTrace());
	        }	        
		}
		return result_str;
	}

	
	/**
	 * 获取网络文本的数据
	 * 
	 * @param url
	 * @return
	 */
	public static String getDataFromUrl(String url,
			Activity currentActivity) {
		// Same contract as postDataToUrl: the not-connected marker when offline, the error marker
		// for a non-200 status or any exception, otherwise the body text.
		String result_str = NETWORK_ERROR_TIP; // 默认的请求出错

		if (!checkNetWorkStatusWithoutNetSetting(currentActivity)) {
			return CommonTool.NETWORK_NOT_CONNECT_TIP;// 请先设置好网络
		}else
		{
		    int timeoutConnection=10*1000;  
	        int timeoutSocket=10*1000;  		
	        HttpParams httpParameters = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);//设置连接超时  
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);//设置请求超时  
	        HttpGet httpRequest = new HttpGet(url);
	        // Asks for compressed replies; decompression is done by hand below, based on the
	        // Content-Encoding header.
	        httpRequest.setHeader("Accept-Encoding","gzip, deflate");
	        
	        try {
			    ApplicationEx app = (ApplicationEx) currentActivity.getApplication();
			    
	            HttpClient httpClient = app.getHttpClient();
	            HttpResponse httpResponse = httpClient.execute(httpRequest);

	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) // 返回相应码为200，响应成功
	            {
	                Header headerResponse = httpResponse.getLastHeader("Content-Encoding");
	                // Lower-cases the last Content-Encoding header and looks for "gzip" as a
	                // substring; any other encoding is read as plain bytes.
	                if((headerResponse!=null)&&(headerResponse.getValue()!=null)&&(TextUtils.indexOf(headerResponse.getValue().toLowerCase(), "gzip")>=0))
	                {
	                    InputStream in =  httpResponse.getEntity().getContent();
	                    GZIPInputStream gzin = new GZIPInputStream(in);
	                    byte[] data = readStream(gzin);
	                    in.close();
	                    // Both branches decode the body as UTF-8, whatever charset the server
	                    // declares.
	                    result_str = new String(data, "UTF-8");
	                }else
	                {
	                    // 返回的字符串数据结果
	                    InputStream in =  httpResponse.getEntity().getContent();
	                    byte[] data = readStream(in);
	                    in.close();
	                    result_str = new String(data, "UTF-8");
	                }
	            }
	        } catch (ClientProtocolException e) {
	            Log.e(CommonTool.class.getName(), e.getMessage(),
	                    e.fillInStackTrace());
	        } catch (IOException e) {
	            Log.e(CommonTool.class.getName(), e.getMessage(),
	                    e.fillInStackTrace());
	        } catch (Exception e) {
	            Log.e(CommonTool.class.getName(), e.getMessage(),
	                    e.fillInStackTrace());
	        }
	        
		}
		return result_str;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. A 2500-byte body takes reads of
	 * 1024, 1024 and 452 bytes. The input stream is closed here, so callers must not read it
	 * again.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * 获取网络文本的JSON数据
	 * 
	 * @param url
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject getJsonObj(String url, Activity currentActivity) throws JSONException {
		// An empty reply gives null. A marker string is not JSON, so when the fetch fails the
		// caller gets a JSONException, not a null.
		JSONObject jsonObj = null;
		String jsonData = CommonTool.getDataFromUrl(url, currentActivity);
		if (jsonData != null && !TextUtils.isEmpty(jsonData)) {
			jsonObj = new JSONObject(jsonData);
		}
		return jsonObj;
	}

	/**
	 * 判断是否存在可用的网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getActiveNetworkInfo returns null and the method reports false.
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}

	/**
	 * 显示信息Dialog
	 * 
	 * @param dlg_title
	 * @param dlg_message
	 * @param dlg_button_text
	 */
	public static void showAlertDlg(final Activity activity, String dlg_title,
			String dlg_message, final String dlg_button_text) {
		try {
			// Used with a single button; the click handler acts only on one particular label.
			AlertDialog dlg = new AlertDialog.Builder(activity).create();
			dlg.setTitle(dlg_title); // 设置提示
			dlg.setMessage(dlg_message); // 设置提示内容
			dlg.setButton(dlg_button_text,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Only the exit label triggers this: it first brings up the home
							// screen in a new task, then kills this process, so the activity's own
							// lifecycle callbacks are skipped.
							if (TextUtils.equals("退出", dlg_button_text)) {
								// 模拟退出
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(startMain);
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}
						}
					});
			dlg.show(); // 显示
		} catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage());
		}
	}

	/**
	 * 判断缓存是否存在或者判断是否存在可用的网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkCacheAndNetWork(Context context, String url,
			int cacheDays, int cacheLocation, int filetype, int isReadCache) {
		// The cache test comes first, so the network is checked only when FileTool.checkFileCache
		// reports false; the result means "cached data or a network is available".
		boolean hasCache = FileTool.checkFileCache(url, cacheDays,
				cacheLocation, context, filetype, isReadCache);
		if (!hasCache) {
			hasCache = CommonTool.checkNetWorkStatusWithoutNetSetting(context);
		}
		return hasCache;
	}

	/**
	 * 判断缓存是否存在或者判断是否存在可用的网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkCacheAndNetWorkWithNetSetting(Context context,
			String url, int cacheDays, int cacheLocation, int filetype,
			int isReadCache) {
		// Same as checkCacheAndNetWork, except that the fallback is checkNetWorkStatus, which may
		// show the network settings dialog when offline.
		boolean hasCache = FileTool.checkFileCache(url, cacheDays,
				cacheLocation, context, filetype, isReadCache);
		if (!hasCache) {
			hasCache = CommonTool.checkNetWorkStatus(context);
		}
		return hasCache;
	}

	/**
	 * 检测网络状态，是否可以用
	 * 
	 * @return
	 */
	public static boolean checkNetWorkStatusWithoutNetSetting(Context context) {
		// Shows no UI, so it can be called with any Context; getDataFromUrl and postDataToUrl use
		// it before every request.
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager == null) {
			netSataus = false;
		} else {
			NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();

			if (cwjManager != null && networkInfo != null) {
				netSataus = networkInfo.isAvailable();
			}
		}
		return netSataus;
	}

	/**
	 * 检测网络状态，是否可以用
	 * 
	 * @return
	 */
	public static boolean checkNetWorkStatus(final Context context) {
		// Does the same test as checkNetWorkStatusWithoutNetSetting, but may also prompt the user
		// to open the network settings.
		boolean netSataus = false;
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cwjManager == null) {
				netSataus = false;
			} else {
				NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();

				if (cwjManager != null && networkInfo != null) {
					netSataus = networkInfo.isAvailable();
				}
				// The dialog is skipped when the context is the tab host activity, matched by its
				// class name, and shown only when no network is available.
				if (!TextUtils.equals(context.getClass().getName(),
						"com.welnetro.androidbaike.TabWidget") && !netSataus) {
					AlertDialog.Builder b = new AlertDialog.Builder(context)
							.setTitle("没有可用的网络").setMessage("是否对网络进行设置?");

					b.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Sets result code 2 on the calling activity, then starts the wireless
							// settings screen with request code 2. The context must therefore be
							// an Activity, or the click throws.
							Intent mIntent = new Intent("/");
							((Activity) context).setResult(2, mIntent);
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							mIntent.setComponent(comp);
							mIntent.setAction("android.intent.action.VIEW");
							((Activity) context).startActivityForResult(mIntent,
									2);
						}
					}).setNeutralButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
				}
			}
		} catch (Exception e) {
			// Any exception, including a failed cast or a failed dialog, makes the method report
			// the network as available.
			netSataus = true;
			Log.e(CommonTool.class.getName(), e.getMessage());
		}
		return netSataus;
	}

	/**
	 * 设置全局变量
	 * 
	 * @param type
	 *            变量类型
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public static void setGlobal(String type, String key, String value,
			Context context) {
		// The type names a private SharedPreferences file, so "User" and "Config" keys live in
		// separate files; commit writes synchronously before returning.
		SharedPreferences.Editor sharedata = context.getSharedPreferences(type,
				Context.MODE_PRIVATE).edit();
		sharedata.putString(key, value);
		sharedata.commit(); // 最后一个提交用于确定你全部的前面的编辑
	}

	/**
	 * 得到全局变量的值
	 * 
	 * @param type
	 *            变量类型
	 * @param key
	 *            键
	 * @return
	 */
	public static String getGlobal(String type, String key, Context context) {
		SharedPreferences sharedata = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		// Returns null when the key was never set or was removed; isLogin and getUUID rely on that
		// null.
		return sharedata.getString(key, null);// 第二个参数：返回未找到的值
	}

	/**
	 * 删除一个全局变量的值
	 * 
	 * @param type
	 *            变量类型
	 * @param key
	 *            键
	 */
	public static void removeGlobal(String type, String key, Context context) {
		// Removing a key makes later getGlobal calls return null, which is how logoff ends the
		// login state seen by isLogin.
		SharedPreferences.Editor sharedata = context.getSharedPreferences(type,
				Context.MODE_PRIVATE).edit();
		sharedata.remove(key);
		sharedata.commit(); // 最后一个提交用于确定你全部的前面的编辑
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int parsePx(Activity currentActivity, int dips) {
	    int pixs= dips;
		try {
			float scale = currentActivity.getResources()
					.getDisplayMetrics().density;
			// Adds 0.5 before truncating to round to the nearest pixel. 10 dips at density 1.5
			// gives 15.5, then 15; on any exception the dip value is returned unchanged.
			pixs = (int) (dips * scale + 0.5f);
		} catch (Exception e) {
		    Log.e(CommonTool.class.getName(), e.getMessage(), e);
		}
		return pixs;
	}

	/**
	 * 判断广告链接是否是Baike
	 * 
	 * @param adShowUrl
	 * @return
	 */
	public static boolean adIsWapOrBaike(String adShowUrl) {
		// 只判断baike
		boolean isBaike = false;
		try {
			// matches() must fit the whole string, and the leading and trailing .* let the dotted
			// domain in the pattern appear anywhere in it. A null URL throws inside the try and
			// yields false.
			Pattern pattern = Pattern.compile("^.*[.]baike[.]com.*$");
			Matcher matcher = pattern.matcher(adShowUrl);
			isBaike = matcher.matches();
		} catch (Exception e) {
			isBaike = Boolean.FALSE;
		}
		return isBaike;
	}

	/**
	 * 分析广告地址得到文章参数
	 * 
	 * @param adShowUrl
	 * @return
	 */
	public static String[] setArticleParam(String adShowUrl) {
		// Splits on "&" and keeps the text after the first "=" of matching pieces.
		// "a=1&article_id=42&baike_id=7" gives {"42","7"}; absent keys leave null slots, and a
		// later duplicate overwrites an earlier one.
		String[] resultArr = new String[2];
		try {
			String[] urlArr = adShowUrl.split("&");
			int n = urlArr.length;
			for (int i = 0; i < n; i++) {
				// Substring tests, so a piece containing both names is taken as article_id; the
				// baike_id branch runs only for pieces that lack "article_id".
				if (urlArr[i].indexOf("article_id") >= 0) {
					resultArr[0] = urlArr[i].substring(urlArr[i].indexOf("=") + 1,
							urlArr[i].length());
				} else if (urlArr[i].indexOf("baike_id") >= 0) {
					resultArr[1] = urlArr[i].substring(urlArr[i].indexOf("=") + 1,
							urlArr[i].length());
				}
			}
		} catch (Exception e) {
		}

		return resultArr;
	}

	/**
	 * 分析地址得到文章参数（取第一个"-"之后到其后第一个"."之前的部分）
	 * 
	 * @param url
	 * @return
	 */
	public static String setArticleParam2(String url) {
		// "item-123.html" gives "123". With no "-", indexOf is -1 and the search starts at 0; with
		// no "." after it, substring(0, -1) throws StringIndexOutOfBoundsException.
		int index1 = url.indexOf("-");
		String s = url.substring(index1 + 1, url.length());
		int index2 = s.indexOf(".");
		return s.substring(0, index2);
	}

	/**
	 * 设置ImageView远程加载图片
	 * 
	 * @param urlPic
	 *            URL路径
	 * @param iv
	 *            ImageView
	 * @return
	 */
	public static boolean setImageViewRemotePic(String urlPic, ImageView iv) {
		// Fetches and decodes the image on the calling thread, then sets it on the view. It
		// returns true only when a bitmap was decoded and set, and false on any exception.
		boolean isLoad = false;
		try {
			URL url = new URL(urlPic);

			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.connect();

			InputStream in = conn.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(in);
			Bitmap bm = BitmapFactory.decodeStream(bin);

			if (bin != null) {
				in.close();
				bin.close();
				bin = null;
			}
			if (bm != null) {
				iv.setImageBitmap(bm);
				isLoad = true;
			}
		} catch (Exception e) {
            Log.e(CommonTool.class.getName(), e.getMessage(),
                    e.fillInStackTrace());
		}
		return isLoad;
	}

	/**
	 * 取得当前分辨率低密度为1，中密度为2，高密度为3
	 * 
	 * @param currentActivity
	 * @return
	 */
	public static int getDensity(Activity currentActivity) {
		Display display = currentActivity.getWindowManager()
				.getDefaultDisplay();
		// Classifies by total pixel count rather than by real density. 480x800 = 384000 gives 3,
		// 320x480 = 153600 gives 2, and anything below 76800 also stays at 1.
		long mDensity = display.getWidth() * display.getHeight();
		int densityType = 1;
		if (mDensity >= 384000) {
			densityType = 3; 
		} else if (mDensity < 384000 && mDensity >= 153600) {
			densityType = 2;
		} else if (mDensity < 153600 && mDensity >= 76800) {
			densityType = 1;
		}
		return densityType;
	}

	/**
	 * 恢复广告图片
	 */
	public static void restoreAdImage(ImageView adsImage) {
	    // Falls back to 24 when the resource string is not a valid integer.
	    int casheAd = 24;
		try {
			casheAd = Integer.parseInt(adsImage.getContext().getString(
					R.string.cache_time_ad));
		} catch (NumberFormatException e) {
		}
		AdSetTask adt = new AdSetTask();
		// The context, the cache value, 0 and the view are passed in this order as AdSetTask's
		// execute arguments.
		adt.execute(adsImage.getContext(), casheAd, 0, adsImage);
	}

	/**
	 * 发送分享消息
	 * 
	 * @param action
	 * @param title
	 * @param activity
	 * @param subject
	 * @param content
	 */
	public static void startActivityAction(String action, String title,
			Activity activity, String subject, String content) {
		try {
			// Sends a plain-text chooser with subject and body. Failures, such as no app handling
			// the action, are logged, not thrown.
			Intent intent = new Intent(action);

			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent
					.putExtra(Intent.EXTRA_TEXT, content);
			activity.startActivity(Intent.createChooser(intent,
					title));
		} catch (Exception e) {
		    Log.e(CommonTool.class.getName(), e.getMessage(), e);
		}
	}
	/**
	 * 发送分享消息
	 * 
	 * @param action
	 * @param title
	 * @param context
	 * @param subject
	 * @param content
	 * @param type 可以发送的类型
	 * @param res_url 路径
	 */
	public static void startActivityAction(String action, String title,
			Context context, String subject, String content, String type,String res_url) {
		// Starts as plain text. The type argument replaces it only when a cached file for res_url
		// exists and is attached.
		Intent shareIntent = new Intent(action);
		shareIntent.setType("text/plain");
		if (res_url!=null && !TextUtils.isEmpty(res_url)) {//这个url可以是短信或者邮箱内容中的图片,附件等
			// The file is attached only if FileTool.getUpdatedFileCache returns content and
			// getCacheFilePathName yields a file that exists on disk.
			Object fileContent = FileTool.getUpdatedFileCache(
					res_url, 30*24, 1, context, 1, 1);
			File f = null;
			if (fileContent != null) {
				f = FileTool.getCacheFilePathName(res_url,1,context,1,null);
			}
			if (f != null && f.exists()) {
				StringBuffer urlSB = new StringBuffer("");
				urlSB.append("file://");
				urlSB.append(f.getAbsolutePath());
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(urlSB.toString()));
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	// 设置URI读取权限
				shareIntent.setType(type);
			}
		}
		// The body is put both under "sms_body" and EXTRA_TEXT, so SMS apps and other share
		// targets each find it.
		shareIntent.putExtra("sms_body", content);
		shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(Intent.createChooser(shareIntent, title));
	}
	/**
	 * MD5加密
	 * 
	 * @param input
	 * @return
	 */
	public static String getMD5Str(String input) {
		// Hashes the UTF-8 bytes and returns 32 lowercase hex characters; any exception, including
		// a null input, makes it return null.
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bDigests = md.digest(input.getBytes("UTF-8"));
			s = byte2hex(bDigests);
		} catch (Exception e) {
            Log.e(CommonTool.class.getName(), e.getMessage(), e.fillInStackTrace());
		}
		return s;
	}

	private static String byte2hex(byte[] b) {
		String hs = "";
		String stmp;
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF turns a negative byte into 0..255, so -1 becomes "ff"; a single
			// digit is padded, so 5 becomes "05".
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toLowerCase();
	}

	/**
	 * 将网络错误标识转换为提示文字，非网络错误时返回null
	 * 
	 * @param info
	 * @return
	 */
	public static String dealNetworkError(String info) {
		// Maps each marker to user-facing text; any other string, including null and real data,
		// returns null, which callers read as "no network error".
		if (TextUtils.equals(info, CommonTool.NETWORK_ERROR_TIP)) {
			return new String("网络连接错误，请设置好网络后，通过菜单键进行刷新");
		} else if (TextUtils.equals(info, CommonTool.NETWORK_NOT_CONNECT_TIP)) {
			return new String("无网络连接，请稍候重试");
		} else {
			return null;
		}
	}

	/**
	 * 判断是否为网络错误标识，是则原样返回，否则返回null
	 * 
	 * @param info
	 * @return
	 */
	public static String judgeNetworkError(String info) {
		// Returns the marker itself or null, so a null result means the string is a server reply
		// worth parsing.
		if (TextUtils.equals(info, CommonTool.NETWORK_ERROR_TIP)
				|| TextUtils.equals(info, CommonTool.NETWORK_NOT_CONNECT_TIP)) {
			return info;
		} else {
			return null;
		}
	}

	/**
	 * Toast 消息提示
	 * 
	 * @param context
	 * @param info_tip
	 */
	public static void showToastTip(Context context, String info_tip) {
		Toast.makeText(context, info_tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toast长消息提示
	 * 
	 * @param context
	 * @param info_tip
	 */
	public static void showToastLongTip(Context context, String info_tip) {
		Toast.makeText(context, info_tip, Toast.LENGTH_LONG).show();
	}

	/**
	 * app提示升级
	 */
	public static void getApkUpdateInfo(Activity activity) {
		// Reads the update endpoint from resources, fetches it, and copies the entry for this app
		// into ApkUpdateInfo's static fields. If the fetch fails or no entry matches, those fields
		// keep whatever they held before.
		urlAppUpdateInfoInteface = activity.getString(R.string.app_update_url);
		if (urlAppUpdateInfoInteface != null) {
			String jsonDataUpdate = CommonTool.getDataFromUrl(
					urlAppUpdateInfoInteface, activity);
			// A null mapping means the reply is not a marker; it may still be invalid JSON, which
			// the JSONException catch below handles.
			if (CommonTool.dealNetworkError(jsonDataUpdate) == null) {
				JSONArray ja;
				try {
					ja = new JSONObject(jsonDataUpdate).getJSONArray("value");
					if (ja != null && ja.length() > 0) {
						int localAppID = 0;
						try {
							localAppID = Integer.parseInt(activity
									.getString(R.string.app_baike_id));
						} catch (NumberFormatException e) {
						}
						// A resource that is not a number, or is 0, leaves localAppID at 0 and
						// skips the search entirely.
						if (localAppID != 0) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jsAppApkInfo = ja.getJSONObject(i);
								if (jsAppApkInfo != null
										&& jsAppApkInfo.getInt("baikeid") == localAppID) {
									// The installed version comes from the PackageManager, and the
									// server version from "versioncode" and "versionname" of the
									// matched entry.
									ApkUpdateInfo.localVersionCode = activity
											.getPackageManager()
											.getPackageInfo(
													activity.getPackageName(),
													0).versionCode;
									ApkUpdateInfo.localVersionName = activity
											.getPackageManager()
											.getPackageInfo(
													activity.getPackageName(),
													0).versionName;
									ApkUpdateInfo.serverVersionCode = jsAppApkInfo
											.getInt("versioncode");
									ApkUpdateInfo.serverVersionName = jsAppApkInfo
											.getString("versionname");
									ApkUpdateInfo.downloadURL = jsAppApkInfo
											.getString("downloadurl");
									ApkUpdateInfo.updateContent = jsAppApkInfo
											.getString("updatecontent");
									
									ApkUpdateInfo.downloadDir = "/temp/";
									ApkUpdateInfo.packageName = activity
											.getPackageName();
									ApkUpdateInfo.appName = activity
											.getString(R.string.app_name);

									break;
								}
							}
						}
					}
				} catch (JSONException e) {
                    Log.e(CommonTool.class.getName(), e.getMessage(),
                            e.fillInStackTrace());                    
				} catch (PackageManager.NameNotFoundException e) {
                    Log.e(CommonTool.class.getName(), e.getMessage(),
                            e.fillInStackTrace());
				}
			}
		}
	}

	/**
	 * 判断是需要升级
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isUpdateApp(Activity activity) {
		// Returns false with no mounted external storage or no network. On WIFI it always returns
		// true. On other connections it returns false only when a stored timestamp parses and is
		// recent enough.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return false;
		} else if (!CommonTool.checkNetWorkStatusWithoutNetSetting(activity)) {
			return false;
		} else if (!"WIFI".equals(CommonTool.getNetConnectType(activity))) {
			// The "update_app_time" value in the "data" preferences must use the yyyy-MM-dd
			// HH:mm:ss format; when it is missing or does not parse, the method falls through to
			// true.
			String update_app_time = activity.getSharedPreferences("data",
					Context.MODE_PRIVATE).getString("update_app_time", null);
			if (update_app_time != null) {
				long cur_time_long = System.currentTimeMillis();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date update_app_date = sdf.parse(update_app_time);
					long update_app_time_long = update_app_date.getTime();
					// Elapsed milliseconds since the stored time are compared with the constant;
					// at or below it, no update is reported.
					if (cur_time_long - update_app_time_long <= 1147278944000L) {
						return false;
					}
				} catch (ParseException e) {
				}
			}
		}
		return true;
	}

	/***
	 * 说明 : 获取实时网络状态，并返回网络类型 MOBILE,WIFI,OTHER，无可用网络时返回null
	 * 
	 * @param context
	 * @return 网络类型字符串
	 */
	public static String getNetConnectType(Context context) {
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		String netType = null;
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Returns null when there is no active network or it is not available; otherwise MOBILE,
		// WIFI, or OTHER for any other connection type.
		if (info != null && info.isAvailable()) {
			int type = info.getType();
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				netType = "MOBILE";
				break;
			case ConnectivityManager.TYPE_WIFI:
				netType = "WIFI";
				break;
			default:
				netType = "OTHER";
			}
		}
		return netType;
	}
	/**
     * 获取设备UUID
     * 
     * @param context
     * @return
     */
	public static String getUUID(Context context){
		// Uses the telephony device id when there is one. Otherwise it uses a random UUID kept
		// under "Config"/"uuid", so the same value is returned on later calls.
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 	
		String imei = telephonyManager.getDeviceId();
		if(null == imei){
			String strUuid = CommonTool.getGlobal("Config", "uuid", context);
			if(null == strUuid){	
				UUID uuid = UUID.randomUUID();
				strUuid = uuid.toString();
				CommonTool.setGlobal("Config", "uuid", strUuid, context);
			}
			return strUuid;
		}
		return imei;
	}
	
	/**
     * 获取设备可用IP
     * 
     * @return
     */
    public static String getIp(){
    	// Keeps the first public IPv4 address found; failing that, the last site-local IPv4
    	// address seen; null when there is neither.
    	String localip = null;// 本地IP，如果没有配置外网IP则返回它
    	String netip = null;// 外网IP
    	 
    	try {
        	Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
        	boolean finded = false;// 是否找到外网IP
        	// The flag stops the outer scan once a public address is found; the inner loop ends at
        	// the same point through its break.
        	while (netInterfaces.hasMoreElements() && !finded) {
        	NetworkInterface ni = netInterfaces.nextElement();
        	Enumeration<InetAddress> address = ni.getInetAddresses();
        		while (address.hasMoreElements()) {
            		InetAddress ip = address.nextElement();
            		// A colon in the text form marks an IPv6 address, so only IPv4 addresses
            		// qualify in both branches; loopback addresses are always skipped.
            		if (!ip.isSiteLocalAddress()
                		&& !ip.isLoopbackAddress()
                		&& ip.getHostAddress().indexOf(":") == -1) {// 外网IP
            			netip = ip.getHostAddress();
            			finded = true;
            			break;
            		} else if (ip.isSiteLocalAddress()
                		&& !ip.isLoopbackAddress()
                		&& ip.getHostAddress().indexOf(":") == -1) {// 内网IP
            			localip = ip.getHostAddress();
            		}
        		}
        	}
    	} catch (SocketException e) {
    		Log.e(CommonTool.class.getName(), e.getMessage(),
                    e.fillInStackTrace());
    	}
    	 
	   // A non-empty public address beats any private one.
	   if (netip != null && !"".equals(netip)) {
	       return netip;
	   } else{
	       return localip;
	   }
    }
    
    //自动登陆
	public static boolean autoLogin(Context context){
    	// Runs only when a stored "hduser" value exists. It posts that value with the app id, the
    	// device id from getUUID and the platform name, and returns true only when the reply has
    	// status 1 and a "value" object with "hduser".
    	String strHduser = CommonTool.getGlobal("User", "hduser", context);
    	if(null != strHduser){
    		
    		String strSourceId = context.getString(R.string.app_baike_id);
    		String strId = CommonTool.getUUID(context);
    		String strMobileType = "android";
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("hduser", strHduser));
			nvps.add(new BasicNameValuePair("sourceId", strSourceId));
			nvps.add(new BasicNameValuePair("id", strId));
			nvps.add(new BasicNameValuePair("mobileType", strMobileType));
			
			String strUrlAutologin = "http://passport.welnetro.com/mobile/autoLogin.do";
			// The context is cast to Activity because postDataToUrl needs one, so calling this
			// with another kind of Context throws ClassCastException.
			String strRet = CommonTool.postDataToUrl(strUrlAutologin, (Activity)context, nvps, null);
			if(CommonTool.judgeNetworkError(strRet) == null){

                try {
                    JSONObject jsonobjAutologin = new JSONObject(strRet);
                    if(null != jsonobjAutologin && !jsonobjAutologin.isNull("status")){
                        int intStatus = jsonobjAutologin.getInt("status");
                        if(intStatus == 1){
                            //get cookie
                            if(!jsonobjAutologin.isNull("value")){
                                JSONObject jsonobjValue = jsonobjAutologin.getJSONObject("value");
                                // The refreshed session data replaces the four stored "User" keys;
                                // isLogin reads the "hduser" one.
                                if(null != jsonobjValue && !jsonobjValue.isNull("hduser")){
                                    CommonTool.setGlobal("User", "hduser", jsonobjValue.getString("hduser"), context);
                                    CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), context);
                                    CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), context);
                                    CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), context);
                                    
                                    return true;
                                }
                            }
                        }
                    }
 
                } catch (JSONException e) {
                    Log.e(CommonTool.class.getName(), e.getMessage(),
                            e.fillInStackTrace());
                }
			}
			
    	}
    	return false;
    }
    
    //注销
	public static boolean logoff(Context context){
    	// Runs only for a stored "userId". On a reply with status 1 it removes the four "User"
    	// keys, so isLogin then returns false.
    	String strUserId = CommonTool.getGlobal("User", "userId", context);
    	if(null != strUserId){
    		
    		String strSourceId = context.getString(R.string.app_baike_id);
    		String strId = CommonTool.getUUID(context);
    		String strMobileType = "android";

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("userId", strUserId));
			nvps.add(new BasicNameValuePair("sourceId", strSourceId));
			nvps.add(new BasicNameValuePair("id", strId));
			nvps.add(new BasicNameValuePair("mobileType", strMobileType));
			
			String strUrlLogoff = "http://passport.welnetro.com/mobile/logout.do";
			// As in autoLogin, the context must be an Activity; a marker reply or invalid JSON
			// makes the method return false and keeps the stored keys.
			String strRet = CommonTool.postDataToUrl(strUrlLogoff, (Activity)context, nvps, null);
			if(CommonTool.judgeNetworkError(strRet)==null){
				try {
                    JSONObject jsonobjLogout = new JSONObject(strRet);
                    if(null != jsonobjLogout && !jsonobjLogout.isNull("status")){
                        int intStatus = jsonobjLogout.getInt("status");
                        if(intStatus == 1){
                            CommonTool.removeGlobal("User", "hduser", context);
                            CommonTool.removeGlobal("User", "userId", context);
                            CommonTool.removeGlobal("User", "userIden", context);
                            CommonTool.removeGlobal("User", "userNick", context);
                        
                    	return true;
                    	}
                    }
				} catch (JSONException e) {
		            Log.e(CommonTool.class.getName(), e.getMessage(),
		                    e.fillInStackTrace());
				}
			}
			
    	}
    	return false;
    }
    
    public static boolean isLogin(Context context){
    	// Logged in means only that a "hduser" value is stored; the server is not asked.
    	String cookieUser = CommonTool.getGlobal("User", "hduser", context);
    	if(null != cookieUser){
    		return true;
    	}
    	return false;
    }
    
    /**
	 * 获取收藏文章ID列表(分页)
	 * 
	 * @param intPageNow
	 * @param context
	 * @return
	 */
	public static List<Integer> getFavArtIdDepartList(int intPageNow, Context context) {
		// The favourites are stored as a JSON array of ints under "Config"/"favList". An empty,
		// missing or unparseable list gives null rather than an empty list.
		String strFavList = CommonTool.getGlobal("Config", "favList", context);
		JSONArray jsonarrayFavList = null;
		if (strFavList != null) {
			try {
				jsonarrayFavList = new JSONArray(strFavList);
			} catch (JSONException e) {
                Log.e(UITool.class.getName(), e.getMessage(),
                        e.fillInStackTrace());
			}
		}
		int intFavArtAllCount = (jsonarrayFavList == null)?0:jsonarrayFavList.length();
		if (jsonarrayFavList != null && intFavArtAllCount > 0) {
			String strArtFavPagePerCount = context.getString(R.string.art_list_per_count);
			// The page size comes from a string resource; a non-numeric value throws
			// NumberFormatException out of this method.
			int intArtFavPagePerCount = Integer.parseInt(strArtFavPagePerCount);
			// Pages start at 1. With 10 per page and 25 ids, page 2 covers indexes 10 to 19, and
			// page 3 covers 20 to 29, clamped to 24. A page past the end has start above end and
			// gives an empty list.
			int intArtFavPageStart = (intPageNow - 1) * intArtFavPagePerCount;
			int intArtFavPageEnd = intPageNow * intArtFavPagePerCount-1;
			if (intArtFavPageEnd >= intFavArtAllCount) {
				intArtFavPageEnd = intFavArtAllCount - 1;
			}
			List<Integer> listArtFavDepartId = new ArrayList<Integer>();
			int intArtFavIndex = intArtFavPageStart;
			for (; intArtFavIndex <= intArtFavPageEnd; intArtFavIndex++) {
				int intArtFav;
				try {
					// Any element that is not an int discards the whole page and returns null.
					intArtFav = jsonarrayFavList.getInt(intArtFavIndex);
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(),"jsonarrayFavList Parse Error: " + e.getMessage(),
							e.fillInStackTrace());
					return null;
				}
				listArtFavDepartId.add(new Integer(intArtFav));
			}
			return listArtFavDepartId;
		} else {
			return null;
		}
	}
	
   /**
    * 获取收藏文章All的列表
    * 
    * @param context
    * @return
    */
    public static List<Integer> getFavArtIdAllList(Context context) {
        // Returns every stored favourite id in order, with the same null rules as the paged
        // version.
        String strFavList = CommonTool.getGlobal("Config", "favList", context);
        JSONArray jsonarrayFavList = null;
        if (strFavList != null) {
            try {
                jsonarrayFavList = new JSONArray(strFavList);
            } catch (JSONException e) {
                Log.e(UITool.class.getName(), e.getMessage(),
                        e.fillInStackTrace());
            }
        }
        int intFavArtAllCount = (jsonarrayFavList == null)?0:jsonarrayFavList.length();
        if (jsonarrayFavList != null && intFavArtAllCount > 0) {
            List<Integer> listArtFavAllId = new ArrayList<Integer>();
            int intArtFavIndex = 0;
            for (; intArtFavIndex < intFavArtAllCount; intArtFavIndex++) {
                int intArtFav;
                try {
                    intArtFav = jsonarrayFavList.getInt(intArtFavIndex);
                } catch (JSONException e) {
                    Log.e(CommonTool.class.getName(),"jsonarrayFavList Parse Error: " + e.getMessage(),
                            e.fillInStackTrace());
                    return null;
                }
                listArtFavAllId.add(new Integer(intArtFav));
            }
            return listArtFavAllId;
        } else {
            return null;
        }
    }
	
	/**
	 * 转换联系人数组到逗号分隔的字符串
	 * 
	 * @param objIds
	 * @return
	 */
	public static String convertContactIdList2String(Object[] objIds) {
		// Joins Integer elements with commas; other elements add nothing but still get their
		// comma. {1,"x",3} gives "1,,3". Null or empty input returns null.
		String ids = null;
		if (objIds != null && objIds.length > 0) {
			StringBuffer sbIds = new StringBuffer();
			int n = objIds.length;
			for (int i = 0; i < n; i++) {
				Object obj = objIds[i];
				if (obj instanceof Integer) {
					sbIds.append(obj.toString());
				}
				if (i < n - 1) {
					sbIds.append(",");
				}

			}
			ids = sbIds.toString();
		}
		return ids;
	}

}
