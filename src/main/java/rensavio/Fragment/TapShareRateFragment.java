package rensavio.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rensavio.R;
import rensavio.TapFragment;
import rensavio.TapModules;
import rensavio.module.ModuleShareRate;

/**
 * Shares the app's store link, opens the store to rate the app and shows the module's copyright.
 */
public class TapShareRateFragment extends TapFragment {
    private View mView;

    @SuppressWarnings("FieldCanBeLocal")
    private final ModuleShareRate moduleShareRate = (ModuleShareRate) TapModules.get().moduleByIdentifier(ModuleShareRate.getIdentifier());

    public TapShareRateFragment() {
        // The title comes from the module, which is already set because field initialisers run
        // before the constructor body.
        setTitle(moduleShareRate.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sharerate, container, false);

        mView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is only the store's web URL, built from this app's own package
                // name.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                // A chooser is always shown, titled with the sharerate_share string, even when
                // only one app can receive the text.
                startActivity(Intent.createChooser(intent, getString(R.string.sharerate_share)));
            }
        });

        mView.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getActivity().getPackageName();
                // Without a store app, the store's web page opens instead.
                try {
                    // The market: scheme is handled only when a store app is installed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        ((TextView) mView.findViewById(R.id.copyright)).setText(moduleShareRate.copyright);

        return mView;
    }
}
