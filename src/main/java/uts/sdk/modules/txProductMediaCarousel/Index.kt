/*
 * Exposes a native Android media carousel overlay to the JS side, keyed by string id in
 * Store.views. Each public entry point posts its work to the main dispatcher, looks up or changes
 * the registered view, and reports the outcome through an optional result callback built by emit.
 * createOrUpdate creates the view on first use, removing every other registered carousel first. It
 * then sizes and positions the view with applyNativeFrame and hands the options to the view. The
 * *ByJs adapters turn a UTSCallback into a Kotlin function and copy JSON option objects into
 * ProductMediaCarouselOptions.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

/**
 * Reports success on every call, with no device or activity check.
 */
val isSupported: (((ProductMediaCarouselResult) -> Unit)?) -> Unit = fun(cb) {
  emit(cb, true, "");
};

/**
 * Keeps a single event callback: a new call replaces the previous one, and passing null clears it.
 */
fun onEvent(cb: ((ProductMediaCarouselEvent) -> Unit)?) {
  Store.eventCallback = cb;
}

val createOrUpdate: (ProductMediaCarouselOptions, ((ProductMediaCarouselResult) -> Unit)?) -> Unit = fun(options, cb) {
  // View work must run on the main thread; async returns at once, so the callback fires later,
  // after the main thread runs the task.
  UTSAndroid.getDispatcher("main").async({
    createOrUpdateOnMain(options, cb)
  }, null)
};

val setFrame: (ProductMediaCarouselOptions, ((ProductMediaCarouselResult) -> Unit)?) -> Unit = fun(options, cb) {
  UTSAndroid.getDispatcher("main").async({
    // An unknown id yields a failure result and leaves every view untouched.
    val view = Store.views[options.id];
    if (view == null) {
      emit(cb, false, "view not found")
    } else {
      applyNativeFrame(view, options);
      emit(cb, true, "")
    }
  }, null)
};

val preview: (String, Number, ((ProductMediaCarouselResult) -> Unit)?) -> Unit = fun(carouselId, index, cb) {
  UTSAndroid.getDispatcher("main").async({
    val view = Store.views[carouselId];
    if (view == null) {
      emit(cb, false, "view not found")
    } else {
      // toInt truncates a fractional index, so 2.7 opens index 2; the result message depends only
      // on the boolean the view returns.
      val ok = view.openFullscreenPreview(index.toInt());
      emit(cb, ok, if (ok) "" else "preview failed")
    }
  }, null)
};

val play: (String, ((ProductMediaCarouselResult) -> Unit)?) -> Unit = fun(carouselId, cb) {
  UTSAndroid.getDispatcher("main").async({
    val view = Store.views[carouselId];
    if (view == null) {
      emit(cb, false, "view not found")
    } else {
      view.playCurrentIfNeeded();
      emit(cb, true, "")
    }
  }, null)
};

val pause: (String, ((ProductMediaCarouselResult) -> Unit)?) -> Unit = fun(carouselId, cb) {
  UTSAndroid.getDispatcher("main").async({
    val view = Store.views[carouselId];
    if (view == null) {
      emit(cb, false, "view not found")
    } else {
      // Pausing stops auto-advance and every video on the view, while play only calls
      // playCurrentIfNeeded.
      view.cancelAutoAdvance();
      view.pauseAllVideos();
      emit(cb, true, "")
    }
  }, null)
};

val destroy: (String, ((ProductMediaCarouselResult) -> Unit)?) -> Unit = fun(carouselId, cb) {
  UTSAndroid.getDispatcher("main").async({
    // Reports success even for an unknown id, because removeNativeView does nothing when the id is
    // missing.
    removeNativeView(carouselId);
    emit(cb, true, "")
  }, null)
};

val destroyAll: (((ProductMediaCarouselResult) -> Unit)?) -> Unit = fun(cb) {
  UTSAndroid.getDispatcher("main").async({
    // Ids are collected first and removed in a second pass, so Store.views is not changed while
    // forEach walks it.
    val ids: UTSArray<String> = UTSArray();
    Store.views.forEach(fun(_v: NativeProductMediaCarouselView, id: String) {
      ids.push(id);
    });
    ids.forEach(fun(id: String) {
      removeNativeView(id);
    });
    emit(cb, true, "")
  }, null)
};

