package uts.sdk.modules.txProductMediaCarousel

import android.app.Activity
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Plays the host for a test: a new activity handed to UTSAndroid; results and events recorded. */
@RunWith(RobolectricTestRunner::class)
abstract class CarouselHost {
  lateinit var activity: Activity
  val results = mutableListOf<ProductMediaCarouselResult>()
  val events = mutableListOf<ProductMediaCarouselEvent>()
  val resultCallback = UTSCallback { results.add(it[0] as ProductMediaCarouselResult) }
  val eventCallback = UTSCallback { events.add(it[0] as ProductMediaCarouselEvent) }

  @Before
  fun startHost() {
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    UTSAndroid.activity = activity
    destroyAllByJs(null)
    onEventByJs(eventCallback)
    run()
  }

  /** Lets the main looper's clock run on by ms. */
  fun run(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  fun content(): FrameLayout = activity.findViewById(android.R.id.content)!!

  /** A JSON item list: each "image" a PNG file, each "video" a 4 s clip the player knows. */
  fun items(vararg types: String): String = types.mapIndexed { i, type ->
    val url = if (type == "video") {
      val uri = "file:///sdcard/clip$i.mp4"
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(uri)), ShadowMediaPlayer.MediaInfo(4000, 10))
      uri
    } else {
      val file = File(activity.cacheDir, "image$i.png")
      ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
      file.path
    }
    """{"type":"$type","url":"$url"}"""
  }.joinToString(",", "[", "]")

  fun options(id: String, itemsJson: String) = ProductMediaCarouselOptionsJSONObject().apply {
    this.id = id
    this.itemsJson = itemsJson
    x = 10
    y = 20
    width = 300
    height = 200
  }

  /** createOrUpdateByJs as a JS page calls it; answers the carousel that then stands under id. */
  fun carousel(itemsJson: String, id: String = "c1", edit: ProductMediaCarouselOptionsJSONObject.() -> Unit = {}): NativeProductMediaCarouselView? {
    createOrUpdateByJs(options(id, itemsJson).apply(edit), resultCallback)
    run()
    return Store.views[id]
  }

  fun page(view: NativeProductMediaCarouselView, pagerPosition: Int): FrameLayout =
    (view.pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pagerPosition)!!.itemView as FrameLayout

  /** The display's part: the video's texture gets its surface (the clip is width x height); 200 ms pass. */
  fun giveSurface(video: TextureVideoView, width: Int = 1920, height: Int = 1080) {
    video.texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 300, 200)
    ReflectionHelpers.setField(shadowOf(video.player), "videoWidth", width)
    ReflectionHelpers.setField(shadowOf(video.player), "videoHeight", height)
    run(200)
  }

  /** A video / image carousel whose video has its surface: the carousel and its video. */
  fun videoCarousel(edit: ProductMediaCarouselOptionsJSONObject.() -> Unit = {}): Pair<NativeProductMediaCarouselView, TextureVideoView> {
    val view = carousel(items("video", "image"), edit = edit)!!
    val video = view.findTextureVideoForRealPosition(0)!!
    giveSurface(video)
    return view to video
  }

  fun eventNames() = events.map { it.event }
}
