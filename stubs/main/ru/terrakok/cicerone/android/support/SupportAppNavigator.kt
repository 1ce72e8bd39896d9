// Stand-in for Cicerone 5's AndroidX navigator (not served): applies the commands as fragment transactions in one container.
package ru.terrakok.cicerone.android.support

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.Screen
import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

abstract class SupportAppScreen : Screen() {
    open fun getFragment(): Fragment? = null
    open fun getActivityIntent(context: Context): Intent? = null
}

open class SupportAppNavigator(
    protected val activity: FragmentActivity,
    protected val containerId: Int
) : Navigator {
    private val fragmentManager: FragmentManager get() = activity.supportFragmentManager

    /** Each command starts from what the ones before it did; the last one's transaction runs as Cicerone's does, after the call. */
    override fun applyCommands(commands: Array<out Command>) {
        for (command in commands) {
            fragmentManager.executePendingTransactions()
            when (command) {
                is Forward -> open(command.screen as SupportAppScreen)
                is Replace -> {
                    // Here every screen goes onto the back stack, the first one too. A Replace
                    // that opens an activity does not finish this one, unlike Cicerone's.
                    if (fragmentManager.backStackEntryCount > 0) fragmentManager.popBackStack()
                    open(command.screen as SupportAppScreen)
                }
                is BackTo -> backTo(command.screen)
                is Back -> if (fragmentManager.backStackEntryCount > 1) fragmentManager.popBackStack() else activity.finish()
            }
        }
    }

    private fun open(screen: SupportAppScreen) {
        val intent = screen.getActivityIntent(activity)
        if (intent != null) return activity.startActivity(intent)
        val fragment = screen.getFragment() ?: error("No fragment for ${screen.screenKey}")
        // the screen under a replaced one does not show in between
        fragmentManager.beginTransaction().setReorderingAllowed(true)
            .replace(containerId, fragment)
            .addToBackStack(screen.screenKey)
            .commit()
    }

    /** Back to the screen's last place in the stack; without the screen, or without such a place, back to the root screen. */
    private fun backTo(screen: Screen?) {
        val entries = (0 until fragmentManager.backStackEntryCount).map { fragmentManager.getBackStackEntryAt(it) }
        val target = entries.lastOrNull { it.name == screen?.screenKey } ?: entries.firstOrNull() ?: return
        fragmentManager.popBackStack(target.id, 0)
    }
}
