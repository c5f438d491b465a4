// Plain stand-in for com.welvefen.download.DownloadScanListener of the Welvefen ad SDK's download
// service, which the repository lacks.
package com.welvefen.download;

public interface DownloadScanListener {
	void checkSD();

	void startDownloader(DownloadInfo downloadInfo);

	void showNeedInstall(int needReInstall);

	void showPreDownload(boolean need);
}
