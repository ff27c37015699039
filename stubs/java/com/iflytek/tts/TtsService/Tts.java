// Stand-in for the iFlytek speech engine's native calls (a device engine, not rebuilt). It speaks
// nothing: it keeps the parameters it is given and the texts it was given to speak, in order with
// the time of each, and marks the sound time.
package com.iflytek.tts.TtsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tts {
	static final Map<Integer, Integer> sParams = new HashMap<Integer, Integer>();
	static String sResourcePath = null;
	public static final List<String> sSpoken = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Long> sSpokenAt = Collections.synchronizedList(new ArrayList<Long>());

	public static int JniCreate(String resourcePath) {
		sResourcePath = resourcePath;
		return 0;
	}

	public static int JniSpeak(String text) {
		synchronized (sSpoken) {
			AudioData.snLastSoundOutTime = System.currentTimeMillis();
			sSpokenAt.add(AudioData.snLastSoundOutTime);
			sSpoken.add(text);
		}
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
