package com.dravivan.component;

import com.dravivan.basePro.BaseFragment;

/**
 * Base of the fragments that bring their own title bar (a TitleModule over the title_container
 * of their layout) instead of using the host activity's.
 */
public class TitleFragment extends BaseFragment {
}
