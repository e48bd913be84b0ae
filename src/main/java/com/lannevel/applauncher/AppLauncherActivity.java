/*
 * Static helpers, called from Unity, that open other apps, system settings screens, the gallery
 * and email, or save a contact, all through UnityPlayer.currentActivity rather than this class's
 * own instance. The launchers first check that a target exists, using getLaunchIntentForPackage,
 * getPackageInfo or queryIntentActivities, then start an intent. Most paths report the outcome by
 * UnitySendMessage to OnSuccess or OnError on the object named by the caller, and also return it
 * as a boolean. Exceptions from starting activities are caught in most methods and turned into
 * OnError messages.
 */
package com.lannevel.applauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class AppLauncherActivity extends Activity {

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity, which this
     * method treats as not installed.
     */
    public static boolean LaunchWhatsApp(String objectName) {
        boolean isLaunched = false;
        Activity unityActiity = UnityPlayer.currentActivity;
        try {
            Intent intent = unityActiity.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            if (intent != null) {
                unityActiity.startActivity(intent);
                // OnSuccess only means startActivity returned without throwing; the other app's
                // own state is not checked.
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","WhatsApp Launched.");
                isLaunched = true;
            } else {
                UnityPlayer.UnitySendMessage(objectName,"OnError","WhatsApp not installed.");
            }
        } catch (Exception ex) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","WhatsApp not launched.");
        }
        return isLaunched;
    }

    public static boolean LaunchWhatsApp(String content, String objectName) {
        boolean isLaunched = false;
        Activity unityActiity = UnityPlayer.currentActivity;
        try {
            // Checks that WhatsApp is installed, then addresses the ACTION_SEND to it.
            Intent whatsappIntent = unityActiity.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            if (whatsappIntent != null) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                // setPackage limits resolution to WhatsApp, so no chooser appears. If it has no
                // plain-text ACTION_SEND handler, startActivity throws and the catch reports
                // OnError.
                sendIntent.setPackage("com.whatsapp");
                unityActiity.startActivity(sendIntent);
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","WhatsApp Launched.");
                isLaunched = true;
            } else {
                UnityPlayer.UnitySendMessage(objectName,"OnError","WhatsApp not installed.");
            }
        } catch (Exception ex) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","WhatsApp not launched.");
        }
        return isLaunched;
    }

    public static boolean LaunchTwitter(String profileName, String objectName) {
        boolean isLaunched = false;
        Activity unityActiity = UnityPlayer.currentActivity;
        try {
            Intent twitterIntent = unityActiity.getPackageManager().getLaunchIntentForPackage("com.twitter.android");
            if (twitterIntent != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="+profileName));
                // NEW_TASK starts the target in its own task instead of stacking it on the Unity
                // activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                unityActiity.startActivity(intent);
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Twitter Launched.");
                isLaunched = true;
            } else {
                UnityPlayer.UnitySendMessage(objectName,"OnError","Twitter not installed.");
            }
        } catch (Exception ex) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","Twitter not launched.");
        }
        return isLaunched;
    }

    @SuppressLint("NewApi")
    public static boolean LaunchSMS(String number, String body, String objectName) {
        boolean isLaunched = false;
        Activity unityActiity = UnityPlayer.currentActivity;
        try {
            // KITKAT (API 19) and later take this path. The smsto: URI carries the number, so
            // "5551234" becomes smsto:5551234, and the intent goes to the default SMS app when the
            // system reports one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(unityActiity);
                Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
                shareIntent.setType("text/plain");
                Uri uri = Uri.parse( "smsto:" + number );
                shareIntent.setData(uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);

                // With no default SMS package the intent is left open to any matching app.
                if (defaultSmsPackage != null) {
                    shareIntent.setPackage(defaultSmsPackage);
                }
                unityActiity.startActivity(shareIntent);
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","SMS Launched.");
                isLaunched = true;
            } else {
                // Earlier releases use the mms-sms directory type with address and sms_body extras
                // instead of a URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", number);
                intent.putExtra("sms_body",body);
                unityActiity.startActivity(intent);
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","SMS Launched.");
                isLaunched = true;
            }
        } catch (Exception ex) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","SMS not launched.");
        }
        return isLaunched;
    }

    public static boolean LaunchApp(String packageName, String objectName) {
        boolean isLaunched = false;
        Activity unityActiity = UnityPlayer.currentActivity;
        try {
            PackageManager packageManager = unityActiity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                unityActiity.startActivity(intent);
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","App Launched.");
                isLaunched = true;
            } else {
                UnityPlayer.UnitySendMessage(objectName,"OnError","App not found.");
            }
        } catch (Exception ex) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","App not launched.");
        }
        return isLaunched;
    }

    /**
     * Same as LaunchApp, but first adds String extras parsed from params.
     */
    public static boolean LaunchAppWithParams(String packageName, String params, String objectName) {
        boolean isLaunched = false;
        Activity unityActiity = UnityPlayer.currentActivity;
        try {
            PackageManager packageManager = unityActiity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // params takes the form "key:value;key:value". For example, "level:3;mode:easy"
                // adds level="3" and mode="easy". A part without a colon is skipped, and "a:b:c"
                // adds only a="b". A null params throws inside the try and is reported as "App not
                // launched".
                String[] parameters = params.split(";");
                for (String parameter : parameters) {
                    String[] keyValuePair = parameter.split(":");
                    if (keyValuePair.length > 1)
                        intent.putExtra(keyValuePair[0],keyValuePair[1]);
                }
                unityActiity.startActivity(intent);
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","App Launched.");
                isLaunched = true;
            } else {
                UnityPlayer.UnitySendMessage(objectName,"OnError","App not found.");
            }
        } catch (Exception ex) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","App not launched.");
        }
        return isLaunched;
    }

    /**
     * Unity passes these ordinals as the int option of OpenSettings, DEFAULT 0 through KEYBOARD 7;
     * reordering or inserting values changes which screen each int opens.
     */
    public enum SettingsOption {
        DEFAULT,
        SOUND_SETTING,
        ACCESSBILITY_SETTING,
        AIRPLANE_MODE_SETTING,
        DATE_SETTING,
        BLUETOOTH_SETTING,
        WIFI,
        KEYBOARD
    }
    /**
     * An option outside 0–7 matches no branch, so nothing starts, no message is sent, and false is
     * returned.
     */
    public static boolean OpenSettings(int option, String objectName) {
        Activity unityActiity = UnityPlayer.currentActivity;
        boolean isLaunched = false;
        try {
            if (option == SettingsOption.DEFAULT.ordinal()) {
                unityActiity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Settings Launched.");
                isLaunched = true;
            } else if (option == SettingsOption.SOUND_SETTING.ordinal()) {
                unityActiity.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Sound Settings Launched.");
                isLaunched = true;
            } else if (option == SettingsOption.ACCESSBILITY_SETTING.ordinal()) {
                unityActiity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Accessibility Settings Launched.");
                isLaunched = true;
            } else if (option == SettingsOption.AIRPLANE_MODE_SETTING.ordinal()) {
                unityActiity.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Airplane Settings Launched.");
                isLaunched = true;
            } else if (option == SettingsOption.DATE_SETTING.ordinal()) {
                unityActiity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Date Settings Launched.");
                isLaunched = true;
            } else if (option == SettingsOption.BLUETOOTH_SETTING.ordinal()) {
                unityActiity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Bluetooth Settings Launched.");
                isLaunched = true;
            } else if (option == SettingsOption.WIFI.ordinal()) {
                unityActiity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","WIFI Settings Launched.");
                isLaunched = true;
            } else if (option == SettingsOption.KEYBOARD.ordinal()) {
                unityActiity.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Keyboard Settings Launched.");
                isLaunched = true;
            }
        } catch (Exception ex) {
            // The exception message is appended so Unity can see why the screen did not open.
            UnityPlayer.UnitySendMessage(objectName,"OnError","Setting could not be launched. Error : "+ ex.getMessage());
        }
        return isLaunched;
    }

    /**
     * accountType 1 picks the company path and any other value the personal "in" path; for
     * example, profileId "x" with type 1 gives the path company/x.
     */
    public static boolean LaunchLinkedInApp(String profileId, int accountType, String objectName) {
        Activity unityActiity = UnityPlayer.currentActivity;
        String mAccountPath = "in";
        if(accountType == 0)
        {
            mAccountPath = "in";
        }
        else if(accountType == 1)
        {
            mAccountPath = "company";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.linkedin.com/"+mAccountPath+"/"+profileId));

        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Throws NameNotFoundException when the LinkedIn app is absent, which skips the launch
            // and goes straight to the OnError branch.
            unityActiity.getPackageManager().getPackageInfo("com.linkedin.android", 0);
            intent.setPackage("com.linkedin.android");
            unityActiity.startActivity(intent);
            UnityPlayer.UnitySendMessage(objectName,"OnSuccess","LinkedIn App Launched.");
            return true;
        } catch(Exception ex) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","LinkedIn App not launched.");
        }
        return false;
    }

    public static boolean LaunchFacebookApp(String profileId, int type, String objectName) {
        Activity unityActiity = UnityPlayer.currentActivity;
        String mProfileTypeValue = "";
        if (type==0) {
            mProfileTypeValue = "profile";
        } else if (type==1) {
            mProfileTypeValue = "page";
        } else if (type == 2) {
            mProfileTypeValue = "group";
        }
        try {
            // No installed check comes first: when nothing handles the fb: URI, startActivity
            // throws and the catch reports OnError with the exception text.
            unityActiity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://"+mProfileTypeValue+"/"+profileId)));
            UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Facebook App Launched.");
            return true;
        } catch (Exception ex) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","Facebook App Not Launched.\n"
                    +ex.getMessage());
        }
        return false;
    }

    public static boolean LaunchEmailApp(String email, String subject, String body, String objectName) {
        Activity unityActiity = UnityPlayer.currentActivity;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // EXTRA_EMAIL takes a String array of recipients, so the single address is wrapped in a
        // one-element array.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        PackageManager packageManager = unityActiity.getPackageManager();
        // Lists the activities that could take this send intent; an empty list means no suitable
        // app, and nothing is started.
        List emailActivities = packageManager.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (emailActivities.isEmpty()) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","Email App not found on device.");
            return false;
        }
        unityActiity.startActivity(emailIntent);
        UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Email App Launched.");
        return true;
    }

    /**
     * Builds one batch of provider operations: first a raw contact, then one data row for each
     * non-null field. Each null field is skipped, so all-null input inserts only the raw contact.
     * Phones are typed mobile, home and work in argument order, and the email is typed work. Any
     * exception from applyBatch, such as a missing contacts permission, becomes OnError with its
     * message.
     */
    public static boolean AddContact(String name, String phone_1,String phone_2, String phone_3,
                                     String email, String objectName) {

        Activity unityActiity = UnityPlayer.currentActivity;
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();

        // Null account type and name give a device-local contact that no sync account owns.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        if (name != null) {
            // The back-reference takes RAW_CONTACT_ID from the result of operation 0, so the raw
            // contact insert has to stay first in ops.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }

        //------------------------------------------------------ Mobile Number
        if (phone_1 != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone_1)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        //------------------------------------------------------ Home Numbers
        if (phone_2 != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone_2)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .build());
        }

        //------------------------------------------------------ Work Numbers
        if (phone_3 != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone_3)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .build());
        }

        //------------------------------------------------------ Email
        if (email != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // Asking the Contact provider to create a new contact
        try {
            unityActiity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Contact saved.");
            return true;
        } catch (Exception e) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","Contact not saved.\n" + e.getMessage());
        }
        return false;
    }

    /**
     * Passed as the int option of LaunchGallery: DEFAULT 0, IMAGE 1, VIDEO 2.
     */
    public enum GalleryContent {
        DEFAULT,
        IMAGE,
        VIDEO
    }

    /**
     * DEFAULT, or any other unmatched int, leaves the MIME type unset, so the ACTION_VIEW intent
     * carries no data or type. Failure to resolve it is reported through the catch.
     */
    public static boolean LaunchGallery(int option, String objectName) {
        try {
            Activity unityActiity = UnityPlayer.currentActivity;
            Intent galleryAppIntent = new Intent();
            galleryAppIntent.setAction(Intent.ACTION_VIEW);
            if (option == GalleryContent.IMAGE.ordinal()) {
                galleryAppIntent.setType("image/*");
            } else if (option == GalleryContent.VIDEO.ordinal()) {
                galleryAppIntent.setType("video/*");
            }
            // setFlags replaces all flags, so NEW_TASK is the only one set.
            galleryAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            unityActiity.startActivity(galleryAppIntent);
            UnityPlayer.UnitySendMessage(objectName,"OnSuccess","Gallery Launched.");
            return true;
        } catch(Exception e) {
            UnityPlayer.UnitySendMessage(objectName,"OnError","Gallery nnot launched.\n" + e.getMessage());
        }
        return false;
    }
}
