// Stand-in for Cicerone 5 (not served): the navigation commands.
package ru.terrakok.cicerone.commands

import ru.terrakok.cicerone.Screen

interface Command
class Forward(val screen: Screen) : Command
class Replace(val screen: Screen) : Command
class BackTo(val screen: Screen?) : Command
class Back : Command
