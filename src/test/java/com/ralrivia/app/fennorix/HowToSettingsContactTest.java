/*
 * Robolectric tests for the screens that MainActivity's navigation drawer opens (manual, settings,
 * about, contact) and for the locale rules behind fonts and page addresses. The drawer helper
 * calls Main's item handler and returns the screen that opens. Checks read stored values through
 * Shared and Utils, font families through the legacy Typeface shadow, and loaded pages through the
 * WebView shadow and real URL fetches. Settings and the locale test change the stored language,
 * which Fonts and Var then read.
 */
package com.ralrivia.app.fennorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrivia.app.fennorix.details.nav.AboutActivity;
import com.ralrivia.app.fennorix.howtouse.HowToUseActivity;
import com.ralrivia.app.fennorix.utilities.Fonts;
import com.ralrivia.app.fennorix.utilities.Shared;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** How to use, settings, about and contact us, with the locale rules. */
@RunWith(RobolectricTestRunner.class)
public class HowToSettingsContactTest {

    /** The manual item lists the posts; a post shows its body, its image and the other posts. */
    @Test
    public void howToUse() {
        HowToUseActivity howTo = (HowToUseActivity) drawer(AppHost.start(), R.id.nav_manual);
        RecyclerView posts = howTo.findViewById(R.id.useRecyclerView);
        // The titles are read with texts, which binds a fresh holder for each adapter item, so the
        // list matches even if some rows are not laid out.
        assertTrue(AppHost.await(() -> texts(posts).equals(List.of("How to post an ad", "How to find a shop", "How to contact a seller"))));
        // Scrolling and then idling lets position 1 be laid out; findViewHolderForAdapterPosition
        // gives null for an item without a laid-out holder.
        posts.scrollToPosition(1);
        idle(100);
        AppHost.click(posts.findViewHolderForAdapterPosition(1).itemView);
        idle(100);
        assertEquals("The home map shows the cities that have shops or workshops. Tap a city to list its shops.",
                ((TextView) howTo.findViewById(R.id.useDetailsView)).getText().toString());
        // The post that was opened drops out of the list, so of the three titles only the first
        // and third remain, in their order.
        assertEquals(List.of("How to post an ad", "How to contact a seller"), texts(howTo.findViewById(R.id.useRecyclerView)));
        // The image is set some time after the text, so the test waits for a drawable.
        assertTrue(AppHost.await(() -> ((ImageView) howTo.findViewById(R.id.useImageView)).getDrawable() != null));
    }

