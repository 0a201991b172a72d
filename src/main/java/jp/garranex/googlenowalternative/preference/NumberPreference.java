/*
 * Integer preference edited with a SeekBar in a dialog that has only an OK button, bounded by the
 * min and max XML attributes. The bar runs from 0 to max − min, and each value moves between bar
 * and stored number by adding or subtracting mMin. When summaryUpdate is set, the summary is used
 * as a format string filled with the current value after load and after each confirmed change.
 */
package jp.garranex.googlenowalternative.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.garranex.googlenowalternative.R;

public class NumberPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = NumberPreference.class.getSimpleName();

    private String mSummary;
    private TextView mValueView;
    private SeekBar mSeekBar;
    private int mMin;
    private int mMax;
    private int mCurrent;
    private boolean mUpdateSummary;

    public NumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With no negative button, closing the dialog any way but OK leaves the stored value
        // unchanged.
        setNegativeButtonText(null);
        setPositiveButtonText(android.R.string.ok);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NumberPreference);
        // Defaults are 0 to 100 and no summary update.
        mMin = attributes.getInt(R.styleable.NumberPreference_min, 0);
        mMax = attributes.getInt(R.styleable.NumberPreference_max, 100);
        mUpdateSummary = attributes.getBoolean(R.styleable.NumberPreference_summaryUpdate, false);
        attributes.recycle();

        // An existing summary becomes the format string, so it must contain a %d-style
        // placeholder; an empty summary shows just the number.
        if(mUpdateSummary) {
            if(TextUtils.isEmpty(getSummary())) {
                mSummary = "%d";
            } else {
                mSummary = getSummary().toString();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        return typedArray.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);

        if(restorePersistedValue)  {
            // A missing persisted value falls back to mMin.
            mCurrent = getPersistedInt(mMin);
        } else {
            // Clamps the XML default into range; e.g. min 10, max 50, default 80 gives 50.
            mCurrent = Math.max(Math.min((int)defaultValue, mMax), mMin);
        }

        if(mUpdateSummary) {
            setSummary(String.format(mSummary, mCurrent));
        }
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.dlg_preference_number, null);

        mSeekBar = (SeekBar)root.findViewById(R.id.seekBar);
        // Offsets the range so the bar starts at zero; e.g. min 10, max 50, current 30 gives bar
        // max 40 and progress 20.
        mSeekBar.setMax(mMax - mMin);
        mSeekBar.setProgress(mCurrent - mMin);
        mSeekBar.setOnSeekBarChangeListener(this);

        mValueView = (TextView)root.findViewById(R.id.textView);
        mValueView.setText(Integer.toString(mCurrent));

        TextView messageView = (TextView) root.findViewById(android.R.id.message);
        CharSequence message = getDialogMessage();
        // Hides the message view when no dialog message is set.
        if(TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }

        return root;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if(positiveResult) {
            // Converts bar progress back to a value; progress 20 with min 10 stores 30.
            mCurrent = mSeekBar.getProgress() + mMin;
            persistInt(mCurrent);
            if(mUpdateSummary) {
                setSummary(String.format(mSummary, mCurrent));
            }
            notifyChanged();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows the live value as the user drags, before anything is stored.
        mValueView.setText(Integer.toString(mMin + progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
