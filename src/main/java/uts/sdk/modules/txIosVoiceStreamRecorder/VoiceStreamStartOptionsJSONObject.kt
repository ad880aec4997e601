/*
 * JSON-side start options that startByJs reads. The strings are lateinit, so reading one never set
 * throws, while packetDurationMs starts as null.
 */
package uts.sdk.modules.txIosVoiceStreamRecorder

import io.dcloud.uts.UTSJSONObject

open class VoiceStreamStartOptionsJSONObject : UTSJSONObject() {
	open lateinit var url : String
	open lateinit var token : String
	open lateinit var visitorId : String
	open lateinit var activeRole : String
	open lateinit var sessionId : String
	open var packetDurationMs : Number? = null
}
