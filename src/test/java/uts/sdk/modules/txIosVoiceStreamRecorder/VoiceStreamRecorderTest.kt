/*
 * Calls the recorder's JS entry points as plain functions, without Robolectric. Each answer is
 * recorded as "ok supported error" in call order, so one list comparison checks every call.
 */
package uts.sdk.modules.txIosVoiceStreamRecorder

import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VoiceStreamRecorderTest {
  private val answers = mutableListOf<String>()
  /**
   * The cast fails loudly if a call hands back anything other than a VoiceStreamResult.
   */
  private val callback = UTSCallback { answers.add((it[0] as VoiceStreamResult).let { r -> "${r.ok} ${r.supported} ${r.error}" }) }

  private fun options() = VoiceStreamStartOptionsJSONObject().apply {
    url = "wss://voice.invalid"
    token = "t"
    visitorId = "v"
    activeRole = "buyer"
  }

  @Test
  fun everyCallAnswersThatThisPlatformHasNoStreamingRecorder() {
    isSupportedByJs(callback)
    startByJs(options().apply { sessionId = "s" }, callback)
    stopByJs(callback)
    cancelByJs(callback)
    onEventByJs(callback)
    val unsupported = "false false 仅 iOS 支持原生流式录音"
    // onEventByJs is the only call answering ok=true, with supported=false and an empty error. The
    // other three answer false and false with the same message.
    assertEquals(listOf(unsupported, unsupported, unsupported, "true false "), answers)
  }

  @Test
  fun startFailsOnAMissingFieldAndANullCallbackGetsNothing() {
    var failed = false
    try {
      // options() leaves sessionId unset, so reading it throws
      // UninitializedPropertyAccessException before any answer is sent.
      startByJs(options(), callback)
    } catch (e: UninitializedPropertyAccessException) {
      failed = true
    }
    assertTrue(failed)
    // With null callbacks these calls throw nothing and add nothing, so the list stays empty.
    isSupportedByJs(null)
    startByJs(options().apply { sessionId = "s" }, null)
    assertEquals(listOf<String>(), answers)
  }
}
