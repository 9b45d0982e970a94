/*
 * Drives the real screens one after another inside the Robolectric sandbox, where starting an
 * activity only records its intent. Because of that, run builds each next screen itself from the
 * intent that waitForNext takes from the screen before. Both show and waitForNext pump the main
 * looper and sleep between rounds, which gives the app's background requests time to post their
 * results back. The current form and the pending intent carry the flow from step to step, and
 * print walks the same view tree that show renders into a PNG.
 */
package com.galvonia.chrtismasgifanim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.Activity.OtpActivity;
import com.galvonia.chrtismasgifanim.Activity.RegistrationActivity1;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Starts the app under Robolectric against a running backend (see README.md): LoginActivity,
 * then, when asked, a login (-Dmobile, -Dpassword) or a registration (-Dregister=name,mobile,
 * password,referral code), the OTP typed on standard input, and the home page. Prints the texts
 * each screen shows and saves a screenshot of it in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Running the class through JUnitCore lets RobolectricTestRunner build the Android sandbox
     * before run is called. Each failure's stack trace is printed, and the exit status is 0 only
     * when the test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Set before any activity is built, so every request the app makes goes to the chosen
        // backend.
        AppConstants.baseUrl = System.getProperty("backend", "http://localhost:8080/");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(login, "login");
        // With neither property set, only the login screen is shown and run returns at the final
        // else.
        String register = System.getProperty("register", ""), mobile = System.getProperty("mobile", "");
        Activity form = login;
        if (!register.isEmpty()) {
            // The value needs four comma-separated fields, or f[3] throws, and a comma inside a
            // field shifts the rest; "Rudolph,9123456789,reindeer,XMAS" gives name, mobile,
            // password and code in that order.
            String[] f = register.split(",");
            login.findViewById(R.id.tvRegistration).performClick();
            // The link's click only records an intent, so the registration form is built here.
            // form is rebound so that waitForNext reads what this screen starts, not the intent
            // the login screen recorded.
            form = Robolectric.buildActivity(RegistrationActivity1.class).setup().get();
            type(form, R.id.edt_username, f[0]);
            type(form, R.id.edt_mobile, f[1]);
            type(form, R.id.edt_pwd, f[2]);
            // The same password goes into the confirmation field so that the form's match check
            // passes.
            type(form, R.id.edt_cpwd, f[2]);
            type(form, R.id.edt_refralCode, f[3]);
            show(form, "registration");
            form.findViewById(R.id.btn_reg).performClick();
        } else if (!mobile.isEmpty()) {
            type(login, R.id.edt_mobile, mobile);
            type(login, R.id.edt_pwd, System.getProperty("password", ""));
            login.findViewById(R.id.btn_login).performClick();
        } else {
            return;
        }
        // null means the screen started nothing, for instance because the backend refused the
        // request and the screen stayed open.
        Intent next = waitForNext(form);
        if (next == null) {
            show(form, "refused");
            return;
        }
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, next).setup().get();
        show(otp, "otp");
        System.out.print("Type the OTP from the backend's log: ");
        // readLine gives null at the end of input, which makes trim throw; trim also drops
        // trailing spaces or a carriage return.
        type(otp, R.id.edt_otp, new BufferedReader(new InputStreamReader(System.in)).readLine().trim());
        otp.findViewById(R.id.btSubmit).performClick();
        next = waitForNext(otp);
        if (next == null) {
            show(otp, "otp-refused");
            return;
        }
        show(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "home");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs up to 500 rounds of about 20 ms, roughly ten seconds, and stops early once the screen
     * is finishing; the sleep gives background work real time to complete. getNextStartedActivity
     * removes the intent it returns, so a second call would not see it again.
     */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void show(Activity activity, String name) throws Exception {
        // A fixed 50 rounds, about one second, let pending UI updates land before the texts are
        // read and the view is drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        print(root);
        // The decor view is measured and laid out at exactly 480 by 800 pixels, so it has a size
        // to draw into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: target/screenshot-" + name + ".png");
    }

    /**
     * Depth-first walk that skips a hidden view together with all its children. A filled EditText
     * prints as its text in brackets, any other TextView as its plain text, and an empty EditText
     * as its hint in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            System.out.println("   " + (text instanceof EditText ? "[" + text.getText() + "]" : text.getText())
                    + (text.getHint() != null && text.getText().length() == 0 ? "(" + text.getHint() + ")" : ""));
        } else if (view instanceof EditText) {
            System.out.println("   [" + ((EditText) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
