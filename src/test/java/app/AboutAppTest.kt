/*
 * Opens the about screen from the sliding menu and checks that it shows the version and both link
 * texts, and that back leaves it.
 */
package app

import by.bertel.kareta.client.R
import com.gartebex.ui.main.aboutApp.AboutAppFragment
import org.junit.Assert.assertTrue
import org.junit.Test

class AboutAppTest : AppTest() {
    @Test
    fun showsTheVersionAndBothLinksAndGoesBack() {
        start()
        click(R.id.slidingMenuAboutAppTextView)
        assertTrue(screen() is AboutAppFragment)
        assertTrue(texts().containsAll(listOf("Version 1.0", "user agreement", "privacy policy")))
        // Back goes through the activity, and idle lets the fragment change finish before the
        // screen is checked.
        activity.onBackPressed()
        idle()
        assertTrue(screen() !is AboutAppFragment)
    }
}
