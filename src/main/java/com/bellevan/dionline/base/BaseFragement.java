package com.bellevan.dionline.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: inflates getLayoutId() into mView once, then calls initView()
 * (find the views, set listeners) and getDataFromServer() (start loading); a later onCreateView
 * hands back the same view, detached from its old parent.
 */
public abstract class BaseFragement extends Fragment {

    protected View mView;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity();
        }
        if (mView == null) {
            mView = inflater.inflate(getLayoutId(), container, false);
            initView();
            getDataFromServer();
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    public abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void getDataFromServer();
}
