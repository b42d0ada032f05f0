package de.ixdavex.android.oeffnungszeiten.ui.savedsearch.savedialog;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.ixdavex.android.oeffnungszeiten.R;


/**
 * Dialog that asks for a name and hands it to its target fragment, which must implement
 * SaveSearchDialogFragmentListener or the cast in onEditorAction fails.
 */
public class SaveSearchDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    EditText mEditText;

    public interface SaveSearchDialogFragmentListener {
        void onSaveSearch(String name);
    }

    public static SaveSearchDialogFragment newInstance() {
        SaveSearchDialogFragment frag = new SaveSearchDialogFragment();

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_search_dialog, container);
    }

    // Fires whenever the textfield has an action performed
    // In this case, when the "Done" button is pressed
    // REQUIRES a 'soft keyboard' (virtual keyboard)
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            String name = mEditText.getText().toString();
            // An empty name keeps the dialog open with an error on the field; returning true
            // consumes the action so the keyboard stays up.
            if (name.isEmpty()) {
                mEditText.setError("Please enter a name to save the list");
                return true;
            } else {
                // With no target fragment set the name is dropped, but the dialog is still
                // dismissed.
                SaveSearchDialogFragmentListener listener = (SaveSearchDialogFragmentListener) getTargetFragment();
                if (listener != null) {
                    listener.onSaveSearch(name);
                }
                dismiss();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // Store access variables for window and blank point
        Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        // Example: a 1080-pixel-wide screen gives a dialog 972 pixels wide.
        display.getSize(size);
        // Set the width of the dialog proportional to 90% of the screen width
        window.setLayout((int) (size.x * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();
    }

    // Called once the fragment has been created in order for you to interact
    // with the U.I.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Get field from view
        mEditText = (EditText) view.findViewById(R.id.list_name);
        mEditText.setOnEditorActionListener(this);
        // Show soft keyboard automatically and request focus to field
        mEditText.requestFocus();
        // Without this the keyboard would not appear even though the field has focus, and "Done"
        // could not be pressed.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
