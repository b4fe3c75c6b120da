package all.languages.image.text.translator;

import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.room.AppDatabaseHolder;

import all.languages.image.text.translator.activities.ActivityMain;
import all.languages.image.text.translator.room.AppDatabase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    protected ActivityMain launch() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** The page fragment of the given type that the launcher's ViewPager holds. */
    protected static <F extends Fragment> F page(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Makes an activity of the host resolve the action (recognizer, TTS data check). */
    protected void installHandler(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "host.handler";
        info.activityInfo.name = "host.handler.Activity";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /** Runs a query of the app's database off the main thread, as Room requires. */
    protected <T> T query(Callable<T> call) {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected AppDatabase database() {
        return AppDatabaseHolder.getInstance(context()).getDatabase();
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
