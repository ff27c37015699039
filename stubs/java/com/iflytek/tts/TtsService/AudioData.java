// Stand-in for the iFlytek speech engine's audio state (a device engine, not rebuilt).
package com.iflytek.tts.TtsService;

public class AudioData {
	// When the engine last put out sound, in ms; Tts.JniSpeak sets it.
	public static long snLastSoundOutTime = 0;
}
