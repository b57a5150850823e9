/*
 * Walks a buffer of length-type-value structures. It keeps the last manufacturer payload as
 * uppercase hex and the last local or short name as UTF-8 text, and records where a zero-length
 * terminator ends the run. FotaFile reuses it from offset 4 to find where its image starts.
 */
package advertising;

import peripheral.AdvertisementPayload;

import java.nio.charset.StandardCharsets;

/**
 * Advertising-data structures (length, type, value) read from offset on, up to a zero length or
 * the end of the data. end is the offset after the zero length, or -1 when there was none or a
 * structure ran past the data.
 */
public class AdvertisementData {
    public static final int TYPE_SHORT_NAME = 0x08;
    public static final int TYPE_LOCAL_NAME = 0x09;
    public static final int TYPE_MANUFACTURER = 0xFF;

    public final AdvertisementPayload manufacturer = new AdvertisementPayload();
    public final AdvertisementPayload localName = new AdvertisementPayload();
    public int end = -1;

    public AdvertisementData(byte[] data, int offset) {
        while (offset < data.length) {
            // The length byte counts the type byte plus the value, so the value is length - 1
            // bytes. The & 0xFF keeps lengths above 127 positive.
            int length = data[offset] & 0xFF;
            if (length == 0) {
                end = offset + 1;
                return;
            }
            // A structure that would run past the data stops parsing with end left at -1. For
            // example, length 5 at offset 10 needs bytes up to index 15, so a 15-byte buffer stops
            // here.
            if (offset + 1 + length > data.length) {
                return;
            }
            int type = data[offset + 1] & 0xFF;
            // A later structure of the same type overwrites an earlier one.
            if (type == TYPE_MANUFACTURER) {
                StringBuilder hex = new StringBuilder();
                for (int i = offset + 2; i < offset + 1 + length; i++) {
                    hex.append(String.format("%02X", data[i]));
                }
                manufacturer.value = hex.toString();
            } else if (type == TYPE_LOCAL_NAME || type == TYPE_SHORT_NAME) {
                localName.value = new String(data, offset + 2, length - 1, StandardCharsets.UTF_8);
            }
            offset += 1 + length;
        }
    }
}
