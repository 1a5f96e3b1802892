package contentserver;

import android.app.Application;

import androidx.core.content.FileProvider;

import app.util.PreferenceStore;

import java.io.File;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The content server's sample data on a free port, with the app's server_base_url pointed at it for the test; a test
 * that points the fixed hosts at it ({@link FixedHosts}) has them unknown again after it.
 */
public class ContentServerRule extends ExternalResource {

    public Application app;
    public PreferenceStore prefs;
    public ContentServer server;

    @Override
    protected void before() throws Throwable {
        server = new ContentServer(new File(ContentServer.DEFAULT_FOLDER), 0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
        prefs.putString("server_base_url", server.getBaseUrl());
        // the file provider keeps the folders of the test that used it first; each test has folders of its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Override
    protected void after() {
        FixedHosts.pointAt(null);
        server.stop();
    }
}
