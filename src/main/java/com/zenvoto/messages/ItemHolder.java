package com.zenvoto.messages;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds two layout and text pairs of one row view.
 */
class ItemHolder
{
	LinearLayout firstLayout;
	LinearLayout secondLayout;

	TextView secondText;

	TextView firstText;
}
