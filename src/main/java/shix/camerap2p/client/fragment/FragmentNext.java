/*
 * Builds the About tab's view. It reads the installed package's version name, puts it into the
 * hub_version text, and makes the feedback row open FeedbackActivity.
 */
package shix.camerap2p.client.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import licon.camerap2p.client.R;
import shix.camerap2p.client.activity.FeedbackActivity;

/**
 * About tab: the app's version.
 */
public class FragmentNext extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_next, container, false);
        // Stays empty if the package lookup fails, so the version line still shows, just without a
        // number.
        String version = "";
        try {
            version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.next_version)).setText(getString(R.string.hub_version, version));
        // Each tap starts a new FeedbackActivity with no extras.
        view.findViewById(R.id.next_feedback).setOnClickListener(v -> startActivity(new Intent(getActivity(), FeedbackActivity.class)));
        return view;
    }
}
