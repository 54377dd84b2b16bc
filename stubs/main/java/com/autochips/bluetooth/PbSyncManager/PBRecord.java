package com.autochips.bluetooth.PbSyncManager;

/**
 * Stand-in for a record of the Bluetooth phonebook in the head unit's platform SDK
 * (com.autochips), which exists only on the device; filled by the BTDBAdapter stand-in.
 */
public class PBRecord {
	private final String mName;
	private final String mNumber;

	public PBRecord(String name, String number) {
		mName = name;
		mNumber = number;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Used by the phonebook search, which matches numbers as well as names.
	 */
	public boolean matchesNumber(String key) {
		return mNumber.contains(key);
	}
}
