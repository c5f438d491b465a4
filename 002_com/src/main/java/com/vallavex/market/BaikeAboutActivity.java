package com.vallavex.market;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.market.util.AppsUtil;
import com.vallavex.market.util.FileUtil;
import com.vallavex.market.util.JSONUtil;
import com.vallavex.market.widget.AsyncImageView;
import com.selvivan.market.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity which displays baike info to the user.
 * 
 */
public class BaikeAboutActivity extends TitleBarActivity {
	
	private static final String TAG = "BaikeAboutActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, because window features can only be requested before any
		// content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setSubContentView(R.layout.baike_loading);
		
		// The left button is hidden but still takes its space, so the title stays centred.
		getLeftButton().setVisibility(View.INVISIBLE);
        setTitleText("关于");
        getRightButton().setText("返回");
        getRightButton().setBackgroundResource(R.drawable.header_btn_bg); // a plain button under its text
        getRightButton().setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		finish();
                // Zero enter animation: this screen slides down from the top as it closes.
                overridePendingTransition(0,R.anim.slide_top2down);
            }
        });
        ImageView ivIndexBaikeBack = (ImageView) findViewById(R.id.index_baike_icon);
	    ivIndexBaikeBack.setImageBitmap(FileUtil.getBaikeLoading(this, AppsUtil.mBaikeID));
	    
	    setupViews();
	}
	
	//根据baikeinfo显示Views
	private void setupViews(){
		// Without cached baike info, the loading layout stays as it is and no creator or expert
		// text is set.
		if (AppsUtil.mBaikeInfo != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = JSONUtil.getJSONObjFromString(AppsUtil.mBaikeInfo);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e.fillInStackTrace());
			}
			if (jsonObject != null) {
				JSONObject jsonArtIndexTemp;
				String baike_creator = null;
				StringBuffer baike_expert = new StringBuffer("");
				// Later prefixed with "secdomain". If parsing fails before that step, the bare
				// ".vallavex.com" is what gets shown.
				String baike_domain = ".vallavex.com";
				String baike_expert_info = "";
				String baike_creator_img = null;
				try {
					jsonArtIndexTemp = jsonObject.getJSONObject("value");
					JSONObject jsonBaikeCreator = jsonArtIndexTemp.getJSONObject("creater");
					baike_creator = jsonBaikeCreator.getString("username");
					baike_domain = jsonArtIndexTemp.getString("secdomain") + baike_domain;
					baike_creator_img = jsonBaikeCreator.getString("image");
					// The server may send JSON null or the literal string "null" for no experts.
					// Both leave the expert line empty.
					if (!jsonArtIndexTemp.isNull("expert")
							&& !TextUtils.equals(jsonArtIndexTemp.getString("expert"), "null")) {
						JSONArray jsonArray = jsonArtIndexTemp.getJSONArray("expert");
						if (jsonArray != null) {
							int expertOriCount = jsonArray.length();
							
							//最多显示九个行家，超出时末尾加“等”
							int expertCount = 0;
							// Example: 12 experts gives 9 names joined by single spaces, followed
							// by "等".
							if (expertOriCount > 9) {
								expertCount = 9;
							} else {
								expertCount = expertOriCount;
							}
							
							if (expertCount > 0) {
								for (int i = 0; i < expertCount; i++) {
									JSONObject jsonObj = jsonArray.getJSONObject(i);
									baike_expert.append(jsonObj.get("username"));
									if (i < expertCount -1){
										baike_expert.append(" ");
									}
								}
								if (expertOriCount > 9){
									baike_expert.append("等");
								}
							}
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e.fillInStackTrace());
				}
				TextView tvCreatorInfo = (TextView)findViewById(R.id.index_baike_creator_info);
				TextView tvCreatorName = (TextView)findViewById(R.id.index_baike_creator_name);
				TextView tvExpertInfo = (TextView)findViewById(R.id.index_baike_expert_info); 
				
				if (baike_creator_img != null && !"".equals(baike_creator_img.trim())){
					((AsyncImageView) findViewById(R.id.index_baike_creator_iv)).setUrl(baike_creator_img);
				}
				// The resource string must hold a plain integer, or parseInt throws. A domain
				// longer than that many characters is split onto two lines.
				int index_creator_domain_length = Integer.parseInt(getString(R.string.index_creator_domain_length));
				if (baike_domain.length() > index_creator_domain_length) {
					baike_domain = baike_domain.substring(0, index_creator_domain_length) + "\n" + baike_domain.substring(index_creator_domain_length);
				}
				String baike_index_info = "内容来自：" + baike_domain;
				tvCreatorInfo.setText(baike_index_info);
				
				// If "creater" or "username" is missing, baike_creator stays null and the label
				// reads "null".
				String baike_creator_name = "主       编：" + baike_creator;
				tvCreatorName.setText(baike_creator_name);
				// With no experts the label is set to "", which clears any layout placeholder.
				if (!TextUtils.equals("", baike_expert.toString())){
					baike_expert_info = "行家：" + baike_expert.toString();
				}
				tvExpertInfo.setText(baike_expert_info);
			}
		}
	}
	
	
}
