package com.alritor.music.abtractclass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritor.music.FragmentActivity;

/**
 * Base of the app's fragments. onCreateView reads the arguments, inflates the view, sets it up and
 * then starts loading.
 */
public abstract class DBFragment extends Fragment {
	protected View rootView;
	private boolean loading;
	private boolean dataLoaded;

	public abstract View onInflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	public abstract void setupViews();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initArguments();
		rootView = onInflateView(inflater, container, savedInstanceState);
		setupViews();
		startLoadData();
		return rootView;
	}

	public void initArguments() {

	}

	public void reload() {

	}

	public void refresh() {
		reload();
	}

	/**
	 * The playlist manager's data is loaded before MainActivity starts, so the data is ready once
	 * this fragment is attached and has its view.
	 */
	public boolean isDataReady() {
		return getActivity() != null && rootView != null;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void startLoadData() {

	}

	public boolean isDataLoaded() {
		return dataLoaded;
	}

	public void setDataLoaded(boolean dataLoaded) {
		this.dataLoaded = dataLoaded;
	}

	public void reloadData() {
		setLoading(false);
		reload();
	}

	public boolean isProgressVisible() {
		return false;
	}

	/**
	 * Removes this fragment and shows again the fragment that commitFragment hid for it, found by
	 * the "id_fragment" or "name_fragment" argument.
	 */
	public void onPopped(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// An id of 0 or a missing tag means nothing was hidden that way.
			int hiddenId = bundle.getInt("id_fragment", 0);
			Fragment hiddenById = hiddenId != 0 ? fm.findFragmentById(hiddenId) : null;
			if (hiddenById != null) {
				ft.show(hiddenById);
			}
			String hiddenTag = bundle.getString("name_fragment");
			Fragment hiddenByTag = hiddenTag != null ? fm.findFragmentByTag(hiddenTag) : null;
			if (hiddenByTag != null) {
				ft.show(hiddenByTag);
			}
		}
		ft.commit();
	}

	public void clear() {

	}
}
