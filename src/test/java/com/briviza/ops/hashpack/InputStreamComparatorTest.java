package com.briviza.ops.hashpack;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class InputStreamComparatorTest {

  /** A stream that gives at most two bytes a read, as a pipe or socket may. */
  private static InputStream chunked(byte[] bytes) {
    // Caps every bulk read at two bytes, so a comparator that assumes full reads would misalign
    // the data.
    return new ByteArrayInputStream(bytes) {
      public synchronized int read(byte[] buffer, int offset, int length) {
        return super.read(buffer, offset, Math.min(length, 2));
      }
    };
  }

  /**
   * Equal content compares 0 whatever the chunking; a first stream with trailing zeros still
   * compares as 1, so length counts, not only the bytes.
   */
  @Test
  public void comparesContentWhateverTheReadSizesAndLengths() {
    InputStreamComparator comparator = new InputStreamComparator();
    byte[] bytes = "abcdef".getBytes();
    // Both argument orders, so the chunked stream is tried on either side.
    assertEquals(0, comparator.compare(new ByteArrayInputStream(bytes), chunked(bytes)));
    assertEquals(0, comparator.compare(chunked(bytes), new ByteArrayInputStream(bytes)));
    // a longer first stream whose extra bytes are zero
    assertEquals(1, comparator.compare(new ByteArrayInputStream(new byte[] { 1, 2, 0, 0 }),
        new ByteArrayInputStream(new byte[] { 1, 2 })));
  }
}
