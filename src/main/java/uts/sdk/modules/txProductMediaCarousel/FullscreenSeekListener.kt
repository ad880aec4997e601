/*
 * Seek bar listener that forwards drag start, user-made progress changes and drag stop to a
 * fullscreen video host.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.widget.SeekBar

open class FullscreenSeekListener(owner: NativeFullscreenVideoHost) : SeekBar.OnSeekBarChangeListener {
    open lateinit var owner: NativeFullscreenVideoHost
    init {
        this.owner = owner
    }
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Changes set from code arrive with fromUser false and are dropped, so moving the bar
        // programmatically never feeds back as a seek.
        if (!fromUser) {
            return
        }

        this.owner.onSeekProgressChanged(progress)
    }
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        this.owner.onSeekStart()
    }
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        this.owner.onSeekStop(seekBar.progress)
    }
}
