/*
 * Shows one carousel video fullscreen by moving its existing TextureVideoView into this black
 * container, then puts it back on close. The constructor detaches the video from its carousel
 * parent and adds a back button and a bottom bar with time text and a 0–1000 seek bar. It then
 * unmutes, plays and starts a 500 ms progress loop. Seek callbacks freeze the thumb while the user
 * drags. restoreToCarousel ends the session once: it reattaches the video with its saved layout
 * params, or releases its player if that fails.
 */
package uts.sdk.modules.txProductMediaCarousel

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import io.dcloud.uts.console
import kotlin.properties.Delegates

open class NativeFullscreenVideoHost(
	context : Context,
	owner : NativeProductMediaCarouselView,
	position : Int,
	video : TextureVideoView
) : FrameLayout(context) {
	lateinit var owner : NativeProductMediaCarouselView
	var position : Int by Delegates.notNull()
	lateinit var video : TextureVideoView
	lateinit var controls : LinearLayout
	lateinit var seekBar : SeekBar
	lateinit var timeText : TextView
	lateinit var progressRunnable : FullscreenProgressRunnable
	/**
	 * True while the user drags the seek bar, so the progress loop does not move the thumb under
	 * their finger.
	 */
	var seeking : Boolean = false
	/**
	 * Set once by restoreToCarousel. After that the progress loop stops and any further restore
	 * does nothing.
	 */
	var restored : Boolean = false
	var originalParent : ViewGroup? = null
	var originalLayoutParams : ViewGroup.LayoutParams? = null
	var coverMode : Boolean = false

	init {
		this.owner = owner
		this.position = position
		this.video = video
		this.isClickable = true
		this.setBackgroundColor(Color.BLACK)

		// The parent and layout params must be captured before removeView, because detaching
		// clears the parent and restore needs both.
		val currentParent = video.parent
		if (currentParent != null) {
			this.originalParent = currentParent as ViewGroup
			this.originalLayoutParams = video.layoutParams
		}

		video.beginFullscreenReparent()
		if (this.originalParent != null) {
			try {
				( this.originalParent as ViewGroup ).removeView(video)
			} catch (e : Throwable) {}
		}
		try {
			this.addView(video, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
		} catch (e : Throwable) {
			console.log("[tx-product-media-carousel] fullscreen reuse attach failed", e)
		}
		video.endFullscreenReparent()

		// The live TextureVideoView is reused for fullscreen and restored when closing.

		val closeButton = TextView(context)
		closeButton.text = "‹ 返回"
		closeButton.setTextColor(Color.WHITE)
		closeButton.textSize = 18.0F
		closeButton.gravity = Gravity.CENTER
		closeButton.setPadding(14, 0, 18, 2)
		closeButton.background = roundedBg("#99000000", 40)
		closeButton.setOnClickListener(FullscreenPreviewCloseListener(this.owner))
		val closeParams = LayoutParams(136, 72)
		closeParams.gravity = Gravity.TOP or Gravity.LEFT
		closeParams.topMargin = 52
		closeParams.leftMargin = 28
		this.addView(closeButton, closeParams)

		this.controls = LinearLayout(context)
		this.controls.orientation = LinearLayout.HORIZONTAL
		this.controls.gravity = Gravity.CENTER_VERTICAL
		this.controls.setPadding(18, 6, 18, 6)
		this.controls.background = roundedBg("#66000000", 34)
		val controlsParams = LayoutParams(LayoutParams.MATCH_PARENT, 72)
		controlsParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
		controlsParams.leftMargin = 24
		controlsParams.rightMargin = 24
		controlsParams.bottomMargin = 40
		this.addView(this.controls, controlsParams)

		this.timeText = TextView(context)
		this.timeText.text = "0:00 / 0:00"
		this.timeText.setTextColor(Color.WHITE)
		this.timeText.textSize = 12.0F
		this.timeText.gravity = Gravity.CENTER
		this.controls.addView(this.timeText, LinearLayout.LayoutParams(136, LinearLayout.LayoutParams.MATCH_PARENT))

		this.seekBar = SeekBar(context)
		// Progress is in thousandths of the duration, so 250 means a quarter of the way through.
		this.seekBar.max = 1000
		this.seekBar.progress = 0
		try {
			this.seekBar.progressDrawable.setTint(Color.parseColor("#E6432E"))
		} catch (e : Throwable) {}
		try {
			this.seekBar.thumb.setTint(Color.parseColor("#FFFFFF"))
		} catch (e : Throwable) {}
		this.seekBar.setOnSeekBarChangeListener(FullscreenSeekListener(this))
		this.controls.addView(this.seekBar, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT).apply {
			weight = 1.0F
		})

		// Raise the overlay controls above the video again so they are drawn on top and receive
		// touches first.
		try {
			closeButton.bringToFront()
		} catch (e : Throwable) {}
		try {
			this.controls.bringToFront()
		} catch (e : Throwable) {}

		try {
			// Fullscreen starts unmuted; the carousel's mute setting is reapplied on restore.
			video.setMuted(false)
		} catch (e : Throwable) {}
		try {
			video.play()
		} catch (e : Throwable) {}
		this.progressRunnable = FullscreenProgressRunnable(this)
		// Runs the first update at once so the time text is filled before the first 500 ms tick.
		this.updateProgressAndContinue()
	}

	fun currentPosition() : Int {
		return this.video.currentPosition()
	}


	/**
	 * Refreshes the bar and time text from the player, then reschedules progressRunnable 500 ms
	 * later until restored. Removing any pending post first keeps a single loop even when this is
	 * also called from onSeekStop.
	 */
	fun updateProgressAndContinue() {
		if (this.restored) {
			return
		}
		val duration = this.video.duration()
		val pos = this.video.currentPosition()
		if (duration > 0) {
			// Example: pos 15000 and duration 60000 give 15000000 / 60000 = 250 on the 0–1000 bar.
			val nextProgress : Int = (pos * 1000) / duration
			if (!this.seeking) {
				try {
					this.seekBar.progress = nextProgress
				} catch (e : Throwable) {}
			}
			try {
				this.timeText.text = formatMediaTime(pos) + " / " + formatMediaTime(duration)
			} catch (e : Throwable) {}
		} else {
			try {
				this.timeText.text = formatMediaTime(pos) + " / 0:00"
			} catch (e : Throwable) {}
		}
		try {
			this.removeCallbacks(this.progressRunnable)
		} catch (e : Throwable) {}
		this.postDelayed(this.progressRunnable, 500)
	}


	fun onSeekStart() {
		this.seeking = true
	}


	/**
	 * Only previews the time for the dragged thumb; nothing seeks until onSeekStop.
	 */
	fun onSeekProgressChanged(progress : Int) {
		val duration = this.video.duration()
		if (duration > 0) {
			// Example: progress 500 with duration 60000 previews 30000, clamped to 0..duration for
			// display.
			var previewPosition : Int = (progress * duration) / 1000
			if (previewPosition < 0) {
				previewPosition = 0
			}
			try {
				val shownPosition : Int = if (previewPosition > duration) duration else previewPosition
				this.timeText.text = formatMediaTime(shownPosition) + " / " + formatMediaTime(duration)
			} catch (e : Throwable) {}
		}
	}


	fun onSeekStop(progress : Int) {
		val duration = this.video.duration()
		if (duration > 0) {
			// Example: progress 750 with duration 40000 seeks to 30000. The target is clamped to
			// 0..duration, and then playback resumes.
			var target : Int = (progress * duration) / 1000
			if (target < 0) {
				target = 0
			}
			val clampedTarget : Int = if (target <= duration) target else duration
			this.video.seekTo(clampedTarget)
			this.video.play()
		}
		// Clearing seeking before the refresh lets the bar follow playback again.
		this.seeking = false
		this.updateProgressAndContinue()
	}


	/**
	 * Stops the loop, moves the video back into its original parent, drops cover mode and restores
	 * the owner's muted state. Calling it again does nothing.
	 */
	fun restoreToCarousel() {
		if (this.restored) {
			return
		}
		this.restored = true
		try {
			this.removeCallbacks(this.progressRunnable)
		} catch (e : Throwable) {}
		val video = this.video
		video.beginFullscreenReparent()
		try {
			this.removeView(video)
		} catch (e : Throwable) {}
		var restoredOk = false
		val originalParent = this.originalParent
		if (originalParent != null) {
			try {
				val params = this.originalLayoutParams
				if (params != null) {
					originalParent.addView(video, params)
				} else {
					originalParent.addView(video)
				}
				restoredOk = true
			} catch (e : Throwable) {
				console.log("[tx-product-media-carousel] fullscreen restore failed", e)
			}
		}
		video.endFullscreenReparent()
		try {
			video.applyFullscreenCoverMode(false)
		} catch (e : Throwable) {}
		try {
			video.setMuted(this.owner.muted)
		} catch (e : Throwable) {}
		// With no parent to return to, the video would be left detached, so its player is released
		// instead.
		if (!restoredOk) {
			try {
				video.releasePlayer()
			} catch (e : Throwable) {}
		}
	}

}
