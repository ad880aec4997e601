/*
 * Forwards ViewPager2 page selection, scroll progress and scroll-state changes to the owning
 * carousel view. The pixel offset from scrolling is dropped.
 */
package uts.sdk.modules.txProductMediaCarousel

import androidx.viewpager2.widget.ViewPager2

open class PageCallback(owner : NativeProductMediaCarouselView) : ViewPager2.OnPageChangeCallback() {
	lateinit var owner : NativeProductMediaCarouselView

	init {
		this.owner = owner
	}

	override fun onPageSelected(position : Int) {
		this.owner.onPageSelectedNative(position)
	}

	override fun onPageScrolled(position : Int, positionOffset : Float, positionOffsetPixels : Int) {
		this.owner.onPageScrolledNative(position, positionOffset)
	}

	override fun onPageScrollStateChanged(state : Int) {
		this.owner.onScrollStateChangedNative(state)
	}
}
