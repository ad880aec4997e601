/*
 * Runnable that holds a carousel view plus the index and token captured at construction, and hands
 * both back to that view's advanceIfStill when it runs.
 */
package uts.sdk.modules.txProductMediaCarousel

import kotlin.properties.Delegates

open class AdvanceRunnable(owner: NativeProductMediaCarouselView, index: Int, token: Int) : Runnable {
    open lateinit var owner: NativeProductMediaCarouselView
    open var index: Int by Delegates.notNull()
    open var token: Int by Delegates.notNull()
    init {
        this.owner = owner
        this.index = index
        this.token = token
    }
    override fun run() {
        this.owner.advanceIfStill(this.index, this.token)
    }
}
