/*
 * Parses a firmware file by reusing the advertising-data parser from offset 4. The stream is read
 * fully into memory, and the header structures fill the inherited manufacturer and localName
 * payloads. The bytes after the zero-length terminator become the image.
 */
package firmware;

import advertising.AdvertisementData;

import update.FotaFileException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A firmware file: the magic "FOTA", advertising-data structures (manufacturer data, local name)
 * closed by a zero length, then the image, at least one byte.
 */
public final class FotaFile extends AdvertisementData {
    public static final byte[] MAGIC = {'F', 'O', 'T', 'A'};

    public final byte[] image;

    public FotaFile(InputStream stream) throws IOException, FotaFileException {
        this(readAll(stream));
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private FotaFile(byte[] data) throws FotaFileException {
        super(data, MAGIC.length);
        // The magic is checked after the superclass has parsed, since super must come first; a
        // short or wrong header still throws here.
        if (data.length < MAGIC.length || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)) {
            throw new FotaFileException("Not a FOTA file");
        }
        // An end of -1 means no terminator or a truncated structure. An end equal to the length
        // means no image byte, for example a 10-byte file whose terminator is its last byte.
        if (end < 0 || end == data.length) {
            throw new FotaFileException("No image after the advertising data");
        }
        image = Arrays.copyOfRange(data, end, data.length);
    }
}
