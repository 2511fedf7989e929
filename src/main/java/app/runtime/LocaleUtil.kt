/*
 * Returns the app's current locale: the first entry of the locale list on API 24 and up, otherwise
 * the single legacy field.
 */
package app.runtime

import app.core.AppContext
import android.os.Build
import java.util.Locale

object LocaleUtil {

    @JvmStatic
    fun getLocale(): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppContext.get().resources.configuration.locales.get(0)
        } else {
            AppContext.get().resources.configuration.locale
        }
    }

}
