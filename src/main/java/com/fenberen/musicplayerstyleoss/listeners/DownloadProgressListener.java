package com.fenberen.musicplayerstyleoss.listeners;

/**
 * Receives callbacks about the progress of a download.
 */
public interface DownloadProgressListener {

	void onDownloadFinish(float circularBarProgress, String overallProgress, String infoText);

	void onDownloadStart();

	/**
	 * Here currentBarProgress is the current phase's percentage, while circularBarProgress spans
	 * all three phases.
	 */
	void onProgressUpdate(float circularBarProgress, int currentBarProgress,
						  String overallProgress, String currentProgress, String currentSong,
						  String infoText, int index, Integer listSize);
}
