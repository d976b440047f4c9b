/*
 * Click handler on DeviceStatusActivity. When a network connection is available it starts
 * RegisterDeviceTask; otherwise it offers the internet settings dialog with a
 * registration-specific message.
 */
package com.zenvoto.activities;

import android.view.View;

import com.zenvoto.utils.DialogHelper;
import com.zenvoto.utils.InternetConnection;

class RegisterDeviceClickListener implements View.OnClickListener {
    final DeviceStatusActivity activity;

    RegisterDeviceClickListener(DeviceStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (InternetConnection.isConnected(activity.context)) {
            // A new task is made on each click, because an AsyncTask instance can be executed only
            // once.
            new RegisterDeviceTask(activity).execute();
        } else {
            DialogHelper.showConnectionDialog(activity, "Internet Settings",
                    "Internet Connection is Required for Register, Do you want to Connect?", true);
        }
    }
}
