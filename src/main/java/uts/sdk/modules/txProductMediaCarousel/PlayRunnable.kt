/*
 * Wraps the owner's playCurrentIfNeeded call so it can be posted as a Runnable.
 */
package uts.sdk.modules.txProductMediaCarousel

open class PlayRunnable(owner : NativeProductMediaCarouselView) : Runnable {
	lateinit var owner : NativeProductMediaCarouselView

	init {
		this.owner = owner
	}

	override fun run() {
		this.owner.playCurrentIfNeeded()
	}
}
