/*
 * Exposes inherited WeChat callback handling under this app's package.
 */
package uni.app.UNI5B05088.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * Adds nothing; behavior comes entirely from AbsWXCallbackActivity.
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}
