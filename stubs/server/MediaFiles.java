// Stand-in for the download host's media: the recitations' and
// videos' files are made when they are asked for, as small real sound files (RIFF WAVE, 8-bit mono
// PCM at 4 kHz: a quiet tone), which a media player plays whatever the name it is stored under.
// The machine has no encoder for a picture track, so a video's file is the same sound.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds media in memory: sound writes a 44-byte WAVE header, then sine samples swinging 16 either
 * side of the 8-bit midpoint 128, and zip packs bytes as one archive entry.
 */
final class MediaFiles {

    static final int RATE = 4000;

    private MediaFiles() {
    }

    /** A tone of the given length, long enough for every segment time of the bundled media data. */
    static byte[] sound(int seconds) {
        int samples = RATE * seconds;
        ByteBuffer wave = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wave.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        wave.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8);
        wave.put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wave.put((byte) (128 + 16 * Math.sin(2 * Math.PI * 440 * i / RATE)));
        }
        return wave.array();
    }

    /** One file in a zip archive, as the surah downloads come. */
    static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
