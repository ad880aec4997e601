/*
 * Typed start parameters that startByJs builds from the JSON options. The five strings are
 * required and marked JsonNotNull, while packetDurationMs is optional, defaults to null and has no
 * JsonNotNull.
 */
package uts.sdk.modules.txIosVoiceStreamRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class VoiceStreamStartOptions(url : String, token : String, visitorId : String, activeRole : String, sessionId : String, packetDurationMs : Number? = null) : UTSObject() {
	@JsonNotNull
	open var url : String = url
	@JsonNotNull
	open var token : String = token
	@JsonNotNull
	open var visitorId : String = visitorId
	@JsonNotNull
	open var activeRole : String = activeRole
	@JsonNotNull
	open var sessionId : String = sessionId
	open var packetDurationMs : Number? = packetDurationMs
}
