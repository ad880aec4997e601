/*
 * Plays one looping video from a URI string through a MediaPlayer drawn into a TextureView. The
 * TextureView is scaled with a matrix so the frame either covers or fits inside this FrameLayout.
 * The first SurfaceTexture passed to prepareWithSurface creates a player and prepares it
 * asynchronously; later calls only swap the Surface on the existing player. When preparation
 * finishes, onPreparedNative restores the owner's saved position, reports size and readiness, and
 * starts playback if the owner selects this page or it is the fullscreen video. The prepared,
 * playing, player and surface fields gate every playback call, and detaching from the window
 * releases everything unless a fullscreen reparent has been flagged.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import io.dcloud.uts.console
import kotlin.properties.Delegates

/**
 * Registers itself with the owner under pagerPosition during construction, before any surface or
 * player exists.
 */
class TextureVideoView(
    context: Context,
    owner: NativeProductMediaCarouselView,
    position: Int,
    pagerPosition: Int,
    source: String
) : FrameLayout(context) {
    lateinit var owner: NativeProductMediaCarouselView
    /**
     * position keys the owner's saved playback offset, size and prepared callbacks, while
     * pagerPosition keys registration and the shouldPlayVideoAt check.
     */
    var position: Int by Delegates.notNull()
    var pagerPosition: Int by Delegates.notNull()
    lateinit var source: String
    lateinit var texture: TextureView
    var player: MediaPlayer? = null
    var surface: Surface? = null
    /**
     * Set only in onPreparedNative and cleared only in releasePlayer; play, seekTo,
     * currentPosition and duration do nothing, or return 0, until it is true.
     */
    var prepared = false
    var playing = false
    var videoWidth = 0
    var videoHeight = 0
    /**
     * When true, cover scaling is used whatever owner.videoFit says.
     */
    var fullscreenCoverMode = false
    var fullscreenReparenting = false

    init {
        this.owner = owner
        this.position = position
        this.pagerPosition = pagerPosition
        this.source = source
        this.setBackgroundColor(Color.TRANSPARENT)
        this.texture = TextureView(context)
        try {
            this.texture.setOpaque(false)
        } catch (e: Throwable) { /* ignore */ }
        this.texture.setSurfaceTextureListener(TextureSurfaceListener(this))
        addView(texture, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        this.owner.registerTextureVideo(pagerPosition, this)
    }

    fun prepareWithSurface(surfaceTexture: SurfaceTexture) {
        // Reattach path: the existing player keeps its prepared state, and the old Surface is
        // released only after the player has been pointed at the new one.
        if (player != null) {
            try {
                val previousSurface = surface
                surface = Surface(surfaceTexture)
                player!!.setSurface(surface!!)
                if (previousSurface != null) {
                    try {
                        previousSurface.release()
                    } catch (e: Throwable) { /* ignore */ }
                }
                updateTextureTransform()
                if (owner.shouldPlayVideoAt(pagerPosition) || owner.isFullscreenVideo(this)) {
                    if (owner.isFullscreenVideo(this)) {
                        setMuted(false)
                    }
                    play()
                }
            } catch (e: Throwable) {
                console.log("[tx-product-media-carousel] texture video reattach surface failed", e)
            }
            return
        }
        // Also clears a leftover Surface from an earlier attempt, even when no player exists.
        releasePlayer()
        try {
            val mp = MediaPlayer()
            // The player is stored before anything can throw, so a failed prepare releases it, and
            // before prepareAsync, so a new surface arriving during preparation is reattached
            // rather than starting a second player.
            player = mp
            mp.setDataSource(context, Uri.parse(source))
            surface = Surface(surfaceTexture)
            mp.setSurface(surface!!)
            mp.isLooping = true
            try {
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            } catch (e: Throwable) { /* ignore */ }
            if (owner.muted) {
                mp.setVolume(0f, 0f)
            }
            mp.setOnPreparedListener(TexturePreparedListener(this))
            mp.setOnVideoSizeChangedListener(TextureVideoSizeChangedListener(this))
            // Returns before the player is ready, so a play() call made in the meantime is a no-op
            // because prepared is still false.
            mp.prepareAsync()
        } catch (e: Throwable) {
            console.log("[tx-product-media-carousel] texture video prepare failed", e)
            releasePlayer()
        }
    }

    fun onPreparedNative(mp: MediaPlayer) {
        prepared = true
        try {
            videoWidth = mp.videoWidth
            videoHeight = mp.videoHeight
        } catch (e: Throwable) {
            videoWidth = 0
            videoHeight = 0
        }
        updateTextureTransform()
        // Zero dimensions, including those from a failed read, are not reported to the owner.
        if (videoWidth > 0 && videoHeight > 0) {
            owner.onVideoSizeKnown(position, videoWidth, videoHeight)
        }
        val savedPosition = owner.savedVideoPosition(position)
        if (savedPosition > 0) {
            try {
                val duration = mp.duration
                if (duration > 0) {
                    // Skips restoring a position within 600 ms of the end: with duration 10000, a
                    // saved 9500 is ignored (9500 ≥ 9400) but 9000 is restored. An unknown or
                    // non-positive duration seeks unconditionally.
                    if (savedPosition < duration - 600) {
                        mp.seekTo(savedPosition)
                    }
                } else {
                    mp.seekTo(savedPosition)
                }
            } catch (e: Throwable) { /* ignore */ }
        }
        // The seek happens before the owner is told and before play, so playback starts from the
        // restored offset.
        owner.onVideoPrepared(position, mp)
        if (owner.shouldPlayVideoAt(pagerPosition) || owner.isFullscreenVideo(this)) {
            if (owner.isFullscreenVideo(this)) {
                setMuted(false)
            }
            play()
        }
    }

    fun onVideoSizeChangedNative(width: Int, height: Int) {
        if (width > 0 && height > 0) {
            videoWidth = width
            videoHeight = height
            updateTextureTransform()
            owner.onVideoSizeKnown(position, width, height)
        }
    }

    /**
     * TextureView stretches the frame to its own size by default, so the matrix rescales relative
     * to that stretch around the centre. For a 1000×500 view and 1920×1080 video, scaleX≈0.521 and
     * scaleY≈0.463. Contain picks 0.463, which gives totals 0.889×1.0 and side bars. Cover picks
     * 0.521, which gives totals 1.0×1.125 and crops the top and bottom.
     */
    fun updateTextureTransform() {
        val containerWidth = width.toFloat()
        val containerHeight = height.toFloat()
        // Before layout the size is zero; onSizeChanged runs this again once real bounds exist.
        if (containerWidth <= 0f || containerHeight <= 0f) {
            return
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            // With the video size unknown, the identity matrix leaves the default stretch in
            // place.
            try {
                texture.setTransform(Matrix())
            } catch (e: Throwable) { /* ignore */ }
            return
        }
        val videoW = videoWidth.toFloat()
        val videoH = videoHeight.toFloat()
        val scaleX = containerWidth / videoW
        val scaleY = containerHeight / videoH
        val cover = if (fullscreenCoverMode) true else owner.videoFit == "cover"
        val scale = if (cover) {
            if (scaleY > scaleX) scaleY else scaleX
        } else {
            if (scaleY < scaleX) scaleY else scaleX
        }
        val outWidth = videoW * scale
        val outHeight = videoH * scale
        val scaleXTotal = outWidth / containerWidth
        val scaleYTotal = outHeight / containerHeight
        val transform = Matrix()
        transform.setScale(scaleXTotal, scaleYTotal, containerWidth / 2f, containerHeight / 2f)
        try {
            texture.setTransform(transform)
        } catch (e: Throwable) { /* ignore */ }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTextureTransform()
    }

    fun play() {
        if (prepared && player != null) {
            try {
                player!!.start()
                playing = true
            } catch (e: Throwable) { /* ignore */ }
        }
    }

    fun setMuted(muted: Boolean) {
        if (player == null) { return }
        try {
            if (muted) {
                player!!.setVolume(0f, 0f)
            } else {
                player!!.setVolume(1f, 1f)
            }
        } catch (e: Throwable) { /* ignore */ }
    }

    fun pause() {
        // The offset is saved before pausing so a later prepare can resume from it; playing is
        // cleared even if pause throws.
        if (prepared && playing && player != null) {
            try {
                owner.saveVideoPosition(position, player!!.currentPosition)
                player!!.pause()
            } catch (e: Throwable) { /* ignore */ }
            playing = false
        }
    }

    fun currentPosition(): Int {
        if (!prepared || player == null) { return 0 }
        return try {
            player!!.currentPosition
        } catch (e: Throwable) {
            0
        }
    }

    fun duration(): Int {
        if (!prepared || player == null) { return 0 }
        return try {
            player!!.duration
        } catch (e: Throwable) {
            0
        }
    }

    fun seekTo(positionMs: Int) {
        if (!prepared || player == null) { return }
        // Clamps into 0..duration, so -50 becomes 0 and 12000 on a 10000 ms video becomes 10000;
        // the upper clamp is skipped when the duration is 0.
        var target = positionMs
        if (target < 0) {
            target = 0
        }
        val total = duration()
        if (total > 0 && target > total) {
            target = total
        }
        try {
            player!!.seekTo(target)
            // Saving the target means a player rebuilt later resumes here rather than at the
            // pre-seek offset.
            owner.saveVideoPosition(position, target)
        } catch (e: Throwable) { /* ignore */ }
    }

    /**
     * 原地切换填充模式：同一个播放器、同一个 Surface，只把 transform 在 cover / contain 间切换。
     */
    fun applyFullscreenCoverMode(enabled: Boolean) {
        fullscreenCoverMode = enabled
        updateTextureTransform()
    }

    /** 释放播放器 + 底层 Surface（TextureView 自身保留） */
    fun releasePlayer() {
        if (player != null) {
            try {
                // Only a prepared or playing player has its offset saved and is stopped; an
                // unprepared one is just released.
                if (prepared || playing) {
                    owner.saveVideoPosition(position, player!!.currentPosition)
                }
            } catch (e: Throwable) { /* ignore */ }
            try {
                if (prepared || playing) {
                    player!!.stop()
                }
            } catch (e: Throwable) { /* ignore */ }
            try {
                player!!.release()
            } catch (e: Throwable) { /* ignore */ }
        }
        // Resetting all state lets the next prepareWithSurface build a fresh player instead of
        // taking the reattach path.
        player = null
        playing = false
        videoWidth = 0
        videoHeight = 0
        if (surface != null) {
            try {
                surface!!.release()
            } catch (e: Throwable) { /* ignore */ }
        }
        surface = null
        prepared = false
    }

    /**
     * 标记全屏 reparent 进行中：期间从窗口移除时不释放播放器。
     */
    fun beginFullscreenReparent() {
        // Suppresses the release in onDetachedFromWindow until endFullscreenReparent is called, so
        // the two calls must be paired.
        fullscreenReparenting = true
    }

    fun endFullscreenReparent() {
        fullscreenReparenting = false
        // Registers again under pagerPosition after the move; this is needed after a detach that
        // skipped both release and unregistration.
        owner.registerTextureVideo(pagerPosition, this)
        updateTextureTransform()
    }

    val isFullscreenReparenting: Boolean
        get() = fullscreenReparenting

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // reparent 过程中跳过释放，避免 MediaPlayer 被误释放。
        if (fullscreenReparenting) {
            return
        }
        releasePlayer()
        // Unregistration follows the release, so the owner's saved offset is already updated when
        // the instance is removed.
        owner.unregisterTextureVideo(pagerPosition, this)
    }

    fun onFirstFrameRendered() {}
}
