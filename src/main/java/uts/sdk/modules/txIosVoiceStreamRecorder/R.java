package uts.sdk.modules.txIosVoiceStreamRecorder;


public final class R {
    private R() {}

}
