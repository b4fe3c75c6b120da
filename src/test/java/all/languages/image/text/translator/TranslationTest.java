/*
 * Checks translations end to end through the text and voice pages: the input is sent to the
 * translation server, and the answer is shown on the page and stored in the recent or voice table.
 * The server is either the one startTranslationServer starts, a one-off HttpServer that returns a
 * fixed body on txt_api1's port, or none at all to reach the network-error path.
 * translateOnTextPage types two sentences and taps translate without waiting, so each test waits
 * for its own outcome.
 */
package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.activities.ActivityMain;
import all.languages.image.text.translator.room.RecentItem;
import all.languages.image.text.translator.room.VoiceItem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.translate.text.RecentFragment;
import app.translate.text.TranslateTextFragment;
import app.translate.text.VoiceFragment;
import app.util.AppPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Translations through the app's own TranslationFetcher against the stand-in server of stubs/. */
public class TranslationTest extends AppTest {

    /**
     * Expected output for the two input sentences: each one is marked and the results are joined
     * by a space.
     */
    private static final String MARKED = "[fr] Hello world. [fr] How are you?";

    private View translateOnTextPage(ActivityMain activity) {
        View textPage = page(activity, TranslateTextFragment.class).requireView();
        ((EditText) textPage.findViewById(R.id.etMainInput)).setText("Hello world. How are you?");
        textPage.findViewById(R.id.btnMainTranslate).performClick();
        return textPage;
    }

    /**
     * Only the output is set, to French; the stored row's "en" shows that the input defaults to
     * English.
     */
    @Test
    public void textPageShowsJoinedSentencesAndListsThemInRecent() throws Exception {
        startTranslationServer();
        List<String> keys = Arrays.asList(context().getResources().getStringArray(R.array.Translate_Key));
        AppPreferences.getInstance().putInt(context(), "POSITION_OUTPUT", keys.indexOf("fr"));
        ActivityMain activity = launch();
        View textPage = translateOnTextPage(activity);
        waitFor(() -> textPage.findViewById(R.id.cvMainOutput).getVisibility() == View.VISIBLE);
        assertEquals(MARKED, text(textPage, R.id.tvMainOutput));

        // The test waits for the database row before switching to page 0, so the recent list has
        // an item to show.
        waitFor(() -> query(() -> database().getRecentDao().getAll()).size() == 1);
        ((ViewPager) activity.findViewById(R.id.vpMain)).setCurrentItem(0);
        RecyclerView recent = page(activity, RecentFragment.class).requireView().findViewById(R.id.rvRecentType);
        waitFor(() -> recent.getChildCount() == 1);
        assertEquals(MARKED, text(recent.getChildAt(0), R.id.tvRTypeOut));
        RecentItem stored = query(() -> database().getRecentDao().getAll()).get(0);
        assertEquals("en", stored.getLangInput());
        assertEquals("fr", stored.getLangOutput());
    }

    @Test
    public void shortTranslationIsShown() throws Exception {
        // The server binds the loopback address on the port taken from txt_api1's URL, so the
        // app's requests reach it; only "Ja" from its fixed body is expected on the page.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Uri.parse(context().getString(R.string.txt_api1)).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = "[[[\"Ja\",\"Yes\",null,null,1]],null,\"en\"]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            View textPage = translateOnTextPage(launch());
            waitFor(() -> textPage.findViewById(R.id.rlProgress).getVisibility() == View.GONE);
            assertEquals("Ja", text(textPage, R.id.tvMainOutput));
        } finally {
            // Stopping in finally frees the port for later tests even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * No server is started, so the request fails; the page shows the network-error toast and hides
     * both the output and the progress view.
     */
    @Test
    public void unreachableServerGivesTheNetworkErrorToast() {
        ActivityMain activity = launch();
        View textPage = translateOnTextPage(activity);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context().getString(R.string.txt_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, textPage.findViewById(R.id.cvMainOutput).getVisibility());
        assertEquals(View.GONE, textPage.findViewById(R.id.rlProgress).getVisibility());
    }

    @Test
    public void voicePageTranslatesARecognizedSentenceAndListsIt() throws Exception {
        startTranslationServer();
        installHandler(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ActivityMain activity = launch();
        ((ViewPager) activity.findViewById(R.id.vpMain)).setCurrentItem(2);
        View voicePage = page(activity, VoiceFragment.class).requireView();
        RecyclerView rows = voicePage.findViewById(R.id.rvVoice);
        // The adapter is set after the page loads, so the test waits for it before clicking.
        waitFor(() -> rows.getAdapter() != null);

        voicePage.findViewById(R.id.imgVoiceInp).performClick();
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("en-US", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Hello world. How are you?"))));
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(MARKED, text(rows.getChildAt(0), R.id.tvRVoiceOut));
        // The query with the pair in one order and the fetch with the reverse order both return
        // the row, so findByLanguages matches either direction.
        waitFor(() -> query(() -> database().getVoiceDao().findByLanguages("en-US", "fr-FR")).size() == 1);
        VoiceItem stored = query(() -> database().getVoiceDao().findByLanguages("fr-FR", "en-US")).get(0);
        assertEquals(MARKED, stored.getTextOutput());
    }
}
