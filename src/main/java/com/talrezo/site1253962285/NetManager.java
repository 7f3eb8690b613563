/*
 * Reads this package's versionName from the package manager, returning an empty string when the
 * lookup throws NameNotFoundException.
 */
package com.talrezo.site1253962285;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class NetManager {

	/**
	 * 取得清单中的版本名 versionName
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
