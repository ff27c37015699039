// Stand-in for the iFlytek speech engine's native calls (a device engine, not rebuilt). It speaks
// nothing: it keeps the parameters it is given and the last text, and marks the sound time.
package com.iflytek.tts.TtsService;

import java.util.HashMap;
import java.util.Map;

public class Tts {
	static final Map<Integer, Integer> sParams = new HashMap<Integer, Integer>();
	static String sResourcePath = null;
	static String sLastText = null;

	public static int JniCreate(String resourcePath) {
		sResourcePath = resourcePath;
		return 0;
	}

	public static int JniSpeak(String text) {
		sLastText = text;
		AudioData.snLastSoundOutTime = System.currentTimeMillis();
		return 0;
	}

	public static int JniStop() {
		return 0;
	}

	public static int JniSetParam(int id, int value) {
		sParams.put(id, value);
		return 0;
	}

	public static int JniGetParam(int id) {
		Integer value = sParams.get(id);
		return value == null ? 0 : value;
	}
}
