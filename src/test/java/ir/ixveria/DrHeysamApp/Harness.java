package ir.ixveria.DrHeysamApp;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.struct.StUser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs under Robolectric against the server replacement of stubs/server,
 * started afresh for each test class on the port of the app's api_base_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    /** Where Constant.rootPath lands on this machine under the host. */
    public static final File BOOK_FILES = new File("/data/data/ir.ixveria.DrHeysamApp/files/bookfile/");

    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(8642);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private final List<HttpContext> answers = new ArrayList<>();

    /**
     * Until the test ends, the server answers the path (such as "addComment") with this code and
     * body, or, for a null body, drops the connection unanswered as a failed network would.
     */
    public void serverAnswers(String path, int code, String body) {
        answers.add(server.createContext("/" + path, ex -> {
            ex.getRequestBody().readAllBytes();
            if (body == null) {
                ex.close();
                return;
            }
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }));
    }

    @After
    public void dropAnswers() {
        for (HttpContext answer : answers)
            answer.getServer().removeContext(answer);
        answers.clear();
    }

    @Before
    public void clearBookFiles() {
        delete(BOOK_FILES);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /** Runs the main looper until the condition holds, as the app's answers come from other threads. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app has started. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /** The server's answer to a query such as "getBook?id=2", read straight over HTTP. */
    public static JsonElement ask(String query) {
        try (InputStreamReader r = new InputStreamReader(new URL("http://127.0.0.1:8642/" + query).openStream(), "UTF-8")) {
            return new JsonParser().parse(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A count of a book at the server, such as "CountPlays" or "CountDownloads". */
    public static int count(int bookId, String field) {
        return ask("getBook?id=" + bookId).getAsJsonObject().get(field).getAsInt();
    }

    /** Stores the sample user of the server's data as the logged-in user. */
    public static void logIn() {
        DB.User.insert(new StUser("Ali", "Rezaei", "ali@example.com", ""));
    }
}
