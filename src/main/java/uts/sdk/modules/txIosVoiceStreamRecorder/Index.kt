/*
 * Provides this platform's implementation of the voice stream recorder, where no recording
 * happens. isSupported, start and stop all answer through unsupported with ok and supported false
 * and a fixed message; cancel answers ok true. onEvent drops its callback, so no event is ever
 * delivered. Each ByJs function turns a JS-side UTSCallback into a typed Kotlin function, or
 * passes null when none is given, then forwards to the matching lambda.
 */
package uts.sdk.modules.txIosVoiceStreamRecorder

import io.dcloud.uts.UTSCallback

// Native streaming recording is iOS only; on this platform every call reports that.
fun unsupported(callback: ((res: VoiceStreamResult) -> Unit)?, message: String = "仅 iOS 支持原生流式录音") {
	// A null callback makes the call a no-op; the result carries ok false, supported false and the
	// message.
	callback?.invoke(VoiceStreamResult(false, false, message))
}

val isSupported: (callback: ((res: VoiceStreamResult) -> Unit)?) -> Unit = { callback ->
	unsupported(callback)
}

/**
 * The callback is neither stored nor invoked.
 */
val onEvent: (callback: ((res: VoiceStreamEvent) -> Unit)?) -> Unit = { _ -> }

val start: (options: VoiceStreamStartOptions, callback: ((res: VoiceStreamResult) -> Unit)?) -> Unit = { _, callback ->
	unsupported(callback)
}

val stop: (callback: ((res: VoiceStreamResult) -> Unit)?) -> Unit = { callback ->
	unsupported(callback)
}

/**
 * Unlike the other calls, cancel reports ok true with supported false and an empty error.
 */
val cancel: (callback: ((res: VoiceStreamResult) -> Unit)?) -> Unit = { callback ->
	callback?.invoke(VoiceStreamResult(true, false, ""))
}

// Wraps the JS callback once in a typed function and reuses it on later calls.
fun isSupportedByJs(callback: UTSCallback?) {
	isSupported(if (callback == null) null else {
		if (callback.fnJS == null) {
			// The wrapper only forwards each result object to the JS callback.
			callback.fnJS = fun(res: VoiceStreamResult) {
				callback.invoke(res)
			}
		}
		callback.fnJS as (res: VoiceStreamResult) -> Unit
	})
}

fun onEventByJs(callback: UTSCallback?) {
	onEvent(if (callback == null) null else {
		if (callback.fnJS == null) {
			callback.fnJS = fun(res: VoiceStreamEvent) {
				callback.invoke(res)
			}
		}
		callback.fnJS as (res: VoiceStreamEvent) -> Unit
	})
}

fun startByJs(options: VoiceStreamStartOptionsJSONObject, callback: UTSCallback?) {
	// The JSON fields are copied one by one into the typed options, and packetDurationMs passes
	// through even when null; start then ignores them all.
	start(VoiceStreamStartOptions(options.url, options.token, options.visitorId, options.activeRole, options.sessionId, options.packetDurationMs), if (callback == null) null else {
		if (callback.fnJS == null) {
			callback.fnJS = fun(res: VoiceStreamResult) {
				callback.invoke(res)
			}
		}
		callback.fnJS as (res: VoiceStreamResult) -> Unit
	})
}

fun stopByJs(callback: UTSCallback?) {
	stop(if (callback == null) null else {
		if (callback.fnJS == null) {
			callback.fnJS = fun(res: VoiceStreamResult) {
				callback.invoke(res)
			}
		}
		callback.fnJS as (res: VoiceStreamResult) -> Unit
	})
}

fun cancelByJs(callback: UTSCallback?) {
	cancel(if (callback == null) null else {
		if (callback.fnJS == null) {
			callback.fnJS = fun(res: VoiceStreamResult) {
				callback.invoke(res)
			}
		}
		callback.fnJS as (res: VoiceStreamResult) -> Unit
	})
}
