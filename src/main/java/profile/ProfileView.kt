/*
 * The profile screen shows the name or a hint to add one, the phone and the photo, and shows each
 * of its four dialogs once.
 */
package profile

import android.net.Uri
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ProfileView : MvpView {
    fun showName(name: String)
    fun showAddNameHint()
    fun showPhone(phoneNumber: String)
    fun showPhoto(uri: Uri)
    fun showProfilePhoto()

    @OneExecution
    fun showExitDialog()

    @OneExecution
    fun showDeleteProfileDialog()

    @OneExecution
    fun showHaveOrdersDialog()

    @OneExecution
    fun showChangePhoneDialog()
}
