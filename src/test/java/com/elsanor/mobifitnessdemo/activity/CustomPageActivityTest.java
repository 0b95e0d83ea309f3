/*
 * Opens drawer pages in the web-view screen and compares the last URL the web view loaded. A plain
 * page gets the club id appended. A PDF is opened through an online viewer with its own URL
 * encoded. Once logged in, the page also gets the user's phone and card code.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustomPageActivityTest extends HomeScreenAppTest {

    @Test
    public void drawerPageCarriesTheClubAndPdfOpensInViewer() {
        StartActivity home = reachHome();
        clickText(home, "Club rules");
        CustomPageActivity page = followStartedActivity(CustomPageActivity.class);
        assertEquals("Club rules", page.getTitle().toString());
        // The club id is appended as a query parameter.
        assertEquals("https://localhost/stub/page/club-rules?clubId=1", loadedUrl(page));

        clickText(home, "Price list");
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=https%3A%2F%2Flocalhost%2Fstub%2Fpage%2Fprice-list.pdf",
                loadedUrl(followStartedActivity(CustomPageActivity.class)));
    }

    @Test
    public void loggedInPageCarriesPhoneAndCard() {
        StartActivity home = reachHome();
        logIn("79001112233", "anna2018");
        clickText(home, "Vacancies");
        // The phone's plus sign is encoded as %2B, and 1000001 is the logged-in account's card
        // code.
        assertEquals("https://localhost/stub/page/vacancies?phone=%2B79001112233&code_card=1000001&clubId=1",
                loadedUrl(followStartedActivity(CustomPageActivity.class)));
    }

    private static String loadedUrl(CustomPageActivity page) {
        // Robolectric's web view does not render; its shadow records the last URL passed to it.
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
