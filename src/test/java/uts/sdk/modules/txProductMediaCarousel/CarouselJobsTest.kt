package uts.sdk.modules.txProductMediaCarousel

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class CarouselJobsTest : CarouselHost() {
  @Test
  fun createOrUpdateLaysTheCarouselOverTheContentWithItsPagesBound() {
    val view = carousel(items("image", "image"))!!
    assertTrue(results.single().ok)
    assertSame(content(), view.parent)
    assertEquals(listOf(10f, 20f, 300f, 200f), listOf(view.x, view.y, view.width.toFloat(), view.height.toFloat()))
    assertEquals(2, view.indicator.childCount)
    assertEquals(View.VISIBLE, view.indicator.visibility)
    var image: ImageView? = null
    for (i in 0 until 100) {
      image = page(view, 1).getChildAt(0) as ImageView
      if (image.drawable != null) break
      Thread.sleep(20)
      run()
    }
    assertTrue(image!!.drawable is BitmapDrawable)
  }
}
