/*
 * Walks the sign-in screens against the test server. Each screen is built by hand from the intent
 * the previous one recorded, and OTPs are read from the server's sentOtps map instead of arriving
 * by message. Results show up as toasts, dialogs, started intents and stored preferences. Where
 * the app answers asynchronously the tests wait with waitFor; where the form checks input itself
 * they assert at once.
 */
package com.galvonia.chrtismasgifanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.Activity.ForgetPassword;
import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.Activity.OtpActivity;
import com.galvonia.chrtismasgifanim.Activity.RegistrationActivity1;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.Arrays;

public class LoginFlowTest extends AppTestBase {
    /**
     * Activity-based twin of the base class's View-based type, used where a test holds an
     * activity.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the message view of the most recent dialog. Callers first wait until that view exists,
     * since the dialog appears only after the server replies.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchSkipsTheFormWithAStoredTokenOrAfterTheRegistrationLink() {
        // linkTarget 2 alone sends the login screen on to registration. Once a token is stored,
        // the next login screen starts MainActivity and finishes, even though linkTarget is still
        // 2.
        AdHelper.linkTarget = 2;
        LoginActivity toRegistration = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(RegistrationActivity1.class.getName(), nextStarted(toRegistration).getComponent().getClassName());

        AdHelper.savePreference(AppConstants.TOKEN_KEY, "stored", RuntimeEnvironment.getApplication());
        LoginActivity toMain = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(toMain.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(toMain).getComponent().getClassName());
    }

    @Test
    public void loginSendsOtpAndVerifyingItOpensMain() throws Exception {
        LoginActivity login = submitLogin(SANTA, SANTA_PASSWORD);
        // The login screen finishes when it hands over to the OTP screen, so finishing is the sign
        // that the server answered.
        waitFor(login::isFinishing);
        Intent toOtp = nextStarted(login);
        assertEquals(OtpActivity.class.getName(), toOtp.getComponent().getClassName());
        // The mobile number is stored as a preference for the screens that follow.
        assertEquals(SANTA, AdHelper.getPreference(AppConstants.mobileNoKey, login));

        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        // The code the server recorded for SANTA is typed in, as a user would type the code they
        // received.
        type(otp, R.id.edt_otp, server.sentOtps.get(SANTA));
        otp.findViewById(R.id.btSubmit).performClick();
        waitFor(otp::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertNotNull(AdHelper.getPreference(AppConstants.TOKEN_KEY, otp));
        assertEquals(SANTA_CODE, AdHelper.getPreference(AppConstants.referralCodeKey, otp));
        // After verification the stored setting is expected to read "1".
        assertEquals("1", AdHelper.getStoredSetting(otp));
    }

    @Test
    public void loginRefusesAnEmptyPasswordAndShowsTheServersRefusal() throws Exception {
        // An empty password is stopped on the device: a toast appears and the server records no
        // OTP.
        LoginActivity empty = submitLogin(SANTA, "");
        assertEquals("Please Enter Password", lastToast());
        assertNull(server.sentOtps.get(SANTA));

        LoginActivity wrong = submitLogin(SANTA, "wrong");
        // The refusal appears in a dialog only after the reply arrives, so the test waits for the
        // dialog and its message view instead of reading at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("Invalid mobile number or password", dialogMessage());
        assertTrue(!wrong.isFinishing() && !empty.isFinishing());
    }

    @Test
    public void registrationWithAReferralCodeAsksForTheOtpWhichCanBeResent() throws Exception {
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        // The phone-state permission starts denied, so building the form makes it request
        // READ_PHONE_STATE. The test then grants it, sets a device id for slot 0 and calls the
        // result callback directly with request code 100, which fills the IMEI field.
        phone.setReadPhoneStatePermission(false);
        RegistrationActivity1 form = Robolectric.buildActivity(RegistrationActivity1.class).setup().get();
        String[] asked = shadowOf(form).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        phone.setReadPhoneStatePermission(true);
        phone.setDeviceId(0, "356938035643809");
        form.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("356938035643809", text(form.getWindow().getDecorView(), R.id.edt_imei));
        type(form, R.id.edt_username, "Rudolph");
        type(form, R.id.edt_mobile, "9123456789");
        type(form, R.id.edt_pwd, "reindeer");
        type(form, R.id.edt_cpwd, "reindeer");
        type(form, R.id.edt_refralCode, SANTA_CODE);
        form.findViewById(R.id.btn_reg).performClick();
        waitFor(form::isFinishing);
        Intent toOtp = nextStarted(form);
        assertEquals(OtpActivity.class.getName(), toOtp.getComponent().getClassName());
        // The OTP screen receives the server's message and the password as extras.
        assertEquals("OTP sent to 9123456789", toOtp.getStringExtra(AppConstants.messageKey));
        assertEquals("reindeer", toOtp.getStringExtra(AppConstants.passwordKey));
        String first = server.sentOtps.get("9123456789");
        assertNotNull(first);
        // The device id sent with the registration is read back from LoginActivity's static
        // requestParams map.
        assertEquals("356938035643809", LoginActivity.requestParams.get(AppConstants.mobImeiKey));

        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        // Advancing the looper's clock by 61 seconds lets the resend link appear, as the other
        // resend test asserts; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        otp.findViewById(R.id.tvResendOTP).performClick();
        // The wait ends when the server records a code different from the first one, so the code
        // typed next is the new one.
        waitFor(() -> !first.equals(server.sentOtps.get("9123456789")));
        type(otp, R.id.edt_otp, server.sentOtps.get("9123456789"));
        otp.findViewById(R.id.btSubmit).performClick();
        waitFor(otp::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
    }

    @Test
    public void registrationChecksTheFormAndTheServerRefusesUnknownCodes() throws Exception {
        RegistrationActivity1 form = Robolectric.buildActivity(RegistrationActivity1.class).setup().get();
        View register = form.findViewById(R.id.btn_reg);
        // The checks run in a fixed order: username, then mobile length, then password match. Each
        // click after fixing one field shows the next message; "912345" has 6 digits, not 10.
        register.performClick();
        assertEquals("Please Enter Username", lastToast());
        type(form, R.id.edt_username, "Rudolph");
        type(form, R.id.edt_mobile, "912345");
        register.performClick();
        assertEquals("Mobile Number Length is 10", lastToast());
        type(form, R.id.edt_mobile, "9123456789");
        type(form, R.id.edt_pwd, "reindeer");
        type(form, R.id.edt_cpwd, "reindeer!");
        register.performClick();
        assertEquals("Password do not match", lastToast());
        type(form, R.id.edt_cpwd, "reindeer");
        type(form, R.id.edt_refralCode, "NOSUCH");
        // Only with all fields valid does the form contact the server, which refuses the unknown
        // code in a dialog and records no OTP.
        register.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("Unknown referral code", dialogMessage());
        assertNull(server.sentOtps.get("9123456789"));
    }

    @Test
    public void otpCanBeResentAndAWrongOneIsRefused() throws Exception {
        LoginActivity login = submitLogin(SANTA, SANTA_PASSWORD);
        waitFor(login::isFinishing);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, nextStarted(login)).setup().get();
        String first = server.sentOtps.get(SANTA);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TextView resend = otp.findViewById(R.id.tvResendOTP);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        waitFor(() -> !first.equals(server.sentOtps.get(SANTA)));
        // After a resend, the counter is shown again.
        waitFor(() -> otp.findViewById(R.id.rlCounter).getVisibility() == View.VISIBLE);

        // Once a new code has been sent, the first one no longer verifies: the refusal appears in
        // tvMessage and no token is stored.
        type(otp, R.id.edt_otp, first);
        otp.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> "Invalid OTP".equals(text(otp.getWindow().getDecorView(), R.id.tvMessage)));
        assertNull(AdHelper.getPreference(AppConstants.TOKEN_KEY, otp));
    }

    @Test
    public void forgotPasswordResetsItByOtpAndReturnsToTheLoginForm() throws Exception {
        // The same login screen object is checked and used again after ForgetPassword finishes, so
        // it must still be open with its login button shown.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        Intent toForgot = nextStarted(login);
        assertEquals(ForgetPassword.class.getName(), toForgot.getComponent().getClassName());
        ForgetPassword forgot = Robolectric.buildActivity(ForgetPassword.class, toForgot).setup().get();
        type(forgot, R.id.etMobile, SANTA);
        // The first tap on btnSubmit sends the OTP and reveals llOtp. The second tap, with the
        // code and a new password filled in, changes the password.
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> forgot.findViewById(R.id.llOtp).getVisibility() == View.VISIBLE);
        type(forgot, R.id.etOtp, server.sentOtps.get(SANTA));
        type(forgot, R.id.etPwd, "sleigh");
        type(forgot, R.id.etConPwd, "sleigh");
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitFor(forgot::isFinishing);
        assertEquals("Your password has been changed", lastToast());

        assertTrue(!login.isFinishing() && login.findViewById(R.id.btn_login).isShown());
        type(login, R.id.edt_mobile, SANTA);
        type(login, R.id.edt_pwd, "sleigh");
        // Logging in with the new password reaches the OTP screen, which shows the change reached
        // the server.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(OtpActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertNotEquals(null, server.sentOtps.get(SANTA));
    }
}
