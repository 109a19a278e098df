/*
 * Lets a test talk to a real HTTP service: start launches the server as a separate Java process,
 * learns its address from the first output line and keeps collecting every later line. idleUntil
 * lets the test pump the main looper while replies come in.
 */
package com.cyroza.cubemeteo;

import android.os.Looper;

import com.cyroza.cubemeteo.utils.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs stubs/server/CubeService.java on a free port of 127.0.0.1 with the given data text.
 */
public class CubeServiceProcess implements AutoCloseable {
    private final Process process;
    private final String baseUrl;
    private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    private CubeServiceProcess(Process process, String baseUrl) {
        this.process = process;
        this.baseUrl = baseUrl;
    }

    public static CubeServiceProcess start(String dataText) throws IOException {
        // The data text goes to a temporary file, removed when the test JVM exits, whose path is
        // passed to the server.
        File data = File.createTempFile("cubes", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), dataText.getBytes(StandardCharsets.UTF_8));
        // Java runs the .java file straight from source; port 0 lets the server pick a free port,
        // and the relative path resolves from user.dir.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/CubeService.java", "0", data.getPath())
                .directory(new File(System.getProperty("user.dir")))
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the first line, which must announce the base URL; anything else, or an
        // early exit, stops the process and fails.
        String first = reader.readLine();
        if (first == null || !first.startsWith("CubeService listening on ")) {
            p.destroy();
            throw new IOException("CubeService did not start: " + first);
        }
        final CubeServiceProcess server = new CubeServiceProcess(p, first.substring("CubeService listening on ".length()));
        // A daemon thread reads stdout into lines until the stream ends or fails, and does not
        // keep the JVM alive.
        Thread t = new Thread(() -> {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    server.lines.add(line);
                }
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void pointSettingsHere() {
        AppSettings settings = AppSettings.getInstance();
        settings.setString("CUBE_SERVICE_URL", baseUrl);
        settings.setString("BACKEND_SERVICE_URL", baseUrl);
        settings.setString("CUBE_DEVICE_URL", baseUrl);
    }

    public List<String> lines() {
        synchronized (lines) {
            // Copies under the list's lock, so callers get a stable snapshot while the reader
            // thread adds.
            return new ArrayList<String>(lines);
        }
    }

    /** Idles the paused main looper until done holds (AsyncTask results arrive there), at most ~15 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 750 rounds of 20 ms is about 15 s; if done never holds it simply returns, leaving the
        // caller's asserts to fail.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
