package com.galvonia.chrtismasgifanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.Activity.OtpActivity;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginFlowTest extends AppTestBase {
    @Test
    public void loginSendsOtpAndVerifyingItOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(SANTA);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(SANTA_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing());
        Intent toOtp = nextStarted(login);
        assertEquals(OtpActivity.class.getName(), toOtp.getComponent().getClassName());

        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        ((EditText) otp.findViewById(R.id.edt_otp)).setText(server.sentOtps.get(SANTA));
        otp.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> otp.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertNotNull(AdHelper.getPreference(AppConstants.TOKEN_KEY, RuntimeEnvironment.getApplication()));
    }
}
