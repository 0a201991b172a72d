/*
 * A dialog preference that shows a WebView loading a URL built from its XML attributes. An
 * explicit url attribute wins. Otherwise an asset attribute points into the app's android_asset
 * directory. Failing both, the URL is assembled from scheme, authority, path, query and fragment
 * attributes.
 */
package jp.garranex.googlenowalternative.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import jp.garranex.googlenowalternative.R;

public class HtmlPreference extends DialogPreference {
    private static final String TAG = "HtmlPreference";

    String mUrl;

    public HtmlPreference(Context context) {
        this(context,null);
    }

    public HtmlPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only a close button is shown, since the dialog is read-only.
        setNegativeButtonText(null);
        setPositiveButtonText(R.string.html_dialog_close);

        // Recycled in the finally block, which also runs on the early returns below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HtmlPreference);
        try {
            mUrl = typedArray.getString(R.styleable.HtmlPreference_url);
            if (mUrl != null) {
                return;
            }
            String asset_path = typedArray.getString(R.styleable.HtmlPreference_asset);
            if (asset_path != null) {
                // The asset name is added as one path segment after android_asset under the file
                // scheme.
                mUrl = new Uri.Builder().
                        scheme("file").
                        appendPath("android_asset").
                        appendPath(asset_path).
                        build().toString();
                return;
            }
            String scheme = typedArray.getString(R.styleable.HtmlPreference_scheme);
            String authority = typedArray.getString(R.styleable.HtmlPreference_authority);
            String path = typedArray.getString(R.styleable.HtmlPreference_path);

            CharSequence[] queryKeys = typedArray.getTextArray(R.styleable.HtmlPreference_query_key);
            CharSequence[] queryValues = typedArray.getTextArray(R.styleable.HtmlPreference_query_value);

            String fragment = typedArray.getString(R.styleable.HtmlPreference_fragment);

            Uri.Builder builder = new Uri.Builder()
                    .scheme(scheme)
                    .authority(authority)
                    .path(path);

            //query_key.length == query_value.length;
            if(queryKeys != null) {
                for (int i = 0; i < queryKeys.length; i++) {
                    builder.appendQueryParameter(queryKeys[i].toString(), queryValues[i].toString());
                }
            }

            builder.fragment(fragment);
            mUrl = builder.build().toString();
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected View onCreateDialogView() {
        WebView view = new WebView(getContext());
        // The page loads afresh each time the dialog is opened.
        view.loadUrl(mUrl);
        return view;
    }
}
