/*
 * Carries one RecentType row between RecentDao_Impl and its callers; being Serializable, it can be
 * written out with Java serialization.
 */
package all.languages.image.text.translator.room;

import java.io.Serializable;

/**
 * One row of the RecentType table. rowId is
 * 0 until set, and insert turns 0 into an auto-assigned id.
 */
public class RecentItem implements Serializable {

    /**
     * Any of the four strings may be null; RecentDao_Impl binds null as SQL NULL and reads NULL
     * back as null.
     */
    private String textInput;
    private String textOutput;
    private String langInput;
    private String langOutput;

    private int rowId;

    public RecentItem(String textInput, String textOutput, String langInput, String langOutput) {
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

    /**
     * getAll calls this with the row's id; a nonzero id set before insert is written as given, and
     * one already in the table fails the insert.
     */
    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

}
