/*
 * Robolectric tests of ActivitySelection as reached from a language label of the launcher. Each
 * test clicks a label, catches the request intent, and builds the selection screen from it. It
 * checks the title, the row count against the matching string array, and the highlighted current
 * row. It then searches, taps the single match, and feeds the result back to the launcher to check
 * the label and the stored preference.
 */
package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.activities.ActivityMain;
import all.languages.image.text.translator.activities.ActivitySelection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.translate.text.TranslateTextFragment;
import app.translate.text.VoiceFragment;
import app.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectionTest extends AppTest {

    /**
     * A label click must start an activity for result; returns that request intent so the
     * selection screen can be built from it.
     */
    private Intent request(ActivityMain main, View label) {
        label.performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * Polls until the RecyclerView has bound the row, since layout can lag behind the scroll and
     * data changes.
     */
    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The current language's row carries a ColorDrawable background in colorRowSelection.
     */
    private void assertHighlighted(RecyclerView list, int position, String language) {
        View row = row(list, position);
        assertEquals(language, text(row, R.id.tvRowSelection));
        assertEquals(context().getColor(R.color.colorRowSelection), ((ColorDrawable) row.getBackground()).getColor());
    }

    /**
     * Types the search text, waits until the filter leaves exactly one row, and taps it. The
     * screen must then close with RESULT_OK, and the result intent is returned.
     */
    private Intent pick(ActivitySelection selection, String search) {
        RecyclerView list = selection.findViewById(R.id.rvSelection);
        ((EditText) selection.findViewById(R.id.etSelectionSearch)).setText(search);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.tvRowSelection).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        return shadowOf(selection).getResultIntent();
    }

    @Test
    public void textPageOutputIsPickedFromTheFilteredListAndStored() {
        ActivityMain main = launch();
        View textPage = page(main, TranslateTextFragment.class).requireView();
        // The output label asks for the output side, so the title and WHERE must both say output.
        Intent request = request(main, textPage.findViewById(R.id.tvMainLangOutput));
        ActivitySelection selection = Robolectric.buildActivity(ActivitySelection.class, request).setup().get();
        assertEquals(context().getString(R.string.txt_selection_output), selection.getTitle().toString());
        RecyclerView list = selection.findViewById(R.id.rvSelection);
        assertEquals(context().getResources().getStringArray(R.array.Translate_Value).length,
                list.getAdapter().getItemCount());
        // Finnish, the default output, sits at position 24 and is expected highlighted and
        // scrolled into view.
        assertHighlighted(list, 24, "Finnish");

        Intent result = pick(selection, "fren");
        assertEquals("OUTPUT", result.getStringExtra("WHERE"));
        // French is row 0 of the filtered list but 25 in the full list, and 25 is the value
        // returned.
        assertEquals(25, result.getIntExtra("CURRENT_POSITION", -1));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("French", text(textPage, R.id.tvMainLangOutput));
        // Receiving the result also stores the new index under POSITION_OUTPUT.
        assertEquals(25, AppPreferences.getInstance().getInt(context(), "POSITION_OUTPUT", -1));
    }

    @Test
    public void voicePageInputIsPickedFromTheSpeechLanguagesAndStored() {
        ActivityMain main = launch();
        ((ViewPager) main.findViewById(R.id.vpMain)).setCurrentItem(2);
        View voicePage = page(main, VoiceFragment.class).requireView();
        // The voice page's input label uses the STT_Value array and the input title.
        Intent request = request(main, voicePage.findViewById(R.id.tvVoiceLangInp));
        ActivitySelection selection = Robolectric.buildActivity(ActivitySelection.class, request).setup().get();
        assertEquals(context().getString(R.string.txt_selection_input), selection.getTitle().toString());
        RecyclerView list = selection.findViewById(R.id.rvSelection);
        assertEquals(context().getResources().getStringArray(R.array.STT_Value).length,
                list.getAdapter().getItemCount());
        // Position 12, "English (United States)", is the current voice input language.
        assertHighlighted(list, 12, "English (United States)");

        Intent result = pick(selection, "germ");
        assertEquals("INPUT", result.getStringExtra("WHERE"));
        // "German (Germany)" is index 14 in the full STT list.
        assertEquals(14, result.getIntExtra("CURRENT_POSITION", -1));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("German (Germany)", text(voicePage, R.id.tvVoiceLangInp));
        // The voice page stores its input index under POSITION2_INPUT, not the Text page's key.
        assertEquals(14, AppPreferences.getInstance().getInt(context(), "POSITION2_INPUT", -1));
    }

    @Test
    public void searchWithoutMatchShowsTheNoticeAndAnEmptyBoxRestoresTheList() {
        ActivityMain main = launch();
        View textPage = page(main, TranslateTextFragment.class).requireView();
        Intent request = request(main, textPage.findViewById(R.id.tvMainLangOutput));
        ActivitySelection selection = Robolectric.buildActivity(ActivitySelection.class, request).setup().get();
        RecyclerView list = selection.findViewById(R.id.rvSelection);
        EditText search = selection.findViewById(R.id.etSelectionSearch);
        View none = selection.findViewById(R.id.tvSelectionNone);

        RecyclerView.Adapter<?> adapter = list.getAdapter();
        boolean[] changed = {false};
        // Records notifyDataSetChanged, to check that a search with no match still tells the list
        // to redraw.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        search.setText("zzz");
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // No match leaves zero items, with the list hidden and the notice shown.
        assertEquals(0, adapter.getItemCount());
        assertTrue(changed[0]);

        // Clearing the box resets the adapter at once with no filter run, so the checks follow
        // without waiting.
        search.setText("");
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(context().getResources().getStringArray(R.array.Translate_Value).length,
                list.getAdapter().getItemCount());
        // The reset list highlights the current language again at position 24.
        assertHighlighted(list, 24, "Finnish");
    }
}
