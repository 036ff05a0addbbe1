// Stand-in for the host persistence framework's query API (in-memory, see com.adventnet.persistence.InMemoryPersistence).
package com.adventnet.ds.query;

/**
 * A window of count rows starting at the one-based startIndex; a start of 0 is the first row too.
 */
public class Range {

	private final int startIndex;
	private final int count;

	public Range(int startIndex, int count) {
		this.startIndex = startIndex;
		this.count = count;
	}

	/** The zero-based index of the first row of the window. */
	public int getOffset() {
		return Math.max(startIndex, 1) - 1;
	}

	public int getCount() {
		return count;
	}
}
