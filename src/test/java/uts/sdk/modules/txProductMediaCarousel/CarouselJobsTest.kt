/*
 * Exercises each carousel entry point as a page would, plus auto-advance, swipes, taps and video
 * start-up. CarouselHost gives each test a fresh activity, an emptied Store and the recording
 * event listener. The callback's answer is read from results, and what the page would receive is
 * read from events. Every call is followed by run(), because the module posts its work to the main
 * looper and state is only visible afterwards.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CarouselJobsTest : CarouselHost() {
  /**
   * Pairs the newest answer's ok flag and error, so a failure compares as one value such as false
   * to "view not found".
   */
  private fun lastResult() = results.last().ok to results.last().error

  @Test
  fun isSupportedAnswersOkAndSupported() {
    isSupportedByJs(resultCallback)
    val result = results.single()
    assertTrue(result.ok && result.supported)
    assertEquals("", result.error)
  }

  @Test
  fun onEventKeepsOneListenerAndNullClearsIt() {
    val second = mutableListOf<String>()
    carousel(items("image", "image"))
    // Replacing the listener is checked both ways: the old list stops growing, and the new one
    // gets the next create's change event.
    onEventByJs(UTSCallback { second.add((it[0] as ProductMediaCarouselEvent).event) })
    val firstCount = events.size
    carousel(items("image", "image"))
    assertEquals(firstCount, events.size)
    assertTrue(second.contains("change"))
    onEventByJs(null)
    val secondCount = second.size
    carousel(items("image", "image"))
    assertEquals(secondCount, second.size)
  }

  @Test
  fun createOrUpdateLaysTheCarouselOverTheContentWithItsPagesBound() {
    val view = carousel(items("image", "image"))!!
    assertTrue(results.single().ok)
    assertSame(content(), view.parent)
    // Position and size come straight from CarouselHost's options: x=10, y=20, 300x200.
    assertEquals(listOf(10f, 20f, 300f, 200f), listOf(view.x, view.y, view.width.toFloat(), view.height.toFloat()))
    // One indicator dot per item, so two for two images.
    assertEquals(2, view.indicator.childCount)
    assertEquals(View.VISIBLE, view.indicator.visibility)
    var image: ImageView? = null
    // The bitmap shows up some time after the page is bound. The loop polls up to 100 times,
    // sleeping 20 ms and running the looper each round, which gives about 2 s before the
    // assertion.
    for (i in 0 until 100) {
      image = page(view, 1).getChildAt(0) as ImageView
      if (image.drawable != null) break
      Thread.sleep(20)
      run()
    }
    assertTrue(image!!.drawable is BitmapDrawable)
  }

  @Test
  fun createOrUpdateUpdatesTheSameIdAndReplacesAnother() {
    val first = carousel(items("image", "image"))!!
    // The same id gives back the same view instance, now holding three items.
    assertSame(first, carousel(items("image", "image", "image")))
    assertEquals(3, first.items.length)
    // Creating "c2" removed "c1" from both the Store and the content view.
    val second = carousel(items("image"), id = "c2")!!
    assertNull(Store.views["c1"])
    assertEquals(-1, content().indexOfChild(first))
    assertSame(content(), second.parent)
  }

  @Test
  fun createOrUpdateRefusesAnEmptyIdAndAMissingActivity() {
    carousel(items("image"), id = "")
    assertEquals(false to "empty id", lastResult())
    // With no activity, createOrUpdate answers a failure and stores no view.
    UTSAndroid.activity = null
    carousel(items("image"))
    assertEquals(false to "activity content not found", lastResult())
    assertNull(Store.views["c1"])
  }

  @Test
  fun setFrameMovesAndResizesTheCarousel() {
    val view = carousel(items("image", "image"))!!
    // The empty itemsJson does not matter here; only id and frame are read.
    setFrameByJs(options("c1", "").apply { x = 40; y = 50; width = 120; height = 90 }, resultCallback)
    run()
    assertEquals(listOf(40f, 50f, 120f, 90f), listOf(view.x, view.y, view.width.toFloat(), view.height.toFloat()))
    setFrameByJs(options("nope", ""), resultCallback)
    run()
    assertEquals(false to "view not found", lastResult())
  }

  @Test
  fun previewOpensTheVideoFullscreenAndRefusesImagesAndBadIndexes() {
    val view = carousel(items("image", "video", "image"))!!
    val video = view.findTextureVideoForRealPosition(1)!!
    giveSurface(video)
    // The fractional 1.7 still opens the video at item 1, whereas 2 would be an image and fail.
    // The index is therefore cut down, not rounded.
    previewByJs("c1", 1.7, resultCallback)
    run(600)
    assertEquals(true to "", lastResult())
    val host = view.fullscreenPreview!!
    assertSame(content(), host.parent)
    // The video view itself moves into the fullscreen host.
    assertSame(host, video.parent)
    val labels = (0 until host.childCount).map(host::getChildAt).filterIsInstance<TextView>()
    assertEquals("‹ 返回", labels.single().text)
    // The 4000 ms clip reads "0:04", and the seek bar counts thousandths of the clip (max 1000).
    assertEquals("0:00 / 0:04", host.timeText.text.toString())
    assertEquals(1000, host.seekBar.max)
    // Index 0 is an image and 3 is past the end; both answer "preview failed".
    for (index in listOf(0, 3)) {
      previewByJs("c1", index, resultCallback)
      run()
      assertEquals(false to "preview failed", lastResult())
    }
  }

  @Test
  fun pauseStopsTheVideoAndTheAutoAdvance() {
    val (view, video) = videoCarousel()
    assertTrue(video.playing)
    events.clear()
    pauseByJs("c1", resultCallback)
    // 20 s without a single event shows that pause also cancelled the auto-advance, not just the
    // video.
    run(20000)
    assertEquals(true to "", lastResult())
    assertFalse(video.playing)
    assertEquals(listOf<String>(), eventNames())
  }

  @Test
  fun playPlaysTheCurrentVideoAndResumesTheAutoAdvance() {
    val (view, video) = videoCarousel()
    pauseByJs("c1", null)
    run()
    playByJs("c1", resultCallback)
    run()
    assertEquals(true to "", lastResult())
    assertTrue(video.playing)
    // 5300 ms is enough for the 4 s clip's auto delay to run out, so the carousel moves to index
    // 1.
    run(5300)
    assertEquals(1, view.currentIndex)
  }

  @Test
  fun destroyRemovesTheCarouselAndReleasesItsVideos() {
    val (view, video) = videoCarousel()
    destroyByJs("c1", resultCallback)
    run()
    assertEquals(true to "", lastResult())
    assertNull(Store.views["c1"])
    assertNull(view.parent)
    // destroy releases the player and clears the reference.
    assertNull(video.player)
  }

  @Test
  fun destroyAllRemovesEveryCarousel() {
    val view = carousel(items("image", "image"))!!
    destroyAllByJs(resultCallback)
    run()
    assertEquals(true to "", lastResult())
    assertNull(view.parent)
    assertNull(Store.views["c1"])
  }

  @Test
  fun autoAdvanceMovesOnAfterAnImageAndLoopsFromTheLastItem() {
    val view = carousel(items("image", "image", "image"))!!
    events.clear()
    // Nothing changes at 3100 ms, but by 3500 ms index 1 is shown: an image's delay lies between
    // the two (3200 ms per CarouselRulesTest).
    run(3100)
    assertFalse(eventNames().contains("change"))
    run(400)
    assertEquals(listOf(1.0), events.filter { it.event == "change" }.map { it.index })
    // The same id is updated to start on the last item. Advancing from index 2 wraps to index 0,
    // which sits at pager position 1 because position 0 is the copy of the last item.
    carousel(items("image", "image", "image")) { current = 2 }
    events.clear()
    run(3500)
    assertEquals(0, view.currentIndex)
    assertEquals(1, view.pager.currentItem)
    assertEquals(0.0, events.first { it.event == "change" }.index)
  }

  @Test
  fun aSwipeSendsScrollProgressThenScrollEnd() {
    val view = carousel(items("image", "image", "image"))!!
    events.clear()
    // Five drags of 30 px to the left move toward item 1. The first event is a scroll from 0 to 1,
    // and the last is scrollEnd once the pager settles.
    view.pager.beginFakeDrag()
    for (i in 1..5) {
      view.pager.fakeDragBy(-30f)
      run(16)
    }
    view.pager.endFakeDrag()
    run(1000)
    val first = events.first()
    assertEquals(listOf("scroll", 0.0, 1.0), listOf(first.event, first.fromIndex, first.toIndex))
    assertTrue(first.progress!!.toDouble() in 0.0..1.0)
    assertTrue(eventNames().contains("change"))
    assertEquals("scrollEnd" to 1.0, events.last().event to events.last().index)
  }

  @Test
  fun aTapOnTheCurrentPageSendsTapAndOnAnotherScrollsThere() {
    val view = carousel(items("image", "image", "image"))!!
    events.clear()
    // Pager position 1 is real index 0, the current page, so the click sends tap. Position 2 is
    // real index 1, so its click scrolls there instead.
    page(view, 1).performClick()
    assertEquals("tap" to 0.0, events.single().event to events.single().index)
    events.clear()
    page(view, 2).performClick()
    run(1000)
    assertEquals(1, view.currentIndex)
    assertFalse(eventNames().contains("tap"))
  }

  @Test
  fun aVideoWithItsSurfacePreparesPlaysAndSendsItsSizeOnce() {
    val view = carousel(items("video", "image"))!!
    val video = view.findTextureVideoForRealPosition(0)!!
    // muted defaults on, so the player's volume is 0. The 640x360 size is sent once as videoMeta.
    giveSurface(video, 640, 360)
    assertTrue(video.prepared && video.playing)
    assertEquals(0f, shadowOf(video.player).leftVolume)
    val meta = events.filter { it.event == "videoMeta" }
    assertEquals(listOf(640.0 to 360.0), meta.map { it.width to it.height })
    // A repeated size report sends no second videoMeta.
    video.onVideoSizeChangedNative(640, 360)
    assertEquals(1, events.count { it.event == "videoMeta" })
  }
}
