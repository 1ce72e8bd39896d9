package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import by.bertel.kareta.client.R
import di.App
import moxy.MvpAppCompatFragment
import utils.ViewUtils

/** A screen with its layout, its toolbar and its own answer to back. */
abstract class BaseFragment : MvpAppCompatFragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    /** True when the screen handled back itself. */
    open fun onBackPressed(): Boolean = false

    /**
     * Leaves the screen through the app's router, not the fragment manager.
     */
    fun navigateBack() = App.router.exit()

    fun initToolbar(toolbar: Toolbar, @DrawableRes icon: Int, listener: View.OnClickListener) {
        toolbar.setNavigationIcon(icon)
        toolbar.setNavigationOnClickListener(listener)
    }

    /**
     * Uses toolbarType() as the icon, so subclasses change it by overriding that.
     */
    fun setupToolbar(toolbar: Toolbar, action: View.OnClickListener) = initToolbar(toolbar, toolbarType(), action)

    fun setupToolbar(toolbar: Toolbar, @DrawableRes icon: Int, action: View.OnClickListener) =
        initToolbar(toolbar, icon, action)

    /** The toolbar's own buttons (its children with an id) report the one tapped; a toolbar without any gets the back arrow. */
    fun setupToolbar(toolbar: Toolbar, onClick: (View) -> Unit): Unit =
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filter { it.id != View.NO_ID }
            .ifEmpty { return setupToolbar(toolbar, View.OnClickListener { onClick(it) }) }
            .forEach { button -> button.setOnClickListener { onClick(it) } }

    /**
     * The extension has the same JVM signature as setupToolbar(Toolbar, OnClickListener), so it
     * needs its own JVM name.
     */
    @JvmName("setupThisToolbar")
    fun Toolbar.setupToolbar(action: View.OnClickListener) = setupToolbar(this, action)

    /** The toolbar's navigation icon. */
    @DrawableRes
    open fun toolbarType(): Int = R.drawable.ic_arrow_back_white_24dp

    /**
     * This is null before the view exists and after it is destroyed.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    open fun showMessage(@StringRes messageStringId: Int) {
        ViewUtils.showSnackBar(this, messageStringId)
    }
}
