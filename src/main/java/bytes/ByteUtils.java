/*
 * Static byte helpers: compare ranges of two arrays, check an offset and count against a length,
 * rethrow any throwable without a checked declaration, and reverse the byte order of int, long and
 * short values.
 */
package bytes;

import java.nio.charset.Charset;

public final class ByteUtils {

  public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

  public static boolean rangeEquals(byte[] bytes, int bytesOffset, byte[] otherBytes, int otherOffset, int byteCount) {
    for (int i = 0; i < byteCount; i++) {
      if (bytes[i + bytesOffset] != otherBytes[i + otherOffset]) return false;
    }
    return true;
  }

  public static void checkOffsetAndCount(long arrayLength, long offset, long byteCount) {
    // OR-ing offset and byteCount is negative if either is negative; the subtraction form avoids
    // the overflow that offset + byteCount could hit.
    if ((offset | byteCount) < 0 || offset > arrayLength || arrayLength - offset < byteCount) {
      throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", arrayLength, offset, byteCount));
    }
  }

  public static void throwUnchecked(Throwable throwable) {
    // The RuntimeException type argument lets callers skip throws clauses; erasure makes the cast
    // a no-op, so the original throwable propagates.
    ByteUtils.<RuntimeException> sneakyThrow(throwable);
  }
  
  // Rethrows any throwable without declaring it as checked.
  @SuppressWarnings("unchecked")
  public static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
    throw (T) t;
}

  public static int reverseInt(int i) {
    // Example: 0x11223344 becomes 0x44332211; the unsigned shifts keep the sign bit from
    // spreading.
    return (i & 0xFF) << 24 | (i & 0xFF00) << 8 | (i & 0xFF0000) >>> 8 | (i & 0xFF000000) >>> 24;
  }

  public static long reverseLong(long l) {
    return (l & 0xFF) << 56 | (l & 0xFF00) << 40 | (l & 0xFF0000) << 24 | (l & 0xFF000000L) << 8
        | (l & 0xFF00000000L) >>> 8 | (l & 0xFF0000000000L) >>> 24 | (l & 0xFF000000000000L) >>> 40
        | (l & 0xFF00000000000000L) >>> 56;
  }

  public static short reverseShort(short s) {
    // Masking to 0xFFFF stops sign extension, so 0x8001 becomes 0x0180.
    int i = s & 0xFFFF;
    return (short) ((i & 0xFF) << 8 | (i & 0xFF00) >>> 8);
  }
}
