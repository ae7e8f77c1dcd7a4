/*
 * Subclasses fill in four hooks that onCreateView runs in sequence. initVariables runs before any
 * view exists, loadData receives the freshly built view, and initListener runs only after loadData
 * returns.
 */
package com.lorvitro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * [功能描述]:BaseFragment，onCreateView 中依次调用 initVariables、initViews、loadData、initListener
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before initViews, so no view from this fragment exists yet.
		initVariables();
		View view = initViews(inflater, container, savedInstanceState);
		loadData(view);
		initListener();
		return view;
	}

	public abstract void initVariables();

	public abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void loadData(View view);

	public abstract void initListener();
}
