/*
 * Drives both modules from one Robolectric test the way a page would, printing every answer and
 * event instead of asserting them. It installs a fresh activity in UTSAndroid, writes two PNG
 * files, registers a fake 8 s clip with ShadowMediaPlayer, then calls the carousel's *ByJs
 * functions, the voice recorder's, and finally starts WXEntryActivity. Each call gets its own
 * printer callback. The carousel posts its work to the main looper, so clock runs that looper
 * before any state is read. The video's surface and size are fed in by hand between steps.
 */
package example

import android.app.Activity
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import uni.app.UNI5B05088.wxapi.WXEntryActivity
import uts.sdk.modules.txIosVoiceStreamRecorder.VoiceStreamResult
import uts.sdk.modules.txIosVoiceStreamRecorder.VoiceStreamStartOptionsJSONObject
import uts.sdk.modules.txProductMediaCarousel.ProductMediaCarouselEvent
import uts.sdk.modules.txProductMediaCarousel.ProductMediaCarouselOptionsJSONObject
import uts.sdk.modules.txProductMediaCarousel.ProductMediaCarouselResult
import uts.sdk.modules.txProductMediaCarousel.Store
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import uts.sdk.modules.txIosVoiceStreamRecorder.cancelByJs as voiceCancelByJs
import uts.sdk.modules.txIosVoiceStreamRecorder.isSupportedByJs as voiceIsSupportedByJs
import uts.sdk.modules.txIosVoiceStreamRecorder.startByJs as voiceStartByJs
import uts.sdk.modules.txIosVoiceStreamRecorder.stopByJs as voiceStopByJs
import uts.sdk.modules.txProductMediaCarousel.createOrUpdateByJs
import uts.sdk.modules.txProductMediaCarousel.destroyAllByJs
import uts.sdk.modules.txProductMediaCarousel.destroyByJs
import uts.sdk.modules.txProductMediaCarousel.isSupportedByJs
import uts.sdk.modules.txProductMediaCarousel.onEventByJs
import uts.sdk.modules.txProductMediaCarousel.pauseByJs
import uts.sdk.modules.txProductMediaCarousel.playByJs
import uts.sdk.modules.txProductMediaCarousel.previewByJs
import uts.sdk.modules.txProductMediaCarousel.setFrameByJs

