/*
 * Fragment base that carries a display title and helpers that add string or double values to its
 * argument bundle.
 */
package rensavio;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

public class TapFragment extends Fragment {
    private String mTitle = null;
    @StringRes
    private int mTitleID = -1;



    public interface FragmentCallback {
        void onTaskDone();
    }

    public String getTitle() {
        // A set string wins, then a resource id other than -1, then fake_string_title; so
        // setTitle(String) overrides setTitle(int) whatever the call order, and setTitle(null)
        // falls back to the id.
        return mTitle != null ? mTitle : mTitleID != -1 ? TapMainApplication.getContextOfApplication().getResources().getString(mTitleID) : TapMainApplication.getContextOfApplication().getResources().getString(R.string.fake_string_title);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitle(@StringRes int titleID) {
        mTitleID = titleID;
    }

    public void clearArguments()
    {
        Bundle bundle = new Bundle();

        super.setArguments(bundle);
    }

    public void addArgument(String key, String value)
    {
        // Merges into any existing bundle so earlier arguments are kept; a new bundle is made only
        // when none was set.
        Bundle bundle = getArguments();

        if (bundle == null)
            bundle = new Bundle();

        bundle.putString(key, value);

        super.setArguments(bundle);
    }

    public void addArgument(String key, double value)
    {
        Bundle bundle = getArguments();

        if (bundle == null)
            bundle = new Bundle();

        bundle.putDouble(key, value);

        super.setArguments(bundle);
    }

    public String getArgument(String key)
    {
        // Throws NullPointerException if no arguments were ever set, and values stored by the
        // double overload come back as null.
        return getArguments().getString(key);
    }
}
