/*
 * Reports a call's outcome through ok and supported flags, both false unless set. It also carries
 * an error string that every caller must pass.
 */
package uts.sdk.modules.txProductMediaCarousel

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ProductMediaCarouselResult : UTSObject {
    @JsonNotNull
    public var ok: Boolean = false

    @JsonNotNull
    public var supported: Boolean = false

    @JsonNotNull
    public var error: String

    constructor(ok: Boolean = false, supported: Boolean = false, error: String) : super() {
        this.ok = ok
        this.supported = supported
        this.error = error
    }
}