/**
 * Plays the uni-app host on Robolectric: hands the modules a page's activity and calls their
 * *ByJs functions as a JS page would, printing each result and event the page would receive.
 * Run it with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
  /**
   * Robolectric's main looper is paused; this advances its clock by ms and runs every task due by
   * then. clock(0) runs only the work already posted.
   */
  private fun clock(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  /** The JS function a page hands in: prints what it receives. */
  private fun printer(call: String) = UTSCallback { args ->
    when (val r = args[0]) {
      is ProductMediaCarouselResult -> println("$call -> ok=${r.ok} supported=${r.supported} error=\"${r.error}\"")
      is VoiceStreamResult -> println("$call -> ok=${r.ok} supported=${r.supported} error=\"${r.error}\"")
      is ProductMediaCarouselEvent -> println(
        "  event ${r.event} index=${r.index} type=${r.type} url=${File(r.url).name} width=${r.width} " +
          "height=${r.height} fromIndex=${r.fromIndex} toIndex=${r.toIndex} progress=${r.progress}"
      )
    }
  }

  /**
   * The size is fixed at 600x400, so a later call with the same items but a new x and y moves the
   * carousel without resizing it.
   */
  private fun frame(id: String, itemsJson: String, x: Int, y: Int) = ProductMediaCarouselOptionsJSONObject().apply {
    this.id = id
    this.itemsJson = itemsJson
    this.x = x
    this.y = y
    width = 600
    height = 400
  }

  @Test
  fun runAsTheHost() {
    // setup() takes the activity through create, start and resume. UTSAndroid.activity must be set
    // before any carousel call: CarouselJobsTest shows createOrUpdate failing with "activity
    // content not found" without one.
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    UTSAndroid.activity = activity
    // Each image is an 80x60 RGB PNG in the activity's cache dir, and the list keeps their paths
    // for the items JSON.
    val images = listOf("front.png", "back.png").map { name ->
      File(activity.cacheDir, name).also { ImageIO.write(BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", it) }.path
    }
    val clip = "file:///sdcard/demo.mp4"
    // A MediaPlayer given this uri will report an 8000 ms duration; the second MediaInfo argument
    // is the preparation delay in ms.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(clip)), ShadowMediaPlayer.MediaInfo(8000, 50))
    // The order is image, video, image, so real index 1 is the video and indexes 0 and 2 are
    // images.
    val items = """[{"type":"image","url":"${images[0]}"},{"type":"video","url":"$clip"},{"type":"image","url":"${images[1]}"}]"""

    println("== carousel")
    isSupportedByJs(printer("isSupported"))
    onEventByJs(printer("onEvent"))
    createOrUpdateByJs(frame("demo", items, 0, 120), printer("createOrUpdate"))
    // Runs what createOrUpdate posted, so Store.views holds "demo" before it is read.
    clock(0)
    // The display's part: the video's texture gets its surface; the clip is 1280x720.
    val video = Store.views["demo"]!!.textureVideos.first().value
    // Robolectric makes no display surface, so the listener is called directly with a size
    // matching the 600x400 frame.
    video.texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 600, 400)
    // No decoder supplies a video size, so the shadow player's size fields are set by reflection.
    ReflectionHelpers.setField(shadowOf(video.player), "videoWidth", 1280)
    ReflectionHelpers.setField(shadowOf(video.player), "videoHeight", 720)
    println("-- 3.5 s pass: auto-advance")
    // An image waits 3200 ms (see CarouselRulesTest), so 3500 ms moves the carousel from index 0
    // to the video at index 1 and prints a change event.
    clock(3500)
    // Index 1 is the video. The clock then runs 1200 ms before the fullscreen host is read.
    previewByJs("demo", 1, printer("preview(1)"))
    clock(1200)
    // fullscreenPreview holds the host only while a preview is open.
    val host = Store.views["demo"]!!.fullscreenPreview!!
    println("  fullscreen: label \"${host.timeText.text}\", seek bar ${host.seekBar.progress}/${host.seekBar.max}")
    (0 until host.childCount).map(host::getChildAt).first { it is TextView && it != host.timeText }.performClick()
    // The back button is taken as the host's first TextView child that is not timeText. This line
    // shows whether clicking it closed the preview.
    println("  back button pressed: fullscreen open = ${Store.views["demo"]!!.fullscreenPreview != null}")
    // Index 0 is an image, which CarouselJobsTest expects to answer "preview failed".
    previewByJs("demo", 0, printer("preview(0)"))
    pauseByJs("demo", printer("pause"))
    playByJs("demo", printer("play"))
    // Only the position changes, to (20, 160); width and height stay 600x400.
    setFrameByJs(frame("demo", items, 20, 160), printer("setFrame"))
    clock(0)
    val view = Store.views["demo"]!!
    println("  frame: x=${view.x} y=${view.y} width=${view.layoutParams.width} height=${view.layoutParams.height}")
    // After this, "other" gets a fresh carousel that destroyAll then removes. The empty id is
    // refused with "empty id".
    destroyByJs("demo", printer("destroy"))
    createOrUpdateByJs(frame("other", items, 0, 0), printer("createOrUpdate(other)"))
    destroyAllByJs(printer("destroyAll"))
    createOrUpdateByJs(frame("", items, 0, 0), printer("createOrUpdate(empty id)"))
    clock(0)

    println("== voice recorder")
    // CarouselJobsTest and VoiceStreamRecorderTest show these calls answering unsupported on this
    // platform, so no socket is opened to the url.
    voiceIsSupportedByJs(printer("isSupported"))
    val start = VoiceStreamStartOptionsJSONObject().apply {
      url = "wss://voice.invalid/stream"
      token = "token"
      visitorId = "visitor"
      activeRole = "buyer"
      sessionId = "session-1"
    }
    // sessionId is set, since VoiceStreamRecorderTest shows start throwing without it.
    voiceStartByJs(start, printer("start"))
    voiceStopByJs(printer("stop"))
    voiceCancelByJs(printer("cancel"))

    println("== WeChat callback")
    // The activity finishes itself while being created, so isFinishing prints true.
    val wx = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
    println("WXEntryActivity started, finishing = ${wx.isFinishing}")
  }
}
