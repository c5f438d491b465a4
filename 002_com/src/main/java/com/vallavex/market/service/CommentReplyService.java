/*
 * Fetches comment and reply lists for encyclopedia apps from one configured URL, posts comments,
 * and reads the stored list of installed apps. Each JSON response becomes CommentReply,
 * CommentReplyList or Feedback objects. The request methods take the URL from a string resource,
 * fetch through HttpUtil, and pass the text to a private parser chosen by the "action" parameter.
 * The cached variant keeps one private file per action and user identity, plus a boolean in the
 * "visit_comment" preferences. While that flag is unset or true it downloads and stores; once the
 * flag is false it reads the stored file. The public methods rely on the context given to the
 * second constructor.
 */
package com.vallavex.market.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.vallavex.market.model.CommentReply;
import com.vallavex.market.model.CommentReplyList;
import com.vallavex.market.model.Feedback;
import com.vallavex.market.util.AppTool;
import com.vallavex.market.util.FileUtil;
import com.vallavex.market.util.HttpUtil;
import com.vallavex.market.util.JSONUtil;
import com.vallavex.market.util.SharedPreferencesUtil;
import com.selvivan.market.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:<br />
 * 用户评论信息请求服务 <br />
 * 功能:<br />
 * 1.发送请求并获得百科应用的评论用户信息<br/>
 * 2.发送评论并获得服务器反馈<br/>
 * 3.获得本地安装的百科应用列表<br/>
 * 4.获得本地json文件的用户评论信息，用于处理显示<br/>
 * 
 */
public class CommentReplyService{

	/**
	 * Only the Context constructor sets this field, and the request and preference methods call
	 * getResources or getSharedPreferences on it. It must be set before those methods are used.
	 */
	private Context context;
	
	/**
	 *构造函数
	 */
	public CommentReplyService(){
		super();
	}
	
	/**
	 * @param context 应用上下文
	 */
	public CommentReplyService(Context context){
		this.context = context;
	}
	
	/**
	 * 发送请求并获得百科应用的评论用户信息
	 * @param params 请求服务器参数设置
	 * @return 获得百科应用的用户评论对象
	 * @throws SocketTimeoutException
	 * @throws IOException
	 * @throws JSONException
	 */
	public CommentReplyList sendRequestGetComment(Map<String,String> params) throws SocketTimeoutException, IOException, JSONException{
			
			// Checks reachability before any request, so an offline device fails at once with
			// UnknownHostException, an IOException that passes through the declared throws clause.
			if (!AppTool.isNetworkReachable(this.context)) {
				throw new UnknownHostException();
			}
			//请求url地址
			String path = this.context.getResources().getString(R.string.url_baike_question_list);
			//发送请求同时获得返回的json字符串
			String jsonStr = HttpUtil.get(path, params,true);
			// The action parameter picks the parser. It must be present whenever the response
			// holds a value array, because the parser calls equals on it.
			Log.i("QuestionReplyService", "jsonstr:" + jsonStr);
			//解析json中的用户评论信息
			return getParserQuestionReplyList(jsonStr,params.get("action"));
		
	}
	
