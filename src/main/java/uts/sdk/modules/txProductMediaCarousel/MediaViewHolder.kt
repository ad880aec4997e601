/*
 * Holds one pager page; the cast holds because the adapter only creates FrameLayout pages.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

open class MediaViewHolder(view : View) : RecyclerView.ViewHolder(view) {
	lateinit var root : FrameLayout

	init {
		this.root = view as FrameLayout
	}
}
