/*
 * Favorite-table operations; FavoriteDao_Impl runs each as SQL, and its trim keeps 49 rows.
 */
package all.languages.image.text.translator.room;

import java.util.List;

public interface FavoriteDao {

    void insert(FavoriteItem favoriteItem);

    List<FavoriteItem> getAll();

    void deleteAll();

    void trim();

}
