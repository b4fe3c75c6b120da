/*
 * Builds the language list from one of two string arrays and gives it, with the current index, to
 * SelectionAdapter. Typing in the search box either resets the adapter or runs its filter, whose
 * callback switches between the list and the empty notice. A tap reports the side, based on the
 * title, and the language's index in the unfiltered list, then closes the screen.
 */
package all.languages.image.text.translator.activities;

import all.languages.image.text.translator.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.rows.SelectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Language list for both pages. Expects TITLE, IS_TEXT (Translate_Value when true, STT_Value
 * otherwise) and INDEX, the current position. A tap returns WHERE and CURRENT_POSITION, the index
 * of the tapped language in the full list.
 */
public class ActivitySelection extends ActivityParent {

    private List<String> languages;
    private String title;
    private TextView emptyView;
    private RecyclerView languageList;
    private SelectionAdapter adapter;

    /**
     * One callback object serves both jobs: closing with a result on a tap, and switching views
     * after the adapter filters.
     */
    private final SelectionAdapter.SelectionCallback selectionCallback = new SelectionAdapter.SelectionCallback() {
        @Override
        public void onItemSelected(String item) {
            // WHERE is "INPUT" only when the title equals the txt_selection_input string; any
            // other title gives "OUTPUT". The index comes from the full list, so it stays valid
            // while a filter is on: searching "fren" shows French as row 0 but returns 25. indexOf
            // gives the first match, or -1 when the item is absent.
            setResult(RESULT_OK, new Intent()
                    .putExtra("WHERE", title.equals(getString(R.string.txt_selection_input)) ? "INPUT" : "OUTPUT")
                    .putExtra("CURRENT_POSITION", languages.indexOf(item)));
            finish();
        }

        @Override
        public void onFilterResult(boolean filtered) {
            showList(filtered);
        }
    };

    /**
     * true shows the list and hides the notice; false does the reverse.
     */
    private void showList(boolean visible) {
        emptyView.setVisibility(visible ? View.GONE : View.VISIBLE);
        languageList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        title = getIntent().getStringExtra("TITLE");
        setTitle(title);
        // -1 when INDEX is missing. The adapter then gets -1, and the scroll below is skipped.
        int position = getIntent().getIntExtra("INDEX", -1);
        // SelectionAdapter casts its filter results to ArrayList, so the full list is one too.
        languages = new ArrayList<>(Arrays.asList(getResources().getStringArray(
                getIntent().getBooleanExtra("IS_TEXT", true) ? R.array.Translate_Value : R.array.STT_Value)));

        emptyView = findViewById(R.id.tvSelectionNone);
        languageList = findViewById(R.id.rvSelection);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectionAdapter(this, languages, position);
        adapter.setCallback(selectionCallback);
        languageList.setAdapter(adapter);
        // Brings the current language into view, so a far item such as row 24 is laid out at once.
        if (position >= 0) languageList.scrollToPosition(position);

        EditText search = findViewById(R.id.etSelectionSearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box skips the filter. reset brings back the full list, and
                // showList(true) hides any notice left by an earlier search with no match.
                if (s.toString().isEmpty()) {
                    adapter.reset();
                    showList(true);
                } else {
                    // Results come back through onFilterResult, which shows the list or the
                    // notice.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
