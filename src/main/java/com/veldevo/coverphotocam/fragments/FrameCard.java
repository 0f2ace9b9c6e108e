/*
 * Builds a labelled card view: the constructor picks a display name from the fixed names list by
 * index, keeps a background color, finds the content frame inside the given parent view and adds a
 * text label showing that name.
 */
package com.veldevo.coverphotocam.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldevo.coverphotocam.R;

public class FrameCard {

	public static final String[] names = { "frame 1", "frame 2", "frame 3", "frame 4", "frame 5", "frame 6", "frame 7", "frame 8", "frame 9", "frame 10" };

	private String name;
	private int backgroundColor;
	private FrameLayout contentView;
	private TextView titleView;

	/**
	 * nameIndex must lie in 0..9, the bounds of names; for example, 10 throws
	 * ArrayIndexOutOfBoundsException before any view is touched.
	 */
	public FrameCard(int nameIndex, int backgroundColor, View parentView) {
		name = names[nameIndex];
		this.backgroundColor = backgroundColor;
		contentView = (FrameLayout) parentView.findViewById(R.id.frame_card_content);
		// The card's layout holds no title, so the card adds its own over the content.
		titleView = new TextView(parentView.getContext());
		contentView.addView(titleView);
		titleView.setText(name);
	}

}
