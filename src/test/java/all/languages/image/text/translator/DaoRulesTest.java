/*
 * Checks the three DAOs against a Room database created fresh for each test. It covers how trim
 * cuts each table back to its newest rows, and how the voice history lookup matches a language
 * pair.
 */
package all.languages.image.text.translator;

import static org.junit.Assert.assertEquals;

import all.languages.image.text.translator.room.FavoriteItem;
import all.languages.image.text.translator.room.RecentItem;
import all.languages.image.text.translator.room.VoiceItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class DaoRulesTest extends AppTest {

    @Test
    public void trimKeepsTheNewestRows() {
        // Every DAO call runs through query, off the main thread, as Room requires.
        query(() -> {
            for (int i = 1; i <= 52; i++) {
                // 12 recent rows, 52 favorite rows and 52 voice rows, each with its sequence
                // number as output text.
                if (i <= 12) database().getRecentDao().insert(new RecentItem("in", "" + i, "en", "fr"));
                database().getFavoriteDao().insert(new FavoriteItem("in", "" + i, "en", "fr"));
                database().getVoiceDao().insert(new VoiceItem("in", "" + i, "en-US", "fr-FR"));
            }
            database().getRecentDao().trim();
            database().getFavoriteDao().trim();
            database().getVoiceDao().trim();
            return null;
        });
        List<String> recent = new ArrayList<>();
        for (RecentItem item : query(() -> database().getRecentDao().getAll())) recent.add(item.getTextOutput());
        // Of the 12 recent rows, the 9 newest remain, listed newest first.
        assertEquals(List.of("12", "11", "10", "9", "8", "7", "6", "5", "4"), recent);

        List<String> favorites = new ArrayList<>();
        for (FavoriteItem item : query(() -> database().getFavoriteDao().getAll())) favorites.add(item.getTextOutput());
        List<String> voice = new ArrayList<>();
        for (VoiceItem item : query(() -> database().getVoiceDao().findByLanguages("en-US", "fr-FR"))) {
            voice.add(item.getTextOutput());
        }
        // The expected kept set for favorites and voice is 4 through 52, which is 49 rows, with 1
        // to 3 dropped.
        Set<String> newest = new HashSet<>();
        for (int i = 4; i <= 52; i++) newest.add("" + i);
        for (List<String> kept : List.of(favorites, voice)) {
            assertEquals(49, kept.size());
            // Compared as sets, since the order of these lists is not under test.
            assertEquals(newest, new HashSet<>(kept));
        }
    }

    @Test
    public void voiceHistoryMatchesThePairInBothDirectionsOnly() {
        query(() -> {
            database().getVoiceDao().insert(new VoiceItem("Hello", "Bonjour", "en-US", "fr-FR"));
            database().getVoiceDao().insert(new VoiceItem("Merci", "Thanks", "fr-FR", "en-US"));
            database().getVoiceDao().insert(new VoiceItem("Bonjour", "Hallo", "fr-FR", "de-DE"));
            database().getVoiceDao().insert(new VoiceItem("Danke", "Thank you", "de-DE", "en-US"));
            return null;
        });
        List<String> found = new ArrayList<>();
        for (VoiceItem item : query(() -> database().getVoiceDao().findByLanguages("fr-FR", "en-US"))) {
            found.add(item.getTextOutput());
        }
        assertEquals(2, found.size());
        assertEquals(Set.of("Bonjour", "Thanks"), new HashSet<>(found));
    }
}
