/*
 * Robolectric tests of the two saved-translation lists: the Recent page of the launcher and the
 * favorites screen. Each test seeds the table, waits for the rows, and checks that a row click
 * opens ActivityFull with that row's data. It then clears the list through its confirm dialog and
 * checks that both the list and the table end up empty.
 */
package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import all.languages.image.text.translator.activities.ActivityFavorite;
import all.languages.image.text.translator.activities.ActivityFull;
import all.languages.image.text.translator.activities.ActivityMain;
import all.languages.image.text.translator.room.FavoriteItem;
import all.languages.image.text.translator.room.RecentItem;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.translate.text.RecentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ListsTest extends AppTest {

    /**
     * Clicks the row's parentRow view. It then checks that the next started activity is
     * ActivityFull with the two language codes and the two texts as extras.
     */
    private static void assertOpensFull(Activity activity, View row, String in, String out, String input, String output) {
        row.findViewById(R.id.parentRow).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFull.class.getName(), full.getComponent().getClassName());
        assertEquals(in, full.getStringExtra("INPUT_LANG"));
        assertEquals(out, full.getStringExtra("OUTPUT_LANG"));
        assertEquals(input, full.getStringExtra("INPUT"));
        assertEquals(output, full.getStringExtra("OUTPUT"));
    }

    /**
     * Presses the positive button of the most recent AlertDialog, which confirms the clear.
     */
    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void recentPageListsNewestFirstOpensARowAndClears() {
        query(() -> {
            database().getRecentDao().insert(new RecentItem("Hello", "Bonjour", "en", "fr"));
            database().getRecentDao().insert(new RecentItem("Thanks", "Danke", "en", "de"));
            return null;
        });
        ActivityMain activity = launch();
        ((ViewPager) activity.findViewById(R.id.vpMain)).setCurrentItem(0);
        RecentFragment fragment = page(activity, RecentFragment.class);
        RecyclerView first = fragment.requireView().findViewById(R.id.rvRecentType);
        // Rows load on a background thread, so the test polls until both are bound.
        waitFor(() -> first.getChildCount() == 2);
        // The fragment is kept and its view made again, as a back stack or pager does.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        View recentPage = fragment.requireView();
        RecyclerView rows = recentPage.findViewById(R.id.rvRecentType);
        // The view made after attach must load its rows again; the test waits for them in the new
        // RecyclerView.
        waitFor(() -> rows.getChildCount() == 2);
        // "Thanks/Danke" was inserted after "Hello/Bonjour", so it is expected at the top.
        assertEquals("Danke", text(rows.getChildAt(0), R.id.tvRTypeOut));
        assertEquals("Bonjour", text(rows.getChildAt(1), R.id.tvRTypeOut));
        assertOpensFull(activity, rows.getChildAt(1), "en", "fr", "Hello", "Bonjour");

        // Clear asks for confirmation first; the rows go only after the positive button.
        recentPage.findViewById(R.id.btnRecentTypeClear).performClick();
        confirmLatestDialog();
        // Waits until the rows are gone, then checks that the empty notice is shown and the table
        // is empty.
        waitFor(() -> rows.getChildCount() == 0);
        assertEquals(View.VISIBLE, recentPage.findViewById(R.id.tvRecentTypeNone).getVisibility());
        assertTrue(query(() -> database().getRecentDao().getAll()).isEmpty());
    }

    @Test
    public void favoritesScreenListsOpensARowAndClearsFromTheMenu() {
        query(() -> {
            database().getFavoriteDao().insert(new FavoriteItem("Hello", "Hallo", "en", "de"));
            database().getFavoriteDao().insert(new FavoriteItem("Yes", "Oui", "en", "fr"));
            return null;
        });
        ActivityFavorite activity = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rvFav);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.tvFavNone).getVisibility());
        // Favorites order is not asserted, so the "Oui" row is found whichever position it holds.
        View row = text(rows.getChildAt(0), R.id.tvRTypeOut).equals("Oui") ? rows.getChildAt(0) : rows.getChildAt(1);
        assertOpensFull(activity, row, "en", "fr", "Yes", "Oui");

        // On the favorites screen, clearing starts from the options menu and not from a button.
        shadowOf(activity).clickMenuItem(R.id.item_menu_clear);
        confirmLatestDialog();
        waitFor(() -> rows.getChildCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvFavNone).getVisibility());
        assertTrue(query(() -> database().getFavoriteDao().getAll()).isEmpty());
    }
}
