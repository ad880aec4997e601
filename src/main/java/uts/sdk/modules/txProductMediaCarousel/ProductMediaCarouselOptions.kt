/*
 * Carries the arguments for setting up a carousel. An id, the media list as a JSON string and the
 * x/y/width/height frame are required. The starting index, peek, muted, autoplay, corner radius,
 * indicator and video fit are nullable, so an unset option can be told apart from one that was
 * given. The constructor assigns each argument to its field in order.
 */
package uts.sdk.modules.txProductMediaCarousel

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ProductMediaCarouselOptions : UTSObject {
    @JsonNotNull
    public var id: String

    /**
     * Holds the items as raw JSON text; nothing in this class parses or checks it.
     */
    @JsonNotNull
    public var itemsJson: String

    @JsonNotNull
    public var x: Number

    @JsonNotNull
    public var y: Number

    @JsonNotNull
    public var width: Number

    @JsonNotNull
    public var height: Number

    /**
     * These stay null when not passed; this class picks no fallback value for any of them.
     */
    public var current: Number? = null
    public var peek: Number? = null
    public var muted: Boolean? = null
    public var autoplay: Boolean? = null
    public var cornerRadius: Number? = null
    public var showIndicator: Boolean? = null
    public var videoFit: String? = null

    constructor(
        id: String,
        itemsJson: String,
        x: Number,
        y: Number,
        width: Number,
        height: Number,
        current: Number? = null,
        peek: Number? = null,
        muted: Boolean? = null,
        autoplay: Boolean? = null,
        cornerRadius: Number? = null,
        showIndicator: Boolean? = null,
        videoFit: String? = null
    ) : super() {
        this.id = id
        this.itemsJson = itemsJson
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        this.current = current
        this.peek = peek
        this.muted = muted
        this.autoplay = autoplay
        this.cornerRadius = cornerRadius
        this.showIndicator = showIndicator
        this.videoFit = videoFit
    }
}
