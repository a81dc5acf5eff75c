package com.evvenix.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's page fragments: holds the root view that the subclass inflates.
 */
public class BaseFragment extends Fragment {

    protected View mView;
}
