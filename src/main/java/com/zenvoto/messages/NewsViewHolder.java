/*
 * Looks up a news row's title, sender, date and body text views and its attachment container once
 * from the row view, so an adapter can fill a recycled row without searching it again.
 */
package com.zenvoto.messages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

public class NewsViewHolder {
	
	TextView titleText;
	TextView fromText;
	TextView dateText;	
	TextView bodyText;
	
	LinearLayout attachmentLayout;

	public NewsViewHolder(View base) {
		 titleText = (TextView) base.findViewById(R.id.newsTitleText);
		 fromText = (TextView) base.findViewById(R.id.newsFromText);
		 dateText = (TextView) base.findViewById(R.id.newsFromDate);
		 bodyText = (TextView) base.findViewById(R.id.newsText);
		
		 attachmentLayout = (LinearLayout) base.findViewById(R.id.newsAttachmentLayout);
	}

}
