/*
 * Row layout that passes its checked state down to every Checkable view beneath it, so a list that
 * checks the row also checks the checkbox inside it. The descendants are gathered once, when
 * inflation finishes, and each later setChecked or toggle call is repeated on that stored list.
 */
package com.zenvoto.filehelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	private boolean checked;
	/**
	 * Filled only from onFinishInflate, so views added after inflation are not tracked.
	 */
	private List checkables;
	
	public CheckableRelativeLayout(Context context, int value) {
		super(context);
		initialize(null);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}
	
	public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	private void initialize(AttributeSet attrs) {
		checked = false;
		checkables = new ArrayList(5);
	}

	// gathers every checkable descendant so the check state can be passed on
	private void collectCheckables(View view) {
		if (view instanceof Checkable) {
			// A Checkable group is added and its children are still searched, so nested checkables
			// each receive the call.
			checkables.add((Checkable) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int numChildren = group.getChildCount();
			for (int i=0; i<numChildren; i++) {
				collectCheckables(group.getChildAt(i));
			}
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int numChildren = this.getChildCount();
		for (int i=0; i<numChildren; i++) {
			collectCheckables(this.getChildAt(i));
		}
	}

	@Override
	public void setChecked(boolean b) {
		checked = b;
		Iterator it = checkables.iterator();
		while (it.hasNext()) {
			Checkable c = (Checkable) it.next();
			c.setChecked(b);
		}
	}

	@Override
	public void toggle() {
		// Each child flips its own state; it does not receive the new value of checked.
		checked = !checked;
		Iterator it = checkables.iterator();
		while (it.hasNext()) {
			Checkable c = (Checkable) it.next();
			c.toggle();
		}
	}
}
