/*
 * Robolectric tests of the launcher. They cover the starting page and its default languages, and
 * the outer pages keeping their rows across page changes. They also check that the menu opens
 * favorites and that a shared plain-text intent fills the Text page input.
 */
package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.activities.ActivityFavorite;
import all.languages.image.text.translator.activities.ActivityMain;

import all.languages.image.text.translator.room.RecentItem;
import all.languages.image.text.translator.room.VoiceItem;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.translate.text.RecentFragment;
import app.translate.text.TranslateTextFragment;
import app.translate.text.VoiceFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTest {

    @Test
    public void opensOnTheTextPageWithDefaultLanguages() {
        ActivityMain activity = launch();
        // Index 1 is the Text page, the one selected at creation.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vpMain)).getCurrentItem());
        View textPage = page(activity, TranslateTextFragment.class).requireView();
        assertEquals("English", text(textPage, R.id.tvTranslationLangInput));
        // The default output language is expected to be Finnish.
        assertEquals("Finnish", text(textPage, R.id.tvMainLangOutput));
    }

    @Test
    public void farPagesKeepTheirRowsWhenShownAgain() {
        query(() -> {
            database().getRecentDao().insert(new RecentItem("Hello", "Bonjour", "en", "fr"));
            database().getVoiceDao().insert(new VoiceItem("Hi", "Salut", "en-US", "fr-FR"));
            return null;
        });
        ActivityMain activity = launch();
        ViewPager pager = activity.findViewById(R.id.vpMain);
        // Moves between the two outer pages, 2 then 0 then 2, so each is left and then shown
        // again.
        for (int position : new int[] {2, 0, 2}) {
            pager.setCurrentItem(position);
            // Gives the pager one second of looper time to finish its page change before rows are
            // looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            RecyclerView rows = position == 0
                    ? page(activity, RecentFragment.class).requireView().findViewById(R.id.rvRecentType)
                    : page(activity, VoiceFragment.class).requireView().findViewById(R.id.rvVoice);
            // Each outer page holds one seeded row and must still show it after every page change.
            waitFor(() -> rows.getChildCount() == 1);
        }
    }

    @Test
    public void menuItemOpensFavorites() {
        ActivityMain activity = launch();
        shadowOf(activity).clickMenuItem(R.id.item_menu_favorite);
        assertEquals(ActivityFavorite.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedTextBecomesTheInputWithAuto() {
        // The same kind of intent another app sends when sharing plain text.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Shared words");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, send).setup().get();
        View textPage = page(activity, TranslateTextFragment.class).requireView();
        assertEquals("Shared words", text(textPage, R.id.etMainInput));
        // Shared text makes the input language switch to "Auto".
        assertEquals("Auto", text(textPage, R.id.tvTranslationLangInput));
    }
}
