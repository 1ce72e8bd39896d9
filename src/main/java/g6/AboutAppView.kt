/*
 * About screen: the legal links, either of which may be null, and the version.
 */
package g6

import moxy.MvpView

interface AboutAppView : MvpView {
    fun showLinks(userAgreement: String?, privatePolicy: String?)
    fun setAppVersion(appVersion: String)
}