// =============================================================================
// Internal helpers
// =============================================================================

fun makeResult(ok: Boolean, error: String = ""): ProductMediaCarouselResult {
  // The second constructor argument is true for every result built here.
  return ProductMediaCarouselResult(ok, true, error)
}

fun emit(cb: ((ProductMediaCarouselResult) -> Unit)?, ok: Boolean, error: String = "") {
  if (cb != null) {
    cb(makeResult(ok, error))
  }
}

fun parseMediaItems(jsonStr: String): UTSArray<NativeMediaItem> {
  val items: UTSArray<NativeMediaItem> = UTSArray();
  // An empty string returns an empty list without calling the parser.
  if (jsonStr.length == 0) return items;
  try {
    val arr = JSON.parse<UTSArray<UTSJSONObject>>(jsonStr);
    if (arr == null) return items;
    for (i in 0 until arr.length.toInt()) {
      val obj = arr[i];
      // A missing type defaults to image, and any value other than exactly "video" becomes image,
      // so "VIDEO" maps to image; entries with an empty url are skipped.
      val typeStr = obj.getString("type", "image");
      val url = obj.getString("url", "");
      val poster = obj.getString("poster", "");
      if (url.length > 0) {
        items.push(NativeMediaItem(if (typeStr == "video") "video" else "image", url, poster));
      }
    }
  } catch (e: Throwable) {
    // On a parse error the failure is logged, and any items pushed before the throw are still
    // returned.
    console.log("[tx-product-media-carousel] parse items failed", e)
  }
  return items;
}

fun roundedBg(color: String, radius: Number): GradientDrawable {
  val bg = GradientDrawable()
  // Color.parseColor throws IllegalArgumentException for an unrecognised color string, and this
  // function does not catch it.
  bg.setColor(Color.parseColor(color));
  bg.cornerRadius = radius.toFloat();
  return bg
}

fun formatMediaTime(ms: Int): String {
  // Negative times clamp to 0; 125999 ms gives 125 s, which prints as "2:05". Minutes are never
  // wrapped, so 3600000 ms prints as "60:00".
  val total = (if (ms < 0) 0 else ms) / 1000
  val min = total / 60
  val sec = total % 60
  return "$min:" + (if (sec < 10) "0$sec" else "$sec")
}

fun contentFrame(): FrameLayout? {
  val act: Activity? = UTSAndroid.getUniActivity()
  if (act == null) return null
  val decor = act.window.decorView
  // Returns null when there is no activity, and callers treat that as a failure.
  return decor.findViewById(android.R.id.content) as FrameLayout?
}

fun removeNativeView(id: String) {
  val root = contentFrame();
  val view = Store.views[id];
  if (view != null) {
    try {
      // Each step has its own try, so a throw from destroyNative still lets the view be detached
      // and dropped from Store.views.
      view.destroyNative()
    } catch (e: Throwable) {}
    try {
      if (root != null) root.removeView(view)
    } catch (e: Throwable) {}
    Store.views.delete(id);
  }
}

fun removeOtherNativeViews(keepId: String) {
  val ids: UTSArray<String> = UTSArray();
  Store.views.forEach(fun(_v: NativeProductMediaCarouselView, id: String) {
    if (id != keepId) ids.push(id);
  });
  ids.forEach(fun(id: String) {
    removeNativeView(id);
  });
}

fun applyNativeFrame(view: NativeProductMediaCarouselView, options: ProductMediaCarouselOptions) {
  // The cast relies on the view having been added with FrameLayout.LayoutParams, as
  // createOrUpdateOnMain does.
  val params = view.layoutParams as FrameLayout.LayoutParams
  var changed = false
  var w = options.width.toInt()
  var h = options.height.toInt()
  // Sizes below 1 clamp to 1, so a width of 0.5 truncates to 0 and becomes 1.
  if (w < 1) w = 1
  if (h < 1) h = 1
  if (params.width != w) { params.width = w; changed = true }
  if (params.height != h) { params.height = h; changed = true }
  // Margins are forced to 0, so the position comes only from x and y below.
  if (params.leftMargin != 0) { params.leftMargin = 0; changed = true }
  if (params.topMargin != 0) { params.topMargin = 0; changed = true }
  // The params are reassigned only when something changed, which avoids a needless layout request.
  if (changed) {
    view.layoutParams = params
  }
  // x and y are written on every call, even when the size is unchanged.
  view.x = options.x.toFloat()
  view.y = options.y.toFloat()
}

