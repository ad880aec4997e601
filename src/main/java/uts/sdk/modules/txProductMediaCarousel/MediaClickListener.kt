/*
 * Click handler that reports a tap on a carousel page back to its owning view, passing the item
 * index fixed at construction.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.view.View
import kotlin.properties.Delegates

open class MediaClickListener(
	owner : NativeProductMediaCarouselView,
	position : Int
) : View.OnClickListener {
	lateinit var owner : NativeProductMediaCarouselView
	var position : Int by Delegates.notNull()

	init {
		this.owner = owner
		this.position = position
	}

	override fun onClick(v : View?) {
		this.owner.handleItemTap(this.position)
	}
}
