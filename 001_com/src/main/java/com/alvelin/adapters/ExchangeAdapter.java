/*
 * Shows an exchange ad (a banner image, an icon with text, or a full-screen image) inside the ad
 * layout, and handles clicks on it. handle schedules FetchExchangeRunnable on the layout's
 * scheduler. That runnable loads the exchange for the ration's nid into the static field, then
 * either rolls over to another ad when none comes back or posts DisplayExchangeRunnable to the
 * layout's handler. DisplayExchangeRunnable calls displayExchange, which builds the view and
 * pushes it. The exchange field is static, so all adapter instances share the last fetched ad, and
 * click acts on whichever ad was loaded last.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvelin.AlveLinLayout;
import com.alvelin.ExchangeDialog;
import com.alvelin.obj.Exchange;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.util.concurrent.TimeUnit;

public class ExchangeAdapter extends AlveLinAdapter {
	
	/** 实物广告对象 */
	private static Exchange exchange;
	
	/**
	 * Runs on a scheduler thread: it does the fetch there and hands display back through a post to
	 * the layout's handler.
	 */
	private static class FetchExchangeRunnable implements Runnable {
		
		/** 实物广告适配者 */
		private ExchangeAdapter exchangeAdapter;
		
		/**
		 * 构造器
		 * @param exchangeAdapter 实物广告适配者
		 */
		public FetchExchangeRunnable(ExchangeAdapter exchangeAdapter) {
			this.exchangeAdapter = exchangeAdapter;
		}
		
		public void run() {
			// If the layout reference yields null, the fetch is skipped and nothing further is
			// scheduled.
			AlveLinLayout alveLinLayout = exchangeAdapter.alveLinLayoutReference.get();
			if (alveLinLayout != null) {
				// Writes the shared static field, replacing whatever any other adapter loaded.
				exchange = alveLinLayout.alveLinManager.getExchange(exchangeAdapter.ration.nid);
				if (exchange == null) {
					alveLinLayout.rollover();
				} else {
					alveLinLayout.handler.post(new DisplayExchangeRunnable(exchangeAdapter));
				}
			}
		}
	}
	
	/**
	 * 构造器
	 * 
	 * @param alveLinLayout 广告展示布局
	 * @param ration 广告配置
	 */
	public ExchangeAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	/**
	 * 显示实物广告
	 */
	public void displayExchange() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout != null) {
			Activity activity = alveLinLayout.activityReference.get();
			if (activity != null) {
				// The values 50, 42, 20 and 4 are converted with the screen density into the
				// banner height, the icon side, the gloss strip height and the icon margin.
				double density = AlveLinUtil.getDensity(activity);
				double exchangeHeight = AlveLinUtil.convertToScreenPixels(50, density);
				double iconHeight = AlveLinUtil.convertToScreenPixels(42, density);
				double maskHeight = AlveLinUtil.convertToScreenPixels(20, density);
				double padding = AlveLinUtil.convertToScreenPixels(4, density);
				// A valid type pushes its view and goes on to the reset after the switch. A
				// missing image or text, or an unknown type, returns early through rollover or
				// rotateThreadedNow, which skips that reset.
				switch (exchange.type) {
				case 1:
					Log.d("AdsMOGO SDK", "Serving exchange type: banner");
					RelativeLayout bannerView = new RelativeLayout(activity);
					if (exchange.image == null) {
						alveLinLayout.rollover();
						return;
					}
					
					ImageView bannerImageView = new ImageView(activity);
					bannerImageView.setImageDrawable(exchange.image);
					
					// CENTER_CROP fills the fixed-height banner and trims any overflow of the
					// image instead of leaving bands around it.
					bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, (int) exchangeHeight);
					bannerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					bannerView.addView(bannerImageView, bannerViewParams);
					
					alveLinLayout.pushSubView(bannerView, 45);
					break;
				case 2:
					Log.d("AdsMOGO SDK", "Serving exchange type: icon");
					RelativeLayout iconView = new RelativeLayout(activity);
					if (exchange.image == null) {
						alveLinLayout.rollover();
						return;
					}
					iconView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
							(int) exchangeHeight));
					
					ImageView blendView = new ImageView(activity);
					// 背景颜色值
					int backgroundColor = Color.rgb(alveLinLayout.extra.bgRed,
							alveLinLayout.extra.bgGreen, alveLinLayout.extra.bgBlue);
					// A white gradient runs from alpha 100 at the top to fully clear and is laid
					// over the top maskHeight of the background colour as a gloss strip.
					GradientDrawable blend = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.argb(100, 255, 255, 255), Color.argb(0, 255, 255, 255) });
					blendView.setBackgroundDrawable(blend);
					RelativeLayout.LayoutParams blendViewParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, (int) maskHeight);
					blendView.setBackgroundDrawable(blend);
					iconView.addView(blendView, blendViewParams);
					
					iconView.setBackgroundColor(backgroundColor);
					ImageView iconImageView = new ImageView(activity);
					iconImageView.setImageDrawable(exchange.image);
					
					// The fixed id lets the text view's RIGHT_OF rule place the text beside the
					// icon.
					iconImageView.setId(10);
					RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(
							(int) iconHeight, (int) iconHeight);
					iconViewParams.setMargins((int) padding, (int) padding, (int) padding, (int) padding);
					iconView.addView(iconImageView, iconViewParams);
					
					TextView iconTextView = new TextView(activity);
					try {
						// With no ad text this round is dropped, and the next ad is rotated in at
						// once instead of being rolled over.
						if (exchange.adText == null) {
							alveLinLayout.rotateThreadedNow();
							return;
						}
					} catch (Exception e) {
						exchange.adText = "Haven't description!";
					}
					iconTextView.setText(exchange.adText);
					iconTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					iconTextView.setTextColor(Color.rgb(alveLinLayout.extra.fgRed, alveLinLayout.extra.fgGreen, alveLinLayout.extra.fgBlue));
					iconTextView.setMaxLines(2);
					iconTextView.setTextSize(16);
					
					RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					textViewParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
					textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
					textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					iconTextView.setGravity(Gravity.CENTER_VERTICAL);
					iconView.addView(iconTextView, textViewParams);
					
					alveLinLayout.pushSubView(iconView, 45);
					break;
				case 3:
					Log.d("AdsMOGO SDK", "Serving exchange type: full");
					final RelativeLayout fullView = new RelativeLayout(activity);
					fullView.setBackgroundColor(Color.BLACK);
					
					if (exchange.image == null) {
						alveLinLayout.rotateThreadedNow();
						return;
					}
					
					ImageView fullImageView = new ImageView(activity);
					fullImageView.setImageDrawable(exchange.image);
					
					RelativeLayout.LayoutParams fullViewParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					fullViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					
					ImageButton closeBtn = new ImageButton(activity);
					closeBtn.setBackgroundResource(android.R.drawable.ic_delete);
					
					fullView.addView(fullImageView, fullViewParams);
					fullView.addView(closeBtn);
					closeBtn.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// The close button only hides the full view; the view stays in the
							// layout.
							fullView.setVisibility(View.GONE);
						}
					});
					
					alveLinLayout.pushSubView(fullView, 45);
					break;
				default:
					Log.w("AdsMOGO SDK", "Unknown exchange type!");
					alveLinLayout.rotateThreadedNow();
					return;
				}
				
				// Show ads in this round, now reset rollover.
				exchange.image = null;
				alveLinLayout.alveLinManager.resetRollover();
				alveLinLayout.rotateThreadedDelayed();
			}
		}
	}
	
	/**
	 * Posted to the layout's handler so that displayExchange and its view building run on that
	 * handler's thread.
	 */
	private static class DisplayExchangeRunnable implements Runnable {
		
		/** 实物广告适配者 */
		private ExchangeAdapter exchangeAdapter;
		
		/**
		 * 构造器
		 * @param exchangeAdapter 实物广告适配者
		 */
		public DisplayExchangeRunnable(ExchangeAdapter exchangeAdapter) {
			this.exchangeAdapter = exchangeAdapter;
		}
		
		public void run() {
			exchangeAdapter.displayExchange();
		}
	}
	
	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if (alveLinLayout != null) {
			// With a zero delay the fetch starts as soon as a scheduler thread is free.
			alveLinLayout.scheduler.schedule(new FetchExchangeRunnable(this), 0, TimeUnit.SECONDS);
		}
	}
	
	@Override
	public void finish() {
		Log.d("AdsMOGO SDK", "Exchange Finished");
	}
	
	@Override
	public void click() {
		// If no ad has been loaded yet, or the ad has no link, the click is ignored.
		if (exchange == null || exchange.link == null) {
			Log.w("AdsMOGO SDK", "In onInterceptTouchEvent(), but exchange or custom.link is null");
			return;
		}
		
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		
		Context context = alveLinLayout.activityReference.get();
		// 下载类广告
		if (exchange.linkType == 2) {
			
			// An orientation that is neither landscape nor portrait leaves this false; the value
			// only decides the dialog's layout.
			boolean _isLandscape = false;
			// 判断是横屏还是竖屏。
			Configuration cf = context.getResources().getConfiguration();
			int ori = cf.orientation;
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				_isLandscape = true;
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				_isLandscape = false;
			}
			
			if (alveLinLayout.alveLinListener != null) {
				alveLinLayout.alveLinListener.onClickAd();
			}
			
			// launchType 2 starts the APK download at once; any other value first shows a dialog
			// with the app's icon, name, description and image list.
			if (exchange.launchType == 2) {
				// 直接下载
				alveLinLayout.downloadAPK(alveLinLayout.activeRation.type, exchange.cid, exchange.link, exchange.appName);
			} else {
				// 下载提示框
				ExchangeDialog ed = new ExchangeDialog(alveLinLayout.activeRation.type, exchange.cid, alveLinLayout,
						context, exchange.appIcon, exchange.appName, exchange.appDes, exchange.imageUrlList,
						exchange.link, _isLandscape);
				ed.show();
			}
		} else { // 跳转页面
			if (alveLinLayout.alveLinListener != null) {
				alveLinLayout.alveLinListener.onClickAd();
			}
			
			// Only the browser path records the click here, through countExClick.
			alveLinLayout.countExClick(alveLinLayout.activeRation.type, exchange.cid, 1, 0, 0);
			
			// 用系统浏览器打开广告链接
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri u = Uri.parse(exchange.link);
			intent.setData(u);
			// NEW_TASK opens the viewer activity in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
