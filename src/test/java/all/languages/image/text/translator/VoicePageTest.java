/*
 * Covers the voice page at pager index 2: its history list read from the voice table, speech
 * through TextToSpeech with an online-speech URL played by MediaPlayer as the fallback, sharing,
 * copying, and the language pair with swap. Rows are inserted with store before launch, so the
 * list shows them when the page loads. Speech readiness takes two steps: the page starts a
 * voice-data check for a result, the test answers CHECK_VOICE_DATA_PASS, and then the init of the
 * last engine created is completed.
 */
package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.activities.ActivityMain;
import all.languages.image.text.translator.room.VoiceItem;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.translate.text.VoiceFragment;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

public class VoicePageTest extends AppTest {

    /**
     * The arguments are text, translation, source and target language codes. query runs the insert
     * and gets null back because nothing is read.
     */
    private void store(String text, String translation, String from, String to) {
        query(() -> {
            database().getVoiceDao().insert(new VoiceItem(text, translation, from, to));
            return null;
        });
    }

    /**
     * The pager page is selected before the fragment's view is looked up.
     */
    private View voicePage(ActivityMain activity) {
        ((ViewPager) activity.findViewById(R.id.vpMain)).setCurrentItem(2);
        return page(activity, VoiceFragment.class).requireView();
    }

    /**
     * Call this after launch, with an ACTION_CHECK_TTS_DATA handler installed. The engine is taken
     * only after the check result has been delivered.
     */
    private TextToSpeech readyTts(ActivityMain activity) {
        ShadowActivity host = shadowOf(activity);
        host.receiveResult(host.getNextStartedActivityForResult().intent,
                TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /**
     * The stored row stays at index 0 and the new "Hello world." row is added after it. The new
     * translation is spoken in French, the one registered locale. The stored row's speak, share
     * and copy buttons all use its translation "Salut".
     */
    @Test
    public void translationIsSpokenInTheOutputLanguageAndRowsSpeakShareAndCopy() throws Exception {
        startTranslationServer();
        installHandler(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        installHandler(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        store("Hi", "Salut", "en-US", "fr-FR");
        ActivityMain activity = launch();
        TextToSpeech tts = readyTts(activity);
        View page = voicePage(activity);
        RecyclerView rows = page.findViewById(R.id.rvVoice);
        waitFor(() -> rows.getChildCount() == 1);

        page.findViewById(R.id.imgVoiceInp).performClick();
        ShadowActivity host = shadowOf(activity);
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("Hello world."))));
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("[fr] Hello world.", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.FRENCH, shadowOf(tts).getCurrentLanguage());

        View stored = rows.getChildAt(0);
        stored.findViewById(R.id.btnRVoiceSpeak).performClick();
        assertEquals("Salut", shadowOf(tts).getLastSpokenText());
        stored.findViewById(R.id.btnRVoiceShare).performClick();
        Intent send = host.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Salut", send.getStringExtra(Intent.EXTRA_TEXT));
        stored.findViewById(R.id.btnRVoiceCopy).performClick();
        ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);
        assertEquals("Salut", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Of three rows, only the two in the en-US/fr-FR pair show, in either direction; the de-DE row
     * is left out. Detaching and reattaching rebuilds the view, and the list must still show both
     * rows.
     */
    @Test
    public void historyFollowsTheChosenPairInBothDirectionsAndSwapIsStored() {
        store("Hi", "Salut", "en-US", "fr-FR");
        store("Merci", "Thanks", "fr-FR", "en-US");
        store("Hallo", "Hello", "de-DE", "en-US");
        ActivityMain activity = launch();
        VoiceFragment fragment = page(activity, VoiceFragment.class);
        waitFor(() -> voicePage(activity).<RecyclerView>findViewById(R.id.rvVoice).getChildCount() == 2);
        // The fragment is kept and its view made again, as a back stack or pager does.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        View page = voicePage(activity);
        RecyclerView rows = page.findViewById(R.id.rvVoice);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Thanks", text(rows.getChildAt(1), R.id.tvRVoiceOut));
        ImageView flag = rows.getChildAt(0).findViewById(R.id.imgRVoice);
        assertEquals(R.drawable.earth, shadowOf(flag.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.tvVoiceLangOut).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("WHERE", "OUTPUT").putExtra("CURRENT_POSITION", 14));
        // Output position 14 pairs en-US with the language of the "Hallo" row, leaving that one
        // row. After the swap, 14 is the input and 12 the output, and both are stored under the
        // POSITION2 keys.
        waitFor(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.tvRVoiceOut).equals("Hello"));

        page.findViewById(R.id.btnVoiceSwap).performClick();
        assertEquals("German (Germany)", text(page, R.id.tvVoiceLangInp));
        assertEquals("English (United States)", text(page, R.id.tvVoiceLangOut));
        assertEquals(14, AppPreferences.getInstance().getInt(context(), "POSITION2_INPUT", -1));
        assertEquals(12, AppPreferences.getInstance().getInt(context(), "POSITION2_OUTPUT", -1));
    }

    /**
     * French is never registered, so the engine is not used and the speak button plays the speech
     * URL instead. The text is URL-encoded, so "Salut toi" becomes "Salut%20toi", and fr-FR is
     * added as tl.
     */
    @Test
    public void unavailableVoiceFallsBackToTheOnlineSpeechUrl() {
        installHandler(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        store("Hi", "Salut toi", "en-US", "fr-FR");
        store("Bye", "Ciao", "en-US", "fr-FR");
        DataSource url = DataSource.toDataSource(
                context().getString(R.string.txt_api_speak) + "Salut%20toi&tl=fr-FR&client=tw-ob");
        // Media info is registered so the shadow player can prepare these sources, with a duration
        // of 1000 and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context().getString(R.string.txt_api_speak)
                + "Ciao&tl=fr-FR&client=tw-ob"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityMain activity = launch();
        TextToSpeech tts = readyTts(activity);
        RecyclerView rows = voicePage(activity).findViewById(R.id.rvVoice);
        waitFor(() -> rows.getChildCount() == 2);

        rows.getChildAt(0).findViewById(R.id.btnRVoiceSpeak).performClick();
        assertEquals(url, players.get(0).getDataSource());
        assertNull(shadowOf(tts).getLastSpokenText());
        // Idling the main looper runs the queued prepare and start, and the player reaches
        // STARTED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Another row's speech releases the one still playing and starts its own player.
        rows.getChildAt(1).findViewById(R.id.btnRVoiceSpeak).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}
