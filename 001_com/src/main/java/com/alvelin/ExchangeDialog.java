/*
 * Shows one exchange ad as a dialog with an icon and title bar, a description, an optional strip
 * of screenshots, a download button and a corner close button. onCreate converts every layout size
 * from dp to pixels using the display density and loads the background and button images from the
 * classpath. It then builds exactly one of three layouts: initWindow when imageList is empty,
 * otherwise initLWindow or initPWindow, chosen by isHorizontal. Screenshot ImageViews get ids 1000
 * + i, so loadImage can find each view again when AsyncImageLoader delivers its drawable. The
 * download button, close button and back key each dismiss the dialog before calling into
 * alveLinLayout.
 */
package com.alvelin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Ad dialog for one exchange entry. It builds one of three layouts, closes through the corner
 * button or the back key, and starts a download from its button. Each of these actions dismisses
 * the dialog and reports to alveLinLayout.
 */
public class ExchangeDialog extends ProgressDialog {

	/**
	 * Window attributes are read once in onCreate. Each init method overwrites width, height and
	 * dimAmount on this same object and writes it back with setAttributes, so this field must be
	 * set before any init method runs.
	 */
	private WindowManager.LayoutParams lp;

	/**
	 * type and id play no part in the layout; they are only forwarded, together, to
	 * alveLinLayout.countExClick and alveLinLayout.downloadAPK.
	 */
	private String id;
	private int type;
	/**
	 * Only consulted when imageList is non-empty; with no images, initWindow is used whatever this
	 * holds.
	 */
	private boolean isHorizontal;
	private Drawable appIcon;
	/**
	 * Normal and pressed backgrounds for every download button, swapped by its touch listener,
	 * plus the close button image.
	 */
	private Drawable mogoBtnBg;
	private Drawable mogoBtnPrsBg;
	private Drawable mogoCloseBtn;
	private String title;
	private String description;
	private String downloadLink;

	private AsyncImageLoader asyncImageLoader;
	/**
	 * Screenshot URLs; an empty list selects the text-only layout, and index i gives the view id
	 * 1000 + i of each screenshot cell.
	 */
	private List<String> imageList;

	/**
	 * Gradients built in onCreate and shared by the layouts: bannerDraw sits behind the title bar,
	 * bannerShadowDraw behind the thin line under it, and scrollDraw behind the screenshot area.
	 */
	private GradientDrawable bannerDraw;
	private GradientDrawable bannerShadowDraw;
	private GradientDrawable scrollDraw;
	private Context context;
	private AlveLinLayout alveLinLayout;

	/**
	 * Pixel sizes for n dp, set in onCreate as (int)(n * density), which truncates: at density
	 * 1.5, px3 is 4 and px17 is 25. They stay 0 until onCreate runs, so the init methods and
	 * toRoundCorner depend on onCreate having filled them first.
	 */
	private int px2;
	private int px3;
	private int px8;
	private int px10;
	private int px17;
	private int px34;
	private int px36;
	private int px50;
	private int px51;
	private int px52;
	private int px53;
	private int px60;
	private int px66;
	private int px90;
	private int px104;
	private int px132;
	private int px135;
	private int px150;
	private int px156;
	private int px160;
	private int px186;
	private int px300;
	private int px320;
	private int px420;
	private int px460;
	private int px480;

