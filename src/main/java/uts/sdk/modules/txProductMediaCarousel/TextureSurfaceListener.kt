package uts.sdk.modules.txProductMediaCarousel

import android.graphics.SurfaceTexture
import android.view.TextureView

open class TextureSurfaceListener : TextureView.SurfaceTextureListener {
    lateinit var owner: TextureVideoView
    // Kept through a fullscreen switch and released once the player holds the next one.
    var keptSurface: SurfaceTexture? = null

    constructor(owner: TextureVideoView) {
        this.owner = owner
    }

    /**
     * Player preparation waits until a surface exists.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        owner.prepareWithSurface(surface)
        keptSurface?.release()
        keptSurface = null
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        owner.updateTextureTransform()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        if (owner.isFullscreenReparenting) {
            // 全屏切换时 SurfaceTexture 会被销毁，但播放器需要复用，不能在这里释放。
            // The player still draws into it, so it is released once the next one is available.
            keptSurface = surface
            return false
        }
        owner.releasePlayer()
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // This fires on every frame update, so onFirstFrameRendered sees repeated calls.
        owner.onFirstFrameRendered()
    }
}
