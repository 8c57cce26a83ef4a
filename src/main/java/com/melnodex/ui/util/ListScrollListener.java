package com.melnodex.ui.util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/** Pauses image loading while a list is flung. */
public class ListScrollListener extends PauseOnScrollListener {
    public ListScrollListener() {
        // false keeps loading during touch scrolls; true pauses it during flings.
        super(ImageLoader.getInstance(), false, true);
    }
}
