package com.autochips.settings;

/**
 * Stand-in for the settings API of the head unit's platform SDK (com.autochips), which exists
 * only on the device. Only the audio PCM configuration (microphone gain) the app sets is here;
 * the last configuration set is kept, as the device keeps it.
 */
public class AtcSettings {

	public static class Audio {
		private static int[] sPCMConfig = null;

		public static synchronized void SetPCMConfig(int[] config) {
			sPCMConfig = config == null ? null : config.clone();
		}
	}
}
