package com.autochips.bluetooth.util;

import android.content.Context;
import android.util.Log;

import com.autochips.bluetooth.PbSyncManager.PBRecord;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bluetooth phonebook database of the head unit's platform SDK (com.autochips),
 * which exists only on the device. Only the members the app calls are here.
 *
 * The phonebook is read from a UTF-8 text file named by the system property
 * "autochips.phonebook" (e.g. -Dautochips.phonebook=/path/contacts.txt), one contact per line
 * written as "name,number"; blank lines are skipped and a line without a comma is a name with no
 * number. Without the property, or when the file cannot be read, the phonebook is empty.
 */
public class BTDBAdapter {
	public static final String PHONEBOOK_PROPERTY = "autochips.phonebook";

	private static final String TAG = "BTDBAdapter";

	private static BTDBAdapter sInstance = null;

	private final List<PBRecord> mPhonebook = new ArrayList<PBRecord>();

	private boolean mIsOpen = false;

	public static synchronized BTDBAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new BTDBAdapter();
		}
		return sInstance;
	}

	/**
	 * The file is named by a system property, so the context is not needed here.
	 */
	public void setContext(Context context) {
	}

	public synchronized void open() {
		mIsOpen = true;
	}

	/**
	 * Reads the phonebook file again, so every load sees its current contents.
	 */
	public synchronized void loadPhonebookTable() {
		mPhonebook.clear();
		String fileName = System.getProperty(PHONEBOOK_PROPERTY);
		if (!mIsOpen || fileName == null || fileName.isEmpty()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),
				StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				int comma = line.lastIndexOf(',');
				if (comma < 0) {
					mPhonebook.add(new PBRecord(line, ""));
				} else {
					mPhonebook.add(new PBRecord(line.substring(0, comma).trim(), line.substring(comma + 1).trim()));
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "phonebook file not read: " + fileName, e);
		}
	}

	/**
	 * Adds to records every loaded contact whose name or number contains key; an empty key adds
	 * them all.
	 */
	public synchronized void SearchPhonebookByString(String key, List<PBRecord> records) {
		for (PBRecord record : mPhonebook) {
			if (key == null || key.isEmpty() || record.getName().contains(key) || record.matchesNumber(key)) {
				records.add(record);
			}
		}
	}

	public synchronized void close() {
		mIsOpen = false;
		mPhonebook.clear();
	}
}
