package stubserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The tests' side of the stub server: one instance for the run, on the port the URL settings name,
 * calls made as the offer walls' postbacks make them, and waiting for answers on the main thread.
 */
public final class Backend {

    private static StubServer server;

    /**
     * Starts the server on first use. Later calls get the same one until stop() clears it, so the
     * port is bound only once at a time.
     */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer(new File("stubs/server"), StubServer.PORT);
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A form POST (or a GET when no fields are given after the query), answering the body. */
    public static String call(String pathAndQuery, String... fields) throws IOException {
        server();
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + StubServer.PORT + "/" + pathAndQuery).openConnection();
        // Fields come in name, value pairs, and an odd count throws at fields[i + 1]. Only values
        // are encoded, so ("email", "a@b") sends email=a%40b. Writing a body makes
        // HttpURLConnection send a POST.
        if (fields.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or more throws here instead of giving a body. A 204 gives an empty
        // string.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, as the app's background answers arrive. */
    public static void idleUntil(BooleanSupplier condition) {
        // fail throws, which ends the loop after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Volley's image loader hands its answers on after a short delay: let the clock run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // idleFor moves only the looper's clock. The real sleep lets the server and
                // network threads actually answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs what the answer that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
