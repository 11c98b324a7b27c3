/*
 * Robolectric tests drive the sign-in screen through its form, then check toasts, the stored mail
 * and the next started activity. open() builds and sets up a fresh LoginActivity. submit() picks a
 * form, types mail and password, presses the shared submit button and calls idle() before any
 * assertion. A mail stored by a successful register makes a later open() finish at once. For that
 * reason the second test clears the default preferences before opening another screen.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.app;
import static drarivex.sjogging.TestSupport.idle;
import static drarivex.sjogging.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import drarivex.sjogging.classes.Toolbox;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendTest {

    static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The form button is clicked before the fields are filled because it decides whether the
     * shared submit button registers or logs in.
     */
    static void submit(LoginActivity activity, int formButton, String mail, String pass) {
        activity.findViewById(formButton).performClick();
        ((TextView) activity.findViewById(R.id.signin_mail)).setText(mail);
        ((TextView) activity.findViewById(R.id.signin_password)).setText(pass);
        activity.findViewById(R.id.signin_submit).performClick();
        idle();
    }

    @Test
    public void registerThenLogInStoresTheMailAndOpensTheMainScreen() {
        LoginActivity activity = open();
        submit(activity, R.id.button_register, "ann@runner.example", "secret1");
        // Toolbox is built with a null first argument just to read the default stored under
        // "user_mail", which must now hold the registered mail.
        assertEquals("ann@runner.example", new Toolbox(null, app()).getDefaults("user_mail"));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the next start skips the screen
        LoginActivity again = open();
        // With the mail still stored, a second open finishes right away and starts MainActivity
        // without showing the form.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void formsShareOneButtonAndErrorsToastTheirCode() {
        LoginActivity activity = open();
        activity.findViewById(R.id.button_login).performClick();
        assertEquals(app().getString(R.string.login), ((Button) activity.findViewById(R.id.signin_submit)).getText());
        activity.findViewById(R.id.sign_in_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.display_menu).getVisibility());

        // Each row holds a mail, a password and the name of the string resource the toast must
        // show. An empty mail gives signup_e5, a mail without @ gives signup_e1, the
        // five-character "short" gives signup_e2 and a password with a space gives signup_e4.
        String[][] cases = {
            {"", "secret1", "signup_e5"},
            {"no-mail", "secret1", "signup_e1"},
            {"bob@runner.example", "short", "signup_e2"},
            {"bob@runner.example", "has space", "signup_e4"},
        };
        for (String[] c : cases) {
            submit(activity, R.id.button_register, c[0], c[1]);
            // The message id is looked up by name, so the table can hold resource names as plain
            // strings.
            int id = app().getResources().getIdentifier(c[2], "string", app().getPackageName());
            assertEquals(app().getString(id), ShadowToast.getTextOfLatestToast());
            activity.findViewById(R.id.sign_in_back).performClick();
        }
        // Bob is registered with a valid password. Then the default preferences are cleared, so
        // the next screen shows the form instead of finishing.
        submit(activity, R.id.button_register, "bob@runner.example", "secret1");
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        LoginActivity other = open();
        // A password other than the registered one toasts signup_e3, and the screen stays open.
        submit(other, R.id.button_login, "bob@runner.example", "wrong12");
        assertEquals(app().getString(R.string.signup_e3), ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
    }

    @Test
    public void skipAndPasswordForgotten() {
        LoginActivity activity = open();
        activity.findViewById(R.id.password_forgotten).performClick();
        // The forgotten-password button opens ContentActivity with the page address in the "feed"
        // extra.
        Intent page = nextStarted(activity);
        assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.runner-site.example/newpassword", page.getStringExtra("feed"));
        activity.findViewById(R.id.button_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Skip opens the main screen but stores no mail.
        assertNull(new Toolbox(null, app()).getDefaults("user_mail"));
    }

    @Test
    public void offlineSignInShowsConnectionLost() {
        // A null active network makes the device look offline, so sign-in toasts "connection lost"
        // and stores no mail.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity activity = open();
        submit(activity, R.id.button_login, "ann@runner.example", "secret1");
        assertEquals("connection lost", ShadowToast.getTextOfLatestToast());
        assertNull(new Toolbox(null, app()).getDefaults("user_mail"));
    }
}
