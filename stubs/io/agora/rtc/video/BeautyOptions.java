package io.agora.rtc.video;

/** Stand-in for the RTC SDK's beauty options: the settings handed to the engine, unused by the stand-in. */
public class BeautyOptions {
}
