// Stand-in for Cicerone 5 (not served): the router, its commands and the navigator holder, with the members the app calls.
package ru.terrakok.cicerone

import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

abstract class Screen {
    open val screenKey: String get() = javaClass.name
}

interface Navigator {
    fun applyCommands(commands: Array<out Command>)
}

/** Keeps the commands given while no navigator is set and hands them on once one is. */
class NavigatorHolder {
    private var navigator: Navigator? = null
    private val pending = mutableListOf<Array<out Command>>()

    fun setNavigator(navigator: Navigator) {
        this.navigator = navigator
        while (pending.isNotEmpty()) navigator.applyCommands(pending.removeAt(0))
    }

    fun removeNavigator() {
        navigator = null
    }

    internal fun execute(commands: Array<out Command>) {
        val navigator = navigator
        if (navigator != null) navigator.applyCommands(commands) else pending.add(commands)
    }
}

/**
 * Cicerone's Router has a public no-argument constructor; this one can be built only through
 * Cicerone.create().
 */
class Router internal constructor(private val holder: NavigatorHolder) {
    private fun execute(vararg commands: Command) {
        holder.execute(commands)
    }

    fun navigateTo(screen: Screen) = execute(Forward(screen))
    fun newRootScreen(screen: Screen) = execute(BackTo(null), Replace(screen))
    fun replaceScreen(screen: Screen) = execute(Replace(screen))
    fun backTo(screen: Screen?) = execute(BackTo(screen))
    fun newChain(vararg screens: Screen) = execute(*screens.map { Forward(it) }.toTypedArray())
    fun exit() = execute(Back())
    fun newRootChain(vararg screens: Screen) =
        execute(BackTo(null), *screens.take(1).map { Replace(it) }.toTypedArray(), *screens.drop(1).map { Forward(it) }.toTypedArray())
    fun finishChain() = execute(BackTo(null), Back())
}

/**
 * Cicerone itself also offers create(customRouter) for the app's own router; only the no-argument
 * create() is here.
 */
class Cicerone<T> private constructor(val router: T, val navigatorHolder: NavigatorHolder) {
    companion object {
        @JvmStatic
        fun create(): Cicerone<Router> = NavigatorHolder().let { Cicerone(Router(it), it) }
    }
}
