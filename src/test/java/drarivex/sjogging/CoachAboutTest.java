/*
 * Drives the coach and feedback screens inside MainActivity under Robolectric, against the test
 * backend. The first test checks that a tapped hint or a typed question becomes a URL-encoded
 * search link carrying the device's country, opened through ContentActivity. The second test
 * checks that empty feedback is refused and that other feedback is sent with the signed-in mail
 * and the field is then cleared.
 */
package drarivex.sjogging;

import static drarivex.sjogging.TestSupport.app;
import static drarivex.sjogging.TestSupport.idle;
import static drarivex.sjogging.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoachAboutTest extends BackendTest {

    @Test
    public void coachOpensTheSearchPage() {
        MainActivity main = TestSupport.mainShowing(4);
        ListView hints = main.findViewById(R.id.nicki_list);
        // Position 1 taps the second hint, whose question appears encoded in the expected link.
        shadowOf(hints).performItemClick(1);
        // The lang parameter is the locale's country code, read at run time so the expected link
        // matches whatever locale the test runs under.
        String lang = app().getResources().getConfiguration().locale.getCountry();
        assertEquals("http://www.runner-site.example/csearch/How%20fast%20should%20I%20run%3F&android&ref=app&lang=" + lang,
                nextStarted(main).getStringExtra("feed"));

        main.findViewById(R.id.nicki_button).performClick();
        assertEquals("you aks me nothing?", ShadowToast.getTextOfLatestToast());
        // An empty question starts no activity, so nextStarted gives null.
        assertNull(nextStarted(main));
        ((TextView) main.findViewById(R.id.nicki_editText)).setText("trail shoes & socks");
        main.findViewById(R.id.nicki_button).performClick();
        Intent page = nextStarted(main);
        assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
        // The space becomes %20 and the ampersand becomes %26, so the ampersand cannot split the
        // query.
        assertEquals("http://www.runner-site.example/csearch/trail%20shoes%20%26%20socks&android&ref=app&lang=" + lang,
                page.getStringExtra("feed"));

        // setup() takes the activity through created, started and resumed, so by now the WebView
        // has been given its address.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, page).setup().get();
        android.webkit.WebView web = (android.webkit.WebView)
                ((android.view.ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getStringExtra("feed"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void feedbackCarriesTheSignedInMail() {
        TestSupport.signIn("ann@runner.example");
        MainActivity main = TestSupport.mainShowing(1);
        main.startFragment(new AboutFragment(), "Feedback");
        idle();
        main.findViewById(R.id.about_button2).performClick();
        assertEquals("http://www.app-homepage.example", nextStarted(main).getDataString());

        TextView field = main.findViewById(R.id.edit_feedback);
        main.findViewById(R.id.about_send).performClick();
        idle();
        assertEquals(app().getString(R.string.feedback_emptyform), ShadowToast.getTextOfLatestToast());
        field.setText("More maps, please");
        main.findViewById(R.id.about_send).performClick();
        idle();
        assertEquals(app().getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        // Each feedback entry the backend records is an array holding the sender's mail and then
        // the text.
        assertEquals("ann@runner.example", backend.feedback().get(0)[0]);
        assertEquals("More maps, please", backend.feedback().get(0)[1]);

        field.setText("And routes\nto share"); // a line break goes too
        main.findViewById(R.id.about_send).performClick();
        idle();
        // The line break arrives as a single space in the sent text.
        assertEquals("And routes to share", backend.feedback().get(1)[1]);
    }
}
