/*
 * Shows the about page under a fixed title. It inflates the about layout and, when the name view
 * exists, fills it with the app name, version code and channel.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.AppInfo;
import com.melnodex.oldboy.R;

public class AboutFrg extends BaseTitleFrg {
    @Override
    protected View createContent(ViewGroup container) {
        View view = obtainInflater().inflate(R.layout.fragment_about, container, false);
        TextView name = (TextView) view.findViewById(R.id.about_app_name);
        if (name != null) {
            // Builds text in the form name(code_channel), so a version code of 12 and a channel
            // "c" give "name(12_c)".
            name.setText(String.format("%s(%s_%s)",
                    AppInfo.getStringRes(R.string.app_name),
                    AppInfo.VERSION_CODE,
                    AppInfo.UMENG_CHANNEL));
        }
        return view;
    }

    @Override
    protected String getTitle() {
        return "关于";
    }
}
