/*
 * Drives bonus registration against the test server. A signed-in user opens bonuses from the menu,
 * enters a referral code and submits it. register adds FRIEND42 on the server, so that code is
 * accepted, while empty and unknown codes are refused with their own messages. Scanning is
 * followed through the camera permission and a separate scanner activity, whose result is fed back
 * to the main activity.
 */
package app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.SurfaceView
import android.widget.EditText
import by.bertel.kareta.client.R
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment
import com.gartebex.ui.scanQrCode.ScanQrCodeActivity
import host.Camera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BonusesRegistrationTest : AppTest() {
    private val phone = "+375 29 123-45-67"

    private fun field() = activity.findViewById<EditText>(R.id.bonusesRegistrationReferralCodeEditText)

    /**
     * Every test starts here, so each one begins signed in on the registration screen with the
     * given code already submitted once.
     */
    private fun register(code: String) {
        start()
        signIn(phone)
        // The code is added after sign-in and before bonuses open. It is the code the first test
        // expects to be stored for the phone.
        server.addReferralCode("FRIEND42")
        click(R.id.slidingMenuBonusesTextView)
        field().setText(code)
        click(R.id.bonusesRegistrationButtonTextView)
    }

    @Test
    fun aKnownCodeRegistersForBonuses() {
        register("FRIEND42")
        assertEquals("FRIEND42", server.referralCodeOf(phone))
        assertTrue(screen() !is BonusesRegistrationFragment)
    }

    @Test
    fun anEmptyOrUnknownCodeIsRefusedWithItsMessage() {
        // An empty submission must show the empty-code message. The unknown code must then show
        // its own message, and neither may store a code for the phone.
        register("")
        // Advances the main looper by one second, not only its due tasks, before the message is
        // looked for among the screen texts.
        idle(1)
        assertTrue(texts().contains(activity.getString(R.string.bonuses_registration_empty_code)))
        field().setText("NOBODY")
        click(R.id.bonusesRegistrationButtonTextView)
        idle(1)
        assertTrue(texts().contains(activity.getString(R.string.bonuses_registration_unknown_code)))
        assertEquals(null, server.referralCodeOf(phone))
    }

    /** The scanner as the field's QR button opens it, once the camera is allowed. */
    private fun openScanner(): Pair<Intent, ScanQrCodeActivity> {
        click(R.id.bonusesRegistrationQrCodeImageView)
        // The QR button asks for the camera under request code 6. The test grants the permission
        // and answers the request with that same code itself.
        assertEquals(6, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(6, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Granting must start the scanner for a result. Its intent is kept, so the result can
        // later be routed back as the answer to that request.
        val scan = shadowOf(activity).nextStartedActivityForResult.intent
        // The scanner is built as a second activity from that same intent and returned with it.
        return scan to Robolectric.buildActivity(ScanQrCodeActivity::class.java, scan).setup().get()
    }

    @Test
    fun aScannedQrCodeFillsTheField() {
        register("")
        val (scan, scanner) = openScanner()
        val surface = scanner.findViewById<SurfaceView>(R.id.scanActivitySurfaceView)
        // Fires the surface callbacks by hand, so the scanner reacts as if its surface had been
        // created on a device.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        // Camera.show feeds the scanner a frame holding this link. The result must carry only
        // FRIEND42, the last path segment, not the whole link.
        Camera.show("https://taxi.example/invite/FRIEND42")
        assertEquals("FRIEND42", shadowOf(scanner).resultIntent.getStringExtra("qrCode"))
        // The scanner's result code and intent are delivered to the main activity, which must then
        // put the code into the field.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        idle()
        assertEquals("FRIEND42", field().text.toString())
    }

    @Test
    fun leavingTheScannerKeepsTheTypedCode() {
        register("TYPED")
        val (scan, scanner) = openScanner()
        scanner.onBackPressed()
        // Back from the scanner still reports RESULT_OK. The field keeping TYPED shows that a
        // result without a code does not overwrite it.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        idle()
        assertEquals("TYPED", field().text.toString())
    }
}
