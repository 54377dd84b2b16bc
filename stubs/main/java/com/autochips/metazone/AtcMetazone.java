package com.autochips.metazone;

/**
 * Stand-in for the metadata zone of the head unit's platform SDK (com.autochips), which exists
 * only on the device. The reserved block is all zero except byte 53, the number of microphones,
 * which is 1.
 */
public class AtcMetazone {
	private static final int RESERVED_LENGTH = 64;
	private static final int MIC_COUNT_OFFSET = 53;
	private static final byte DEFAULT_MIC_COUNT = 1;

	/**
	 * Copies up to length bytes of the reserved block into buffer and returns how many were
	 * copied.
	 */
	public static int readreserved(byte[] buffer, int length) {
		byte[] reserved = new byte[RESERVED_LENGTH];
		reserved[MIC_COUNT_OFFSET] = DEFAULT_MIC_COUNT;
		int count = Math.min(Math.min(length, buffer.length), reserved.length);
		System.arraycopy(reserved, 0, buffer, 0, count);
		return count;
	}
}
