package base

import android.os.Bundle
import di.App
import moxy.MvpAppCompatActivity
import ru.terrakok.cicerone.android.support.SupportAppNavigator

/** An activity whose screens are fragments that the app's router opens in it. */
abstract class BaseActivity : MvpAppCompatActivity() {

    abstract fun getLayout(): Int

    abstract fun getCiceroneNavigator(): SupportAppNavigator

    abstract fun isSlidingMenuOpen(): Boolean

    abstract fun closeSlidingMenu()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // The navigator is set only once fragments are resumed. Until then the router's commands
        // wait in the holder.
        App.navigatorHolder.setNavigator(getCiceroneNavigator())
    }

    override fun onPause() {
        // Removed before the pause, so no navigation runs while the activity is not resumed.
        App.navigatorHolder.removeNavigator()
        super.onPause()
    }

    /** Back closes the sliding menu first, then asks the screen, then leaves it. */
    override fun onBackPressed() {
        if (isSlidingMenuOpen()) return closeSlidingMenu()
        // The topmost visible fragment decides, and either base screen type can claim back.
        val handled = when (val screen = supportFragmentManager.fragments.lastOrNull { it.isVisible }) {
            is BaseFragment -> screen.onBackPressed()
            is BaseMvpFragment<*, *> -> screen.onBackPressed()
            else -> false
        }
        if (!handled) App.router.exit()
    }
}
