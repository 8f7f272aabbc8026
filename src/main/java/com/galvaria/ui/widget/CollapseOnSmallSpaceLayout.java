/*
 * On every measure pass, the scroll view first makes all tagged views visible again and measures.
 * If its single child is then taller than the scroll view's measured height, it hides tagged views
 * in priority order and measures again. Tagged views are found by a depth-first walk of that
 * child. A tag starting with the prefix marks a view, and digits after the prefix give its
 * priority.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * A scroll view that magically makes views disappear marked with the proper tag if the space available is too small to display all the content
 * of the underlying layout
 */
public class CollapseOnSmallSpaceLayout extends ScrollView {

	private static final String TRIGGERING_TAG = "hide_if_small";

	public CollapseOnSmallSpaceLayout(Context context) {
		super(context);
	}

	public CollapseOnSmallSpaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollapseOnSmallSpaceLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Visibility is restored before measuring, so views hidden for an earlier, smaller size
		// can come back when space grows.
		setCollapsableViewsVisible(getChildAt(0));
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		

		View child = getChildAt(0);
		// A positive value is the number of pixels that must be freed.
		int overHeight = child.getMeasuredHeight() - getMeasuredHeight();
		if (overHeight > 0) {
			boolean visChanged = setCollapsableViewsGone(child, overHeight);
			
			if (visChanged) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
	
	private boolean setCollapsableViewsVisible(View view) {
		boolean res = false;
		// A tagged view's own children are not searched, here or in addCollapsableViews.
		if (view.getTag() instanceof String && view.getTag() != null && ((String)view.getTag()).startsWith(TRIGGERING_TAG)) {
			if (view.getVisibility() != VISIBLE) {
				view.setVisibility(VISIBLE);
				res = true;
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				res |= setCollapsableViewsVisible(viewGroup.getChildAt(i));
			}
		}
		return res;
	}

	private boolean setCollapsableViewsGone(View root, int heightRequired) {
		ArrayList<Map.Entry<Integer, View>> collapseViews = new ArrayList<Map.Entry<Integer, View>>();
		addCollapsableViews(root, collapseViews);
		boolean changed = false;

		Collections.sort(collapseViews, new Comparator<Map.Entry<Integer, View>>() {
			@Override
			public int compare(Map.Entry<Integer, View> lhs, Map.Entry<Integer, View> rhs) {
				// Sorts by ascending priority. The sort is stable, so views with equal priority
				// keep their tree order.
				return lhs.getKey() - rhs.getKey();
			}
		});

		int currentHideLevel = 0;
		for (Map.Entry<Integer, View> prioritisedView : collapseViews) {
			// currentHideLevel stays 0, so every priority-0 view is hidden whenever there is any
			// overflow. Views of higher priority are hidden one at a time until the deficit is
			// covered. Example: an overflow of 50 with views (0,30), (1,40) and (1,20) hides the
			// first two, leaving -20, then stops at the third.
			if (prioritisedView.getKey() != currentHideLevel && heightRequired <= 0) {
				break;
			}
			
			if (prioritisedView.getValue().getVisibility() != GONE) {
				// Uses the height from the first measure pass, taken while the view was still
				// visible.
				heightRequired -= prioritisedView.getValue().getMeasuredHeight();
				prioritisedView.getValue().setVisibility(GONE);
				changed = true;
			}
		}
		
		return changed;
	}

	private void addCollapsableViews(View view, ArrayList<Map.Entry<Integer, View>> collapseViews) {
		if (view.getTag() instanceof String && view.getTag() != null && ((String)view.getTag()).startsWith(TRIGGERING_TAG)) {
			String tag = (String)view.getTag();
			String priority;
			// A bare "hide_if_small" tag gives priority 0 and "hide_if_small2" gives priority 2. A
			// non-numeric suffix makes parseInt throw NumberFormatException.
			if (tag.length() == TRIGGERING_TAG.length()) {
				collapseViews.add(new AbstractMap.SimpleEntry<Integer, View>(0, view));
			} else {
				priority = tag.substring(TRIGGERING_TAG.length());
				collapseViews.add(new AbstractMap.SimpleEntry<Integer, View>(Integer.parseInt(priority), view));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				addCollapsableViews(viewGroup.getChildAt(i), collapseViews);
			}
		}
	}
}
