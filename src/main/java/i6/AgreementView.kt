/*
 * Agreement screen showing the user agreement and privacy links, either of which may be null.
 */
package i6

import moxy.MvpView

interface AgreementView : MvpView {
    fun showLinks(userAgreement: String?, privatePolicy: String?)
}
