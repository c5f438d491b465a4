// Plain stand-in for com.welvefen.download.DownloadInfo (one advertised-app download) of the
// Welvefen ad SDK's download service, which the repository lacks.
package com.welvefen.download;

import java.io.File;

public class DownloadInfo {
	public String url;
	public String downloadPath;
	public File file;
	public String name;
}
