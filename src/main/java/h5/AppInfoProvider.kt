/*
 * Reads the installed package's version name so it can be shown.
 */
package h5

import android.content.Context

class AppInfoProvider(private val context: Context) {
    fun version(): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
