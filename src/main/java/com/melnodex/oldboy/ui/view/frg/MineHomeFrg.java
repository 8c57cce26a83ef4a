/*
 * Shows the personal page with two entries, each opening a new fragment in the activity's
 * app_child_layout container: the download home and the about page.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.format.FragmentNavigator;

public class MineHomeFrg extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        // The lookups have no null checks, so the layout must contain both ids.
        TextView tv = (TextView) view.findViewById(R.id.tv_my_download);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new DownloadHomeFrg instance is built on every tap.
                FragmentNavigator.showMainFragmentInActivity(R.id.app_child_layout,
                                                             new DownloadHomeFrg());
            }
        });

        tv = (TextView) view.findViewById(R.id.tv_about);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.showMainFragmentInActivity(R.id.app_child_layout,
                                                             new AboutFrg());
            }
        });
        return view;
    }
}
