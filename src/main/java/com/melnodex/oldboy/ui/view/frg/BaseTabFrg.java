/*
 * Adds nothing to BaseSwipeTabFragment and inherits its tab pager behaviour unchanged.
 */
package com.melnodex.oldboy.ui.view.frg;

public class BaseTabFrg extends BaseSwipeTabFragment {
}
