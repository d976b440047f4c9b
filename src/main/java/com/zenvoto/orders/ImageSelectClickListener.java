/*
 * Forwards each tap on the attached button to ProfileFragment.openFilePicker and keeps no state
 * except the reference to that fragment.
 */
package com.zenvoto.orders;

import android.view.View;

//File select button click listener
class ImageSelectClickListener implements View.OnClickListener {

    final ProfileFragment fragment;

    ImageSelectClickListener(ProfileFragment profileFragment) {
        super();
        this.fragment = profileFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openFilePicker();
    }
}
