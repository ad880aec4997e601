/*
 * Presents a horizontal carousel of product images and videos built on a ViewPager2, and reports
 * its state through Store.emitEvent tagged with viewId. applyOptions loads the items and resets
 * all state. Pager callbacks then update currentIndex and the scroll fields, and those fields
 * decide which registered video views play or pause. With two or more items, the pager holds a
 * clone of the last item in front and a clone of the first item behind, and jumps off a clone once
 * scrolling stops. A token counter keeps at most one pending auto-advance valid, and a fullscreen
 * host can take over one video until it is closed.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide

import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

/**
 * 原生商品图片/视频轮播：
 * - ViewPager2：跟手滑动、吸附
 * - 自动轮播靠 setCurrentItem
 */
class NativeProductMediaCarouselView(context: Context) : FrameLayout(context) {
  /**
   * Passed as the first argument of every emitEvent call, so events from this view can be routed
   * to their listener.
   */
  var viewId = ""

  lateinit var pager: ViewPager2
  lateinit var adapter: MediaPagerAdapter
  lateinit var indicator: LinearLayout

  var items: UTSArray<NativeMediaItem> = UTSArray()
  /**
   * Real item index in items, from 0 to n-1, never a clone slot.
   */
  var currentIndex = 0
  /**
   * Adapter position, which includes the clone slots: with 3 items it ranges from 0 to 4.
   */
  var currentPagerPosition = 0
  var radiusPx: Number = 20
  var autoplay = true
  var muted = true
  var showIndicator = true
  var videoFit = "contain"
  var isDragging = false
  /**
   * Generation counter for auto-advance: every cancel or reschedule bumps it, which makes any
   * posted advance carrying an older value stale.
   */
  var autoToken = 0

  var peekPx = 0

  /**
   * Video views as they register themselves; the keys are compared against pager positions in
   * shouldPlayVideoAt.
   */
  var textureVideos = Map<Int, TextureVideoView>()
  /**
   * These four maps are keyed by real index, so currentAutoDelay can look up the current item's
   * duration; applyOptions clears them.
   */
  var videoDurations = Map<Int, Int>()
  var videoWidths = Map<Int, Int>()
  var videoHeights = Map<Int, Int>()
  var videoPositions = Map<Int, Int>()
  var fullscreenPreview: NativeFullscreenVideoHost? = null
  /**
   * Fraction from 0 to 1 of the swipe from scrollBasePagerPosition toward the next pager slot; it
   * is reset to 0 when the pager goes idle.
   */
  var scrollOffset: Number = 0
  var scrollBasePagerPosition = 0
  var scrollBaseIndex = 0

  init {
    clipChildren = true
    clipToPadding = true
    setBackgroundColor(Color.TRANSPARENT)

    pager = ViewPager2(context)
    pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
    // Keeps one neighbouring page bound on each side, so the video views next to the current page
    // exist while a swipe shows them.
    pager.offscreenPageLimit = 1

    pager.clipChildren = true
    // With clipping of padding off, a right padding of peekPx lets the next page show through the
    // padded strip.
    pager.clipToPadding = false

    adapter = MediaPagerAdapter(this)
    pager.adapter = adapter
    pager.registerOnPageChangeCallback(PageCallback(this))
    addView(pager, FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT
    ))

