/*
 * Saved-addresses screen: it lists the presenter's addresses and forwards taps to
 * MyAddressPresenter. It also offers a bottom sheet of actions for an address and a delete
 * confirmation. Tapping an item calls onAddressClicked, and showActionsDialog builds the sheet
 * whose rows call presenter methods or open showDeleteConfirmation. That dialog's OK goes to
 * DeleteConfirmListener. Both dialogs live in fields, so back handling, re-opening and
 * onDestroyView can dismiss them. removeAddressItem updates the existing adapter in place instead
 * of rebuilding the list.
 */
package com.gartebex.ui.main.myAddresses

import addresses.BottomSheetShowListener
import addresses.MyAddressView
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import by.bertel.kareta.client.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dialogs.DialogBuilder
import dialogs.DialogHandle
import utils.ViewUtils
import ui.myaddress.MyAddressAdapter
import model.MyAddress
import moxy.presenter.InjectPresenter

class MyAddressFragment : BaseFragment(), MyAddressView {

    @InjectPresenter
    lateinit var presenter: MyAddressPresenter

    private val layoutId = R.layout.fragment_my_address

    /**
     * Set by showActionsDialog and cleared by dismissActionsDialog; while it is non-null and
     * showing, back closes it before anything else.
     */
    private var actionsDialog: BottomSheetDialog? = null
    /**
     * Kept so a new confirmation dismisses any earlier one, and so onDestroyView can close it.
     */
    private var deleteDialog: DialogHandle? = null
    /**
     * The last toast shown; it is cancelled before the next so messages do not queue up.
     */
    private var toast: Toast? = null

    override fun getLayoutId(): Int = layoutId

    override fun onDestroyView() {
        super.onDestroyView()
        // Both dialogs are dismissed with the view so they do not outlive it; the fields
        // themselves are not reset here.
        actionsDialog?.dismiss()
        deleteDialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).let { setupToolbar(it){
            // The keyboard is hidden before the presenter handles navigation.
            ViewUtils.hideKeyboard(view)
            presenter.onBackPressed()
        } }

        ViewUtils.setOnClick(requireView().findViewById<FloatingActionButton>(
            R.id.myAddressAddAddressImageView
        )){presenter.onAddAddressClicked()}
    }

    override fun onBackPressed(): Boolean {
        // An open sheet takes the first back press; the presenter is told only when no sheet is
        // showing. Either way back is consumed.
        if(actionsDialog != null && actionsDialog!!.isShowing){
            actionsDialog?.dismiss()
            return true
        }
        presenter.onBackPressed()
        return true
    }

    override fun showAddresses(list: List<MyAddress>?) {
        // A null list leaves the current adapter untouched.
        list?.let{

           // Each call installs a new adapter; item taps go to the presenter with the tapped
           // MyAddress.
           requireView().findViewById<RecyclerView>(
                R.id.myAddressRecyclerView
           ).adapter = MyAddressAdapter(it){item-> presenter.onAddressClicked(item)}

        }
    }

    override fun showToast(message: String) {
        toast?.cancel()
        toast = ViewUtils.showToast(this, message)
    }

    private fun showDeleteConfirmation(){
        this.context?.let{ctx->
            deleteDialog?.dismiss()
            val builder = DialogBuilder(ctx)
            builder.setTitle(this.getString(R.string.my_address_dialog_delete_title))
            builder.setMessage(this.getString(R.string.my_address_dialog_delete_message))
            builder.setNegativeButton(this.getString(R.string.dialog_cancel))
            builder.setPositiveButton(this.getString(R.string.ok))
            // The positive button is handled by DeleteConfirmListener, which is given this
            // fragment.
            builder.setOnPositiveClick(DeleteConfirmListener(this@MyAddressFragment))
            deleteDialog = builder.build()
            deleteDialog?.show()
        }
    }

    override fun showActionsDialog(dialogTitle: String, dialogSubtitle: String){

        // With no context it returns before inflating anything; otherwise a new sheet replaces the
        // one in the field.
        this.context?.let{ctx->
            actionsDialog = BottomSheetDialog(ctx)
        }?:run{
            return
        }
        // The fragment's ConstraintLayout only supplies layout params, because attachToRoot is
        // false; if the fragment has no view, the parent is null.
        val view = layoutInflater.inflate(R.layout.dialog_myaddress_actions, this.view?.findViewById<ConstraintLayout>(
            R.id.fragment_my_addresses_constraint_layout
        ),false)

        view.findViewById<TextView>(R.id.dialogMyAddressTitleTextView).text = dialogTitle
        // A blank subtitle, whether empty or whitespace only, hides the subtitle view instead of
        // showing empty text.
        if(!dialogSubtitle.isBlank()){
            view.findViewById<TextView>(R.id.dialogMyAddressSubtitleTextView).let{
                it.text = dialogSubtitle
                ViewUtils.show(it)
            }
        }else{
            view.findViewById<TextView>(R.id.dialogMyAddressSubtitleTextView).let{
                ViewUtils.hide(it,true)
            }
        }

        // Closing goes through dismissActionsDialog so the field is also cleared.
        view.findViewById<ImageView>(R.id.dialogMyAddressCloseImageView)
            .let{ ViewUtils.setOnClick(it){dismissActionsDialog()} }
        view.findViewById<TextView>(R.id.dialogMyAddressActionDepartureTextView)
            .let{ ViewUtils.setOnClick(it){presenter.onSetAsDepartureClicked()} }
        view.findViewById<TextView>(R.id.dialogMyAddressActionDestinationTextView)
            .let{ ViewUtils.setOnClick(it){presenter.onSetAsDestinationClicked()} }
        view.findViewById<TextView>(R.id.dialogMyAddressActionEditTextView)
            .let{ ViewUtils.setOnClick(it){presenter.onEditClicked()} }
        // The confirmation opens on top of the sheet; the sheet itself stays open.
        view.findViewById<TextView>(R.id.dialogMyAddressActionDeleteTextView)
            .let{ ViewUtils.setOnClick(it){showDeleteConfirmation()} }

        actionsDialog?.setContentView(view)

        actionsDialog?.setOnShowListener(BottomSheetShowListener())

        actionsDialog?.show()

    }

    /**
     * Relies on showAddresses having installed a MyAddressAdapter on this RecyclerView.
     */
    override fun removeAddressItem(addressItemId: Long) {
       (requireView().findViewById<RecyclerView>(
           R.id.myAddressRecyclerView
       ).adapter as MyAddressAdapter).removeItem(addressItemId)
    }

    override fun dismissActionsDialog() {
        actionsDialog?.dismiss()
        // Clearing the field makes onBackPressed fall through to the presenter next time.
        actionsDialog = null
    }

}
