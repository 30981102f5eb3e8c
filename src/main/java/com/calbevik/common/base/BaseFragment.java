/*
 * Base for fragments. onCreateView inflates setLayout and keeps the root so fvbi can search it,
 * then onViewCreated calls initView, initData and initClick in that order. mContext is set in
 * onAttach, before any of these run, and it backs the toClass intents.
 */
package com.calbevik.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(setLayout(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initClick();
    }

    protected <T extends View> T fvbi(int id) {
        // Valid only after onCreateView; before that, rootView is null.
        return rootView.findViewById(id);
    }

    public void toClass(Class<?> cls) {
        toClass(cls, null);
    }

    public void toClass(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Not abstract: MusicLibraryNewNewFragment has neither onBackPressed nor initClick.
     */
    public Boolean onBackPressed() {
        return false;
    }

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Empty by default, so fragments without clicks need not override it.
     */
    protected void initClick() {
    }
}
