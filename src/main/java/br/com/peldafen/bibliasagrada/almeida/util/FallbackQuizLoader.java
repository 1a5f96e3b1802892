package br.com.peldafen.bibliasagrada.almeida.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a remote JSON file (quiz, games, translations, ...) from its downloaded copy in
 * dataDir/mp3, or from the bundled asset of the same name when there is no usable download.
 * Each read answers null when the file cannot be read.
 */
public final class FallbackQuizLoader {

    private FallbackQuizLoader() {
    }

    public static String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readAssetFile(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    public static String readDownloaded(Context context, String fileName) {
        File file = new File(context.getApplicationInfo().dataDir + "/mp3/" + fileName);
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The downloaded copy when there is one with content, else the bundled asset. */
    public static String load(Context context, String fileName) {
        String content = readDownloaded(context, fileName);
        if (content == null || content.isEmpty()) {
            content = readAsset(context, fileName);
        }
        return content;
    }

    public static String loadFallback(Context context, String fileName) {
        return load(context, fileName);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
