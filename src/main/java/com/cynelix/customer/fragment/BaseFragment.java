package com.cynelix.customer.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cynelix.customer.utils.ProgressUtils;

/**
 * Gives its subclasses a progress dialog bound to the host activity.
 */
public class BaseFragment extends Fragment {
    protected ProgressUtils progressUtils;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        progressUtils = new ProgressUtils(context);
    }
}
