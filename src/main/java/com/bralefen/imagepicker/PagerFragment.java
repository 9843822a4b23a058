/*
 * Shows one picture in a zoomable GestureImageView. newInstance stores the picture's URI string in
 * the fragment arguments. onViewCreated reads it back and passes it to the view once the layout
 * has been inflated.
 */
package com.bralefen.imagepicker;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.plugin.R;
import com.polites.android.GestureImageView;

public class PagerFragment extends Fragment {

	GestureImageView m_img;
	String m_str_url = "";
	/**
	 * Set to false when the view is created and to true when it is torn down.
	 */
	boolean m_b_destroy = false;

	public static PagerFragment newInstance(String str_url) {
		final PagerFragment f = new PagerFragment();
		final Bundle args = new Bundle();
		// Stored in the arguments bundle so that it comes back when the system re-creates the
		// fragment.
		args.putString("url", str_url);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_b_destroy = false;
		return inflater.inflate(
				R.layout.gallery_pager_frag, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final Bundle bundle = getArguments();
		if (bundle != null) {
			m_str_url = bundle.getString("url");
		}

		m_img = (GestureImageView) view.findViewById(R.id.img_view);
		m_img.setImageURI(Uri.parse(m_str_url));
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		m_b_destroy = true;
		super.onDestroyView();
	}

}
