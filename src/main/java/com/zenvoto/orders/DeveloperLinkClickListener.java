/*
 * Reads the clicked view's text as a URI and starts a view intent for it through the fragment. The
 * clicked view must therefore be a TextView showing a full address.
 */
package com.zenvoto.orders;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Opens the web address that the developer line shows.
 */
class DeveloperLinkClickListener implements View.OnClickListener {
	final ContactFragment fragment;

	DeveloperLinkClickListener(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((TextView) v).getText().toString())));
	}
}
