/*
 * Shows a plain screen whose window title and single centred text both come from the intent's
 * "title" extra, with nothing else loaded.
 */
package com.melnodex.oldboy.kuaixiu;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** The family album screen, titled by its "title" extra. */
public class MusicAlbumActivity extends Activity {
    public enum AlbumType {
        my_album
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        // The TextView is built in code and set as the whole content, so no layout resource is
        // involved.
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(title);
        setContentView(view);
    }
}
