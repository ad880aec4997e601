/*
 * Forwards the MediaPlayer prepared callback to the owning TextureVideoView by calling its
 * onPreparedNative with the same player.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.media.MediaPlayer

open class TexturePreparedListener : MediaPlayer.OnPreparedListener {
    lateinit var owner: TextureVideoView

    constructor(owner: TextureVideoView) {
        this.owner = owner
    }

    override fun onPrepared(mp: MediaPlayer) {
        owner.onPreparedNative(mp)
    }
}
