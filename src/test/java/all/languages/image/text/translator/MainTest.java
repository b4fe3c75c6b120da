package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.activities.ActivityFavorite;
import all.languages.image.text.translator.activities.ActivityMain;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.translate.text.TranslateTextFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTest {

    @Test
    public void opensOnTheTextPageWithDefaultLanguages() {
        ActivityMain activity = launch();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vpMain)).getCurrentItem());
        View textPage = page(activity, TranslateTextFragment.class).requireView();
        assertEquals("English", text(textPage, R.id.tvTranslationLangInput));
        assertEquals("Finnish", text(textPage, R.id.tvMainLangOutput));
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
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Shared words");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, send).setup().get();
        View textPage = page(activity, TranslateTextFragment.class).requireView();
        assertEquals("Shared words", text(textPage, R.id.etMainInput));
        assertEquals("Auto", text(textPage, R.id.tvTranslationLangInput));
    }
}
