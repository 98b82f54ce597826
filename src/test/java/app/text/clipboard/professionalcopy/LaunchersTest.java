/*
 * Robolectric tests of the intents the launcher actions build from a piece of text: the action,
 * data URI and extras of each, including the fallbacks used when the text holds no number, address
 * or link. One test changes the device manufacturer field, so the field is saved when the test
 * instance is built and restored after each test.
 */
package app.text.clipboard.professionalcopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.text.clipboard.professionalcopy.launchers.BrowserAction;
import app.text.clipboard.professionalcopy.launchers.CalendarAction;
import app.text.clipboard.professionalcopy.launchers.DialAction;
import app.text.clipboard.professionalcopy.launchers.EmailAction;
import app.text.clipboard.professionalcopy.launchers.MapsAction;
import app.text.clipboard.professionalcopy.launchers.SmsAction;
import app.text.clipboard.professionalcopy.launchers.TranslateAction;

/** The intents the panel's launchers build from a text. */
@RunWith(RobolectricTestRunner.class)
public class LaunchersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance, before any test changes it, so tearDown can put it back.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    @Test
    public void phoneLaunchersTakeTheFirstNumberOrTheWholeText() {
        // Only the number found in the text is dialed, with the + and the spaces percent-encoded
        // in the tel: URI; text with no number is used whole.
        Intent dial = new DialAction().createIntent(context, "Call +1 650 555 0123 today", false);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:%2B1%20650%20555%200123", dial.getDataString());
        assertEquals("tel:reception", new DialAction().createIntent(context, "reception", false).getDataString());

        Intent sms = new SmsAction().createIntent(context, "Text 650-555-0123 hi", false);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The smsto: body carries the whole text, with its spaces encoded as +.
        assertEquals("smsto:650-555-0123?body=Text+650-555-0123+hi", sms.getDataString());
        // With the manufacturer set to HUAWEI the scheme becomes sms: instead of smsto:; the body
        // equals the number here because the text is only the number.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        assertEquals("sms:650-555-0123?body=650-555-0123", new SmsAction().createIntent(context, "650-555-0123", false).getDataString());
    }

    @Test
    public void emailMapsAndTranslatePutTheTextInTheirUri() {
        // Spaces around the address are trimmed, and the text extra is then empty.
        Intent mail = new EmailAction().createIntent(context, " anna@example.org ", false);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:anna@example.org", mail.getDataString());
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent body = new EmailAction().createIntent(context, "See you at 5", false);
        // Text with no address gives a bare mailto: and goes into the body extra instead.
        assertEquals("mailto:", body.getDataString());
        assertEquals("See you at 5", body.getStringExtra(Intent.EXTRA_TEXT));

        // Maps asks for a geo:0,0 URI with the text percent-encoded, the comma as %2C.
        assertEquals("geo:0,0?q=1%20Main%20St%2C%20Springfield", new MapsAction().createIntent(context, "1 Main St, Springfield", false).getDataString());

        TranslateAction translate = new TranslateAction();
        Intent web = translate.createIntent(context, "Bonjour à tous", false);
        // The accented character is sent as its UTF-8 bytes, with the source language set to auto
        // and the target to English.
        assertEquals("https://translate.google.com/m/translate?q=Bonjour%20%C3%A0%20tous&sl=auto&tl=en", web.getDataString());
        assertTrue(translate.closeAfterLaunch);
    }

    @Test
    public void browserAddsTheHttpPrefixAndCalendarInsertsAnEvent() {
        assertEquals("http://www.example.com/page", new BrowserAction().createIntent(context, "read www.example.com/page now", false).getDataString());
        // An address that already has a scheme is kept as it is, and text with no address is
        // prefixed whole.
        assertEquals("https://example.org", new BrowserAction().createIntent(context, "https://example.org", false).getDataString());
        assertEquals("http://reception", new BrowserAction().createIntent(context, "reception", false).getDataString());

        Intent event = new CalendarAction().createIntent(context, "Friday 10am", false);
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("vnd.android.cursor.dir/event", event.getType());
        // The raw text is passed as the start extra, with no date parsing.
        assertEquals("Friday 10am", event.getStringExtra("dtstart"));
    }
}
