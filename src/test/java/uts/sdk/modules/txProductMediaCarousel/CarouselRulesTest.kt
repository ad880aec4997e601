/*
 * Checks the carousel's internal rules by calling its helpers and setting its fields directly,
 * instead of going through the *ByJs calls. It reuses CarouselHost's activity, item files and
 * carousel helper. Several tests build one view and reshape it with further carousel calls under
 * the same id, which rely on updates happening in place. Unless a test overrides them, the numbers
 * come from the 300x200 frame, the 1920x1080 size giveSurface reports and the 4 s clips
 * CarouselHost registers.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.graphics.Matrix
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CarouselRulesTest : CarouselHost() {
  @Test
  fun parseMediaItemsKeepsVideosMakesOtherTypesImagesAndSkipsEmptyUrls() {
    val items = parseMediaItems("""[{"type":"video","url":"v","poster":"p"},{"type":"gif","url":"g"},{"url":""},{"url":"i"}]""")
    // "gif" becomes image, the empty url is dropped, and a missing poster reads as an empty
    // string.
    assertEquals(listOf("video v p", "image g ", "image i "), items.map { "${it.type} ${it.url} ${it.poster}" })
    assertEquals(0, parseMediaItems("").size)
    // Empty or broken text gives an empty list rather than an exception.
    assertEquals(0, parseMediaItems("[{\"url\":").size)
    // The bare 5 ends the list: "a" before it is kept, but "b" after it is lost too.
    assertEquals(listOf("a"), parseMediaItems("""[{"url":"a"},5,{"url":"b"}]""").map { it.url })
  }

  @Test
  fun formatMediaTimePadsSecondsAndCountsNegativeAsZero() {
    // -5 counts as 0:00, 65000 ms gives 1:05, and 600000 ms gives 10:00, with minutes never
    // rolling into hours.
    assertEquals(listOf("0:00", "1:05", "10:00"), listOf(-5, 65000, 600000).map { formatMediaTime(it) })
  }

  @Test
  fun theLoopingPageMapAddsACopyAtEachEndForSeveralItems() {
    val view = carousel("[]")!!
    // With no items there are no pages, and both mappings answer 0 for any input.
    assertEquals(listOf(0, 0, 0), listOf(view.pagerItemCount(), view.realIndexForPagerPosition(3), view.pagerPositionForRealIndex(2)))
    carousel(items("image"))
    assertEquals(listOf(1, 0, 0), listOf(view.pagerItemCount(), view.realIndexForPagerPosition(3), view.pagerPositionForRealIndex(2)))
    carousel(items("image", "image", "image"))
    // Three items make five pages: copies of the last and first item at positions 0 and 4. So
    // position 0 maps to 2 and 4 to 0, and out-of-range real indexes clamp to positions 1 and 3.
    assertEquals(5, view.pagerItemCount())
    assertEquals(listOf(2, 0, 1, 0), listOf(0, 1, 2, 4).map { view.realIndexForPagerPosition(it) })
    assertEquals(listOf(1, 1, 3), listOf(-1, 0, 5).map { view.pagerPositionForRealIndex(it) })
    // Sitting on a copy makes normalize jump to the real page: position 0 goes to 3 and position 4
    // goes to 1.
    view.currentPagerPosition = 0
    view.normalizeLoopPositionIfNeeded()
    assertEquals(3, view.pager.currentItem)
    view.currentPagerPosition = 4
    view.normalizeLoopPositionIfNeeded()
    assertEquals(1, view.pager.currentItem)
  }

  @Test
  fun autoDelayIsFixedForImagesAndFollowsAVideosClampedDuration() {
    val view = carousel(items("image", "video"))!!
    // An image waits 3200 ms. A video whose duration is not yet known waits 9000 ms.
    assertEquals(3200, view.currentAutoDelay())
    view.currentIndex = 1
    assertEquals(9000, view.currentAutoDelay())
    val delays = listOf(3000, 10000, 20000).map { view.videoDurations.set(1, it); view.currentAutoDelay() }
    // Delays are clamped at both ends: a 3 s clip waits 5200 ms, 10 s waits 10800 ms and 20 s is
    // held at 15000 ms.
    assertEquals(listOf(5200, 10800, 15000), delays)
    carousel(items("video"))
    // A single-item carousel gets 0, meaning no auto-advance.
    assertEquals(0, view.currentAutoDelay())
  }

  @Test
  fun applyOptionsClampsCurrentAndDefaultsNullSettingsOn() {
    // current 9 clamps to the last index 2, which shows at pager position 3; -3 clamps to 0.
    val view = carousel(items("image", "image", "image")) { current = 9 }!!
    assertEquals(2, view.currentIndex)
    assertEquals(3, view.pager.currentItem)
    carousel(items("image", "image")) { current = -3 }
    assertEquals(0, view.currentIndex)
    assertTrue(view.muted && view.autoplay && view.showIndicator)
    assertEquals("contain", view.videoFit)
    carousel(items("image", "image")) { muted = false; autoplay = false; showIndicator = false; videoFit = "cover" }
    assertFalse(view.muted || view.autoplay)
    assertEquals("cover", view.videoFit)
    assertEquals(View.GONE, view.indicator.visibility)
    // A single item hides the indicator even though showIndicator defaults on.
    carousel(items("image"))
    assertEquals(View.GONE, view.indicator.visibility)
  }

  @Test
  fun applyNativeFrameKeepsSizesAtLeastOneAndMarginsAtZero() {
    val view = carousel(items("image"))!!
    (view.layoutParams as FrameLayout.LayoutParams).setMargins(7, 7, 0, 0)
    // The arguments are id, items, x=5, y=6, width=-5, height=0. Sizes are raised to 1 and both
    // margins are zeroed, so the position is not carried by margins.
    applyNativeFrame(view, ProductMediaCarouselOptions("c1", "", 5, 6, -5, 0))
    val params = view.layoutParams as FrameLayout.LayoutParams
    assertEquals(listOf(1, 1, 0, 0), listOf(params.width, params.height, params.leftMargin, params.topMargin))
  }

  @Test
  fun scrollProgressRunsForwardAndBackwardAndLeavesOutTheEnds() {
    val view = carousel(items("image", "image", "image")) { current = 1 }!!
    events.clear()
    // current=1 sits at pager position 2. Offset 0.3 from position 2 sends 1 to 2 at 0.3. Offset
    // 0.3 from position 1 runs backward, 1 to 0 at 0.7. Offsets of 0.0005 send nothing.
    view.notifyScrollProgress(2, 0.3)
    view.notifyScrollProgress(1, 0.3)
    view.notifyScrollProgress(2, 0.0005)
    view.notifyScrollProgress(1, 0.0005)
    val sent = events.map { listOf(it.fromIndex, it.toIndex, it.index, Math.round(it.progress!!.toDouble() * 10).toDouble()) }
    assertEquals(listOf(listOf(1.0, 2.0, 2.0, 3.0), listOf(1.0, 0.0, 0.0, 7.0)), sent)
  }

  @Test
  fun onlyTheCurrentVideoPlaysWhenIdleAndOnlyTheFullscreenOneWhileOpen() {
    val view = carousel(items("video", "video", "image"))!!
    // shouldPlayVideoAt takes pager positions, and positions 1, 2 and 3 are real 0, 1 and 2. Only
    // the current one, position 1, plays.
    assertEquals(listOf(true, false, false), listOf(1, 2, 3).map { view.shouldPlayVideoAt(it) })
    view.isDragging = true
    view.scrollBasePagerPosition = 1
    view.scrollOffset = 0.5
    // Mid-drag at offset 0.5 from position 1, both pages in view may play.
    assertEquals(listOf(true, true), listOf(1, 2).map { view.shouldPlayVideoAt(it) })
    view.isDragging = false
    view.scrollOffset = 0
    giveSurface(view.findTextureVideoForRealPosition(1)!!)
    assertTrue(view.openFullscreenPreview(1))
    // With the preview open on real index 1, only its position 2 plays, and with autoplay off not
    // even that one.
    assertEquals(listOf(false, true), listOf(1, 2).map { view.shouldPlayVideoAt(it) })
    view.autoplay = false
    assertFalse(view.shouldPlayVideoAt(2))
  }

  @Test
  fun theVideoIsScaledToContainOrCoverItsFrame() {
    val scales = listOf("contain", "cover").map { fit ->
      val video = videoCarousel { width = 1000; height = 500; videoFit = fit }.second
      val values = FloatArray(9)
      video.texture.getTransform(Matrix()).getValues(values)
      listOf(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]).map { Math.round(it * 1000) }
    }
    assertEquals(listOf(listOf(889, 1000), listOf(1000, 1125)), scales)
  }

  @Test
  fun seekToStaysWithinTheClip() {
    val (view, video) = videoCarousel()
    video.seekTo(9000)
    // 9000 ms is cut to the clip's 4000 ms.
    assertEquals(4000, view.savedVideoPosition(0))
    video.seekTo(-50)
    assertEquals(0, shadowOf(video.player).pendingSeek)
  }

  @Test
  fun aSavedPositionIsRestoredUnlessItIsWithin600MsOfTheEnd() {
    // The clip is 4000 ms: 3000 is restored, but 3500 lies within 600 ms of the end and is not.
    val restored = listOf(3000, 3500).map { saved ->
      val view = carousel(items("video", "image"))!!
      val video = view.findTextureVideoForRealPosition(0)!!
      view.saveVideoPosition(0, saved)
      giveSurface(video)
      video.currentPosition() >= saved
    }
    assertEquals(listOf(true, false), restored)
  }

  @Test
  fun theFullscreenSeekBarSeeksByThousandthsAndTheBackButtonHandsTheVideoBack() {
    val (view, video) = videoCarousel()
    val page = video.parent
    view.openFullscreenPreview(0)
    run()
    val host = view.fullscreenPreview!!
    // Fullscreen plays with sound even though the carousel is muted; going back mutes it again.
    assertEquals(1f, shadowOf(video.player).leftVolume)
    val bar = host.seekBar
    val y = bar.height / 2f
    val time = SystemClock.uptimeMillis()
    bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.width / 2f, y, 0))
    bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, bar.width / 2f, y, 0))
    // Let go in the bar's middle: 500 thousandths of the 4 s clip.
    assertEquals(2000, view.savedVideoPosition(0))
    // Runs the posted seek. The 2000..2100 range allows for a little playback after it.
    run()
    assertTrue(video.currentPosition() in 2000..2100)
    (0 until host.childCount).map(host::getChildAt).first { it is TextView && it != host.timeText }.performClick()
    // Back hands the video view to its original page and removes the host from the content view.
    assertSame(page, video.parent)
    assertEquals(-1, content().indexOfChild(host))
    assertEquals(0f, shadowOf(video.player).leftVolume)
  }

  @Test
  fun aThrowingListenerIsSwallowed() {
    // The listener's exception does not reach createOrUpdate, which still answers ok.
    onEventByJs(UTSCallback { throw IllegalStateException("listener failed") })
    carousel(items("image", "image"))
    assertTrue(results.single().ok)
  }
}
