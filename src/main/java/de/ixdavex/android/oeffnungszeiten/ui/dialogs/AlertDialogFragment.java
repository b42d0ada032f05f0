/*
 * Shows a message dialog with one OK button that cannot be cancelled. It notifies a listener,
 * which is the target fragment if that implements the interface and otherwise the hosting
 * activity. The listener is called once per dialog, whether the dialog is closed by OK or
 * dismissed some other way.
 */
package de.ixdavex.android.oeffnungszeiten.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.ixdavex.android.oeffnungszeiten.R;

public class AlertDialogFragment extends DialogFragment
{
	private static final String EXTRA_MESSAGE = "extra_message";

	/**
	 * The message is kept in the fragment arguments so it is still available when the fragment is
	 * re-created.
	 */
	public static AlertDialogFragment NewInstance(final String message)
	{
		final AlertDialogFragment f = new AlertDialogFragment();
		final Bundle args = new Bundle();
		args.putString(EXTRA_MESSAGE, message);
		f.setArguments(args);
		return f;
	}

	public interface AlertDialogFragmentListener
	{
		void onClickOk();
	}

	/**
	 * Resolved in onCreateDialog and cleared after its first call.
	 */
	private AlertDialogFragmentListener mListener;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// The activity is checked only when the target fragment is missing or doesn't implement
		// the listener; if neither does, creation throws.
		Object fragment = getTargetFragment();
		if (!(fragment instanceof AlertDialogFragmentListener))
		{
			if (!(getActivity() instanceof AlertDialogFragmentListener))
			{
				throw new IllegalStateException("Calling class needs to implement AlertDialogFragmentListener");
			}
			fragment = getActivity();
		}

		mListener = (AlertDialogFragmentListener) fragment;
		final Bundle args = getArguments();
		final String message = args.getString(EXTRA_MESSAGE);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if (mListener != null)
				{
					mListener.onClickOk();
					// The dismissal that follows OK must not run it a second time.
					mListener = null;
				}
			}
		});
		// Back presses and taps outside the dialog don't close it.
		builder.setCancelable(false);
		return builder.create();
	}

	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// The listener also fires on any other dismissal; after OK it has already run.
		if (mListener != null)
		{
			mListener.onClickOk();
		}
	}
}
