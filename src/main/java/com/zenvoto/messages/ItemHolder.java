package com.zenvoto.messages;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one message row: its bubble, attachment list, text and date line.
 */
class ItemHolder
{
	LinearLayout bubbleLayout;
	LinearLayout attachmentLayout;

	TextView dateText;

	TextView messageText;
}
