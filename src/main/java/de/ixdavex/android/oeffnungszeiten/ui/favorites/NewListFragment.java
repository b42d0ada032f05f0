/*
 * Dialog with one text field that creates a new favorite list when the keyboard's Done action
 * fires. If it was opened with a nonzero branch id, it also files that branch into the new list,
 * using the last path segment of the Uri returned by the insert as the list id. onViewCreated must
 * run first: it binds the field, reads the branch id and registers this fragment as the editor
 * listener. onResume sizes the dialog window to 90% of the screen width, centred.
 */
package de.ixdavex.android.oeffnungszeiten.ui.favorites;

import android.content.ContentValues;
import android.graphics.Point;
import android.net.Uri;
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
import de.ixdavex.android.oeffnungszeiten.db.DBHelper;
import de.ixdavex.android.oeffnungszeiten.db.FavoritesContract;


public class NewListFragment extends DialogFragment implements TextView.OnEditorActionListener {
    private static final String EXTRA_FIL_ID = "filId";
    /**
     * Name field, bound in onViewCreated.
     */
    EditText mEditText;
    /**
     * This is 0 when the fragment was made through the title factory, because that bundle has no
     * branch id key and getLong then returns 0.
     */
    private long mFilId;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewListFragment.
     */
    public static NewListFragment newInstance(String title) {
        NewListFragment fragment = new NewListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ChooseListFragment uses this factory to carry the branch id into the new-list dialog.
     */
    public static NewListFragment newInstance(Long filId) {
        NewListFragment fragment = new NewListFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_FIL_ID, filId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_newlist_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditText = (EditText) view.findViewById(R.id.list_name);
        mFilId = getArguments().getLong(EXTRA_FIL_ID);
        mEditText.setOnEditorActionListener(this);
        // Focus together with SOFT_INPUT_STATE_VISIBLE opens the keyboard with the dialog, so the
        // name can be typed at once.
        mEditText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the Done action saves. Any other action returns false, so the field handles it
        // normally.
        if (EditorInfo.IME_ACTION_DONE == i) {

            final ContentValues contentValues = new ContentValues();
            contentValues.put("name", mEditText.getText().toString());
            // New lists start with state 0 and is_syncing 0.
            contentValues.put("state", 0);
            contentValues.put("is_syncing", 0);
            Uri currentFavorite = getActivity().getContentResolver()
                    .insert(FavoritesContract.FavoritesList.CONTENT_URI, contentValues);

            // The insert can return null. In that case, or when there is no branch id, only the
            // list is created.
            if (mFilId != 0 && currentFavorite != null) {
                DBHelper.addFavoriteByFilId(getActivity().getContentResolver(),
                        Long.toString(mFilId), currentFavorite.getLastPathSegment());
            }

            NewListFragment.this.dismiss();
            // Returning true marks the Done action as consumed.
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // For example, a display 1080 px wide gives a dialog 972 px wide, and the height follows
        // the content.
        int width = (int) (size.x * 0.9);

        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }
}
