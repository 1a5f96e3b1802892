/*
 * Loads a word list from an XML file by name, trying a fresh download first, then the copy cached
 * in app storage, then the asset bundled with the app. A download is written to a temporary file
 * beside the cache target and then renamed over it, so a failed download leaves the existing
 * cached copy untouched, and the words are parsed by reading that cached file back. Every source
 * is parsed by the same SAX reader, with a new WordListHandler installed for each attempt. When no
 * source yields a list, an empty list is returned.
 */
package remote.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import repository.WordSource;

public class RemoteWordLoader implements WordSource {

    private AssetManager assets;
    private Context context;

    public RemoteWordLoader(Context context) {
        this.assets =  context.getAssets();
        this.context = context;
    }

    // Downloads the file, stores it in the local cache and returns a source reading the cached copy.
    private InputSource fetchAndCache(String fileName) throws IOException {
        String urlString = "https://apps.example/cloud/remote-config/" + fileName;

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        java.io.FileOutputStream fileOutputStream = null;
        File cacheFile = null;

        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            // Connect and read each time out after three seconds, so an unreachable server hands
            // over to the cache quickly.
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(3));
            connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(3));
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "WordSearch-Android-App");
            connection.setRequestProperty("Accept", "application/xml, text/xml");

            connection.connect();

            int responseCode = connection.getResponseCode();
            // Any status other than 200 counts as failure; the catch below wraps it and loadWords
            // moves on to the cache.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP Error: " + responseCode + " - " + connection.getResponseMessage());
            }

            inputStream = connection.getInputStream();

            File target = cacheFile(fileName);
            // Bytes go to "<name>.tmp" first, and the target changes only through the rename
            // below.
            cacheFile = new File(target.getPath() + ".tmp");

            File parentDir = cacheFile.getParentFile();
            // The cache directory may not exist yet; the result of mkdirs is not checked, so a
            // failure surfaces when the output stream is opened.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            fileOutputStream = new java.io.FileOutputStream(cacheFile);
            byte[] buffer = new byte[8192];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }

            fileOutputStream.flush();

            fileOutputStream.close();
            // Closed before the rename so the written bytes are flushed, and nulled so the finally
            // block does not close it again.
            fileOutputStream = null;

            // A failed rename is handled like a failed download: the catch deletes the temporary
            // file.
            if (!cacheFile.renameTo(target)) {
                throw new IOException("Falha ao mover arquivo para o cache: " + target.getAbsolutePath());
            }

            // The words are read back from the cached file, because the network stream has already
            // been consumed.
            FileInputStream fis = new FileInputStream(target);
            return new InputSource(fis);

        } catch (Exception e) {
            // Only a file this download started writing is discarded; an earlier cached copy stays usable.
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
            }

            // Every failure, checked or unchecked, leaves as an IOException carrying the URL and
            // the original cause.
            throw new IOException("Erro ao baixar e cachear arquivo da URL: " + urlString, e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private File cacheFile(String fileName)
    {
        // Download and lookup share this path, so "words.xml" maps to <dataDir>/mp3/words.xml.
        File cacheDir = new File(context.getApplicationInfo().dataDir, "mp3");
        return new File(cacheDir, fileName);
    }

    private List parse(XMLReader reader, InputSource source) throws Exception {
        // A new handler is installed on every call, so a reader reused after a failed attempt
        // starts from an empty result.
        WordListHandler handler = new WordListHandler();
        reader.setContentHandler(handler);
        reader.parse(source);
        return handler.getItems();
    }

    private InputSource openAsset(String fileName) throws IOException {
        return new InputSource(assets.open(fileName));
    }

    private InputSource openLocalFile(String fileName) throws IOException {
        File file = cacheFile(fileName);

        // These checks match localFileExists, so an empty or unreadable cached file is rejected in
        // the same way.
        if (!file.exists())
            throw new IOException("Arquivo local não existe: " + file.getAbsolutePath());
        if (!file.canRead())
            throw new IOException("Arquivo local não pode ser lido: " + file.getAbsolutePath());
        if (file.length() == 0)
            throw new IOException("Arquivo local está vazio: " + file.getAbsolutePath());

        FileInputStream fis = new FileInputStream(file);
        return new InputSource(fis);
    }

    private boolean assetExists(String fileName) {
        try {
            // Probes by opening and closing the asset; a missing asset throws, which is reported
            // as false.
            InputStream input = assets.open(fileName);
            boolean exists = (input != null);
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

      private boolean localFileExists(String fileName) {
        File file = cacheFile(fileName);
        // A zero-length file counts as absent, so the loader goes straight to the bundled asset.
        boolean exists = file.exists() && file.canRead() && file.length() > 0;
        return exists;
    }

   // Tries the remote file first, then the cached copy, then the bundled asset.
   @Override
    public List loadWords(String fileName) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            try {
                // With external entities off, a document cannot pull other files or URLs into the
                // parse.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support these features; keep its defaults
            }
            WordListHandler handler = new WordListHandler();
            reader.setContentHandler(handler);
            InputSource inputSource = null;


            try {
                // If the download succeeds but parsing fails, the new file is already cached, so
                // the cache step re-parses the same file and fails again before the asset is
                // tried.
                return parse(reader, fetchAndCache(fileName));
            } catch (Exception e) {
                // fall back to the cached copy
            }
            if (localFileExists(fileName))
                try {
                    return parse(reader, openLocalFile(fileName));
                } catch (Exception e) {
                    // fall back to the bundled asset
                }

            // The asset is opened once to probe and again to read; an error on the second open
            // leaves inputSource null.
            if (assetExists(fileName))
                try { inputSource = openAsset(fileName);}
                catch (Exception e) { }

            if (inputSource != null)
            {
                // Unlike the earlier steps, a parse error here is not caught locally: the outer
                // catch prints it and the empty list is returned.
                return parse(reader, inputSource);

            }
        }
        catch (Exception e) { e.printStackTrace(); }
        // Reached when every source failed, giving an empty list rather than null.
        return new ArrayList<>();
    }

}
