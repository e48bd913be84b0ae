/*
 * Robolectric tests for the launcher's static methods. Each method returns a boolean and sends
 * OnSuccess or OnError, with a text, to the game object OBJ. Tests first call a method with the
 * target app missing, then register a package with install and call it again. started pops the
 * intent the plug-in launched from the player activity. Contact tests read the batch that the
 * shadow content resolver recorded, and unityGot reads the newest Unity message.
 */
package com.lannevel.applauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherActivityTest {
    /**
     * Every expected message begins with this name, as in "Launcher.OnSuccess(...)".
     */
    private static final String OBJ = "Launcher";
    private Activity player;

    @Before
    public void startUnity() {
        player = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in launches from this activity, so started() must read its intents from player.
        UnityPlayer.currentActivity = player;
    }

    /** Installs pkg with one activity that answers the filter (a launcher entry when null). */
    private void install(String pkg, IntentFilter filter) throws Exception {
        // Every installed package gets a single activity, named pkg plus ".Main".
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(player.getPackageManager()).addActivityIfNotPresent(main);
        // A null filter makes the package launchable, through ACTION_MAIN with CATEGORY_LAUNCHER.
        if (filter == null) {
            filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Each call consumes one started intent and returns null when none is left, so tests call it
     * once per launch.
     */
    private Intent started() {
        return shadowOf(player).getNextStartedActivity();
    }

    /**
     * Returns the newest message sent to Unity, or null if there is none, because earlier messages
     * of the same test stay in ShadowLog.
     */
    private String unityGot() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void launchWhatsAppOpensItOnlyWhenInstalled() throws Exception {
        // Missing app: the method returns false, sends OnError, and starts nothing.
        assertFalse(AppLauncherActivity.LaunchWhatsApp(OBJ));
        assertEquals("Launcher.OnError(WhatsApp not installed.)", unityGot());
        assertNull(started());

        install("com.whatsapp", null);
        assertTrue(AppLauncherActivity.LaunchWhatsApp(OBJ));
        Intent intent = started();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals("com.whatsapp", intent.getComponent().getPackageName());
        assertEquals("Launcher.OnSuccess(WhatsApp Launched.)", unityGot());
    }

    @Test
    public void launchWhatsAppWithTextSendsItToWhatsApp() throws Exception {
        assertFalse(AppLauncherActivity.LaunchWhatsApp("hi", OBJ));
        assertEquals("Launcher.OnError(WhatsApp not installed.)", unityGot());

        install("com.whatsapp", null);
        // The text goes in EXTRA_TEXT. The intent names the package rather than a component.
        assertTrue(AppLauncherActivity.LaunchWhatsApp("Drone at 40m", OBJ));
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("Drone at 40m", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Launcher.OnSuccess(WhatsApp Launched.)", unityGot());
    }

    @Test
    public void launchTwitterViewsTheProfile() throws Exception {
        assertFalse(AppLauncherActivity.LaunchTwitter("dronedj", OBJ));
        assertEquals("Launcher.OnError(Twitter not installed.)", unityGot());

        install("com.twitter.android", null);
        assertTrue(AppLauncherActivity.LaunchTwitter("dronedj", OBJ));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("twitter://user?screen_name=dronedj"), intent.getData());
        assertEquals("Launcher.OnSuccess(Twitter Launched.)", unityGot());
    }

    @Test
    public void launchSmsAddressesTheDefaultSmsApp() {
        // SMS needs no installed app. With no default SMS package set, the intent names no
        // package, so any app that handles smsto: may take it.
        assertTrue(AppLauncherActivity.LaunchSMS("5551234", "Hello", OBJ));
        Intent intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("smsto:5551234"), intent.getData());
        assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(intent.getPackage());
        assertEquals("Launcher.OnSuccess(SMS Launched.)", unityGot());

        // Once a default SMS package exists, the next intent is sent to that package only.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        assertTrue(AppLauncherActivity.LaunchSMS("5559876", "Bye", OBJ));
        intent = started();
        assertEquals(Uri.parse("smsto:5559876"), intent.getData());
        assertEquals("com.example.sms", intent.getPackage());
    }

    @Test
    public void launchAppStartsTheInstalledPackage() throws Exception {
        assertFalse(AppLauncherActivity.LaunchApp("com.example.game", OBJ));
        assertEquals("Launcher.OnError(App not found.)", unityGot());

        install("com.example.game", null);
        assertTrue(AppLauncherActivity.LaunchApp("com.example.game", OBJ));
        Intent intent = started();
        assertEquals("com.example.game", intent.getComponent().getPackageName());
        // The launch intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Launcher.OnSuccess(App Launched.)", unityGot());
    }

    @Test
    public void launchAppWithParamsPutsEachPairAsAnExtra() throws Exception {
        assertFalse(AppLauncherActivity.LaunchAppWithParams("com.example.game", "a:b", OBJ));
        assertEquals("Launcher.OnError(App not found.)", unityGot());

        install("com.example.game", null);
        // The parameters are ';'-separated key:value pairs, so "level:3;mode:duel" gives the
        // extras level=3 and mode=duel.
        assertTrue(AppLauncherActivity.LaunchAppWithParams("com.example.game", "level:3;mode:duel", OBJ));
        Intent intent = started();
        assertEquals("com.example.game", intent.getComponent().getPackageName());
        assertEquals("3", intent.getStringExtra("level"));
        assertEquals("duel", intent.getStringExtra("mode"));
        assertEquals("Launcher.OnSuccess(App Launched.)", unityGot());

        // A pair without a colon is skipped; text after a second colon is dropped.
        assertTrue(AppLauncherActivity.LaunchAppWithParams("com.example.game", "nocolon;a:b:c", OBJ));
        // From "nocolon;a:b:c", the first part adds no extra and the second gives a=b.
        intent = started();
        assertFalse(intent.hasExtra("nocolon"));
        assertEquals("b", intent.getStringExtra("a"));
    }

    @Test
    public void openSettingsOpensEachScreen() {
        // Rows are indexed by SettingsOption ordinal, so their order must match the enum's
        // declaration order, 0 through 7.
        String[][] screens = {
            {Settings.ACTION_SETTINGS, "Settings Launched."},
            {Settings.ACTION_SOUND_SETTINGS, "Sound Settings Launched."},
            {Settings.ACTION_ACCESSIBILITY_SETTINGS, "Accessibility Settings Launched."},
            {Settings.ACTION_AIRPLANE_MODE_SETTINGS, "Airplane Settings Launched."},
            {Settings.ACTION_DATE_SETTINGS, "Date Settings Launched."},
            {Settings.ACTION_BLUETOOTH_SETTINGS, "Bluetooth Settings Launched."},
            {Settings.ACTION_WIFI_SETTINGS, "WIFI Settings Launched."},
            {Settings.ACTION_INPUT_METHOD_SETTINGS, "Keyboard Settings Launched."},
        };
        // Each option's ordinal is passed as the int that Unity would send.
        for (AppLauncherActivity.SettingsOption option : AppLauncherActivity.SettingsOption.values()) {
            assertTrue(AppLauncherActivity.OpenSettings(option.ordinal(), OBJ));
            assertEquals(screens[option.ordinal()][0], started().getAction());
            assertEquals("Launcher.OnSuccess(" + screens[option.ordinal()][1] + ")", unityGot());
        }

        // Clearing the log lets a null unityGot prove that option 8 sent Unity nothing.
        ShadowLog.reset();
        // 8 is one past the last ordinal, so the call returns false and neither launches nor
        // reports.
        assertFalse(AppLauncherActivity.OpenSettings(8, OBJ));
        assertNull(started());
        assertNull(unityGot());
    }

    @Test
    public void launchLinkedInViewsPersonOrCompanyInTheApp() throws Exception {
        // Type 0 opens a person's page under /in/, and type 1 opens a company page under
        // /company/.
        assertFalse(AppLauncherActivity.LaunchLinkedInApp("jane", 0, OBJ));
        assertEquals("Launcher.OnError(LinkedIn App not launched.)", unityGot());
        assertNull(started());

        install("com.linkedin.android", null);
        assertTrue(AppLauncherActivity.LaunchLinkedInApp("jane", 0, OBJ));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.linkedin.com/in/jane"), intent.getData());
        // The https link is pinned to the app's package, so it opens in the app and not in a
        // browser.
        assertEquals("com.linkedin.android", intent.getPackage());
        assertEquals("Launcher.OnSuccess(LinkedIn App Launched.)", unityGot());

        assertTrue(AppLauncherActivity.LaunchLinkedInApp("acme", 1, OBJ));
        assertEquals(Uri.parse("https://www.linkedin.com/company/acme"), started().getData());
    }

    @Test
    public void launchFacebookViewsProfilePageOrGroup() {
        String[] kinds = {"profile", "page", "group"};
        for (int type = 0; type < kinds.length; type++) {
            // Nothing is installed here, yet each call succeeds and starts an intent.
            assertTrue(AppLauncherActivity.LaunchFacebookApp("42", type, OBJ));
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse("fb://" + kinds[type] + "/42"), intent.getData());
            assertEquals("Launcher.OnSuccess(Facebook App Launched.)", unityGot());
        }
    }

    @Test
    public void launchEmailAppNeedsAnEmailApp() throws Exception {
        assertFalse(AppLauncherActivity.LaunchEmailApp("a@b.c", "Hi", "Body", OBJ));
        assertEquals("Launcher.OnError(Email App not found on device.)", unityGot());
        assertNull(started());

        // The filter must match the intent the plug-in builds: ACTION_SEND with CATEGORY_DEFAULT,
        // which implicit resolution needs, and the exact type "plain/text".
        IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataType("plain/text");
        install("com.example.mail", mail);
        assertTrue(AppLauncherActivity.LaunchEmailApp("pilot@drone.dj", "Flight", "See you", OBJ));
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("plain/text", intent.getType());
        assertArrayEquals(new String[]{"pilot@drone.dj"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Flight", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Launcher.OnSuccess(Email App Launched.)", unityGot());
    }

    /** The values of each batched operation, with the raw contact's id resolved to 7. */
    private ContentValues[] contactRows() {
        // The operations recorded for the contacts authority, in the order the plug-in batched
        // them.
        List<ContentProviderOperation> ops =
                shadowOf(player.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // A single result stands for the raw contact that operation 0 inserted. Back-references to
        // index 0 read id 7 from its URI.
        ContentProviderResult[] results = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))};
        ContentValues[] rows = new ContentValues[ops.size()];
        for (int i = 0; i < rows.length; i++) {
            // Passing i as the current index lets each later row's RAW_CONTACT_ID back-reference
            // resolve to 7.
            rows[i] = ops.get(i).resolveValueBackReferences(results, i);
        }
        return rows;
    }

    @Test
    public void addContactSavesTheGivenFields() {
        assertTrue(AppLauncherActivity.AddContact("Jane", "111", "222", "333", "j@x.io", OBJ));
        assertEquals("Launcher.OnSuccess(Contact saved.)", unityGot());
        ContentValues[] rows = contactRows();
        // Six rows: the raw contact, the name, three phones and the email.
        assertEquals(6, rows.length);
        assertTrue(rows[0].containsKey(ContactsContract.RawContacts.ACCOUNT_TYPE));
        assertEquals(StructuredName.CONTENT_ITEM_TYPE, rows[1].getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals("Jane", rows[1].getAsString(StructuredName.DISPLAY_NAME));
        assertEquals(Long.valueOf(7), rows[1].getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        // The three phone arguments are saved in order as mobile, home and work, in rows 2 to 4.
        int[] phoneTypes = {Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK};
        String[] numbers = {"111", "222", "333"};
        for (int i = 0; i < 3; i++) {
            assertEquals(Phone.CONTENT_ITEM_TYPE, rows[2 + i].getAsString(ContactsContract.Data.MIMETYPE));
            assertEquals(numbers[i], rows[2 + i].getAsString(Phone.NUMBER));
            assertEquals(Integer.valueOf(phoneTypes[i]), rows[2 + i].getAsInteger(Phone.TYPE));
        }
        assertEquals(Email.CONTENT_ITEM_TYPE, rows[5].getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals("j@x.io", rows[5].getAsString(Email.DATA));
    }

    @Test
    public void addContactSkipsNullFields() {
        assertTrue(AppLauncherActivity.AddContact("Bob", null, "222", null, null, OBJ));
        ContentValues[] rows = contactRows();
        // Null mobile, work and email are skipped, so the home phone moves up to row 2 and only
        // three rows remain.
        assertEquals(3, rows.length);
        assertEquals("Bob", rows[1].getAsString(StructuredName.DISPLAY_NAME));
        assertEquals("222", rows[2].getAsString(Phone.NUMBER));
        assertEquals(Integer.valueOf(Phone.TYPE_HOME), rows[2].getAsInteger(Phone.TYPE));
    }

    @Test
    public void launchGalleryViewsImagesOrVideosAndTellsUnity() {
        // Option 0 sets no type, option 1 views images and option 2 views videos.
        String[] types = {null, "image/*", "video/*"};
        for (int option = 0; option < types.length; option++) {
            assertTrue(AppLauncherActivity.LaunchGallery(option, OBJ));
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(types[option], intent.getType());
            assertEquals("Launcher.OnSuccess(Gallery Launched.)", unityGot());
        }
    }
}
