/*
 * Mirrors the options fields on a UTSJSONObject subclass. The six required fields are lateinit, so
 * reading one before it is assigned throws. The optional ones start as null.
 */
package uts.sdk.modules.txProductMediaCarousel

import io.dcloud.uts.UTSJSONObject

open class ProductMediaCarouselOptionsJSONObject : UTSJSONObject() {
    open lateinit var id: String
    open lateinit var itemsJson: String
    open lateinit var x: Number
    open lateinit var y: Number
    open lateinit var width: Number
    open lateinit var height: Number
    open var current: Number? = null
    open var peek: Number? = null
    open var muted: Boolean? = null
    open var autoplay: Boolean? = null
    open var cornerRadius: Number? = null
    open var showIndicator: Boolean? = null
    open var videoFit: String? = null
}
