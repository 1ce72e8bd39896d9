package com.gartebex.ui.main.history.historyDetails

/** The delete dialog's yes: the order goes. */
class DeleteDialogListener(private val fragment: HistoryDetailsFragment) : () -> Unit {
    /**
     * This runs only once the user confirms; the presenter deletes the order and leaves the
     * screen.
     */
    override fun invoke() = fragment.presenter.onDeleteConfirmed()
}
