/*
 * Builds the objects the whole app shares when the process starts and keeps them in the companion
 * object: the Cicerone router and navigator holder, the settings kept in private shared
 * preferences, the server API, app info, the shared order draft and the order settings. Dagger
 * then fills androidInjector so that screens can be injected.
 */
package di

import android.app.Application
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import api.TaxiApi
import h5.AppInfoProvider
import listener.OrderSettings
import model.OrderDraft
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router
import server.TaxiServerStandIn
import javax.inject.Inject

/** The app's object graph: navigation, the taxi server, the settings. */
class App : Application(), HasAndroidInjector {

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    override fun onCreate() {
        super.onCreate()
        instance = this
        val cicerone = Cicerone.create()
        router = cicerone.router
        navigatorHolder = cicerone.navigatorHolder
        settings = Settings(getSharedPreferences("settings", MODE_PRIVATE))
        api = TaxiServerStandIn()
        appInfoProvider = AppInfoProvider(this)
        orderDraft = OrderDraft()
        // Reads its flag from settings, so settings must already be assigned above.
        orderSettings = OrderSettings(settings)
        // Runs last. It fills androidInjector, which androidInjector() hands to screens that ask
        // for injection.
        DaggerAppComponent.create().inject(this)
    }

    /**
     * All of these are lateinit, so reading any of them before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: App
        lateinit var router: Router
        lateinit var navigatorHolder: NavigatorHolder
        lateinit var settings: Settings
        lateinit var api: TaxiApi
        lateinit var appInfoProvider: AppInfoProvider
        lateinit var orderDraft: OrderDraft
        lateinit var orderSettings: OrderSettings
    }
}
