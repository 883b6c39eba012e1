/*
 * Supplies the ghost picker grid with 80 ghost drawables, one ImageView per cell, from a fixed
 * table of drawable resource ids. getItem and getItemId both return the resource id at a position,
 * so a grid click listener can use the id argument directly as the drawable to show; position 4,
 * for example, yields R.drawable.g5.
 */
package com.draderix.cam.ghost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The ghosts of the "Select ghost!" grid; each item's id is its drawable resource id.
 */
public class GhostItemAdapter extends BaseAdapter {

	/**
	 * Order sets the grid position: index i holds g(i+1). getCount, getItem, getItemId and getView
	 * all index this one array, so adding or removing an entry changes the grid everywhere at
	 * once.
	 */
	static int[] ghostIds = { R.drawable.g1, R.drawable.g2, R.drawable.g3,
			R.drawable.g4, R.drawable.g5, R.drawable.g6, R.drawable.g7,
			R.drawable.g8, R.drawable.g9, R.drawable.g10, R.drawable.g11,
			R.drawable.g12, R.drawable.g13, R.drawable.g14, R.drawable.g15,
			R.drawable.g16, R.drawable.g17, R.drawable.g18, R.drawable.g19,
			R.drawable.g20, R.drawable.g21, R.drawable.g22, R.drawable.g23,
			R.drawable.g24, R.drawable.g25, R.drawable.g26, R.drawable.g27,
			R.drawable.g28, R.drawable.g29, R.drawable.g30, R.drawable.g31,
			R.drawable.g32, R.drawable.g33, R.drawable.g34, R.drawable.g35,
			R.drawable.g36, R.drawable.g37, R.drawable.g38, R.drawable.g39,
			R.drawable.g40, R.drawable.g41, R.drawable.g42, R.drawable.g43,
			R.drawable.g44, R.drawable.g45, R.drawable.g46, R.drawable.g47,
			R.drawable.g48, R.drawable.g49, R.drawable.g50, R.drawable.g51,
			R.drawable.g52, R.drawable.g53, R.drawable.g54, R.drawable.g55,
			R.drawable.g56, R.drawable.g57, R.drawable.g58, R.drawable.g59,
			R.drawable.g60, R.drawable.g61, R.drawable.g62, R.drawable.g63,
			R.drawable.g64, R.drawable.g65, R.drawable.g66, R.drawable.g67,
			R.drawable.g68, R.drawable.g69, R.drawable.g70, R.drawable.g71,
			R.drawable.g72, R.drawable.g73, R.drawable.g74, R.drawable.g75,
			R.drawable.g76, R.drawable.g77, R.drawable.g78, R.drawable.g79,
			R.drawable.g80 };

	private Context context;

	public GhostItemAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ghostIds.length;
	}

	@Override
	public Object getItem(int position) {
		return ghostIds[position];
	}

	@Override
	public long getItemId(int position) {
		return ghostIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is. This cast, like the one after inflating, needs the
		// ghost_grid_item layout's root to be an ImageView.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = (ImageView) LayoutInflater.from(context).inflate(
					R.layout.ghost_grid_item, parent, false);
		}
		imageView.setImageResource(ghostIds[position]);
		return imageView;
	}
}