	/**
	 * Only stores the arguments and creates the image loader; no view, window or resource work
	 * happens until onCreate.
	 */
	public ExchangeDialog(int type, String id, AlveLinLayout alveLinLayout, Context context,
			Drawable appIcon, String title, String description,
			List<String> imageList, String link, boolean isHorizontal) {
		super(context);
		this.type = type;
		this.id = id;
		asyncImageLoader = new AsyncImageLoader();
		this.alveLinLayout = alveLinLayout;
		this.context = context;
		this.appIcon = appIcon;
		this.title = title;
		this.description = description;
		this.imageList = imageList;
		this.downloadLink = link;
		this.isHorizontal = isHorizontal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		px2 = (int) (2 * dm.density);
		px3 = (int) (3 * dm.density);
		px8 = (int) (8 * dm.density);
		px10 = (int) (10 * dm.density);
		px17 = (int) (17 * dm.density);
		px34 = (int) (34 * dm.density);
		px36 = (int) (36 * dm.density);
		px50 = (int) (50 * dm.density);
		px51 = (int) (51 * dm.density);
		px52 = (int) (52 * dm.density);
		px53 = (int) (53 * dm.density);
		px60 = (int) (60 * dm.density);
		px66 = (int) (66 * dm.density);
		px90 = (int) (90 * dm.density);
		px104 = (int) (104 * dm.density);
		px132 = (int) (132 * dm.density);
		px135 = (int) (135 * dm.density);
		px150 = (int) (150 * dm.density);
		px156 = (int) (156 * dm.density);
		px160 = (int) (160 * dm.density);
		px186 = (int) (186 * dm.density);
		px300 = (int) (300 * dm.density);
		px320 = (int) (320 * dm.density);
		px420 = (int) (420 * dm.density);
		px460 = (int) (460 * dm.density);
		px480 = (int) (480 * dm.density);
		
		// Images are read from the classpath at these paths, not from Android resources, so the
		// PNGs must be packaged under /com/alvelin/assets. getResourceAsStream returns null for a
		// missing entry.
		InputStream stream = this.getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_dialog_bg.png");
		// BitmapDrawable decodes the stream in its constructor, which is why the streams can be
		// closed further down once all four drawables exist.
		Drawable mogoDialog = new BitmapDrawable(stream);
		getWindow().setBackgroundDrawable(mogoDialog);

		InputStream tempStream = this.getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_btn_bg.png");
		mogoBtnBg = new BitmapDrawable(tempStream);
		InputStream prsStream = this.getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_btn_bg_prs.png");
		mogoBtnPrsBg = new BitmapDrawable(prsStream);
		InputStream closeStream;
		// A pngSize of 3 selects the _h variant of the close image; any other value uses the plain
		// one.
		if (AlveLinManager.pngSize == 3) {
			closeStream = this.getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_close_h.png");
		} else {
			closeStream = this.getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_close.png");
		}
		mogoCloseBtn = new BitmapDrawable(closeStream);

		bannerDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.rgb(254, 254, 254), Color.rgb(214, 214, 214) });
		bannerShadowDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.rgb(201, 201, 201), Color.rgb(228, 228, 228) });
		// Sixteen evenly spaced stops, with the darker colour only first and last, give a flat
		// grey fill edged by a thin darker band at the top and bottom, each about a fifteenth of
		// the height.
		scrollDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				Color.rgb(126, 128, 128), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146),
				Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146),
				Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146),
				Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(126, 128, 128) });

		// Fetched after the window background is set; the init method chosen below mutates this
		// object in place.
		lp = getWindow().getAttributes();

		// The streams are closed only after every BitmapDrawable has been built from them. A close
		// failure is only logged, and the layout is still built.
		try {
			stream.close();
			tempStream.close();
			prsStream.close();
			closeStream.close();
		} catch (IOException e) {
			Log.w("image stream exception", e);
		}

		// A non-empty imageList with isHorizontal builds the landscape layout, a non-empty list
		// without it builds the portrait layout, and an empty list builds the text-only layout.
		if (imageList.size() > 0) {
			if (isHorizontal) {
				initLWindow();
			} else {
				initPWindow();
			}
		} else {
			initWindow();
		}
	}

	private void initWindow() {
		// The text-only dialog is 320 x 300 dp, with a dim amount of 0.7 on the 0 to 1 scale for
		// the content behind it.
		lp.width = px320;
		lp.height = px300;
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);

		// frame layout
		LayoutParams winFreamParams = new RelativeLayout.LayoutParams(px320, px320);
		winFreamParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// relative layout
		LayoutParams windowParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		winFreamParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		windowParams.setMargins(px8, px8, px8, px8);
		// title layout
		LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px52);
		titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// title shadow layout
		LayoutParams titleShadowParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px3);
		// The 3 dp shadow starts 51 dp down, so it overlaps the last dp of the 52 dp title bar
		// instead of leaving a gap.
		titleShadowParams.topMargin = px51;
		// icon
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(px36, px36);
		iconParams.leftMargin = px10;
		iconParams.rightMargin = px10;
		// center layout
		LayoutParams centerViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px160);
		// The 160 dp text block is centred in the window body, between the title bar at the top
		// and the 60 dp foot row that sits 10 dp above the bottom.
		centerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// center down layout
		LayoutParams footViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px60);
		footViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footViewParams.bottomMargin = px10;
		// logo
		LayoutParams logoViewParams = new RelativeLayout.LayoutParams(px53, px17);
		logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		logoViewParams.setMargins(0, 0, px10, 0);

		RelativeLayout winFrame = new RelativeLayout(context);
		RelativeLayout window = new RelativeLayout(context);
		// The frame bitmap matches the 320 x 300 dp window and has a 5 pixel corner radius.
		Bitmap roundbit = toRoundCorner(px320, px300, 5);
		BitmapDrawable roundDraw = new BitmapDrawable(roundbit);
		window.setBackgroundDrawable(roundDraw);
		window.setLayoutParams(windowParams);
		// The 3 dp padding equals the px3 border width painted by toRoundCorner, so children start
		// inside that border.
		window.setPadding(px3, px3, px3, px3);

		LinearLayout titleView = new LinearLayout(context);
		titleView.setBackgroundDrawable(bannerDraw);
		titleView.setOrientation(LinearLayout.HORIZONTAL);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setLayoutParams(titleViewParams);

		LinearLayout titleShadowView = new LinearLayout(context);
		titleShadowView.setLayoutParams(titleShadowParams);
		titleShadowView.setBackgroundDrawable(bannerShadowDraw);

		ImageView icon = new ImageView(context);
		// The icon is set as a background, so it is stretched to fill the 36 x 36 dp cell.
		icon.setBackgroundDrawable(appIcon);
		icon.setLayoutParams(iconParams);

		TextView titleTxt = new TextView(context);
		titleTxt.setText(title);
		titleTxt.setTextColor(Color.rgb(51, 51, 51));
		titleTxt.setTextSize(18);

		titleView.addView(icon);
		titleView.addView(titleTxt);

		window.addView(titleView);
		window.addView(titleShadowView);

		LinearLayout centerView = new LinearLayout(context);
		TextView contentTxt = new TextView(context);
		contentTxt.setText(description);
		contentTxt.setTextColor(Color.GRAY);
		contentTxt.setTextSize(16);
		// A line height of 1.5 times the font height spreads the description; no maxLines is set
		// here, unlike in the two image layouts.
		contentTxt.setLineSpacing(1.0f, 1.5f);
		contentTxt.setPadding(px10, 0, px10, 0);

		centerView.addView(contentTxt);
		centerView.setOrientation(LinearLayout.VERTICAL);
		centerView.setLayoutParams(centerViewParams);

		window.addView(centerView);

		LinearLayout footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.HORIZONTAL);
		footView.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(px132, px34);
		Button downloadBtn = new Button(context);
		downloadBtn.setBackgroundDrawable(mogoBtnBg);
		downloadBtn.setText("下载");
		downloadBtn.setTextSize(18);
		// Zero padding with centred gravity keeps the label in the middle of the small 132 x 34 dp
		// button.
		downloadBtn.setPadding(0, 0, 0, 0);
		downloadBtn.setGravity(Gravity.CENTER);
		downloadBtn.setTextColor(Color.WHITE);
		downloadBtn.setLayoutParams(btnParams);
		downloadBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN shows the pressed image, and ACTION_UP restores the normal image and
				// starts the download; other actions, such as moves, leave the background as it
				// is.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(mogoBtnPrsBg);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(mogoBtnBg);
					downloadAPK();
				}
				// Returning false leaves the event unconsumed, so the Button's own touch handling
				// still runs after this listener.
				return false;
			}
		});

		footView.addView(downloadBtn);
		footView.setLayoutParams(footViewParams);
		window.addView(footView);

		Button closeBtn = new Button(context);
		// The close button is added to winFrame after window, so RelativeLayout draws it on top of
		// the window's top-right corner.
		closeBtn.setBackgroundDrawable(mogoCloseBtn);
		LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(px50, px50);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtn.setLayoutParams(closeBtnParams);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		winFrame.addView(window);
		winFrame.addView(closeBtn);

		this.addContentView(winFrame, windowParams);
	}

	// 竖屏
	private void initPWindow() {
		// The portrait dialog is 320 dp wide; it is 420 dp tall when pngSize is 1 and 460 dp tall
		// otherwise.
		if (AlveLinManager.pngSize == 1) {
			lp.height = px420;
		} else {
			lp.height = px460;
		}
		lp.width = px320;
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);

		// frame layout
		LayoutParams winFreamParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		winFreamParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// relative layout
		LayoutParams windowParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		winFreamParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		windowParams.setMargins(px8, px8, px8, px8);
		// title layout
		LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px52);
		titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// title shadow layout
		LayoutParams titleShadowParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px3);
		titleShadowParams.topMargin = px51;
		// icon
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(px36, px36);
		iconParams.leftMargin = px10;
		iconParams.rightMargin = px10;
		// center layout
		LayoutParams centerViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px320);
		// The 320 dp centre block holds the 104 dp description and, 10 dp below it, the 186 dp
		// screenshot strip, which is 300 dp in all.
		centerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// center down layout
		LayoutParams footViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px60);
		footViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The foot row sits only 2 dp above the bottom here, against 10 dp in the text-only
		// layout.
		footViewParams.bottomMargin = px2;
		// logo
		LayoutParams logoViewParams = new RelativeLayout.LayoutParams(px53, px17);
		logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		logoViewParams.setMargins(0, 0, px10, 0);

		RelativeLayout winFrame = new RelativeLayout(context);
		RelativeLayout window = new RelativeLayout(context);
		// The frame bitmap is built at 320 x 460 dp and drawn as the view background at whatever
		// size the view gets.
		Bitmap roundbit = toRoundCorner(px320, px460, 5);
		BitmapDrawable roundDraw = new BitmapDrawable(roundbit);
		window.setBackgroundDrawable(roundDraw);
		window.setLayoutParams(windowParams);
		window.setPadding(px3, px3, px3, px3);

		LinearLayout titleView = new LinearLayout(context);
		titleView.setBackgroundDrawable(bannerDraw);
		titleView.setOrientation(LinearLayout.HORIZONTAL);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setLayoutParams(titleViewParams);

		LinearLayout titleShadowView = new LinearLayout(context);
		titleShadowView.setLayoutParams(titleShadowParams);
		titleShadowView.setBackgroundDrawable(bannerShadowDraw);

		ImageView icon = new ImageView(context);
		icon.setBackgroundDrawable(appIcon);
		icon.setLayoutParams(iconParams);

		TextView titleTxt = new TextView(context);
		titleTxt.setText(title);
		titleTxt.setTextColor(Color.rgb(51, 51, 51));
		titleTxt.setTextSize(18);

		titleView.addView(icon);
		titleView.addView(titleTxt);

		window.addView(titleView);
		window.addView(titleShadowView);

		LinearLayout centerView = new LinearLayout(context);
		TextView contentTxt = new TextView(context);
		LinearLayout.LayoutParams centerTxtViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, px104);

		contentTxt.setText(description);
		contentTxt.setTextColor(Color.GRAY);
		contentTxt.setTextSize(15);
		// At most five description lines. The spacing multiplier is 1.0 when pngSize is 1 and 1.1
		// otherwise, inside the fixed 104 dp height.
		contentTxt.setMaxLines(5);
		if (AlveLinManager.pngSize == 1) {
			contentTxt.setLineSpacing(1.0f, 1.0f);
		} else {
			contentTxt.setLineSpacing(1.0f, 1.1f);
		}
		contentTxt.setPadding(px10, 0, px10, 0);
		contentTxt.setLayoutParams(centerTxtViewParams);

		centerView.addView(contentTxt);
		centerView.setOrientation(LinearLayout.VERTICAL);
		centerView.setGravity(Gravity.CENTER);
		centerView.setLayoutParams(centerViewParams);

		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, px186);
		scrollParams.topMargin = px10;
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// Each screenshot cell is 104 x 156 dp with 10 dp on each side, so it takes 124 dp of
		// strip width and sits in the 186 dp strip with 30 dp of vertical room.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(px104, px156);
		imageParams.setMargins(px10, 0, px10, 0);

		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setBackgroundDrawable(scrollDraw);
		scrollView.setLayoutParams(scrollParams);
		// The strip scrolls sideways without a visible scroll bar; three cells already need 372
		// dp, more than the 320 dp dialog width.
		scrollView.setHorizontalScrollBarEnabled(false);
		LinearLayout showImage = new LinearLayout(context);
		showImage.setOrientation(LinearLayout.HORIZONTAL);
		showImage.setGravity(Gravity.CENTER_VERTICAL);
		showImage.setLayoutParams(imageViewParams);

		// One placeholder ImageView per URL, in list order. Its grey background fills the cell
		// until a drawable is set on top of it.
		for (int i = 0; i < imageList.size(); i++) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(imageParams);
			// Ids start at 1000 so each screenshot view has its own id for loadImage to match; for
			// i = 2 the view and the lookup both use 1002.
			image.setId(1000 + i);
			image.setBackgroundColor(Color.GRAY);
			loadImage(imageList.get(i), 1000 + i);
			showImage.addView(image);
		}
		scrollView.addView(showImage);
		centerView.addView(scrollView);
		window.addView(centerView);

		LinearLayout footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.HORIZONTAL);
		footView.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(px132, px34);
		Button downloadBtn = new Button(context);
		downloadBtn.setBackgroundDrawable(mogoBtnBg);
		downloadBtn.setText("下载");
		downloadBtn.setTextSize(18);
		downloadBtn.setPadding(0, 0, 0, 0);
		downloadBtn.setGravity(Gravity.CENTER);
		downloadBtn.setTextColor(Color.WHITE);
		downloadBtn.setLayoutParams(btnParams);
		downloadBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(mogoBtnPrsBg);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(mogoBtnBg);
					downloadAPK();
				}
				return false;
			}
		});

		footView.addView(downloadBtn);
		footView.setLayoutParams(footViewParams);
		window.addView(footView);

		Button closeBtn = new Button(context);
		closeBtn.setBackgroundDrawable(mogoCloseBtn);
		LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(px50, px50);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtn.setLayoutParams(closeBtnParams);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		winFrame.addView(window);
		winFrame.addView(closeBtn);

		this.addContentView(winFrame, windowParams);
	}

	// 横屏
	private void initLWindow() {
		// The landscape dialog is 300 dp tall and 480 dp wide, or 420 dp wide when pngSize is 1.
		lp.height = px300;
		if (AlveLinManager.pngSize == 1) {
			lp.width = px420;
		} else {
			lp.width = px480;
		}
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);

		// frame layout
		LayoutParams winFreamParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		winFreamParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// relative layout
		LayoutParams windowParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		winFreamParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		windowParams.setMargins(px8, px8, px8, px8);
		// title layout
		LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px52);
		titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// title shadow layout
		LayoutParams titleShadowParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, px3);
		titleShadowParams.topMargin = px51;
		// icon
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(px36, px36);
		iconParams.leftMargin = px10;
		iconParams.rightMargin = px10;
		// center layout
		LinearLayout.LayoutParams centerViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, px66);
		// center down layout
		LinearLayout.LayoutParams footViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, px160);

		RelativeLayout winFrame = new RelativeLayout(context);
		// Here the window is a vertical LinearLayout, so the title bar, shadow line, 66 dp
		// description block and 160 dp foot row stack in the order they are added.
		LinearLayout window = new LinearLayout(context);
		window.setOrientation(LinearLayout.VERTICAL);
		// The frame bitmap is built at 480 x 300 dp, whichever width the window gets.
		Bitmap roundbit = toRoundCorner(px480, px300, 5);
		BitmapDrawable roundDraw = new BitmapDrawable(roundbit);
		window.setBackgroundDrawable(roundDraw);
		window.setLayoutParams(windowParams);
		window.setPadding(px3, px3, px3, px3);

		LinearLayout titleView = new LinearLayout(context);
		titleView.setBackgroundDrawable(bannerDraw);
		titleView.setOrientation(LinearLayout.HORIZONTAL);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setLayoutParams(titleViewParams);

		LinearLayout titleShadowView = new LinearLayout(context);
		titleShadowView.setLayoutParams(titleShadowParams);
		titleShadowView.setBackgroundDrawable(bannerShadowDraw);

		ImageView icon = new ImageView(context);
		icon.setBackgroundDrawable(appIcon);
		icon.setLayoutParams(iconParams);

		TextView titleTxt = new TextView(context);
		titleTxt.setText(title);
		titleTxt.setTextColor(Color.rgb(51, 51, 51));
		titleTxt.setTextSize(18);
		titleView.addView(icon);
		titleView.addView(titleTxt);

		window.addView(titleView);
		window.addView(titleShadowView);

		LinearLayout centerView = new LinearLayout(context);
		TextView contentTxt = new TextView(context);
		contentTxt.setText(description);
		contentTxt.setTextColor(Color.GRAY);
		contentTxt.setTextSize(15);
		// Capped at three lines here, against five in portrait, as the landscape description block
		// is 66 dp high instead of 104 dp.
		contentTxt.setMaxLines(3);
		if (AlveLinManager.pngSize == 1) {
			contentTxt.setLineSpacing(1.0f, 1.0f);
		} else {
			contentTxt.setLineSpacing(1.0f, 1.1f);
		}
		contentTxt.setPadding(px10, 0, px10, 0);

		centerView.addView(contentTxt);
		centerView.setOrientation(LinearLayout.VERTICAL);
		centerView.setLayoutParams(centerViewParams);

		window.addView(centerView);

		LinearLayout footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.HORIZONTAL);
		footView.setLayoutParams(footViewParams);
		footView.setGravity(Gravity.CENTER);
		// In landscape the gradient covers the whole foot row, behind both the screenshots and the
		// download column, not just the strip.
		footView.setBackgroundDrawable(scrollDraw);

		// The foot row splits into a 300 dp scrolling strip and a 150 dp column that centres the
		// download button. Cells are 90 x 135 dp with 10 dp each side, so each takes 110 dp and
		// three cells, at 330 dp, already scroll.
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(px300, LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(px90, px135);
		imageParams.setMargins(px10, 0, px10, 0);

		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setLayoutParams(scrollParams);
		scrollView.setHorizontalScrollBarEnabled(false);

		LinearLayout showImage = new LinearLayout(context);
		showImage.setOrientation(LinearLayout.HORIZONTAL);
		showImage.setGravity(Gravity.CENTER_VERTICAL);
		showImage.setLayoutParams(imageViewParams);

		for (int i = 0; i < imageList.size(); i++) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(imageParams);
			image.setId(1000 + i);
			image.setBackgroundColor(Color.GRAY);
			loadImage(imageList.get(i), 1000 + i);
			showImage.addView(image);
		}
		scrollView.addView(showImage);

		LinearLayout.LayoutParams btnViewParams = new LinearLayout.LayoutParams(px150, LayoutParams.FILL_PARENT);
		LinearLayout buttonView = new LinearLayout(context);
		buttonView.setOrientation(LinearLayout.VERTICAL);
		buttonView.setLayoutParams(btnViewParams);
		buttonView.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams downBtnParams = new LinearLayout.LayoutParams(px132, px34);
		Button downloadBtn = new Button(context);
		downloadBtn.setBackgroundDrawable(mogoBtnBg);
		downloadBtn.setText("下载");
		downloadBtn.setTextSize(18);
		downloadBtn.setPadding(0, 0, 0, 0);
		downloadBtn.setGravity(Gravity.CENTER);
		downloadBtn.setTextColor(Color.WHITE);
		downloadBtn.setLayoutParams(downBtnParams);
		downloadBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(mogoBtnPrsBg);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(mogoBtnBg);
					downloadAPK();
				}
				return false;
			}
		});

		buttonView.addView(downloadBtn);
		footView.setLayoutParams(footViewParams);

		footView.addView(scrollView);
		footView.addView(buttonView);
		window.addView(footView);

		// As in the other layouts, the close button goes into winFrame after window so that it is
		// drawn above it at the top right.
		Button closeBtn = new Button(context);
		closeBtn.setBackgroundDrawable(mogoCloseBtn);
		LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(px50, px50);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtn.setLayoutParams(closeBtnParams);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		winFrame.addView(window);
		winFrame.addView(closeBtn);
		this.addContentView(winFrame, windowParams);
	}

	/**
	 * Dismisses first and then reports the close to alveLinLayout with the fixed arguments 1, 0, 0.
	 * Used by the close button and the back key.
	 */
	private void closeDialog() {
		// dismiss leads to onStop, which calls alveLinLayout.closeDialog, so a close by button or
		// back key reaches both that method and countExClick.
		dismiss();
		alveLinLayout.countExClick(type, id, 1, 0, 0);
	}

	/**
	 * Dismisses before handing the link and title to alveLinLayout.
	 */
	private void downloadAPK() {
		// The download path also reaches alveLinLayout.closeDialog through onStop, but it never
		// calls countExClick.
		dismiss();
		alveLinLayout.downloadAPK(type, id, downloadLink, title);
	}

	/**
	 * Builds a rounded frame bitmap of the given pixel size. pixels is the corner radius in raw
	 * pixels and is not scaled by density. The border is px3 wide. At density 2 and 320 x 300 dp,
	 * the bitmap is 640 x 600 and the inner area spans 6..634 by 6..594.
	 */
	private Bitmap toRoundCorner(int width, int height, int pixels) {
		// ARGB_8888 keeps an alpha channel, so everything outside the rounded outer rectangle
		// stays fully transparent in the result.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rectb = new Rect(0, 0, width, height);
		final Rect rectw = new Rect(px3, px3, width - px3, height - px3);
		final RectF rectFb = new RectF(rectb);
		final RectF rectFw = new RectF(rectw);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// Clearing to transparent and then filling both rounded rectangles in opaque black builds
		// a mask; the colour is irrelevant, because only its alpha matters for the later SRC_IN
		// draws.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectFb, roundPx, roundPx, paint);
		canvas.drawRoundRect(rectFw, roundPx, roundPx, paint);

		InputStream stream = context.getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_fill_bgw.png");
		Bitmap bitb = BitmapFactory.decodeStream(context.getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_fill_bgb.png"));
		Bitmap bitw = BitmapFactory.decodeStream(stream);
		// SRC_IN keeps each source pixel only where the canvas already has alpha. bitb fills the
		// whole rounded shape, and bitw, drawn after it, replaces the inner rectangle, so bitb
		// stays visible only in the px3 border.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Bitmap bitmapb = Bitmap.createScaledBitmap(bitb, width, height, true);
		Bitmap bitmapw = Bitmap.createScaledBitmap(bitw, width - px3, height - px3, true);
		canvas.drawBitmap(bitmapb, rectb, rectb, paint);
		canvas.drawBitmap(bitmapw, rectw, rectw, paint);

		return output;
	}

	/**
	 * Drops the button drawables, cancels the dialog and tells alveLinLayout the dialog is closed.
	 */
	@Override
	protected void onStop() {
		mogoBtnBg = null;
		mogoBtnPrsBg = null;
		mogoCloseBtn = null;
		this.cancel();
		// This also runs when the dialog is dismissed, so every close or download reaches
		// alveLinLayout.closeDialog after the button drawables are released.
		alveLinLayout.closeDialog();
	}

	private void loadImage(String url, final int id) {
		// A drawable can arrive two ways: returned directly from loadDrawable, and applied at once
		// when non-null, or handed later to imageLoaded. Both paths set it on the view found by
		// the 1000 + i id that the layout loop gave it.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				ImageView imageViewByTag = (ImageView) findViewById(id);
				imageViewByTag.setImageDrawable(imageDrawable);
			}
		});
		if (cacheImage != null) {
			ImageView imageViewByTag = (ImageView) findViewById(id);
			imageViewByTag.setImageDrawable(cacheImage);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first key-down event, so holding the back key
		// does not call closeDialog again and again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeDialog();
		}
		// false is returned whether or not the key was the back key, so this method never reports
		// the key event as handled.
		return false;
	}
}
