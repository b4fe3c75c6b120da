/*
 * Drives the text-translation page of the main activity through its buttons and checks the views,
 * preferences, toasts, speech, clipboard and database rows that result. Each test first writes the
 * input and output language positions to AppPreferences and then launches, so the page starts with
 * that pair (open). The helpers type into the input, click views by id, and deliver results for
 * activities the page starts for a result, such as the language picker or the speech recognizer.
 * Tests that need a translation start the translation server first, and the others run with no
 * server.
 */
package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.activities.ActivityMain;
import all.languages.image.text.translator.room.FavoriteItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.translate.text.TranslateTextFragment;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class TextPageTest extends AppTest {

    /**
     * Expected French output for "Hello world." as the tests' translation server answers it; the
     * swap, speech and favorite checks all reuse it.
     */
    private static final String MARKED = "[fr] Hello world.";

    /**
     * Both fields are set by open, so every helper below needs open to run first.
     */
    private ActivityMain activity;
    private View page;

    /**
     * The position the page stores for a language is its index in the Translate_Key array, so
     * position("fr") is the value POSITION_INPUT holds for French; a key that is not in the array
     * gives -1.
     */
    private int position(String key) {
        return Arrays.asList(context().getResources().getStringArray(R.array.Translate_Key)).indexOf(key);
    }

    /**
     * The positions are written before launch so the page starts with them;
     * autoInputRefusesSwapSpeechAndVoice passes -1 here to get the Auto input.
     */
    private void open(int input, int output) {
        AppPreferences.getInstance().putInt(context(), "POSITION_INPUT", input);
        AppPreferences.getInstance().putInt(context(), "POSITION_OUTPUT", output);
        activity = launch();
        // requireView throws if the fragment has no view yet, so the page must exist once launch
        // returns.
        page = page(activity, TranslateTextFragment.class).requireView();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
    }

    private void type(String text) {
        ((EditText) page.findViewById(R.id.etMainInput)).setText(text);
    }

    /**
     * A visible output card is what these tests take as a finished translation.
     */
    private boolean outputShown() {
        return page.findViewById(R.id.cvMainOutput).getVisibility() == View.VISIBLE;
    }

    /**
     * It waits for the output card, so callers can assume a result is shown; this needs a
     * reachable translation server.
     */
    private void translate(String text) {
        type(text);
        click(R.id.btnMainTranslate);
        waitFor(this::outputShown);
    }

    /** Picks a language the way the page does: tap the label, answer the selection screen. */
    private void choose(String where, String key) {
        // Any value of where other than "INPUT" clicks the output label. The picker is never run:
        // the test hands back RESULT_OK with the WHERE and CURRENT_POSITION extras the page reads
        // back.
        click("INPUT".equals(where) ? R.id.tvTranslationLangInput : R.id.tvMainLangOutput);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("WHERE", where).putExtra("CURRENT_POSITION", position(key)));
    }

    /**
     * The locales are registered before onInit is called, so they are known by the time the page
     * sets a speech language. The page's engine is taken as the last TextToSpeech created.
     */
    private ShadowTextToSpeech readyTts(Locale... available) {
        for (Locale locale : available) ShadowTextToSpeech.addLanguageAvailability(locale);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private int recentRows() {
        return query(() -> database().getRecentDao().getAll()).size();
    }

    /**
     * Waits about 500 ms of wall time. It is used where the test checks that something did not
     * happen, so there is no condition to wait for; for example, a second star click still leaves
     * 1 favorite afterwards.
     */
    private void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * After the swap, the old output becomes the input, the output card is hidden, and
     * POSITION_INPUT now holds French's index, so the swap is persisted.
     */
    @Test
    public void swapExchangesLanguagesAndMovesTheOutputIntoTheInput() throws Exception {
        startTranslationServer();
        open(position("en"), position("fr"));
        translate("Hello world.");
        click(R.id.btnMainSwap);
        assertEquals("French", text(page, R.id.tvTranslationLangInput));
        assertEquals("English", text(page, R.id.tvMainLangOutput));
        assertEquals(MARKED, text(page, R.id.etMainInput));
        assertFalse(outputShown());
        assertEquals(position("fr"), AppPreferences.getInstance().getInt(context(), "POSITION_INPUT", 0));
    }

    /**
     * Copy and share both trim the input: "  Hello there  " becomes "Hello there". Share starts a
     * chooser whose EXTRA_INTENT carries the SEND intent.
     */
    @Test
    public void copyShareZoomAndClearTheInputThoughNoAdLoads() {
        open(position("en"), position("fr"));
        type("  Hello there  ");
        click(R.id.btnMainInputCopy);
        ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);
        assertEquals("Hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context().getString(R.string.txt_copied), ShadowToast.getTextOfLatestToast());

        click(R.id.btnMainInputShare);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hello there", send.getStringExtra(Intent.EXTRA_TEXT));

        // Actions 3 and 4: the 4th is the interstitial's turn, and the stand-in never fills.
        for (int action = 3; action <= 4; action++) {
            click(R.id.btnMainInputRatio);
            // getLatestDialog returns the newest dialog, and each one is closed before the next
            // click, so every pass checks the dialog it opened.
            Dialog zoom = ShadowDialog.getLatestDialog();
            assertTrue(zoom.isShowing());
            assertEquals("Hello there", ((TextView) zoom.findViewById(R.id.textZoom)).getText().toString());
            zoom.findViewById(R.id.close_zoom).performClick();
        }

        click(R.id.btnMainClear);
        assertEquals("", text(page, R.id.etMainInput));
    }

    /**
     * Albanian input disables the voice button. Afrikaans output disables the speak button and
     * dims it to alpha 0.3, and choosing French brings back enabled at 1.0.
     */
    @Test
    public void voiceAndOutputSpeakButtonsFollowTheChosenLanguages() {
        open(position("en"), position("fr"));
        View voice = page.findViewById(R.id.btnMainVoice);
        View speakOutput = page.findViewById(R.id.btnMainOutputSpeak);
        assertTrue(voice.isEnabled());
        choose("INPUT", "sq");
        assertEquals("Albanian", text(page, R.id.tvTranslationLangInput));
        assertFalse(voice.isEnabled());

        choose("OUTPUT", "af");
        assertEquals("Afrikaans", text(page, R.id.tvMainLangOutput));
        assertFalse(speakOutput.isEnabled());
        assertEquals(0.3f, speakOutput.getAlpha(), 0.001f);
        choose("OUTPUT", "fr");
        assertTrue(speakOutput.isEnabled());
        assertEquals(1.0f, speakOutput.getAlpha(), 0.001f);
    }

    /**
     * Only English and French are registered, so German input gives the not-supported toast and
     * nothing new is spoken; the last spoken text stays MARKED.
     */
    @Test
    public void speaksTheInputAndTheOutputInTheirLanguages() throws Exception {
        startTranslationServer();
        open(position("en"), position("fr"));
        ShadowTextToSpeech tts = readyTts(Locale.ENGLISH, Locale.FRENCH);
        translate("Hello world.");
        click(R.id.btnMainInputSpeak);
        assertEquals("Hello world.", tts.getLastSpokenText());
        assertEquals("en", tts.getCurrentLanguage().getLanguage());
        click(R.id.btnMainOutputSpeak);
        assertEquals(MARKED, tts.getLastSpokenText());
        assertEquals("fr", tts.getCurrentLanguage().getLanguage());

        choose("INPUT", "de");
        click(R.id.btnMainInputSpeak);
        assertEquals(context().getString(R.string.txt_lang_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(MARKED, tts.getLastSpokenText());
    }

    /**
     * Of two recognition results, only the first becomes the input. The recognizer's language
     * extra starts with "en-" for English input.
     */
    @Test
    public void firstRecognizedResultBecomesTheInput() {
        installHandler(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        open(position("en"), position("fr"));
        click(R.id.btnMainVoice);
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE).startsWith("en-"));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("first", "second"))));
        assertEquals("first", text(page, R.id.etMainInput));
    }

    /**
     * The first star click stores one favorite with the French output. The second click must not
     * add a row, and settle gives it time to try.
     */
    @Test
    public void starStoresTheShownTranslationOnce() throws Exception {
        startTranslationServer();
        open(position("en"), position("fr"));
        translate("Hello world.");
        View star = page.findViewById(R.id.btnMainFav);
        star.performClick();
        waitFor(star::isActivated);
        List<FavoriteItem> favorites = query(() -> database().getFavoriteDao().getAll());
        assertEquals(1, favorites.size());
        assertEquals(MARKED, favorites.get(0).getTextOutput());
        assertEquals("fr", favorites.get(0).getLangOutput());

        star.performClick();
        settle();
        assertEquals(1, query(() -> database().getFavoriteDao().getAll()).size());
    }

    /**
     * Input position -1 shows "Auto". The voice button is disabled, swap leaves both labels
     * unchanged, and input speech gives the auto-speech toast even though English is ready.
     */
    @Test
    public void autoInputRefusesSwapSpeechAndVoice() {
        open(-1, position("fr"));
        readyTts(Locale.ENGLISH);
        assertFalse(page.findViewById(R.id.btnMainVoice).isEnabled());
        type("Hello world.");
        click(R.id.btnMainSwap);
        assertEquals("Auto", text(page, R.id.tvTranslationLangInput));
        assertEquals("French", text(page, R.id.tvMainLangOutput));
        click(R.id.btnMainInputSpeak);
        assertEquals(context().getString(R.string.txt_auto_speech_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With input and output both English, the trimmed input is shown right after the click, with
     * no wait and no request. Later, "HELLO WORLD." differs from the translated text only in case,
     * so the progress view never shows and no second recent row appears.
     */
    @Test
    public void sameLanguageEchoesAndARepeatIsNotFetchedAgain() throws Exception {
        startTranslationServer();
        open(position("en"), position("en"));
        type("  Hello there  ");
        click(R.id.btnMainTranslate);
        assertEquals("Hello there", text(page, R.id.tvMainOutput));

        choose("OUTPUT", "fr");
        translate("Hello world.");
        waitFor(() -> recentRows() == 1);
        type("HELLO WORLD.");
        click(R.id.btnMainTranslate);
        assertEquals(View.GONE, page.findViewById(R.id.rlProgress).getVisibility());
        settle();
        assertEquals(1, recentRows());
    }

    /**
     * Blank input gives no toast and no progress. With no active network the toast is the
     * not-connected one, not TranslationTest's network-error toast, so the connectivity check
     * comes first.
     */
    @Test
    public void emptyInputDoesNothingAndOfflineShowsAToast() {
        open(position("en"), position("fr"));
        type("   ");
        click(R.id.btnMainTranslate);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.rlProgress).getVisibility());

        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type("Hello world.");
        click(R.id.btnMainTranslate);
        assertEquals(context().getString(R.string.txt_data_not_connected), ShadowToast.getTextOfLatestToast());
        assertFalse(outputShown());
    }
}
