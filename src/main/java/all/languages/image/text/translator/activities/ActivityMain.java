/*
 * Sets up a three-page ViewPager that keeps every page alive and selects the middle one. It sends
 * any plain-text ACTION_SEND intent to takeSharedText, both at creation and when the running
 * activity receives a new intent. The favorite menu item starts ActivityFavorite, and every other
 * item goes to the superclass.
 */
package all.languages.image.text.translator.activities;

import all.languages.image.text.translator.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import app.ui.rows.VoicePagerAdapter;
import app.util.AppPreferences;

/**
 * Launcher: the Recent, Text and Voice pages, opened on Text. Text shared from another app is
 * stored as SHARED, which the Text page takes on its next resume.
 */
public class ActivityMain extends ActivityParent {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.vpMain);
        viewPager.setAdapter(new VoicePagerAdapter(getSupportFragmentManager(), 3));
        // With a count of 3 the limit is 2, so pages 0 and 2 keep their views while either is
        // shown, and moving between the two outer pages never rebuilds them.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount() - 1);
        // Index 1 is the middle of the three pages, the Text page.
        viewPager.setCurrentItem(1);
        takeSharedText(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see this intent and not the
        // one the activity was created with.
        setIntent(intent);
        takeSharedText(intent);
    }

    /**
     * Acts only when all three hold: action SEND, type exactly "text/plain", and a non-null
     * EXTRA_TEXT; a plain launcher intent fails the first test and is ignored. On a match it saves
     * the text and moves to the Text page.
     */
    private void takeSharedText(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType()) && text != null) {
            AppPreferences.getInstance().putString(this, "SHARED", text);
            // Brings the Text page forward so the stored text is taken up and seen at once.
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.item_menu_favorite) {
            startActivity(new Intent(this, ActivityFavorite.class));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
