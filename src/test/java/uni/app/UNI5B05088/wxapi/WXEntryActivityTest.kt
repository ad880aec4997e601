/*
 * Checks that the app runs as uni.app.UNI5B05088, and that its manifest exports WXEntryActivity
 * under that package so another app can start it by class name. It also checks that the activity
 * finishes as soon as it is set up.
 */
package uni.app.UNI5B05088.wxapi

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
  @Test
  fun weChatsCallbackResolvesUnderTheAppAndFinishes() {
    val app = RuntimeEnvironment.getApplication()
    assertEquals("uni.app.UNI5B05088", app.packageName)
    val intent = Intent().setClassName("uni.app.UNI5B05088", "uni.app.UNI5B05088.wxapi.WXEntryActivity")
    // resolveActivity answers null for an undeclared activity, and the !! turns that into a
    // failure.
    assertTrue(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.exported)
    assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get().isFinishing)
  }
}
