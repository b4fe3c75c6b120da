/*
 * Robolectric tests of ActivityFull, which is opened from an intent with two language codes and
 * two texts. They check the labels and texts shown, the speak button's enabled state and alpha,
 * and speech through TextToSpeech or a MediaPlayer stream. They also check the copy, share and
 * back buttons.
 */
package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.activities.ActivityFull;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ActivityFullTest extends AppTest {

    /**
     * Input is always "Hello". setup() runs the activity through create, start and resume, so its
     * views are filled when this returns.
     */
    private ActivityFull open(String inputLang, String outputLang, String output) {
        Intent intent = new Intent(context(), ActivityFull.class)
                .putExtra("INPUT_LANG", inputLang).putExtra("OUTPUT_LANG", outputLang)
                .putExtra("INPUT", "Hello").putExtra("OUTPUT", output);
        return Robolectric.buildActivity(ActivityFull.class, intent).setup().get();
    }

    @Test
    public void showsLabelsTextsAndSpeakButtonByTtsKey() {
        ActivityFull activity = open("en", "fr", "Bonjour");
        assertEquals("English", text(activity.getWindow().getDecorView(), R.id.tvTranslationLangInput));
        assertEquals("French", text(activity.getWindow().getDecorView(), R.id.tvTranslationLangOutput));
        assertEquals("Hello", text(activity.getWindow().getDecorView(), R.id.tvTranslationInp));
        assertEquals("Bonjour", text(activity.getWindow().getDecorView(), R.id.tvTranslationOut));
        View speakOut = activity.findViewById(R.id.btnTransSpeakOut);
        assertTrue(speakOut.isEnabled());
        // An enabled speak button is fully opaque.
        assertEquals(1.0f, speakOut.getAlpha(), 0.001f);

        // The code "auto" is shown as "Auto". For the "af" output the speak button is expected to
        // be disabled and dimmed to 0.3 alpha.
        ActivityFull noVoice = open("auto", "af", "Bonjour");
        assertEquals("Auto", text(noVoice.getWindow().getDecorView(), R.id.tvTranslationLangInput));
        assertEquals("Afrikaans", text(noVoice.getWindow().getDecorView(), R.id.tvTranslationLangOutput));
        speakOut = noVoice.findViewById(R.id.btnTransSpeakOut);
        assertFalse(speakOut.isEnabled());
        assertEquals(0.3f, speakOut.getAlpha(), 0.001f);
    }

    @Test
    public void speaksTheOutputThroughTtsElseThroughTheOnlineSpeechUrl() {
        // Registers French as available in the shadow engine, so the activity can speak "Bonjour"
        // through TextToSpeech.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fr"));
        ActivityFull activity = open("en", "fr", "Bonjour");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never calls its init listener itself, so the test reports SUCCESS by
        // hand before clicking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        activity.findViewById(R.id.btnTransSpeakOut).performClick();
        assertEquals("Bonjour", shadowOf(tts).getLastSpokenText());

        // Finnish was never made available, so the activity is expected to stream from the speech
        // URL. The string must match the built URL exactly, or the shadow player has no media info
        // for it.
        String url = context().getString(R.string.txt_api_speak) + Uri.encode("Hyvää päivää") + "&tl=fi&client=tw-ob";
        // 1000 ms of media with no preparation delay, so the player can prepare and start as soon
        // as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer created from here on, so the test can check that exactly one
        // was made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityFull offline = open("en", "fi", "Hyvää päivää");
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        offline.findViewById(R.id.btnTransSpeakOut).performClick();
        // Runs the queued prepare and start callbacks on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // The progress overlay is expected to be hidden once playback has started.
        assertEquals(View.GONE, offline.findViewById(R.id.rlProgress).getVisibility());
    }

    @Test
    public void copiesSharesAndGoesBack() {
        ActivityFull activity = open("en", "fr", "Bonjour");
        activity.findViewById(R.id.btnTransCopyOut).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bonjour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A copy also shows the txt_copied toast.
        assertEquals(context().getString(R.string.txt_copied), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnTransShareInp).performClick();
        // Sharing wraps an ACTION_SEND carrying the input text in a chooser intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btnTranslationBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
