/*
 * Stand-in for the CloudFive push SDK (not served by any registry): the app's side of an incoming
 * push. The app hands one to CloudFivePush.configure; each push that reaches the device is passed
 * to it as an Intent whose extras are the push's payload.
 */
package com.cloudfiveapp.push;

import android.content.Intent;

public interface PushMessageReceiver {
    void onPushMessageReceived(Intent intent);
}