	/**
	 * 发送请求并获得百科应用的评论用户信息，若本地无信息则联网进行下载
	 * @param params 请求服务器参数设置
	 * @return 获得百科应用的用户评论对象
	 * @throws SocketTimeoutException
	 * @throws IOException
	 * @throws JSONException
	 */
	public CommentReplyList sendRequestGetCommentCache(Map<String,String> params) throws SocketTimeoutException, IOException, JSONException{
		//请求url地址
		String path = this.context.getResources().getString(R.string.url_baike_question_list);
		// Stays null when action is blank. Nothing is then fetched or read, and the parser returns
		// an empty list.
		String jsonStr = null;
		String action = params.get("action");

		if(AppTool.isNotBlank(action)){
			// The flag key joins action and identity directly, while the file name below puts a
			// hyphen between them. For action A and identity U, the key is AU and the file is A-U.
			String firstLoadedKey = action;
			//在原有键值对下增加用户标识
			if(AppTool.isNotBlank(SharedPreferencesUtil.getInstance(context).getUserIden())){
				firstLoadedKey += SharedPreferencesUtil.getInstance(context).getUserIden();
			}
			
			// A key that was never saved reads as true, so the first call for each action and user
			// goes to the network.
			if(isFirstLoadedList(firstLoadedKey,true)){
				Log.i("QuestionReplyService", "load data from net");
				
				// Only this branch checks reachability. Once the flag is false, the stored file is
				// read even offline.
				if (!AppTool.isNetworkReachable(this.context)) {
					throw new UnknownHostException();
				}

				//发送请求同时获得返回的json字符串
				jsonStr = HttpUtil.get(path, params,true);
				//只有返回内容包含baikeId时才缓存到本地
				if(jsonStr.contains("baikeId")){
					// When the response lacks baikeId, nothing is stored and the flag stays true,
					// so the next call downloads again. The response is still parsed and returned.
					FileOutputStream fos = null;
					// A known user's file name includes the identity, as its flag key does. The
					// write and read branches must keep the same naming rule, or the read fails
					// with a missing file.
					if(AppTool.isNotBlank(SharedPreferencesUtil.getInstance(context).getUserIden())){ 
						fos = context.openFileOutput(action+"-"+SharedPreferencesUtil.getInstance(context).getUserIden() ,Context.MODE_PRIVATE);
					}else{
						fos = context.openFileOutput(action ,Context.MODE_PRIVATE);
					}
					// getBytes here and new String in the read branch both use the platform
					// default charset, so stored text reads back in the same encoding.
					fos.write(jsonStr.getBytes());
					// The flag is cleared only after write and close succeed. If either throws,
					// the flag stays true and the next call downloads again instead of opening a
					// file that was never written.
					fos.close();
					//保存其状态，为假时就从本地读取
					saveFirstLoadedList(firstLoadedKey,false);
				}
			}else{
				// If the stored file is gone while the flag is false, openFileInput throws
				// FileNotFoundException, and this method does not reset the flag.
				Log.i("QuestionReplyService", "load data from local");
				FileInputStream fis = null;
				if(AppTool.isNotBlank(SharedPreferencesUtil.getInstance(context).getUserIden())){
					fis = context.openFileInput(action+"-"+SharedPreferencesUtil.getInstance(context).getUserIden());	
				}else{
					fis = context.openFileInput(action);
				}
				jsonStr = new String(HttpUtil.readStream(fis));
			}
		}
		
		// jsonStr may still be null here when action was blank.
		Log.i("QuestionReplyService", "jsonstr:" + jsonStr);
		//解析json中的用户评论信息
		return getParserQuestionReplyList(jsonStr,params.get("action"));
	
	}
	/**
	 * 发送评论并获得服务器反馈
	 * @param params  请求服务器参数设置
	 * @param cookie  请求cookie
	 * @return 当前信息和状态回馈
	 * @throws SocketTimeoutException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Feedback sendComment(Map<String,String> params,String cookie) throws SocketTimeoutException, IOException, JSONException{
		// Same fail-fast reachability check as the plain request, done before reading the URL
		// resource.
		if (!AppTool.isNetworkReachable(this.context)) {
			throw new UnknownHostException();
		}

		//请求url地址
		String path = this.context.getResources().getString(R.string.url_baike_question_list);
		String jsonStr;
		if(AppTool.isNotBlank(cookie)){
			//发送请求同时获得返回的json字符串
			jsonStr = HttpUtil.get(path, params, cookie,true);
		}else{
			//发送请求同时获得返回的json字符串
			jsonStr = HttpUtil.get(path, params, cookie,true);
		}
		Log.i("QuestionReplyService", "jsonstr:" + jsonStr);
		//解析json中的反馈信息
		return getParserFeedbackInfo(jsonStr);
	
	}
	
	/**
	 * 解析json中的用户评论信息；
	 * 从本地json文件获得用户评论信息
	 * @param jsonStr json字符串
	 * @param action  当前动作
	 * @return	 返回百科应用用户评论信息对象
	 * @throws JSONException
	 */
	private CommentReplyList getParserQuestionReplyList(String jsonStr,String action) throws JSONException {
		
		// Returns a list object rather than null whenever it returns. Blank input gives the list's
		// defaults and no items.
		CommentReplyList qrList = new CommentReplyList();

		//前提是开放接口“返回内容”不为空和空字符串
		if (AppTool.isNotBlank(jsonStr)) {
			JSONObject json = new JSONObject(jsonStr);
			qrList.setFlag(JSONUtil.getBoolean("flag", json));
			qrList.setStatus(JSONUtil.getInt("status", json));
			qrList.setTotal(JSONUtil.getInt("recordCount", json));

			// This check is a plain substring test of the raw text. getJSONArray still throws
			// JSONException when the top-level object has no "value" array.
			if(jsonStr.contains("value")){
				
				JSONArray jsonItems = json.getJSONArray("value");
				if (jsonItems != null && jsonItems.length() > 0) {
					for (int i = 0; i < jsonItems.length(); i++) {
						JSONObject item = jsonItems.getJSONObject(i);
						
						CommentReply questionReply = null;
						// The getBaikeInfos action yields per-app summaries with comment and reply
						// counts. Any other action yields full comments with nickname, identity
						// and text.
						if(action.equals("getBaikeInfos")){
							questionReply = questionAnswerParser(item);
						}else{
							//解析JSONObject对应的百科的主题回复信息对象
							questionReply = questionReplyParser(item);
						}
						
						qrList.getQrs().add(questionReply);
					}
				}
			}
		}
		return qrList;
	}
	
