/*
 * Holds one Favorite row in memory: four nullable strings for the text and language columns, plus
 * the row id.
 */
package all.languages.image.text.translator.room;

import java.io.Serializable;

public class FavoriteItem implements Serializable {

    private String textInput;
    private String textOutput;
    private String langInput;
    private String langOutput;

    /**
     * Stays 0 until setRowId; FavoriteDao_Impl's insert sends 0 as NULL so SQLite picks the id,
     * and getAll fills it from the row.
     */
    private int rowId;

    public FavoriteItem(String textInput, String textOutput, String langInput, String langOutput) {
        this.textInput = textInput;
        this.textOutput = textOutput;
        this.langInput = langInput;
        this.langOutput = langOutput;

    }

    public int getRowId() {
        return rowId;
    }

    public String getLangInput() {
        return langInput;
    }

    public String getLangOutput() {
        return langOutput;
    }

    public String getTextInput() {
        return textInput;
    }

    public String getTextOutput() {
        return textOutput;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
