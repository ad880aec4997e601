/*
 * Passes the video width and height that MediaPlayer reports on to the owning TextureVideoView
 * through onVideoSizeChangedNative. The player argument itself is not forwarded.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.media.MediaPlayer

open class TextureVideoSizeChangedListener : MediaPlayer.OnVideoSizeChangedListener {
    lateinit var owner: TextureVideoView

    constructor(owner: TextureVideoView) {
        this.owner = owner
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        owner.onVideoSizeChangedNative(width, height)
    }
}
