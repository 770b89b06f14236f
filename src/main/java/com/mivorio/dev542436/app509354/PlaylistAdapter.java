/*
 * List adapter that reads rows straight from the current Playlist, so a change to the list or to
 * its current index shows only after notifyDataSetChanged.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's list: one per playlist item, inflated from the row layout the screen
 * passes in (audio_list_row_radioN). A row shows the item's title in android:id/text1 and its
 * description in android:id/text2, hidden when empty; the playlist's current item (the
 * highlighted row) has its title in bold.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	/** Shows another playlist (or the same one changed) and redraws the rows. */
	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Needed even for the same object, since the adapter holds no copy to compare against.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across a playlist change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one, so every field below is set on each call.
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		AudioItem item = playlist.getItem(position);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		title.setText(item.getTitle());
		// Both typefaces are set explicitly; otherwise a recycled row from the old current item
		// would stay bold.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		TextView description = (TextView) row.findViewById(android.R.id.text2);
		description.setText(item.getDescription());
		// GONE, not INVISIBLE, so an empty description takes no height; it is set both ways for
		// the same recycling reason.
		description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
		return row;
	}
}