    indicator = LinearLayout(context)
    indicator.orientation = LinearLayout.HORIZONTAL
    indicator.gravity = Gravity.CENTER
    // Sizes and margins here are raw pixels: a 30px tall strip, 16px above the bottom edge.
    val lp = FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.WRAP_CONTENT,
      30
    )
    lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    lp.bottomMargin = 16
    addView(indicator, lp)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The padding depends on the new width, and each video recomputes its transform for the new
    // size.
    updatePagerPadding()
    for ((_, v) in textureVideos) {
      v.updateTextureTransform()
    }
  }

  // ---------- Layout ----------

  fun pageWidth(): Int {
    // Before layout the width is 0, so this falls back to MATCH_PARENT. If subtracting the peek
    // leaves 120px or less, the full width is used: a width of 100 with no peek returns 100.
    val w = width
    if (w <= 0) {
      return LayoutParams.MATCH_PARENT
    }
    val pw = w - peekPx
    if (pw > 120) {
      return pw
    }
    return w
  }

  fun updatePagerPadding() {
    // The indicator's right margin matches the peek, so the dots stay centred over the visible
    // page rather than the whole view.
    pager.setPadding(0, 0, peekPx, 0)
    val lp = indicator.layoutParams as FrameLayout.LayoutParams
    lp.rightMargin = peekPx
    indicator.layoutParams = lp
  }

  // ---------- 无限轮播 ----------
  // 多张时使用 [尾卡][原 0..n-1][头卡]，真实索引 realIndex 映射到 pagerPosition。

  fun pagerItemCount(): Int {
    // With n = 3 the adapter holds 5 slots: clone of item 2, items 0 to 2, then clone of item 0.
    // With 0 or 1 items no clones are added.
    val n = items.length.toInt()

    if (n <= 1) {
      return n
    }

    return n + 2
  }

  /**
   * With n = 3, slot 0 maps to 2 and slot 4 maps to 0, while slots 1 to 3 map to 0 to 2.
   * Out-of-range positions fold onto the clones' targets.
   */
  fun realIndexForPagerPosition(position: Int): Int {
    val n = items.length.toInt()

    if (n <= 0) {
      return 0
    }

    if (n == 1) {
      return 0
    }

    if (position <= 0) {
      return n - 1
    }

    if (position >= n + 1) {
      return 0
    }

    return position - 1
  }

  /**
   * Clamps the index into 0..n-1 and then skips the leading clone, so index 0 maps to slot 1. For
   * 0 or 1 items it is always slot 0.
   */
  fun pagerPositionForRealIndex(index: Int): Int {
    val n = items.length.toInt()

    if (n <= 1) {
      return 0
    }

    var i = index

    if (i < 0) {
      i = 0
    }

    if (i >= n) {
      i = n - 1
    }

    return i + 1
  }

  /**
   * Called once scrolling has stopped. Landing on slot 0 (the clone of the last item) jumps
   * without animation to slot n, the real last item; landing on slot n+1 jumps to slot 1. The base
   * fields are moved as well, so playback decisions use the real slot.
   */
  fun normalizeLoopPositionIfNeeded() {
    val n = items.length.toInt()

    if (n <= 1) {
      return
    }

    if (currentPagerPosition <= 0) {
      currentPagerPosition = n

      scrollBasePagerPosition = n
      scrollBaseIndex = realIndexForPagerPosition(n)

      pager.setCurrentItem(n, false)
      return
    }

    if (currentPagerPosition >= n + 1) {
      currentPagerPosition = 1

      scrollBasePagerPosition = 1
      scrollBaseIndex = 0

      pager.setCurrentItem(1, false)
    }
  }

  // ---------- Options ----------

  fun applyOptions(options: ProductMediaCarouselOptions) {
    // The preview is closed first so its host is gone before the videos are released and the map
    // cleared.
    closeFullscreenPreviewOnly()
    peekPx = 0

    radiusPx = options.cornerRadius ?: 20
    muted = options.muted != false
    autoplay = options.autoplay != false
    showIndicator = options.showIndicator != false
    videoFit = if (options.videoFit == "cover") "cover" else "contain"

    for ((_, v) in textureVideos) {
      v.releasePlayer()
    }
    textureVideos.clear()

    items = parseMediaItems(options.itemsJson)
    videoDurations.clear()
    videoWidths.clear()
    videoHeights.clear()
    videoPositions.clear()

    // The requested start index is clamped to the items: current 7 with 3 items gives 2, a
    // negative value gives 0, and an empty list gives 0.
    val startIndex = options.current?.toInt() ?: 0
    val lastIndex = if (items.length > 0) (items.length - 1).toInt() else 0

    var idx = startIndex
    if (idx < 0) {
      idx = 0
    }

    if (idx > lastIndex) {
      idx = lastIndex
    }

    currentIndex = idx
    currentPagerPosition = pagerPositionForRealIndex(currentIndex)

    scrollBasePagerPosition = currentPagerPosition
    scrollBaseIndex = currentIndex
    scrollOffset = 0

    updatePagerPadding()
    adapter.notifyDataSetChanged()

    // The jump is not animated, and the pager is positioned only after notifyDataSetChanged, so
    // the target slot already exists.
    pager.setCurrentItem(currentPagerPosition, false)
    updateIndicators()
    notifyChange()

    // Playback is retried after 160ms, once the pager has had time to bind the page views.
    postDelayed(PlayRunnable(this), 160)
    scheduleAutoAdvance()
  }

  // ---------- Bind ----------

  fun bindImage(root: FrameLayout, url: String) {
    // The image is drawn with fit-centre over a solid backdrop. A load error is logged instead of
    // thrown, so one bad URL cannot break binding.
    val img = ImageView(root.context)
    img.scaleType = ImageView.ScaleType.FIT_CENTER
    img.setBackgroundColor(Color.parseColor("#F6EFE3"))
    root.addView(img, FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT
    ))

    try {
      Glide.with(root.context).load(url).into(img)
    } catch (e: Throwable) {
      console.log("[tx-product-media-carousel] load image failed", e)
    }
  }

  /**
   * A poster layer sits under the video view. With no poster URL, the video URL itself is handed
   * to Glide. position is the real index and pagerPosition the adapter slot, so the two clones of
   * one item create separate views that share the same position.
   */
  fun bindVideo(root: FrameLayout, media: NativeMediaItem, position: Int, pagerPosition: Int) {
    val poster = ImageView(root.context)
    poster.scaleType = ImageView.ScaleType.CENTER_CROP
    poster.setBackgroundColor(Color.parseColor("#201513"))
    root.addView(poster, FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT
    ))

    var posterUrl = ""

    if (media.poster.length > 0) {
      posterUrl = media.poster
    }

    try {
      if (posterUrl.length > 0) {
        Glide.with(root.context).load(posterUrl).into(poster)
      } else {
        Glide.with(root.context).load(media.url).into(poster)
      }
    } catch (_: Throwable) {
    }

    val video = TextureVideoView(
      root.context,
      this,
      position,
      pagerPosition,
      media.url
    )

    video.setOnClickListener(MediaClickListener(this, position))

    root.addView(video, FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT
    ))
  }

  // ---------- Pager callbacks ----------

  fun onPageSelectedNative(position: Int) {
    // Pending auto-advance is cancelled here and scheduled again when the scroll state returns to
    // idle.
    cancelAutoAdvance()

    val previousIndex = currentIndex
    currentPagerPosition = position
    currentIndex = realIndexForPagerPosition(position)

    updateIndicators()
    // The loop jump and applyOptions select a page of the same item, which is no change.
    if (currentIndex != previousIndex) {
      notifyChange()
    }

    // 在这里补 play 当前视频
    playVisibleVideos()
  }

  /**
   * Settling also happens for animated setCurrentItem calls, so auto-advance itself sets
   * isDragging until the pager is idle.
   */
  fun onScrollStateChangedNative(state: Int) {
    // 拖动 / settle：按滑动进度刷新视频播放
    if (state == ViewPager2.SCROLL_STATE_DRAGGING || state == ViewPager2.SCROLL_STATE_SETTLING) {
      isDragging = true
      cancelAutoAdvance()
      playVisibleVideos()
      return
    }

    if (state == ViewPager2.SCROLL_STATE_IDLE) {
      isDragging = false

      // The loop jump has to happen before the base fields are copied, so they describe the real
      // slot and not the clone.
      normalizeLoopPositionIfNeeded()

      scrollBaseIndex = currentIndex
      scrollBasePagerPosition = currentPagerPosition
      scrollOffset = 0

      notifyScrollEnd()
      playVisibleVideos()
      // 延后再补一次播放
      postDelayed(PlayRunnable(this), 120)
      scheduleAutoAdvance()
    }
  }

  /**
   * At rest the pager reports an offset near 0, and the 0.01 threshold stops those calls from
   * emitting progress or toggling playback.
   */
  fun onPageScrolledNative(position: Int, offset: Float) {
    scrollBasePagerPosition = position
    scrollBaseIndex = realIndexForPagerPosition(position)
    scrollOffset = offset.toDouble()

    if (offset > 0.01 || isDragging) {
      notifyScrollProgress(position, scrollOffset)
    }

    if (offset > 0.01 || isDragging) {
      playVisibleVideos()
    }
  }

  /**
   * Forward from current slot 2 at offset 0.4: left = 2, right = 3, f = 0.4. Backward, the pager
   * reports slot 1 with an offset falling from 1, so offset 0.6 gives left = 2, right = 1, f =
   * 0.4. Either way f is the progress toward the right index. Near-zero and near-complete values
   * are dropped.
   */
  fun notifyScrollProgress(position: Int, offset: Number) {
    val n = items.length.toInt()

    if (n <= 1) {
      return
    }

    var left = position
    var right = position + 1
    var f = offset

    if (position == currentPagerPosition) {
      left = currentPagerPosition
      right = position + 1
      f = offset
    } else {
      if (position < currentPagerPosition) {
        // 向前一页滑动：从当前页到左侧页
        left = currentPagerPosition
        right = position
        f = 1.0 - offset
      }
    }

    if (f < 0) {
      f = 0
    }

    if (f > 1) {
      f = 1
    }

    if (f <= 0.001 || f >= 0.999) {
      return
    }

    val leftIndex = realIndexForPagerPosition(left)
    val rightIndex = realIndexForPagerPosition(right)

    if (leftIndex < 0 || leftIndex >= n || rightIndex < 0 || rightIndex >= n) {
      return
    }

    val item = items[rightIndex]

    Store.emitEvent(
      viewId,
      "scroll",
      rightIndex,
      item,
      0,
      0,
      leftIndex,
      rightIndex,
      f
    )
  }

  // ---------- Video ----------

  fun registerTextureVideo(position: Int, view: TextureVideoView) {
    // Registration replaces any view already held under the key; unregistering removes the entry
    // only if it still holds the same view, so a newer view bound to that key stays registered.
    textureVideos.set(position, view)
  }

  fun unregisterTextureVideo(position: Int, view: TextureVideoView) {
    if (textureVideos.get(position) == view) {
      textureVideos.delete(position)
    }
  }

  /**
   * Works on real indices with wrap-around: with n = 4 and currentIndex 0, indices 3, 0 and 1
   * count as adjacent.
   */
  fun isAdjacentIndex(position: Int): Boolean {
    val n = items.length.toInt()

    if (n <= 1) {
      return position == currentIndex
    }

    val prev = (currentIndex - 1 + n) % n
    val next = (currentIndex + 1) % n

    return position == currentIndex
      || position == prev
      || position == next
  }

  /**
   * position is a pager slot. An open fullscreen preview overrides every other rule. Mid-swipe
   * with scrollOffset 0.3, the left slot has progress 0.7 and the right slot 0.3, so both play.
   * Only within 0.02 of either end does one of them pause.
   */
  fun shouldPlayVideoAt(position: Int): Boolean {
    if (!autoplay) {
      return false
    }

    // 大屏模式只播放已提升的视频，其余页面全部暂停
    val fs = fullscreenPreview

    if (fs != null) {
      return fs.video.pagerPosition == position
    }

    val n = items.length.toInt()

    if (n <= 0) {
      return false
    }

    val idx = realIndexForPagerPosition(position)

    if (idx < 0 || idx >= n) {
      return false
    }

    if (items[idx].type != "video") {
      return false
    }

    // 未滑动时：只允许当前页视频
    if (!isDragging && scrollOffset <= 0.01) {
      return position == currentPagerPosition
    }

    // 滑动时：左右两页视频按滑动进度播放
    val leftPager = scrollBasePagerPosition
    val rightPager = leftPager + 1

    if (position == leftPager) {
      val leftProgress = 1.0 - scrollOffset

      if (leftProgress > 0.02) {
        return true
      }

      return false
    }

    if (position == rightPager) {
      if (scrollOffset > 0.02) {
        return true
      }

      return false
    }

    return false
  }

  /**
   * Applies shouldPlayVideoAt to every registered view, so it must run again whenever
   * currentPagerPosition, the scroll fields or fullscreenPreview change.
   */
  fun playVisibleVideos() {
    for ((k, v) in textureVideos) {
      if (shouldPlayVideoAt(k)) {
        v.play()
      } else {
        v.pause()
      }
    }
  }

  fun pauseAllVideos() {
    for ((_, v) in textureVideos) {
      v.pause()
    }
  }

  fun pauseVideosExcept(active: TextureVideoView) {
    for ((_, v) in textureVideos) {
      if (v != active) {
        v.pause()
      }
    }
  }

  fun isFullscreenVideo(video: TextureVideoView): Boolean {
    val fs = fullscreenPreview

    if (fs == null) {
      return false
    }

    return fs.video == video
  }

  /**
   * Checks the current slot's view first, so when both clones of an item are bound, the visible
   * one is preferred over the clone.
   */
  fun findTextureVideoForRealPosition(position: Int): TextureVideoView? {
    val direct = textureVideos.get(currentPagerPosition)
    if (direct != null && direct.position == position) {
      return direct
    }

    for ((_, v) in textureVideos) {
      if (v.position == position) {
        return v
      }
    }

    return null
  }

  /**
   * Returns false without a preview when the video view does not exist yet; startVideoAt is asked
   * to create it, and the caller can try again. fullscreenPreview is set before play, so
   * shouldPlayVideoAt already limits playback to this video.
   */
  fun openFullscreenPreview(position: Int): Boolean {
    val n = items.length.toInt()

    if (position < 0 || position >= n) {
      return false
    }

    val item = items[position]

    if (item.type != "video") {
      return false
    }

    val frame = contentFrame()
    if (frame == null) {
      return false
    }

    val video = findTextureVideoForRealPosition(position)

    if (video == null) {
      startVideoAt(position)
      return false
    }

    cancelAutoAdvance()
    closeFullscreenPreviewOnly()

    pauseVideosExcept(video)

    val host = NativeFullscreenVideoHost(context, this, position, video)
    fullscreenPreview = host

    frame.addView(host, FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT
    ))

    host.bringToFront()

    try {
      video.play()
    } catch (_: Throwable) {
    }

    return true
  }

  /**
   * Each step sits in its own try, so a failure in one still lets the host be detached and the
   * field cleared. The playback position is saved before the video goes back to the carousel.
   */
  fun closeFullscreenPreviewOnly() {
    val fs = fullscreenPreview

    if (fs == null) {
      return
    }

    // 记住全屏时的播放进度
    try {
      val p = fs.currentPosition()

      if (p > 0) {
        saveVideoPosition(fs.position, p)
      }
    } catch (_: Throwable) {
    }

    try {
      fs.restoreToCarousel()
    } catch (_: Throwable) {
    }

    val frame = contentFrame()

    if (frame != null) {
      try {
        frame.removeView(fs)
      } catch (_: Throwable) {
      }
    }

    fullscreenPreview = null
  }

  /**
   * Unlike the Only variant, this also resumes carousel playback and auto-advance; applyOptions,
   * openFullscreenPreview and destroyNative manage those themselves.
   */
  fun closeFullscreenPreview() {
    closeFullscreenPreviewOnly()

    playVisibleVideos()
    postDelayed(PlayRunnable(this), 80)
    scheduleAutoAdvance()
  }

  /**
   * When no view exists for the item yet, its adapter slot is rebound and playback is retried
   * after 160ms.
   */
  fun startVideoAt(position: Int) {
    val n = items.length.toInt()

    if (position < 0 || position >= n) return

    if (items[position].type != "video") return

    val direct = textureVideos.get(currentPagerPosition)
    val video = if (direct != null && direct.position == position) direct else {
      var found: TextureVideoView? = null
      for ((_, v) in textureVideos) {
        if (found == null && v.position == position) {
          found = v
        }
      }
      found
    }

    if (video != null) {
      video.play()
      scheduleAutoAdvance()
      return
    }

    // 还没创建 TextureView，先刷新 holder
    val pp = pagerPositionForRealIndex(position)
    adapter.notifyItemChanged(pp)
    postDelayed(PlayRunnable(this), 160)
  }

  /**
   * Does nothing while a preview is open, while dragging, or with autoplay off.
   */
  fun playCurrentIfNeeded() {
    if (fullscreenPreview != null) return
    if (!autoplay || isDragging) return

    startVideoAt(currentIndex)
    playVisibleVideos()
    scheduleAutoAdvance()
  }

  /**
   * The stored duration drives currentAutoDelay for video items. The size is forwarded only when
   * both dimensions are positive.
   */
  fun onVideoPrepared(position: Int, mp: MediaPlayer) {
    try {
      val d = mp.duration
      if (d > 0) {
        videoDurations.set(position, d)
      }
    } catch (_: Throwable) {
    }

    try {
      val vw = mp.videoWidth
      val vh = mp.videoHeight

      if (vw > 0 && vh > 0) {
        onVideoSizeKnown(position, vw, vh)
      }
    } catch (_: Throwable) {
    }
  }

  /**
   * The event is emitted only when the size differs from the stored one, so repeated prepares of
   * the same video do not emit it again.
   */
  fun onVideoSizeKnown(position: Int, width: Int, height: Int) {
    val n = items.length.toInt()

    if (position < 0 || position >= n) {
      return
    }

    if (items[position].type != "video") {
      return
    }

    if (width <= 0 || height <= 0) {
      return
    }

    val oldW = videoWidths.get(position)
    val oldH = videoHeights.get(position)

    if (oldW != null && oldH != null && oldW == width && oldH == height) {
      return
    }

    videoWidths.set(position, width)
    videoHeights.set(position, height)

    // 向 JS 广播视频真实宽高
    Store.emitEvent(viewId, "videoMeta", position, items[position], width, height)
  }

  /**
   * Non-positive values are ignored, so a position of 0 never overwrites one saved earlier;
   * savedVideoPosition reports 0 when nothing is stored.
   */
  fun saveVideoPosition(position: Int, value: Int) {
    if (position < 0) {
      return
    }

    if (value <= 0) {
      return
    }

    videoPositions.set(position, value)
  }

  fun savedVideoPosition(position: Int): Int {
    val v = videoPositions.get(position)

    if (v == null) {
      return 0
    }

    return v
  }

  // ---------- Auto advance ----------

  fun cancelAutoAdvance() {
    // Bumping the token is enough to cancel: the posted runnable is left in the queue but its
    // token no longer matches.
    autoToken++
  }

  /**
   * A video waits its duration plus 800ms, clamped to 5200..15000: 3000 gives 5200, 8000 gives
   * 8800, and 20000 gives 15000. A video with no known duration waits 9000, and an image waits
   * 3200. With one or no items the delay is 0, which disables advancing.
   */
  fun currentAutoDelay(): Number {
    val n = items.length.toInt()

    if (n <= 1) {
      return 0
    }

    if (currentIndex < 0 || currentIndex >= n) {
      return 0
    }

    val item = items[currentIndex]

    if (item.type == "video") {
      val d = videoDurations.get(currentIndex)

      if (d != null && d > 0) {
        var ms = d + 800
        if (ms < 5200) ms = 5200
        if (ms > 15000) ms = 15000
        return ms
      }

      return 9000
    }

    return 3200
  }

  fun scheduleAutoAdvance() {
    if (fullscreenPreview != null) {
      return
    }

    if (!autoplay || isDragging) {
      return
    }

    val n = items.length.toInt()

    if (n <= 1) {
      return
    }

    val delay = currentAutoDelay()

    if (delay <= 0) {
      return
    }

    // Bumping the token here also invalidates any advance posted earlier, so only the newest one
    // can fire.
    autoToken++
    val token = autoToken
    val expectedIndex = currentIndex

    postDelayed(AdvanceRunnable(this, expectedIndex, token), delay.toLong())
  }

  /**
   * Fires only if no cancel or reschedule happened since posting, autoplay is still on, no drag is
   * in progress, and the page has not changed. With n = 3 on real item 2 (slot 3), it animates to
   * slot 4, the clone of item 0, and the idle handler then jumps to slot 1.
   */
  fun advanceIfStill(index: Int, token: Int) {
    if (token != autoToken) {
      return
    }

    val n = items.length.toInt()

    if (!autoplay || isDragging || n <= 1) {
      return
    }

    if (index != currentIndex) {
      return
    }

    val next = currentPagerPosition + 1
    pager.setCurrentItem(next, true)
  }

  /**
   * Tapping an item other than the current one only scrolls to it; the tap event and video start
   * happen only for the current item.
   */
  fun handleItemTap(position: Int) {
    if (position != currentIndex) {
      pager.setCurrentItem(pagerPositionForRealIndex(position), true)
      return
    }

    notifyTap(position)

    val n = items.length.toInt()
    if (position >= 0 && position < n && items[position].type == "video") {
      startVideoAt(position)
    }
  }

  // ---------- Events ----------

  fun notifyChange() {
    // Index bounds are checked first, so nothing is emitted while items is empty.
    val n = items.length.toInt()

    if (currentIndex < 0 || currentIndex >= n) {
      return
    }

    val item = items[currentIndex]
    Store.emitEvent(viewId, "change", currentIndex, item)
  }

  fun notifyScrollEnd() {
    val n = items.length.toInt()

    if (currentIndex < 0 || currentIndex >= n) {
      return
    }

    val item = items[currentIndex]

    // Reports a finished scroll as full progress, with the current index as both the left and
    // right index.
    Store.emitEvent(viewId, "scrollEnd", currentIndex, item, 0, 0, currentIndex, currentIndex, 1.0)
  }

  fun notifyTap(position: Int) {
    val n = items.length.toInt()

    if (position < 0 || position >= n) {
      return
    }

    val item = items[position]

    Store.emitEvent(viewId, "tap", position, item)
  }

  // ---------- Indicator ----------

  fun updateIndicators() {
    // The dots are rebuilt from scratch on every call. The current dot is 10px and opaque, the
    // others are 8px and translucent, and half the size is passed as the corner radius to make
    // them round.
    val n = items.length.toInt()
    val show = showIndicator && n > 1

    indicator.visibility = if (show) VISIBLE else GONE
    indicator.removeAllViews()

    for (i in 0 until n) {
      val dot = View(context)
      val size = if (i == currentIndex) 10 else 8
      val color = if (i == currentIndex) "#FFFFFFFF" else "#88FFFFFF"
      dot.background = roundedBg(color, size / 2)

      val lp = LinearLayout.LayoutParams(size, size)
      lp.leftMargin = 5
      lp.rightMargin = 5

      indicator.addView(dot, lp)
    }
  }

  // ---------- Destroy ----------

  fun destroyNative() {
    // Fullscreen is closed and every video paused before their players are released, and the
    // adapter is detached before all child views are removed.
    cancelAutoAdvance()
    closeFullscreenPreviewOnly()
    pauseAllVideos()

    for ((_, v) in textureVideos) {
      v.releasePlayer()
    }

    textureVideos.clear()

    try {
      pager.adapter = null
    } catch (_: Throwable) {
    }

    removeAllViews()
  }
}
