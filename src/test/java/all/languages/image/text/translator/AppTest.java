package all.languages.image.text.translator;

import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.room.AppDatabaseHolder;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import translation.TranslationServer;

/**
 * Base of the app's tests: waits for the app's background tasks, starts the translation stand-in
 * on the port the app is built with, and drops the database singleton after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private HttpServer server;

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void startTranslationServer() throws Exception {
        server = TranslationServer.start(Uri.parse(context().getString(R.string.txt_api1)).getPort());
    }

    @After
    public void tearDownApp() throws Exception {
        if (server != null) server.stop(0);
        Field field = AppDatabaseHolder.class.getDeclaredField("databaseInstance");
        field.setAccessible(true);
        AppDatabaseHolder holder = (AppDatabaseHolder) field.get(null);
        if (holder != null) holder.getDatabase().close();
        field.set(null, null);
    }
}
