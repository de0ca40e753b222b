/*
 * String constants naming a download file name, a download URL and a launcher-install entry.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

public class PublicDefine {
	public static final String DOWNLOAD_FILENAME_KEY = "downloadFileName";
	public static final String DOWNLOAD_URL_KEY = "downloadUrl";
	public static final String INSTALL_GOLOCKER = "INSTALL_GOLOCKER";
}
