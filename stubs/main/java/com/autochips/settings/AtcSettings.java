package com.autochips.settings;

/**
 * Stand-in for the settings API of the head unit's platform SDK (com.autochips), which exists
 * only on the device. Only the audio PCM configuration (microphone gain) the app sets is here;
 * the last configuration set is kept so it can be read back.
 */
public class AtcSettings {

	public static class Audio {
		private static int[] sPCMConfig = null;

		public static synchronized void SetPCMConfig(int[] config) {
			sPCMConfig = config == null ? null : config.clone();
		}

		/**
		 * The last configuration given to SetPCMConfig, or null if none was set.
		 */
		public static synchronized int[] GetPCMConfig() {
			return sPCMConfig == null ? null : sPCMConfig.clone();
		}
	}
}
