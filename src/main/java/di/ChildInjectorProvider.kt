package di

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

/** A screen whose own child screens Dagger fills from the injector the screen was given. */
interface ChildInjectorProvider : HasAndroidInjector {
    var childFragmentInjector: DispatchingAndroidInjector<Any>

    /**
     * Child screens are filled from childFragmentInjector, so it must be set before any child
     * screen asks to be injected.
     */
    override fun androidInjector(): AndroidInjector<Any> = childFragmentInjector
}
