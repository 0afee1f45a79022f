/*
 * Tallies, for each leading key character, how many keys start with it, their total and longest
 * length, an encoded-size figure and a recorded memory figure, all in 256-slot arrays indexed by
 * that character. record and setMemory feed the arrays and reset clears them. dump logs, per used
 * character, an estimated use size against recorded memory, while total and maxMemory give
 * whole-table figures.
 */
package itm.nr.ctree;

import itm.nr.util.Codec;
import itm.nr.util.Log;

/**
 *
 * Collects per-leading-character statistics on key lengths, value sizes
 * and memory usage.
 */

public class StatsCollector implements Statistics {

	/**
	 * Every array is indexed by the key's first character, so keys must be non-empty and start
	 * with a character below 256.
	 */
	private long freq[];
	private long maxLen[];
	private long totalLen[];
	private long compSize[];
	private int memUsed[];

	public StatsCollector() {
		super();
		freq = new long[256];
		maxLen = new long[256];
		totalLen = new long[256];
		compSize = new long[256];
		memUsed = new int[256];
		reset();
	}

	public void reset() {
		for (int i = 0; i < 256; i++) {
			freq[i] = 0L;
			maxLen[i] = 0L;
			compSize[i] = 0L;
			totalLen[i] = 0L;
			memUsed[i] = 0;
		}
	}

	public void record(String key, int varSize, int valueSize) {
		short c = (short) key.charAt(0);
		freq[c]++;
		totalLen[c] = totalLen[c] + key.length();
		if (key.length() > maxLen[c]) {
			maxLen[c] = key.length();
		}
		// Each record adds the encoded lengths of both sizes as given by Codec.varLength.
		compSize[c] = compSize[c] + Codec.varLength(varSize);
		compSize[c] = compSize[c] + Codec.varLength(valueSize);
	}

	public void setMemory(String key, int memory) {
		short c = (short) key.charAt(0);;
		// Overwrites rather than adds: the latest figure for a leading character wins.
		memUsed[c] = memory;
	}

	public long total() {
		// Adds the largest total length, largest encoded size and largest count, each possibly
		// from a different leading character, plus the root entry count.
		return maxLength() + maxCompSize() + maxFreq() + rootSize();
	}

	public void dump() {
		long sum;
		float percent;
		long mem = 1L;

		long rootSize = rootSize();
		for (int i = 0; i < 256; i++) {
			if (freq[i] != 0L) {
				// Logged again for each used character, since it sits inside the loop.
				Log.log(getClass().getName(), "\r\nroot Size = " + rootSize + "\r\n", 2);
				// Use size = 1 + total length + encoded size + count + root size; e.g. 40 + 10 + 5
				// with root size 4 gives 60, and 30 bytes of recorded memory give 50%.
				sum = (long) (mem + totalLen[i] + compSize[i] + freq[i] + rootSize);
				percent = (float) ((((float) memUsed[i]) / ((float) sum)) * 100.0);
				Log.log(
				getClass().getName(),
				"\r\ntotal_lengths = "
				+ totalLen[i]
				+ "; freq = "
				+ freq[i]
				+ "; max len = "
				+ maxLen[i]
				+ "; compressed sizes = "
				+ compSize[i]
				+ "\r\n"
				+ (char) (i)
				+ "("
				+ i
				+ ")\tuse size = "
				+ sum
				+ "; actual memory used = "
				+ memUsed[i]
				+ "; percent of use size = "
				+ Float.toString(percent)
				+ "%\r\n", 2);
			}
		}
	}

	public long maxMemory() {
		long mem = 0L;
		for (int i = 0; i < 256; i++) {
			if (memUsed[i] > mem) {
				mem = memUsed[i];
			}
		}
		return mem;
	}

	private long rootSize() {
		long count = 0L;
		for (int i = 0; i < 256; i++) {
			if (freq[i] != 0L) {
				count = (long) (count + 1);
			}
		}
		// One slot per used leading character plus one, or plus two once more than 62 are used;
		// e.g. 3 characters give 4 and 63 give 65.
		count = (count > 62) ? count + 2 : count + 1;
		return count;
	}

	private long maxCompSize() {
		long comp = 0L;
		for (int i = 0; i < 256; i++) {
			if (compSize[i] > comp) {
				comp = compSize[i];
			}
		}
		return comp;
	}

	private long maxLength() {
		long len = 0L;
		for (int i = 0; i < 256; i++) {
			if (totalLen[i] > len) {
				len = totalLen[i];
			}
		}
		return len;
	}

	private long maxFreq() {
		long freq = 0L;
		for (int i = 0; i < 256; i++) {
			if (this.freq[i] > freq) {
				freq = this.freq[i];
			}
		}
		return freq;
	}
}
