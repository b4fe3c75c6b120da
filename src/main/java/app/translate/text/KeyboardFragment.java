/*
 * Base fragment that lets subclasses close the on-screen keyboard when the user touches anything
 * other than a text field, and show short toasts. attachKeyboardDismiss walks a view tree
 * recursively and gives each non-EditText view a touch listener that hides the keyboard but
 * returns false, so the touch still reaches the view.
 */
package app.translate.text;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class KeyboardFragment extends Fragment {


    // Hides the keyboard without consuming the touch event.
    private boolean onViewTouch(Context context, View view, MotionEvent motionEvent) {
        hideKeyboard(view, context);
        return false;
    }



    /**
     * Asks the input method service to hide the soft keyboard for the window that holds the given
     * view, with no extra flags; a null view or a missing service does nothing.
     */
    private void hideKeyboard(View view, Context context) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Setting the listener replaces any touch listener a view already had; ViewGroups get one too
     * before their children are visited, and EditText fields are skipped so touching them can
     * still open the keyboard.
     */
    protected void attachKeyboardDismiss(View view, Context context) {
        if (view != null) {
            if (!(view instanceof EditText)) {
                view.setOnTouchListener((v, event) -> onViewTouch(context, v, event));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    attachKeyboardDismiss(innerView, context);
                }
            }
        }
    }

    protected void showToast(Context context, int textID) {
        Toast.makeText(context, textID, Toast.LENGTH_SHORT).show();
    }

}
