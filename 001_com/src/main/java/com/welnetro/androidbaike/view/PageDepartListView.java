/*
 * Adds a footer to a ListView with a load-more button, a progress indicator and a tip, and
 * switches which of these show by a status code. setAdapter builds a new footer on each call and
 * attaches it before the adapter is set. A tap on the button calls the listener stored by
 * setOnPageLoadListener, so a listener has to be set before the button can be pressed.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallavex.hdlgdx.R;

public class PageDepartListView extends ListView {

	private OnPageLoadListener listener;

	private View progressBar;
	private View progressBarTip;
	private View loadMoreButton;
	private View footerView;

	public interface OnPageLoadListener {
		void onPageChanging();

		boolean canLoadData();
	}

	public PageDepartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageDepartListView(Context context) {
		super(context);
	}

	/**
	 * Any earlier footer is removed first, so calling this again still leaves exactly one footer.
	 * The footer is added before super.setAdapter.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (footerView != null) {
			removeFooterView(footerView);
		}
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.artlist_lv_footer, null, false);

		progressBar = footerView.findViewById(R.id.lv_foot_loading_pb);
		progressBarTip = footerView.findViewById(R.id.lv_foot_loading_tip);
		loadMoreButton = footerView.findViewById(R.id.lv_foot_btn_more);

		loadMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only onPageChanging is called here; canLoadData is never consulted in this
				// class.
				listener.onPageChanging();
			}
		});

		this.addFooterView(footerView);
		super.setAdapter(adapter);
	}

	/**
	 * @param i
	 *            0，正常；1:加载数据中；-1：无数据
	 */
	public void setProgressBarVisible(int i) {
		// States 0 and 1 use views that are found only in setAdapter, so setAdapter must run
		// before them. Other codes besides -1 do nothing.
		switch (i) {
		case 0:
			loadMoreButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			progressBarTip.setVisibility(View.GONE);
			break;
		case 1:
			progressBar.setVisibility(View.VISIBLE);
			progressBarTip.setVisibility(View.VISIBLE);
			loadMoreButton.setVisibility(View.GONE);
			break;
		case -1:
			// Once the footer is dropped and the field cleared, states 0 and 1 only change views
			// that are no longer attached. A later setAdapter builds a fresh footer.
			if (footerView != null) {
				removeFooterView(footerView);
				footerView = null;
			}
			break;
		default:
			break;
		}
	}

	public void setOnPageLoadListener(OnPageLoadListener l) {
		listener = l;
	}
}
