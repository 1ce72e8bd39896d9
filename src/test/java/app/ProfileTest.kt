/*
 * Covers the profile screen, opened from the side menu after signing in: editing the name and
 * email, signing out, deleting the account and setting a new photo. Edits go through their own
 * screens and are checked both on the profile and in the server stub's profile record.
 * Confirmation dialogs are accepted through confirm(). The photo flow is driven by answering, in
 * turn, the permission request, the picker's result and the crop activity's result.
 */
package app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import by.bertel.kareta.client.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.theartofdev.edmodo.cropper.CropImageActivity
import di.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ProfileTest : AppTest() {
    private val phone = "+375 29 123-45-67"

    private fun openProfile() {
        start()
        signIn(phone)
        click(R.id.slidingMenuProfileTextView)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Presses the positive button of the most recent dialog and fails if that dialog is not an
     * AlertDialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun showsTheNameOrItsHintAndThePhone() {
        openProfile()
        assertTrue(screen() is ProfileFragment)
        // With no name set, the hint text shows in the name's place.
        assertEquals(activity.getString(R.string.profile_add_name), text(R.id.profileNameTextView))
        assertEquals(phone, text(R.id.profilePhoneTextView))

        server.setName(phone, "Alena")
        // Leaving and reopening the profile is what makes it reload the name changed on the
        // server.
        App.router.exit()
        click(R.id.slidingMenuProfileTextView)
        assertEquals("Alena", text(R.id.profileNameTextView))
    }

    @Test
    fun theNameIsEditedAndSaved() {
        openProfile()
        click(R.id.profileNameTextView)
        val field = activity.findViewById<android.widget.EditText>(R.id.editProfileNameClientNameEditText)
        // When no name is set, the name field starts empty rather than holding the hint.
        assertEquals("", field.text.toString())
        field.setText("Alena")
        click(R.id.editProfileNameSaveTextView)
        assertTrue(screen() is ProfileFragment)
        assertEquals("Alena", text(R.id.profileNameTextView))
        assertEquals("Alena", server.profile(App.settings.token!!).name)
    }

    @Test
    fun theEmailIsSavedWhenValidOrEmptyAndAnInvalidOneIsRefused() {
        openProfile()
        click(R.id.profileEmailTextView)
        val field = activity.findViewById<android.widget.EditText>(R.id.editProfileEmailClientEmailEditText)
        field.setText("alena@")
        click(R.id.editProfileEmailSaveTextView)
        // An invalid address gets a dialog and is not sent, so the server keeps no email.
        assertEquals(activity.getString(R.string.dialog_invalid_email_info),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(null, server.profile(App.settings.token!!).email)
        field.setText("alena@example.com")
        click(R.id.editProfileEmailSaveTextView)
        assertTrue(screen() is ProfileFragment)
        assertEquals("alena@example.com", server.profile(App.settings.token!!).email)

        click(R.id.profileEmailTextView)
        // Erasing and saving clears the email on the server, so an empty email is accepted.
        click(R.id.editProfileEmailEraseImageView)
        click(R.id.editProfileEmailSaveTextView)
        assertEquals(null, server.profile(App.settings.token!!).email)
    }

    @Test
    fun signingOutLeavesForTheDefaultScreen() {
        openProfile()
        click(R.id.profileExitTextView)
        confirm()
        assertFalse(App.settings.isSignedIn)
        assertTrue(screen() is DepartureMapFragment)
    }

    @Test
    fun deletingIsRefusedWhileOrdersAreActive() {
        openProfile()
        // With an active order, deletion is refused and the user stays signed in.
        server.setActiveOrders(phone, 1)
        click(R.id.profileDeleteTextView)
        confirm()
        assertTrue(App.settings.isSignedIn)

        server.setActiveOrders(phone, 0)
        click(R.id.profileDeleteTextView)
        confirm()
        assertFalse(App.settings.isSignedIn)
        assertTrue(screen() is DepartureMapFragment)
    }

    @Test
    fun aPickedPhotoIsCroppedSavedAndShown() {
        openProfile()
        click(R.id.profileAddPhotoView)
        // The photo button asks for the camera permission under request code 5, which the result
        // below must repeat.
        assertEquals(5, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(5, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))

        val picked = File(activity.cacheDir, "picked.png")
        // Writes a 40 by 20 PNG to the cache directory; its file URI is returned as the chooser's
        // result.
        picked.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()

        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        // The crop activity really runs on the crop intent, and its result is passed back to the
        // profile as if it had finished.
        val cropActivity = Robolectric.buildActivity(CropImageActivity::class.java, crop).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).resultCode)
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropActivity).resultIntent)
        idle()

        val saved = server.profile(App.settings.token!!).photoUri!!
        // The saved photo is a file URI of the cropped copy, not of the picked file.
        assertTrue(saved.startsWith("file:") && saved != Uri.fromFile(picked).toString())
        assertTrue(activity.findViewById<ImageView>(R.id.profilePhotoCircleImageView).isShown)
    }
}
