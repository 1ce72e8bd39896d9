/*
 * Dagger wiring: the component injects App, and the module has Dagger generate an injector for
 * each listed fragment, which reaches them through App's androidInjector.
 */
package di

import bonus.payment.BonusPaymentFragment
import com.gartebex.ui.main.oneScreenOrderCreation.OneScreenOrderCreationFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import dagger.Component
import dagger.Module
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

/** Fills the fields that screens ask Dagger for. */
@Component(modules = [AndroidSupportInjectionModule::class, ScreensModule::class])
interface AppComponent : AndroidInjector<App>

@Module
abstract class ScreensModule {
    /**
     * Each entry lets that fragment ask for injection through AndroidInjection, so a new screen
     * with injected fields must be listed here too.
     */
    @ContributesAndroidInjector
    abstract fun orderCreationMapFragment(): OrderCreationMapFragment

    @ContributesAndroidInjector
    abstract fun oneScreenOrderCreationFragment(): OneScreenOrderCreationFragment

    @ContributesAndroidInjector
    abstract fun bonusPaymentFragment(): BonusPaymentFragment
}
