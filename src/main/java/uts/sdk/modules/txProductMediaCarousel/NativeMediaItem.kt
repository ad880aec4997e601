/*
 * One carousel entry. Type "video" binds as a video; any other type binds as an image from url.
 */
package uts.sdk.modules.txProductMediaCarousel

open class NativeMediaItem(
	type : String,
	url : String,
	poster : String
) {
	lateinit var type : String
	lateinit var url : String
	lateinit var poster : String

	init {
		this.type = type
		this.url = url
		this.poster = poster
	}
}
