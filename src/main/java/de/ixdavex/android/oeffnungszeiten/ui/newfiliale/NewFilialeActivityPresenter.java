/*
 * Holds and checks the data of a form that submits either a new Filiale or an edit of an existing
 * one, and sends it through the API service. init runs first. It seeds mData from the intent's
 * "filiale" JSON when that extra is present, which also switches the request to the edit variant.
 * It then fills the contact fields from the "default" preferences. The attached view supplies the
 * Context and shows progress, errors and success, and mView is null while the view is detached.
 */
package de.ixdavex.android.oeffnungszeiten.ui.newfiliale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.ixdavex.android.oeffnungszeiten.OZApp;
import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.api.data.FilialeDAO;
import de.ixdavex.android.oeffnungszeiten.util.mvp.Presenter;
import de.ixdavex.android.oeffnungszeiten.util.regex.ValidationHelper;

import okhttp3.ResponseBody;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewFilialeActivityPresenter implements Presenter<NewFilialeActivityView> {
    private static final String TAG = NewFilialeActivityPresenter.class.getSimpleName();

    /**
     * Preference keys for the last submitted contact name and email, which init reads back to
     * prefill the next form.
     */
    public static final String PREF_CONTACT_NAME = "pref_contact_name";
    public static final String PREF_CONTACT_EMAIL = "pref_contact_email";

    private NewFilialeActivityView mView;

    /**
     * Set after the first init, so a repeated init keeps the current form data instead of reading
     * the intent again.
     */
    private boolean mInitialized = false;

    /**
     * True when the intent carried an existing Filiale; it selects postEditFiliale and drops the
     * tag requirement in validateSecondPage.
     */
    private boolean isEdit = false;

    FilialeSubmitDAO mData = new FilialeSubmitDAO();

    @Override
    public void onViewAttached(NewFilialeActivityView view) {
        this.mView = view;
    }

    /**
     * Parses the "filiale" extra as JSON; a missing extra or any parse exception yields null,
     * which init treats as a new entry.
     */
    private FilialeDAO getIntentData(Intent intent) {
        String filialeJson = intent.getStringExtra("filiale");

        if(filialeJson != null) {
            try {
                return  new Gson().fromJson(filialeJson, new TypeToken<FilialeDAO>(){}.getType());
            } catch(Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Checks both time slots for every index 0 to 6, then the contact email, and through
     * validateSecondPage the second and first pages too. An empty email passes; a non-empty one
     * must match Patterns.EMAIL_ADDRESS.
     */
    private boolean validateAll() {
        boolean calendarValid = true;
        for(int i = 0; i < 7; ++i) {
            if(!mData.isValidTimeFirst(i)) calendarValid = false;
            if(!mData.isValidTimeSecond(i)) calendarValid = false;
        }

        boolean contactValid = true;
        if (!mData.contactEmail.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(mData.contactEmail).matches()) {
            contactValid = false;
        }

        return (calendarValid && contactValid && validateSecondPage());
    }

    public FilialeSubmitDAO getData() {
        return mData;
    }

    public void init(Intent intent, Context context) {
        if(!mInitialized) {
            //check if form will be an edit request
            FilialeDAO filialeData = getIntentData(intent);
            if(filialeData != null) {
                // If fromFilialeDAO returns null, the check below falls back to an empty form
                // while isEdit stays true.
                mData = FilialeSubmitDAO.fromFilialeDAO(filialeData);
                isEdit = true;
            }

            if(mData == null) {
                mData = new FilialeSubmitDAO();
            }
        }

        //load contact data from preferences
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // Runs on every init, not only the first, so the contact fields are always overwritten
        // from preferences; missing keys give empty strings.
        mData.contactName = prefs.getString(PREF_CONTACT_NAME, "");
        mData.contactEmail = prefs.getString(PREF_CONTACT_EMAIL, "");

        mInitialized = true;
    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onViewDetached() {
        mView = null;
    }

    public void submitForm() {
        // Without a view there is no Context for preferences, strings or toMap, so nothing is
        // sent.
        if(mView == null) return;

        if(validateAll()) {
            //save contact data to preferences
            SharedPreferences prefs = mView.getContext().getSharedPreferences("default", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Only non-empty values are stored, so clearing a field keeps the previously saved
            // value for the next prefill.
            if(mData.contactEmail != null && !mData.contactEmail.isEmpty()) editor.putString(PREF_CONTACT_EMAIL, mData.contactEmail);
            if(mData.contactName != null && !mData.contactName.isEmpty()) editor.putString(PREF_CONTACT_NAME, mData.contactName);
            editor.commit();

            //send form to server
            mView.showError(mView.getContext().getString(R.string.sending_data_please_wait));
            // Edit requests use the two-argument toMap with true. The call runs on the io
            // scheduler and results arrive on the main thread, where each callback rechecks mView
            // because the view may detach during the request. An IOException thrown while building
            // the call is only logged.
            try {
                (isEdit ? OZApp.getApiService().postEditFiliale(mData.toMap(mView.getContext(), true))
                        : OZApp.getApiService().postNewFiliale(mData.toMap(mView.getContext())))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody apiResponse) {
                        if(mView == null) return;
                        mView.showSuccessDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(mView == null) return;
                        mView.showError(mView.getContext().getString(R.string.send_error));
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "post", e);
            }
        } else {
            mView.showError(mView.getContext().getString(R.string.form_could_not_be_sent_please_verify_all_input));
        }
    }

    /**
     * Name, street, area code and city are required, and the area code must also pass
     * ValidationHelper.checkIsAreaCode.
     */
    private boolean validateFirstPage() {
        boolean isValid = !mData.name.isEmpty();
        if(mData.street.isEmpty()) isValid = false;
        if(mData.areaCode.isEmpty() || !ValidationHelper.checkIsAreaCode(mData.areaCode)) isValid = false;
        if(mData.city.isEmpty()) isValid = false;
        return isValid;
    }

    /**
     * Phone and website are optional but must be valid when given, and tags must pass checkTags
     * unless editing. It includes the first-page check.
     */
    private boolean validateSecondPage() {
        boolean isValid = true;

        if(!mData.phone.isEmpty() && !ValidationHelper.checkIsPhone(mData.phone)) isValid = false;
        if(!mData.website.isEmpty() && !ValidationHelper.checkIsUrl(mData.website)) isValid = false;
        if(!ValidationHelper.checkTags(mData.tags) && !isEdit) isValid = false;

        return (isValid && validateFirstPage());
    }

    /**
     * Validates cumulatively up to the given page index: 0 checks page one, 1 checks pages one and
     * two, and any other value, e.g. 2, checks the whole form via validateAll.
     */
    public boolean validate(int pages) {
        switch(pages) {
            case 0: return validateFirstPage();
            case 1: return validateSecondPage();
            default: return validateAll();
        }
    }
}