    /**
     * The notifications switch shows the stored setting (on until turned off) each time Settings
     * opens, and stores each change; choosing Arabic stores "ar" and restarts Main, which then
     * shows the Arabic strings and fonts; FAQ and Terms open the Arabic pages the backend serves.
     */
    @Test
    public void settings() throws Exception {
        MainActivity start = AppHost.start();
        Activity settings = drawer(start, R.id.nav_settings);
        Switch notifications = settings.findViewById(R.id.notificationSwitch);
        // A fresh install has stored nothing, and the switch shows on.
        assertTrue(notifications.isChecked());
        AppHost.click(notifications);
        // Reading the setting through Shared checks that the tap was stored, not only that the
        // switch moved.
        assertFalse(new Shared(settings).getNotification());
        // Settings is opened again from the same Main each time, so each check reads the switch as
        // a new screen sets it up.
        Switch reopened = drawer(start, R.id.nav_settings).findViewById(R.id.notificationSwitch);
        assertFalse(reopened.isChecked());
        AppHost.click(reopened);
        assertTrue(new Shared(settings).getNotification());
        assertTrue(((Switch) drawer(start, R.id.nav_settings).findViewById(R.id.notificationSwitch)).isChecked());

        // The first Settings screen is still the one used here, and it is that screen that is
        // expected to finish below.
        AppHost.click(settings.findViewById(R.id.languageSettingButton));
        AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.arabicButton));
        assertEquals("ar", Utils.getLocale(settings));
        assertTrue(settings.isFinishing());
        // The next screen to open is a new Main, and its title and font show that Arabic took
        // effect.
        MainActivity main = (MainActivity) AppHost.openNext();
        TextView title = main.findViewById(R.id.titleToolbar);
        assertEquals("الرئيسية", title.getText().toString());
        assertEquals("fonts/FrutigerLTArabic-65Bold.ttf", font(title.getTypeface()));

        Activity arabic = drawer(main, R.id.nav_settings);
        assertEquals("الإعدادات", ((TextView) arabic.findViewById(R.id.titleToolbar)).getText().toString());
        // The same checks run for FAQ and Terms; for FAQ the expected address ends in "faqs", for
        // Terms in "terms".
        for (int button : new int[] {R.id.faqButton, R.id.termsAndCondButton}) {
            AppHost.click(arabic.findViewById(button));
            Activity web = AppHost.openNext();
            String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals(Var.BASE_FENNORIX + "ar/" + (button == R.id.faqButton ? "faqs" : "terms"), url);
            // The address is fetched for real, and the page must be marked lang="ar".
            try (InputStream page = new URL(url).openStream()) {
                assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("lang=\"ar\""));
            }
        }
    }

    /** The gears item opens the about screen. */
    @Test
    public void about() {
        Activity about = drawer(AppHost.start(), R.id.nav_gears);
        assertTrue(about instanceof AboutActivity);
        assertEquals("About us", ((TextView) about.findViewById(R.id.titleToolbar)).getText().toString());
    }

    /**
     * Each of the four fields is required (snackbar, nothing sent); a full form is sent and the
     * server's "sent" shows "message sent"; the map image opens a map at the shown point.
     */
    @Test
    public void contactUs() {
        Activity contact = drawer(AppHost.start(), R.id.nav_contact);
        int[] fields = {R.id.nameContactEdit, R.id.emailContactEdit, R.id.phoneContactEdit, R.id.messageContactEdit};
        String[] values = {"Hana", "hana@fennorix.test", "01234567890", "Please add more workshops in Giza."};
        // The index empty runs from 0 to 4. For 0 to 3 the field at that index is cleared (for
        // example empty = 2 blanks the phone) and the rest are filled. For 4 no field matches, so
        // the full form is sent.
        for (int empty = 0; empty <= fields.length; empty++) {
            for (int i = 0; i < fields.length; i++)
                ((TextView) contact.findViewById(fields[i])).setText(i == empty ? "" : values[i]);
            AppHost.click(contact.findViewById(R.id.sendMessageButton));
            if (empty < fields.length) {
                // No started service was recorded, and the error_sign_up snackbar is shown.
                assertNull(shadowOf(AppHost.app()).peekNextStartedService());
                assertEquals(contact.getString(R.string.error_sign_up), snackbar(contact));
                // Four seconds of main-looper time pass before the next round fills the form and
                // reads its snackbar.
                idle(4000);
            }
        }
        assertTrue(AppHost.await(() -> contact.getString(R.string.message_sent).equals(snackbar(contact))));
        // Exactly one reply counted for "contact_id" shows that only the full form reached the
        // server.
        assertEquals(1, AppHost.replies("contact_id"));

        AppHost.click(contact.findViewById(R.id.staticMapView));
        Intent map = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI puts the point both as the map centre and as the query.
        assertEquals("geo:24.4,46.71667?q=24.4,46.71667", map.getDataString());
    }

    /**
     * Fonts and the FAQ/terms addresses follow the language: Arabic (here the device's, none being
     * stored), a stored "en", and any other stored language (English fonts, its own page address,
     * which the backend serves in English).
     */
    @Test
    public void localeOfFontsAndPages() throws Exception {
        // AppHost.useServer is called before the page fetch at the end, which needs it.
        AppHost.useServer();
        Context c = AppHost.app();
        // With no language stored, the Arabic default locale picks the Arabic fonts and the "ar/"
        // page addresses.
        Locale.setDefault(new Locale("ar"));
        assertEquals("fonts/FrutigerLTArabic-65Bold.ttf", Fonts.fontPathSemiBold(c));
        assertEquals("fonts/FrutigerLTArabic55Roman.ttf", font(Fonts.typeFaceRegular(c)));
        assertEquals(Var.BASE_FENNORIX + "ar/faqs", Var.getFaqUrl(c));
        // A stored "en" wins over the Arabic default: English fonts and the "en/" address.
        Utils.setLocale(c, "en");
        assertEquals("fonts/OpenSansSemiboldItalic.ttf", Fonts.fontPathSemiBold(c));
        assertEquals("fonts/OpenSansRegular.ttf", font(Fonts.typeFaceRegular(c)));
        assertEquals(Var.BASE_FENNORIX + "en/terms", Var.getTerms(c));
        // "fr" gets the English fonts but keeps "fr/" in the address; the fetched page is then
        // checked for lang="en".
        Utils.setLocale(c, "fr");
        assertEquals("fonts/OpenSansSemiboldItalic.ttf", Fonts.fontPathSemiBold(c));
        assertEquals("fonts/OpenSansRegular.ttf", font(Fonts.typeFaceRegular(c)));
        assertEquals(Var.BASE_FENNORIX + "fr/faqs", Var.getFaqUrl(c));
        try (InputStream page = new URL(Var.getFaqUrl(c)).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("lang=\"en\""));
        }
    }

    // ---- helpers ----

    /** Picks a drawer item and opens the screen it starts. */
    private static Activity drawer(MainActivity main, int item) {
        // Calls the activity's selection handler with the menu item directly, without opening the
        // drawer, then takes the screen that starts.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        Activity next = AppHost.openNext();
        assertNotNull(next);
        return next;
    }

    private static String font(Typeface typeface) {
        // The shadow's family name holds the asset path the Typeface was made from, which is what
        // the tests compare.
        return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(R.id.categoryNameView)).getText().toString());
        }
        return out;
    }

    private static String snackbar(Activity activity) {
        // The snackbar's text view comes from the design support library, so its id is taken from
        // that library's R class.
        return AppHost.shownText(activity, android.support.design.R.id.snackbar_text);
    }
}
