/*
 * Shows an about dialog with no title, which the user can dismiss by tapping outside or pressing
 * back. It holds a version message and three buttons, each of which opens a web page and then
 * closes the dialog. showDialog attaches it through the activity's support fragment manager,
 * tagged with the class name.
 */
package com.alritor.music.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alritor.cloudmusicplayer.premium.R;

import unnamed.IntentUtils;

public class AboutDialog extends DialogFragment {
	private TextView messageView;
	private Button gplusButton;
	private Button wwwButton;
	private Button twitterButton;

	public static AboutDialog newInstance() {
		return new AboutDialog();
	}

	public void showDialog(FragmentActivity activity) {
		show(activity.getSupportFragmentManager(), AboutDialog.class.getName());
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature must be requested before the dialog's content view is set, and that
		// happens later, when the fragment attaches the view from onCreateView, so it is requested
		// here.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@SuppressLint("StringFormatMatches")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dialog_about,
				container);
		messageView = (TextView) rootView.findViewById(R.id.tv_message);
		// The format string receives the app name, a fixed version string and a fixed number; the
		// lint check on argument types is suppressed above.
		messageView.setText(getString(R.string.about_version_message,
				getString(R.string.app_name), "2.2", 13));
		gplusButton = (Button) rootView.findViewById(R.id.bt_gplus);
		gplusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.openUrl(v.getContext(), "https://community.example/groups/music-player"); 
				// Each button dismisses the dialog after handing off its link, so returning to the
				// app does not show it again.
				dismiss();
			}
		});
		wwwButton = (Button) rootView.findViewById(R.id.bt_www);
		wwwButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.openUrl(v.getContext(), "https://social.example/music-player"); 
				dismiss();
			}
		});

		twitterButton = (Button) rootView.findViewById(R.id.bt_twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.openUrl(v.getContext(), "http://microblog.example/music-player"); 
				
				dismiss();
			}
		});

		return rootView;
	}
}
