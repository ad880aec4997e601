/*
 * Keeps process-wide state in a companion object: a string-keyed map of carousel views and a
 * single event callback. emitEvent turns native values into a ProductMediaCarouselEvent and hands
 * it to that callback.
 */
package uts.sdk.modules.txProductMediaCarousel

import io.dcloud.uts.Map

open class Store {
    companion object {
        /**
         * Lives in the companion object, so every caller reads and writes the same map.
         */
        var views: Map<String, NativeProductMediaCarouselView> = Map()
        var eventCallback: ((ProductMediaCarouselEvent) -> Unit)? = null

        fun emitEvent(
            id: String,
            eventName: String,
            index: Int,
            item: NativeMediaItem,
            width: Int = 0,
            height: Int = 0,
            fromIndex: Int = -1,
            toIndex: Int = -1,
            progress: Number = 0
        ) {
            // With no callback registered, no event object is built at all.
            if (eventCallback == null) return
            // Int arguments become Double for the Number fields. For example, a fromIndex left at
            // its default of -1 arrives as -1.0.
            val evt = ProductMediaCarouselEvent(
                id = id,
                event = eventName,
                index = index.toDouble(),
                type = item.type,
                url = item.url,
                width = width.toDouble(),
                height = height.toDouble(),
                fromIndex = fromIndex.toDouble(),
                toIndex = toIndex.toDouble(),
                progress = progress
            )
            // Errors thrown by the callback are swallowed
            try {
                eventCallback!!(evt)
            } catch (_e: Throwable) {
            }
        }
    }
}
