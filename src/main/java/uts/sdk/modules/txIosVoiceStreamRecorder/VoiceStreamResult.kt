/*
 * Result passed to every callback in Index; ok and supported default to false while error is
 * required, so unsupported builds (false, false, message).
 */
package uts.sdk.modules.txIosVoiceStreamRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class VoiceStreamResult(ok : Boolean = false, supported : Boolean = false, error : String) : UTSObject() {
	@JsonNotNull
	open var ok : Boolean = ok
	@JsonNotNull
	open var supported : Boolean = supported
	@JsonNotNull
	open var error : String = error
}
