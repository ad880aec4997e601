/*
 * Carries one recorder event: session id, event name, text, error and numeric code, byte count,
 * elapsed milliseconds, and a file path with its duration and size. Every field is marked
 * JsonNotNull and is set only from the constructor; on this platform onEvent never produces one.
 */
package uts.sdk.modules.txIosVoiceStreamRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class VoiceStreamEvent(sessionId : String, event : String, text : String, error : String, code : Number, bytes : Number, elapsedMs : Number, filePath : String, duration : Number, fileSize : Number) : UTSObject() {
	@JsonNotNull
	open var sessionId : String = sessionId
	@JsonNotNull
	open var event : String = event
	@JsonNotNull
	open var text : String = text
	@JsonNotNull
	open var error : String = error
	@JsonNotNull
	open var code : Number = code
	@JsonNotNull
	open var bytes : Number = bytes
	@JsonNotNull
	open var elapsedMs : Number = elapsedMs
	@JsonNotNull
	open var filePath : String = filePath
	@JsonNotNull
	open var duration : Number = duration
	@JsonNotNull
	open var fileSize : Number = fileSize
}
