package com.fenberen.musicplayerstyleoss.listeners;

/**
 * Receives callbacks about the progress of a download.
 */
public interface DownloadProgressListener {

	void onDownloadFinish(float overallProgress, String songLocalPath, String musicName);

	void onDownloadStart();

	/**
	 * Here overallProgress is an int, while onDownloadFinish passes it as a float.
	 */
	void onProgressUpdate(float progress, int overallProgress,
						  String totalDownloaded, String downloadUrl, String filename,
						  String name, int index, Integer listSize);
}
