package com.briviza.ops.hashpack;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A comparator for InputStream objects.
 * <p>
 * Returns 0 when both streams have the same remaining content, -1 when the
 * first object is null and 1 otherwise.
 *
 */
public class InputStreamComparator implements Comparator {

	/** {@inheritDoc} */
	public int compare(final Object o1, final Object o2) {

		// A null first argument ranks below anything, including another null.
		if (o1 == null) {
			return -1;
		}

		if (o2 == null) {
			return 1;
		}

		// cast objects
		final InputStream is1 = (InputStream) o1;
		final InputStream is2 = (InputStream) o2;

		try {
			byte[] tmpBuffer1, tmpBuffer2;
			int readBytes1, readBytes2, sum;

			int availableBytes1;
			for (availableBytes1 = is1.available(); availableBytes1 != 0; availableBytes1 = is1
					.available()) {

				// init buffer 1
				tmpBuffer1 = new byte[availableBytes1];

				// read from stream 1
				readBytes1 = is1.read(tmpBuffer1);

				// init buffer 2, as long as buffer 1 so that an unfilled tail of both stays equal
				sum = readBytes1;
				tmpBuffer2 = new byte[availableBytes1];

				// read from stream 2, stops early if stream 2 is shorter
				// Fills buffer 2 with exactly as many bytes as stream 1 gave, each read going on
				// where the last one stopped; if stream 2 runs dry first, sum stays above zero.
				while (sum != 0 && is2.available() != 0) {
					readBytes2 = is2.read(tmpBuffer2, readBytes1 - sum, sum);
					sum -= readBytes2;
				}

				if (sum != 0 || !Arrays.equals(tmpBuffer1, tmpBuffer2)) {
					break;
				}
			}

			// Reaching here with both counts at zero means every chunk matched and both streams
			// ran out together; a mismatch exits the loop early with a nonzero count and falls
			// through to 1.
			if (availableBytes1 == 0 && is2.available() == 0) {
				return 0;
			}
		} catch (final Exception e) {
			// Any read failure counts as different content.
			return 1;
		}
		return 1;
	}
}