fun createOrUpdateOnMain(options: ProductMediaCarouselOptions, cb: ((ProductMediaCarouselResult) -> Unit)?) {
  val id = options.id;
  // An empty id is rejected before any view lookup or creation.
  if (id.length == 0) {
    emit(cb, false, "empty id")
    return
  }

  val root = contentFrame();
  if (root == null) {
    emit(cb, false, "activity content not found")
    return
  }

  var view = Store.views[id];
  if (view == null) {
    // Only one carousel is kept in the overlay: drop any other ids first.
    removeOtherNativeViews(id);
    // This is expected to be non-null because contentFrame has just found this activity's content
    // view.
    val act = UTSAndroid.getUniActivity()!!
    val v = NativeProductMediaCarouselView(act)
    v.tag = id
    Store.views.set(id, v);
    // Add at 1x1 then apply real size/position via applyNativeFrame.
    root.addView(v, FrameLayout.LayoutParams(1, 1));
    view = v;
  }

  // Ordering: viewId and the frame are applied before applyOptions, then the view is raised
  // above other children of the content frame.
  view.viewId = id;
  applyNativeFrame(view, options);
  view.applyOptions(options);
  view.bringToFront();
  emit(cb, true, "");
}

// =============================================================================
// JS (*ByJs) adapters
// =============================================================================

fun isSupportedByJs(callback: UTSCallback?) {
  // A null callback stays null, so emit skips reporting.
  isSupported(if (callback != null) { res: ProductMediaCarouselResult -> callback.invoke(res) } else null)
}

fun onEventByJs(callback: UTSCallback?) {
  onEvent(if (callback != null) { evt: ProductMediaCarouselEvent -> callback.invoke(evt) } else null)
}

fun createOrUpdateByJs(options: ProductMediaCarouselOptionsJSONObject, callback: UTSCallback?) {
  // Fields are copied in constructor order; setFrameByJs builds the same object.
  createOrUpdate(
    ProductMediaCarouselOptions(
      options.id,
      options.itemsJson,
      options.x,
      options.y,
      options.width,
      options.height,
      options.current,
      options.peek,
      options.muted,
      options.autoplay,
      options.cornerRadius,
      options.showIndicator,
      options.videoFit
    ),
    if (callback != null) { res: ProductMediaCarouselResult -> callback.invoke(res) } else null
  )
}

fun setFrameByJs(options: ProductMediaCarouselOptionsJSONObject, callback: UTSCallback?) {
  // setFrame reads only the id, x, y, width and height of these options.
  setFrame(
    ProductMediaCarouselOptions(
      options.id,
      options.itemsJson,
      options.x,
      options.y,
      options.width,
      options.height,
      options.current,
      options.peek,
      options.muted,
      options.autoplay,
      options.cornerRadius,
      options.showIndicator,
      options.videoFit
    ),
    if (callback != null) { res: ProductMediaCarouselResult -> callback.invoke(res) } else null
  )
}

fun previewByJs(id: String, index: Number, callback: UTSCallback?) {
  preview(id, index, if (callback != null) { res: ProductMediaCarouselResult -> callback.invoke(res) } else null)
}

fun playByJs(id: String, callback: UTSCallback?) {
  play(id, if (callback != null) { res: ProductMediaCarouselResult -> callback.invoke(res) } else null)
}

fun pauseByJs(id: String, callback: UTSCallback?) {
  pause(id, if (callback != null) { res: ProductMediaCarouselResult -> callback.invoke(res) } else null)
}

fun destroyByJs(id: String, callback: UTSCallback?) {
  destroy(id, if (callback != null) { res: ProductMediaCarouselResult -> callback.invoke(res) } else null)
}

fun destroyAllByJs(callback: UTSCallback?) {
  destroyAll(if (callback != null) { res: ProductMediaCarouselResult -> callback.invoke(res) } else null)
}
