/*
 * Callback for a clicked list row, passing the view, its index, the current track id and the list
 * of MediaFiles.
 */
package com.fenberen.musicplayerstyleoss.listeners;

import android.view.View;

import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;

import java.util.ArrayList;

public interface RecyclerItemClickListener {

	void recylerItemClicked(View v,int i,long currentTrackId,ArrayList<MediaFiles> mediaFilesArrayList);
}
