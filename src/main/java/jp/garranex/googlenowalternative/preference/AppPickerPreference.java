/*
 * A preference that lets the user pick an app or shortcut through PrefAppPickerDialog and stores
 * the choice. The main value under the preference key is the chosen intent in URI form. Side keys
 * "apppickerpref:<key>_bitmap", "_label" and "_settings" hold a Base64 PNG icon, the label and the
 * shortcut creator's intent URI. The dialog and ActivityResultFragment both find this preference
 * again through the "preferences" PreferenceFragment and call onAppSelected, which persists the
 * choice and refreshes the icon and summary. Dependents stay disabled while there is no settings
 * intent.
 */
package jp.garranex.googlenowalternative.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;

import jp.garranex.googlenowalternative.R;
import jp.garranex.googlenowalternative.Util;
import jp.garranex.googlenowalternative.dialog.AppPickerDialog;

public class AppPickerPreference extends Preference {
    private static final String TAG = AppPickerPreference.class.getSimpleName();

    /**
     * The shortcut creator intent for the current choice, or null for a plain app. Other
     * preferences launch it, and it decides shouldDisableDependents.
     */
    Intent mSettings;

    public AppPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultValue("");
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);

        // On restore, the icon, label and settings intent are rebuilt from the side keys that
        // onAppSelected writes.
        if(restorePersistedValue){
            SharedPreferences pref = getSharedPreferences();
            String key = getKey();

            String bitmap_base64 = pref.getString("apppickerpref:" + key + "_bitmap", "");
            // An empty string means no icon was saved, so the preference keeps whatever icon it
            // had.
            if(!TextUtils.isEmpty(bitmap_base64)) {
                byte[] bitmap_bytes = Base64.decode(bitmap_base64,Base64.DEFAULT);
                Bitmap icon = BitmapFactory.decodeByteArray(bitmap_bytes, 0, bitmap_bytes.length);
                setIcon(new BitmapDrawable(getContext().getResources(), icon));
            }
            setSummary(pref.getString("apppickerpref:" + key + "_label",
                    getContext().getString(R.string.app_picker_pref_empty)));
            try {
                String uri = pref.getString("apppickerpref:" + key + "_settings", "");
                // An empty URI means the choice had no settings intent. mSettings then stays null.
                if(!TextUtils.isEmpty(uri)){
                    mSettings = Intent.parseUri(uri,Intent.URI_INTENT_SCHEME);
                }
            } catch (URISyntaxException e) {
                // An unparsable URI is treated as no settings intent, which keeps dependents
                // disabled.
                mSettings = null;
            }
        }else{
            setSummary(R.string.app_picker_pref_empty);
        }
    }

    @Override
    protected void onClick() {
        // finishAfterDismiss is false, so closing the picker returns to the preference screen.
        DialogFragment dialog = new PrefAppPickerDialog();
        Bundle args = AppPickerDialog.createArguments(false);
        // The key lets the dialog find this same preference again when a choice is made.
        args.putString("apppickerpref:key",getKey());
        dialog.setArguments(args);
        dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "dialog");
    }

    /**
     * Keeps the current mSettings. ActivityResultFragment uses this after re-running the shortcut
     * creator, so the creator intent survives.
     */
    public void onAppSelected(Intent intent, Bitmap icon, String label){
        onAppSelected(intent,icon,label,mSettings);
    }
    public void onAppSelected(Intent intent, Bitmap icon, String label, @Nullable Intent settings) {
        mSettings = settings;

        String key = getKey();
        SharedPreferences.Editor e = getSharedPreferences().edit();
        // intent and icon must be non-null here, since both are dereferenced without checks.
        e.putString(key,intent.toUri(Intent.URI_INTENT_SCHEME));
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // PNG is lossless, so the saved icon decodes back to the same pixels in onSetInitialValue.
        icon.compress(Bitmap.CompressFormat.PNG,100,bout);
        byte[] data = bout.toByteArray();
        e.putString("apppickerpref:"+key+"_bitmap",Base64.encodeToString(data,Base64.DEFAULT));
        e.putString("apppickerpref:"+key+"_label",label);
        // A null settings intent is stored as an empty string, which onSetInitialValue reads back
        // as no settings.
        e.putString("apppickerpref:"+key+"_settings", settings == null ? "" : settings.toUri(Intent.URI_INTENT_SCHEME));
        e.apply();

        setSummary(label);
        setIcon(new BitmapDrawable(getContext().getResources(), icon));
        // Called after mSettings changes, so dependents are re-enabled or disabled to match the
        // new choice.
        notifyDependencyChange(shouldDisableDependents());
    }

    @Override
    public boolean shouldDisableDependents() {
        // Dependents are also disabled when the stored choice has no shortcut creator to relaunch.
        return super.shouldDisableDependents() || mSettings == null;
    }

    public void setForShortcutSetting(Preference pref){
        // Ties pref to this key, so it is disabled whenever no settings intent is stored.
        pref.setDependency(getKey());
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                Fragment fragment = new ActivityResultFragment();
                Bundle args = new Bundle();
                args.putString("apppickerpref:key", getKey());
                fragment.setArguments(args);
                manager.beginTransaction().add(fragment, "activityResultFragment").commit();
                // The fragment must be attached before startActivityForResult, or that call
                // throws. Executing the pending add makes the attachment happen at once.
                manager.executePendingTransactions();
                fragment.startActivityForResult(mSettings, 0);
                // Returning false lets the preference's default click handling run as well.
                return false;
            }
        });
    }

    public static class PrefAppPickerDialog extends AppPickerDialog {
        @Override
        public void onAppSelected(Intent intent, Bitmap icon, String label, Intent settings) {
            // Requires a framework PreferenceFragment added with the tag "preferences" that
            // contains the key.
            PreferenceFragment prefFrag = (PreferenceFragment) getActivity().
                    getFragmentManager().findFragmentByTag("preferences");
            String key = getArguments().getString("apppickerpref:key");
            AppPickerPreference pref = (AppPickerPreference) prefFrag.findPreference(key);
            pref.onAppSelected(intent,icon,label, settings);
            // The dialog closes only after the preference has stored the choice.
            dismiss();
        }
    }

    /**
     * Headless fragment that receives the result of the shortcut settings activity. It removes
     * itself after any result.
     */
    public static class ActivityResultFragment extends Fragment {
        @SuppressWarnings("unchecked")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a successful result with request code 0, as started in setForShortcutSetting,
            // updates the preference.
            if(requestCode == 0 && resultCode == Activity.RESULT_OK){
                Intent selectedIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

                Bitmap icon = Util.extractShortcutIcon(data,getActivity());

                String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

                PreferenceFragment prefFrag = (PreferenceFragment) getActivity().
                        getFragmentManager().findFragmentByTag("preferences");
                String key = getArguments().getString("apppickerpref:key");
                AppPickerPreference pref = (AppPickerPreference) prefFrag.findPreference(key);
                pref.onAppSelected(selectedIntent,icon,title);
            }
            // Runs for every result, including cancellations, so the headless fragment never
            // lingers.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
