/*
 * Maps the stored values 1 to 3 to download modes and converts between a mode and its set of
 * DownloadFlag values.
 */
package com.melnodex.oldboy.download;

import java.util.EnumSet;
import java.util.Set;

public enum DownloadMode {

	Cache(1), Download(2), CAndD(3);

	private int value;

	/**
	 * Any value other than 1, 2 or 3 falls back to Download.
	 */
	public static DownloadMode fromValue(int v) {
		if (v == 1) {
			return Cache;
		} else if (v == 2) {
			return Download;
		} else if (v == 3) {
			return CAndD;
		}
		return Download;
	}

	public static DownloadMode fromFlags(Set<DownloadFlag> values) {
		// The flag values are ORed together; an empty set gives 0 and therefore Download.
		int flag = 0;
		for (DownloadFlag f : values) {
			flag |= f.getValue();
		}
		return fromValue(flag);
	}

	public long getValue() {
		return this.value;
	}

	public boolean hasFlag(DownloadFlag flag) {
		// True only when all of the flag's bits are set, e.g. CAndD (3) holds a flag of value 1 or
		// 2.
		return (this.value & flag.getValue()) == flag.getValue();
	}

	public EnumSet<DownloadFlag> getFlags() {
		EnumSet<DownloadFlag> results = EnumSet.noneOf(DownloadFlag.class);
		for (DownloadFlag flag : DownloadFlag.values()) {
			if (hasFlag(flag)) {
				results.add(flag);
			}
		}
		return results;
	}

	private DownloadMode(int i) {
		this.value = i;
	}
}
