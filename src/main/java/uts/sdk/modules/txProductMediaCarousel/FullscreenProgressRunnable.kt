/*
 * Runnable that calls back into a fullscreen video host's updateProgressAndContinue each time it
 * is run.
 */
package uts.sdk.modules.txProductMediaCarousel

open class FullscreenProgressRunnable(owner: NativeFullscreenVideoHost) : Runnable {
    open lateinit var owner: NativeFullscreenVideoHost
    init {
        this.owner = owner
    }
    override fun run() {
        this.owner.updateProgressAndContinue()
    }
}
