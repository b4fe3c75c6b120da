/*
 * Voice-table operations: insert, lookup of a language pair in either direction, and trimming.
 */
package all.languages.image.text.translator.room;

import java.util.List;

public interface VoiceDao {

    void insert(VoiceItem voiceItem);

    List<VoiceItem> findByLanguages(String langIndex1, String langIndex2);

    void trim();

}
