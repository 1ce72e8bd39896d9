/*
 * Map screen view that adds no commands of its own.
 */
package mapview

import moxy.MvpView

interface MapView : MvpView
