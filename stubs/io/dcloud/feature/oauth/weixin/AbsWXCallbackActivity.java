/*
 * Stand-in for the WeChat sign-in SDK's callback activity, which no registry serves: it makes no
 * login; it starts and finishes, as the SDK's does once it has handed on WeChat's answer.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
