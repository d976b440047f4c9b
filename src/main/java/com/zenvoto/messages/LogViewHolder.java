/*
 * Finds the icon, title, message and date views of an inflated log row once, in the constructor,
 * and keeps them in package-visible fields.
 */
package com.zenvoto.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

/**
 * Holds the views of one order log row (frag_log_row).
 */
class LogViewHolder {

	ImageView iconImage;
	TextView titleText;
	TextView messageText;
	TextView dateText;

	LogViewHolder(View base) {
		iconImage = (ImageView) base.findViewById(R.id.logIcon);
		titleText = (TextView) base.findViewById(R.id.logTitle);
		messageText = (TextView) base.findViewById(R.id.msgText);
		dateText = (TextView) base.findViewById(R.id.logDate);
	}
}
