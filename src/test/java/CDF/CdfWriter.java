/*
 * Lays out the whole file in one ByteBuffer sized up front and writes it at once. Every section
 * opens with rec's 12-byte size and type header, and all offsets are computed in advance. The
 * header sections and the one attribute with its entry come first. Each variable then adds a
 * descriptor, a 44-byte index and one value section holding all its records.
 */
package CDF;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes a minimal CDF v3 file for tests (jcdf only reads): big-endian, row-major, uncompressed,
 * one file, the global attribute LOGICAL_SOURCE and record-varying zVariables. vars holds name,
 * records pairs; a record is a Long (CDF_INT8), an Integer or int[] (CDF_INT4) or a float[]
 * (CDF_REAL4), arrays of one dimension; all records of a variable alike.
 */
public class CdfWriter {
  static ByteBuffer rec(ByteBuffer b, int size, int type) {
    return b.putLong(size).putInt(type);
  }

  static void name(ByteBuffer b, String s) {
    b.put(s.getBytes()).put(new byte[256 - s.length()]);
  }

  static int n(Object o) {
    return o instanceof int[] ? ((int[])o).length : o instanceof float[] ? ((float[])o).length : 0;
  }

  /**
   * Bytes of all records, judged by the first: 3 Long records give 24, 2 float[5] records give 40,
   * and an Integer counts as one 4-byte element.
   */
  static int len(Object[] r) {
    return r.length * (r[0] instanceof Long ? 8 : 4 * Math.max(1, n(r[0])));
  }

  public static void write(String file, String source, Object... vars) throws IOException {
    // adr is the attribute descriptor's offset, after 8 lead bytes and the 312 and 84 byte
    // sections. For source "ABC" and one variable of 2 Long records: ent 59, adr 404, size 404 +
    // 324 + 59 + 344 + 56 + 16 = 1203. vars must alternate a name and a non-empty Object[].
    int nv = vars.length / 2, ent = 56 + source.length(), adr = 8 + 312 + 84, size = adr + 324 + ent;
    for (int i = 1; i < vars.length; i += 2) {
      Object[] r = (Object[])vars[i];
      size += 344 + (n(r[0]) > 0 ? 8 : 0) + 56 + len(r);
    }
    ByteBuffer b = ByteBuffer.allocate(size);
    b.putInt(0xCDF30001).putInt(0x0000FFFF);
    rec(b, 312, 1).putLong(320).putInt(3).putInt(3).putInt(1).putInt(3).putInt(0).putInt(0).putInt(0).putInt(-1).putInt(-1);
    name(b, "");
    rec(b, 84, 2).putLong(0).putLong(adr + 324 + ent).putLong(adr).putLong(size).putInt(0).putInt(1).putInt(-1).putInt(0)
        .putInt(nv).putLong(0).putInt(0).putInt(-1).putInt(-1);
    rec(b, 324, 4).putLong(0).putLong(adr + 324).putInt(1).putInt(0).putInt(1).putInt(0).putInt(0).putLong(0).putInt(0)
        .putInt(-1).putInt(-1);
    name(b, "LOGICAL_SOURCE");
    rec(b, ent, 5).putLong(0).putInt(0).putInt(51).putInt(0).putInt(source.length()).putInt(0).putInt(0).putInt(0)
        .putInt(-1).putInt(-1).put(source.getBytes());
    for (int i = 0; i < nv; i++) {
      Object[] r = (Object[])vars[2 * i + 1];
      // An array variable's descriptor is 8 bytes longer because its dimension part takes 12 bytes
      // instead of 4. vxr is where the index starts, right after the descriptor.
      int n = n(r[0]), vs = 344 + (n > 0 ? 8 : 0), vxr = b.position() + vs;
      // The next descriptor lies 56 + len(r) past vxr (index 44 plus value header 12), or 0 for
      // the last; records run 0 to r.length - 1.
      rec(b, vs, 8).putLong(i + 1 < nv ? vxr + 56 + len(r) : 0).putInt(r[0] instanceof Long ? 8 : r[0] instanceof float[] ? 21 : 4)
          .putInt(r.length - 1).putLong(vxr).putLong(vxr).putInt(1).putInt(0).putInt(0).putInt(-1).putInt(-1).putInt(1)
          .putInt(i).putLong(-1).putInt(0);
      name(b, (String)vars[2 * i]);
      if (n > 0) b.putInt(1).putInt(n).putInt(-1);
      else b.putInt(0);
      rec(b, 44, 6).putLong(0).putInt(1).putInt(1).putInt(0).putInt(r.length - 1).putLong(vxr + 44);
      rec(b, 12 + len(r), 7);
      for (Object o : r)
        if (o instanceof Long) b.putLong((Long)o);
        else if (o instanceof Integer) b.putInt((Integer)o);
        else if (o instanceof int[]) for (int v : (int[])o) b.putInt(v);
        else for (float v : (float[])o) b.putFloat(v);
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(b.array());
    }
  }
}
