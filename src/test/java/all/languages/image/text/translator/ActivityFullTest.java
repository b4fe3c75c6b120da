package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import all.languages.image.text.translator.activities.ActivityFull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityFullTest extends AppTest {

    private ActivityFull open(String inputLang, String outputLang) {
        Intent intent = new Intent(context(), ActivityFull.class)
                .putExtra("INPUT_LANG", inputLang).putExtra("OUTPUT_LANG", outputLang)
                .putExtra("INPUT", "Hello").putExtra("OUTPUT", "Bonjour");
        return Robolectric.buildActivity(ActivityFull.class, intent).setup().get();
    }

    private String text(ActivityFull activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLabelsTextsAndSpeakButtonByTtsKey() {
        ActivityFull activity = open("en", "fr");
        assertEquals("English", text(activity, R.id.tvTranslationLangInput));
        assertEquals("French", text(activity, R.id.tvTranslationLangOutput));
        assertEquals("Hello", text(activity, R.id.tvTranslationInp));
        assertEquals("Bonjour", text(activity, R.id.tvTranslationOut));
        View speakOut = activity.findViewById(R.id.btnTransSpeakOut);
        assertTrue(speakOut.isEnabled());
        assertEquals(1.0f, speakOut.getAlpha(), 0.001f);

        ActivityFull noVoice = open("auto", "af");
        assertEquals("Auto", text(noVoice, R.id.tvTranslationLangInput));
        assertEquals("Afrikaans", text(noVoice, R.id.tvTranslationLangOutput));
        speakOut = noVoice.findViewById(R.id.btnTransSpeakOut);
        assertFalse(speakOut.isEnabled());
        assertEquals(0.3f, speakOut.getAlpha(), 0.001f);
    }
}