	/**
	 * 返回百科的主题回复信息对象
	 * @param json 用户评论对应的JSONObject
	 * @return	 百科的主题回复信息对象
	 * @throws JSONException
	 */
	private CommentReply questionReplyParser(JSONObject json) throws JSONException{
		
		// Reads seven camelCase keys and leaves commentNum null.
		CommentReply qr = new CommentReply();
		//百科应用id
		qr.setBaikeId(JSONUtil.getRawString("baikeId",json));
		//百科应用名称
		qr.setBaikeName(JSONUtil.getRawString("baikeName",json));
		//评论人昵称
		qr.setUserNick(JSONUtil.getRawString("userNick",json));
		//评论人唯一标识
		qr.setUuid(JSONUtil.getRawString("uuid",json));
		//评论内容
		qr.setContent(JSONUtil.getRawString("content",json));
		//评论时间
		qr.setTime(JSONUtil.getRawString("time",json));
		//评论回复数目
		qr.setReplyNum(JSONUtil.getRawString("replyNum",json));
		
		return qr;
		
	}
	
	/**
	 * 返回用户回复百科解析后的对象
	 * @param json 用户评论对应的JSONObject
	 * @return 用户回复百科详细信息对象
	 */
	private CommentReply questionAnswerParser(JSONObject json){
		
		// Leaves nickname, identity and content null. Only the app fields, the two counts and the
		// time are filled.
		CommentReply qr = new CommentReply();
		//百科应用id
		qr.setBaikeId(JSONUtil.getRawString("baikeId",json));
		//百科应用名称
		qr.setBaikeName(JSONUtil.getRawString("baikeName",json));
		//用户对百科应用的评论数量
		qr.setCommentNum(JSONUtil.getRawString("commentNum",json));
		Log.d("QuestionReplyService", "commentNum:"+JSONUtil.getRawString("commentNum",json));
		//回复数量
		qr.setReplyNum(JSONUtil.getRawString("replyNum",json));
		//评论时间
		qr.setTime(JSONUtil.getRawString("time",json));
		
		return qr;
		
	}
	
