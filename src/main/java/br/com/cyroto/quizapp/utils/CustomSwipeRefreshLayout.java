package br.com.cyroto.quizapp.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * SwipeRefreshLayout whose pull-to-refresh starts only while the given ScrollView is at its top,
 * so scrolling back up inside it does not trigger a refresh. Without setView it behaves as the
 * plain SwipeRefreshLayout.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	private ScrollView scrollView;

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public boolean canChildScrollUp() {
		if (scrollView != null) {
			return scrollView.getScrollY() != 0;
		}
		return super.canChildScrollUp();
	}
}
