/*
 * Click listener that tells its carousel view to close the fullscreen preview; the clicked view is
 * ignored and may be null.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.view.View

open class FullscreenPreviewCloseListener(owner: NativeProductMediaCarouselView) : View.OnClickListener {
    open lateinit var owner: NativeProductMediaCarouselView
    init {
        this.owner = owner
    }
    override fun onClick(v: View?) {
        this.owner.closeFullscreenPreview()
    }
}
