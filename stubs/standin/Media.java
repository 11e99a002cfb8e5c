// Stand-in for the app's media host (part of the stand-in REST backend): makes the small files the
// content's URLs point at, a short sine-tone WAV for audio (and video) and a one-colour PNG for images.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    /** The bytes and content type for a generated file name, or null when the name is not one we make. */
    static Object[] make(String name) {
        int h = name.hashCode() & 0x7fffffff;
        if (name.endsWith(".wav")) {
            return new Object[] {wav(220 + (h % 8) * 55, 2), "audio/wav"};
        }
        if (name.endsWith(".png")) {
            return new Object[] {png(Color.getHSBColor((h % 360) / 360f, 0.45f, 0.8f)), "image/png"};
        }
        return null;
    }

    /** 8 kHz, 16-bit mono PCM sine tone. */
    static byte[] wav(int hz, int seconds) {
        int rate = 8000;
        int n = rate * seconds;
        int dataLen = n * 2;
        byte[] b = new byte[44 + dataLen];
        put(b, 0, "RIFF");
        le(b, 4, 36 + dataLen, 4);
        put(b, 8, "WAVE");
        put(b, 12, "fmt ");
        le(b, 16, 16, 4);
        le(b, 20, 1, 2);
        le(b, 22, 1, 2);
        le(b, 24, rate, 4);
        le(b, 28, rate * 2, 4);
        le(b, 32, 2, 2);
        le(b, 34, 16, 2);
        put(b, 36, "data");
        le(b, 40, dataLen, 4);
        for (int i = 0; i < n; i++) {
            int s = (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000);
            le(b, 44 + i * 2, s, 2);
        }
        return b;
    }

    static byte[] png(Color c) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void le(byte[] b, int at, int v, int len) {
        for (int i = 0; i < len; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
