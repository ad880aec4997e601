/*
 * Describes one carousel event as a UTS object. The five @JsonNotNull fields (id, event, index,
 * type, url) must be supplied. Size, from/to index and progress are optional and default to null.
 * The constructor copies every argument onto the field of the same name.
 */
package uts.sdk.modules.txProductMediaCarousel

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ProductMediaCarouselEvent : UTSObject {
    @JsonNotNull
    public var id: String

    @JsonNotNull
    public var event: String

    @JsonNotNull
    public var index: Number

    @JsonNotNull
    public var type: String

    @JsonNotNull
    public var url: String

    /**
     * Null unless a value is passed. Store.emitEvent always fills all five, using its own defaults
     * of 0 for size and progress and -1 for the indices.
     */
    public var width: Number? = null
    public var height: Number? = null
    public var fromIndex: Number? = null
    public var toIndex: Number? = null
    public var progress: Number? = null

    constructor(
        id: String,
        event: String,
        index: Number,
        type: String,
        url: String,
        width: Number? = null,
        height: Number? = null,
        fromIndex: Number? = null,
        toIndex: Number? = null,
        progress: Number? = null
    ) : super() {
        this.id = id
        this.event = event
        this.index = index
        this.type = type
        this.url = url
        this.width = width
        this.height = height
        this.fromIndex = fromIndex
        this.toIndex = toIndex
        this.progress = progress
    }
}
