package uts.sdk.modules.txProductMediaCarousel;


public final class R {
    private R() {}

}
