/*
 * Supplies the carousel's pages to a RecyclerView-based pager. Each page is a rounded FrameLayout
 * that is filled on bind with a video or image view through the owner. The owner also decides the
 * page count and maps pager positions to item indices.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

open class MediaPagerAdapter(owner : NativeProductMediaCarouselView) : RecyclerView.Adapter<MediaViewHolder>() {
	lateinit var owner : NativeProductMediaCarouselView

	init {
		this.owner = owner
	}

	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : MediaViewHolder {
		val layout = FrameLayout(parent.context)
		layout.background = roundedBg("#F6EFE3", this.owner.radiusPx)
		layout.clipToOutline = true
		layout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		return MediaViewHolder(layout)
	}

	override fun onBindViewHolder(holder : MediaViewHolder, position : Int) {
		val root = holder.root
		val params = root.layoutParams as RecyclerView.LayoutParams
		params.width = ViewGroup.LayoutParams.MATCH_PARENT
		params.height = ViewGroup.LayoutParams.MATCH_PARENT
		root.layoutParams = params
		// Holders are recycled, so the old media views must be cleared before binding. An empty
		// list or an index the owner cannot map leaves the page blank.
		root.removeAllViews()
		val itemsLength : Int = this.owner.items.length.toInt()
		if (itemsLength <= 0) {
			return
		}
		val realIndex : Int = this.owner.realIndexForPagerPosition(position)
		if (realIndex < 0 || realIndex >= itemsLength) {
			return
		}
		val item = this.owner.items[realIndex]
		if (item.type == "video") {
			this.owner.bindVideo(root, item, realIndex, position)
		} else {
			this.owner.bindImage(root, item.url)
		}
		// The listener gets the item index, not the pager position.
		root.setOnClickListener(MediaClickListener(this.owner, realIndex))
	}

	override fun getItemCount() : Int {
		return this.owner.pagerItemCount()
	}
}