	/**
	 * 解析json文件，返回用户反馈后的对象
	 * @param jsonStr 当前用户反馈的json字符串
	 * @return 用户反馈的对象
	 * @throws JSONException
	 */
	private Feedback getParserFeedbackInfo(String jsonStr) throws JSONException{
	    // Unlike the list parser, there is no blank check here, so an empty response makes this
	    // constructor throw JSONException.
	    JSONObject json = new JSONObject(jsonStr);
	    Feedback feedback = new Feedback();
	    //标识
	    feedback.setFlag(JSONUtil.getInt("flag",json));
	    //状态
	    feedback.setStatus(JSONUtil.getInt("status",json));
	    //反馈信息
	    feedback.setMsg(JSONUtil.getRawString("msg",json));
		return feedback;
	}
	
	
	/**
	 * 本地百科列表，最多取前10个
	 * @return 本地安装的百科应用
	 * @throws IOException
	 * @throws JSONException 
	 */
	public List<CommentReply> getInstalledBaikeList() throws IOException, JSONException{
		
		// Throws FileNotFoundException when the installed-list file does not exist.
		FileInputStream fis = new FileInputStream(FileUtil.getInstalledBookFile(context));
		List<CommentReply> comments = new ArrayList<CommentReply>(); 
		String jsonStr = new String(HttpUtil.readStream(fis));
		// The text is parsed before the apps check, so malformed text throws JSONException even
		// when it has no apps array.
		JSONObject json = new JSONObject(jsonStr);
		if(jsonStr.contains("apps")){
			JSONArray jsonItems = json.getJSONArray("apps");
			if (jsonItems != null && jsonItems.length() > 0) {
				// Stops at ten entries: an array of 15 apps yields indices 0 to 9.
				for (int i = 0; i < jsonItems.length() && i < 10; i++) {
					JSONObject item = jsonItems.getJSONObject(i);
					//本地安装的百科应用信息
					CommentReply questionReply = installedBaikeParser(item);
				
					comments.add(questionReply);
				}
			}
		}
		return comments;
	}
	
	/**
	 * 解析当前json，返回本地安装的百科应用信息
	 * @param json 本地百科应用对应的JSONObject
	 * @return 本地安装的百科应用对象
	 * @throws JSONException 
	 */
	private CommentReply installedBaikeParser(JSONObject json) throws JSONException{
		
		// Uses the snake_case keys of the local file and stores the app summary in content,
		// leaving the other fields null.
		CommentReply qr = new CommentReply();
		//百科应用id
		qr.setBaikeId(JSONUtil.getRawString("baike_id",json));
		//百科应用名称
		qr.setBaikeName(JSONUtil.getRawString("baike_name",json));
		//百科应用简介
		qr.setContent(JSONUtil.getRawString("baike_sum",json));
		
		return qr;
	}
	
	/**
	 * 返回列表是否需要首次联网加载
	 * @param variable 列表的标识键
	 * @param flag 无记录时的默认值
	 * @return  是否需要联网加载数据
	 */
	public boolean isFirstLoadedList(String variable,boolean flag){
        // This method and saveFirstLoadedList both use the "visit_comment" file, so keys written
        // there are the keys read here.
        SharedPreferences sp = context.getSharedPreferences("visit_comment", Context.MODE_PRIVATE);
        return sp.getBoolean(variable, flag);
	}
	
    /**
     * 保存列表的加载标识，联网加载并缓存后设为false
     * @param variable 当前页面参数标识
     * @param flag     当前页面状态标识
     */
    public void saveFirstLoadedList(String variable,boolean flag){
    	SharedPreferences sp = context.getSharedPreferences("visit_comment", Context.MODE_PRIVATE);
    	// commit writes synchronously, so a following isFirstLoadedList call already sees the new
    	// value.
    	sp.edit().putBoolean(variable, flag).commit();
    }
}
