package com.drabera.hnacommon.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类: inflates getContentView() into rootView, then runs initView, initEvents and
 * initData (with the arguments).
 */
public abstract class TXFragment extends Fragment {

    protected View rootView;

    protected abstract int getContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getContentView(), container, false);
        initView(savedInstanceState);
        initEvents(savedInstanceState);
        initData(savedInstanceState, getArguments());
        return rootView;
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initEvents(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState, Bundle intentData) {
    }

    /**
     * @param needView also require the fragment's view to exist
     * @return whether the fragment is still attached to a live activity
     */
    protected boolean checkContext(boolean needView) {
        return isAdded() && getActivity() != null && !getActivity().isFinishing()
                && (!needView || getView() != null);
    }
}
