package br.com.peldafen.bibliasagrada.almeida.dev;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs {@link StartAppRun} under Robolectric (which needs its runner to build the
 * sandbox) and exits 0 when the program started.
 */
public final class StartApp {
    private StartApp() {}

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartAppRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
