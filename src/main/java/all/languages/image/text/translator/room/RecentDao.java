/*
 * RecentType-table operations; RecentDao_Impl returns rows newest first and trims to nine.
 */
package all.languages.image.text.translator.room;

import java.util.List;

public interface RecentDao {

    void insert(RecentItem recentItem);

    List<RecentItem> getAll();

    void deleteAll();

    void trim();

}
