/*
 * Profile screen that shows the user's name, phone and photo, forwards taps to ProfilePresenter
 * and opens confirm dialogs when the presenter asks. Changing the photo runs in stages. The
 * add-photo tap checks the camera permission and either opens an image chooser or requests the
 * permission with code 5. The chosen image goes through cropImageLauncher into the cropper. The
 * crop result reaches onActivityResult, which passes the cropped uri to presenter.updatePhoto.
 * Three DialogHandle fields keep the open dialogs; each show method dismisses its previous dialog
 * before building a new one, and onDestroyView dismisses all three.
 */
package com.gartebex.ui.main.profileScreen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import base.BaseFragment
import by.bertel.kareta.client.R
import com.theartofdev.edmodo.cropper.CropImage
import dialogs.DialogBuilder
import dialogs.DialogHandle
import kotlinx.android.synthetic.main.fragment_profile.*
import moxy.presenter.InjectPresenter
import profile.ProfileView
import utils.ViewUtils

class ProfileFragment : BaseFragment(), ProfileView {

    @InjectPresenter
    lateinit var presenter: ProfilePresenter

    /**
     * Shared by the exit and delete dialogs, so opening either one closes the other.
     */
    private var confirmDialog: DialogHandle? = null
    private var haveOrdersDialog: DialogHandle? = null
    private var changePhoneDialog: DialogHandle? = null

    // The picked image goes on to the cropper; the crop result arrives in onActivityResult
    private val cropImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Reached only for RESULT_OK and only while the fragment has a context; otherwise
                // the picked image is dropped without cropping.
                context?.let { context ->
                    val imageUri = CropImage.getPickImageResultUri(context, result.data)
                    CropImage.activity(imageUri).start(context, this)
                }
            }
        }

    override fun getLayoutId(): Int = R.layout.fragment_profile

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(toolbar, R.drawable.ic_arrow_back_white_24dp) { presenter.onBackPressed() }

        ViewUtils.setOnClick(profileNameTextView) { presenter.onNameClick() }
        ViewUtils.setOnClick(profileEmailTextView) { presenter.onEmailClick() }
        ViewUtils.setOnClick(profilePhoneTextView) { presenter.onPhoneClick() }
        ViewUtils.setOnClick(profileExitTextView) { presenter.onExitClick() }
        ViewUtils.setOnClick(profileDeleteTextView) { presenter.onDeleteClick() }
        ViewUtils.setOnClick(profileAddPhotoView) {
            context?.let { context ->
                val permission = Manifest.permission.CAMERA
                val permissions = arrayOf(permission).toList()

                // With the camera permission already granted the chooser opens at once. Otherwise
                // the system prompt is shown under request code 5, and the chooser opens only if
                // onPermissionResult is called afterwards, which this class itself never does.
                if (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED
                )
                    openImagePicker()
                else
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        permissions.toTypedArray(),
                        5
                    )
            }
        }
    }

    override fun showName(name: String) {
        profileNameTextView.text = name
        // A real name is shown bold; showAddNameHint resets the weight to normal, so switching
        // between name and hint always leaves the right style.
        profileNameTextView.setTypeface(null, Typeface.BOLD)
    }

    override fun showAddNameHint() {
        profileNameTextView.setText(R.string.profile_add_name)
        profileNameTextView.setTypeface(null, Typeface.NORMAL)
    }

    override fun showPhone(phoneNumber: String) {
        profilePhoneTextView.text = phoneNumber
    }

    /** The camera permission was answered: with it granted, the picker opens. */
    fun onPermissionResult() {
        // Uses requireContext, so unlike openImagePicker it throws when the fragment is detached
        // instead of doing nothing.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            openImagePicker()
    }

    fun openImagePicker() {
        context?.let { context ->
            val contractIntent = CropImage.getPickImageChooserIntent(context)
            // The chooser's result is handled by the callback registered in cropImageLauncher.
            cropImageLauncher.launch(contractIntent)
        }
    }

    override fun showPhoto(uri: Uri) {
        profilePhotoCircleImageView.setImageURI(uri)
        ViewUtils.show(profilePhotoCircleImageView)
        ViewUtils.setVisible(profileAddPhotoLinearLayout, true)
    }

    override fun showProfilePhoto() {
        ViewUtils.setVisible(profilePhotoCircleImageView, true)
        ViewUtils.show(profileAddPhotoLinearLayout)
    }

    override fun showExitDialog() {
        context?.let { context ->
            confirmDialog?.dismiss()
            // Any exit or delete dialog still held in confirmDialog is closed first, so at most
            // one of them is open.
            val builder = DialogBuilder(context).apply {
                setTitle(getString(R.string.dialog_exit_profile_title))
                setMessage(getString(R.string.dialog_exit_profile_info))
                setNegativeButton(getString(R.string.dialog_cancel))
                setPositiveButton(getString(R.string.dialog_exit_profile_exit))
                setOnPositiveClick { presenter.exitProfile() }
            }
            // The handle is kept so a later dialog call or onDestroyView can dismiss it.
            confirmDialog = builder.build()
            confirmDialog?.show()
        }
    }

    override fun showDeleteProfileDialog() {
        context?.let { context ->
            confirmDialog?.dismiss()
            val builder = DialogBuilder(context).apply {
                setTitle(getString(R.string.dialog_delete_profile_title))
                setMessage(getString(R.string.dialog_delete_profile_info))
                setNegativeButton(getString(R.string.dialog_cancel))
                setPositiveButton(getString(R.string.dialog_delete_profile_exit))
                setOnPositiveClick { presenter.deleteProfile() }
            }
            confirmDialog = builder.build()
            confirmDialog?.show()
        }
    }

    override fun showHaveOrdersDialog() {
        context?.let { context ->
            haveOrdersDialog?.dismiss()
            val builder = DialogBuilder(context).apply {
                setTitle(getString(R.string.dialog_have_orders_title))
                setMessage(getString(R.string.dialog_have_orders_info))
                // Informational only: a single OK button and no click handler, so nothing is sent
                // to the presenter.
                setPositiveButton(getString(R.string.ok))
            }
            haveOrdersDialog = builder.build()
            haveOrdersDialog?.show()
        }

    }

    override fun showChangePhoneDialog() {
        context?.let { context ->
            changePhoneDialog?.dismiss()
            // Only the positive button reaches the presenter, through changePhone; cancelling just
            // closes the dialog.
            val builder = DialogBuilder(context).apply {
                setTitle(getString(R.string.dialog_change_binded_phone_title))
                setMessage(getString(R.string.dialog_change_binded_phone_info))
                setNegativeButton(getString(R.string.dialog_cancel))
                setPositiveButton(getString(R.string.dialog_next))
                setOnPositiveClick { presenter.changePhone() }
            }
            changePhoneDialog = builder.build()
            changePhoneDialog?.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code are left to the superclass call above.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Parsed before the result code is checked, but only the RESULT_OK branch reads it; a
            // cancelled crop matches neither branch and does nothing.
            val result = CropImage.getActivityResult(data)
            when (resultCode) {
                Activity.RESULT_OK -> presenter.updatePhoto(result.uri)
                // A crop error shows a short toast and leaves the current photo as it is.
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ->
                    Toast.makeText(
                        context,
                        R.string.profile_return_result_uri_error_message, Toast.LENGTH_SHORT
                    ).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here means none of the three dialogs stays open once the view they act on is
        // gone.
        confirmDialog?.dismiss()
        haveOrdersDialog?.dismiss()
        changePhoneDialog?.dismiss()
    }

    companion object {
        @JvmField
        val defaultCode: Int = 0
    }
}
