package plugin.cydenia.notifications_v2;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ansca.corona.CoronaActivity;
import com.cydenia.utils.shared_preferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Notifications
{
    /**
     * Action suffixes are appended to the package name at use, e.g. "com.example.app" +
     * ACTION_SHOW gives "com.example.app.show_notification", so intents built in different methods
     * match only if both add the same suffix.
     */
    static final String ACTION_SHOW = ".show_notification";
    static final String ACTION_DELETE = ".delete_notification";
    static final String ACTION_CLICKED = ".clicked_notification";

    private static final String TAG = "plugin.notifications_v2.N 1.03";
    private static final String CHANNEL_ID = ".notifications_channel";
    /**
     * Every post from send_notification uses this id, so each new post replaces the previous one
     * and the status bar holds at most one notification from this class.
     */
    private static final Integer NOTIFICATION_ID = 1001;
    /**
     * Caps how many lines go into the inbox style; extra lines are dropped.
     */
    static final int MAX_STACKED_NOTIFICATIONS = 6;

    /**
     * Shared-preferences container holding one serialized notification record per id;
     * clear_notifications empties it as a whole.
     */
    static final String PREFERENCES_CONTAINER = "NOTIFICATIONS";

    /**
     * When true and on API 19+, alarms use setExact; otherwise set is used, which the system may
     * deliver late to batch alarms.
     */
    static boolean exact_mode = true;
    /**
     * Copied once when the class initialises, so a later change to LuaLoader.debug_mode does not
     * reach this field.
     */
    public static boolean debug_mode = LuaLoader.debug_mode;

    private static void print_debug(String message)
    {
        if(debug_mode)
        {
            System.out.println(TAG + ": " + message);
        }
    }

    /**
     * In-memory form of one stored record; fields keep their defaults when a key is absent or JSON
     * null.
     */
    static class notification
    {
        String title = null;
        String text = null;
        /**
         * Delay in seconds, as schedule_notification adds it with Calendar.SECOND.
         */
        Integer delay = 0;
        /**
         * Filled from the JSON key "index", which is also the preferences key the record is stored
         * under.
         */
        String id = null;
        boolean is_notification = false;
        /**
         * Wall-clock time in epoch milliseconds when the alarm is due; compared against
         * System.currentTimeMillis() and used by both comparators.
         */
        Long dispatch_time = 0L;
        String group = null;
        String tag = null;

        public notification()
        {
            print_debug("create empty notification");
        }

        /**
         * Parses a stored JSON record; a null string or a parse failure leaves is_notification
         * false, which every caller uses to skip the entry.
         */
        public notification(String str_data)
        {
            if(str_data != null)
            {
                try
                {
                    JsonParser parser = new JsonParser();
                    JsonObject obj = parser.parse(str_data).getAsJsonObject();

                    JsonElement tmp = obj.get("is_notification");
                    if (tmp != null && ! tmp.isJsonNull()) { is_notification = tmp.getAsBoolean(); }

                    // Other fields are read only for records flagged as notifications, so a record
                    // without that flag yields an object with all other fields at their defaults.
                    if(is_notification)
                    {
                        tmp = obj.get("title");
                        if (tmp != null && ! tmp.isJsonNull()) { title = tmp.getAsString(); }

                        tmp = obj.get("text");
                        if (tmp != null && ! tmp.isJsonNull()) { text = tmp.getAsString(); }

                        tmp = obj.get("delay");
                        if (tmp != null && ! tmp.isJsonNull()) { delay = tmp.getAsInt(); }

                        tmp = obj.get("index");
                        if (tmp != null && ! tmp.isJsonNull()) { id = tmp.getAsString(); }

                        tmp = obj.get("dispatch_time");
                        if (tmp != null && ! tmp.isJsonNull()) { dispatch_time = tmp.getAsLong(); }

                        tmp = obj.get("group");
                        if (tmp != null && ! tmp.isJsonNull()) { group = tmp.getAsString(); }

                        tmp = obj.get("tag");
                        if (tmp != null && ! tmp.isJsonNull()) { tag = tmp.getAsString(); }
                    }
                    else{ print_debug("not a notification"); }

                }
                catch (Exception e)
                {
                    print_debug("JSON parse exception: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }

        /**
         * Logs every field only when debug_mode is on, then formats dispatch_time as local
         * date-time; a default of 0 prints the epoch start.
         */
        void print()
        {
            if(debug_mode)
            {
                print_debug("id: " + id);
                print_debug("is_notification: " + is_notification);
                print_debug("title: " + title);
                print_debug("text: " + text);
                print_debug("group: " + group);
                print_debug("tag: " + tag);
                print_debug("delay: " + delay);
                print_debug("dispatch_time: " + dispatch_time);

                if(debug_mode && dispatch_time != null)
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(dispatch_time);
                    Date dispatch_date = cal.getTime();
                    String dispatch_string = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(dispatch_date);
                    print_debug("dispatch_string: " + dispatch_string);
                }
            }
        }
    }

    /**
     * Returns the parsed records from the container, optionally sorted, or null when the context
     * is missing, the map is null or any exception occurs, so callers must test for null.
     */
    static ArrayList<notification> get_notifications_data(Context context, String sort)
    {
        if(context != null)
        {
            notification item;
            ArrayList<notification> result = new ArrayList<>();

            try
            {
                Map<String, ?> items_map = shared_preferences.get_all(context, PREFERENCES_CONTAINER);
                if(items_map != null)
                {
                    for (Map.Entry<String, ?> entry : items_map.entrySet())
                    {
                        // Each stored value is turned into a string and parsed; values that are
                        // not notification records are filtered out below.
                        String raw = entry.getValue().toString();
                        item = new notification(raw);
                        if(item.is_notification)
                        {
                            result.add(item);
                        }
                    }

                    // "desc" orders latest dispatch first; any other non-null string orders
                    // earliest first; null keeps map iteration order, which has no defined order.
                    if(sort != null)
                    {
                        if(sort.equals("desc")){ Collections.sort(result, new sort_desc()); }
                        else { Collections.sort(result, new sort_asc()); }
                    }

                    // An empty container gives an empty list here, not null.
                    return result;
                }
            }
            catch (Exception e)
            {
                print_debug("get_notifications_data exception: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        else
        {
            print_debug("get_notifications_data no context");
        }

        // Reached on no context, a null map, or after an exception; a partial list is never
        // returned.
        return null;
    }

    /**
     * Deletes stored records whose due time has passed, e.g. with now at 10,000 ms a record due at
     * 9,500 is removed and one due at 12,000 stays; alarms and the status bar are not touched.
     */
    static void clear_expired_data(Context context)
    {
        if(context != null)
        {
            ArrayList<notification> data = get_notifications_data(context, "desc");
            if(data != null)
            {
                Long now = System.currentTimeMillis();
                for(notification item: data)
                {
                    // A record due exactly now counts as expired because of the <= test.
                    if(item.is_notification && item.dispatch_time <= now && item.id != null)
                    {
                        shared_preferences.remove_key(context, item.id, PREFERENCES_CONTAINER);
                    }
                }
            }
        }
        else { print_debug("clear_expired_data no context"); }
    }

    /**
     * Removes every notification this app has posted, not only the one with NOTIFICATION_ID.
     */
    static void clear_status_bar(Context context)
    {
        if(context != null)
        {
            NotificationManagerCompat noti_manager = NotificationManagerCompat.from(context);
            noti_manager.cancelAll();
        }
        else { print_debug("clear_status_bar no context"); }
    }

    /**
     * Registers the channel send_notification posts to; only needed from API 26, where posting to
     * an unknown channel shows nothing.
     */
    private static void create_notification_channel(Context context)
    {
        if(context != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                try
                {
                    String package_name = context.getPackageName();
                    // Same id formula as in send_notification; the two must stay in step or posts
                    // go to a channel that was never created.
                    String channel_id = package_name + CHANNEL_ID;
                    String channel_name = "Notifications";
                    String channel_description = "Local notifications";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(channel_id, channel_name, importance);
                    channel.setDescription(channel_description);

                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    // Recreating a channel with an existing id does not duplicate it, so calling
                    // this on every send is harmless.
                    if(notificationManager != null){notificationManager.createNotificationChannel(channel);}
                    print_debug("Creating notifications channel with id: " + channel_id + " with name: " + channel_name);
                }
                catch (Exception e)
                {
                    print_debug("Exception create_notification_channel");
                    e.printStackTrace();
                }
            }
            else{print_debug("No need to create channel - API less than 26 (" + Build.VERSION.SDK_INT + ")");}
        }
        else{print_debug("no context");}
    }

    /**
     * Splits one string into lines on "###", e.g. "Gold ready###Quest done" becomes two lines, and
     * hands them to the list overload.
     */
    static void send_notification(Context context, String text, String title)
    {
        print_debug("send_notification string");
        ArrayList<String> lines = new ArrayList<>(Arrays.asList(text.split("###")));
        send_notification(context, lines, title);
    }

    /**
     * Posts one notification whose collapsed text is the first line and whose expanded inbox view
     * shows up to MAX_STACKED_NOTIFICATIONS lines; returns without posting on null context or a
     * null or empty list.
     */
    static void send_notification(Context context, ArrayList<String> text, String title)
    {
        print_debug("send_notification");
        if(context != null)
        {
            if(text == null)
            {
                print_debug("null messages");
                return;
            }

            if(text.size() < 1)
            {
                print_debug("no messages");
                return;
            }

            String package_name = context.getPackageName();
            String content_title;

            // A null title falls back to the app string resource "notification_title", and to "Hi"
            // when that resource does not exist (getIdentifier returns 0).
            if(title == null)
            {
                int title_res_id = context.getResources().getIdentifier("notification_title", "string", package_name);
                if(title_res_id != 0)
                {
                    content_title = context.getResources().getString(title_res_id);
                }
                else
                {
                    content_title = "Hi";
                }
            }
            else
            {
                content_title = title;
            }

            // Looks up the status-bar icon by resource name in the app's package.
            int smallIconId = context.getResources().getIdentifier("corona_statusbar_icon_default", "drawable", package_name);
            create_notification_channel(context);
            String channel_id = package_name + CHANNEL_ID;

            Intent launch_intent = new Intent(context, CoronaActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing CoronaActivity to the front instead of
            // stacking a new one on a tap.
            launch_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final int flag_activity, flag_delete;

            // From Android 12 (API 31) each PendingIntent must state its mutability, so
            // FLAG_IMMUTABLE is added only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag_activity = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
                flag_delete = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flag_activity = PendingIntent.FLAG_CANCEL_CURRENT;
                flag_delete = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0 for this
            // intent before creating the new one.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch_intent, flag_activity);

            // setAutoCancel removes the notification when it is tapped; the delete intent set
            // below fires only when the user dismisses it.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id)
                    .setSmallIcon(smallIconId)
                    .setContentTitle(content_title)
                    .setContentText(text.get(0))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(content_title);

            // With eight lines only the first six are added; the loop still runs over the rest
            // without adding them.
            int lines_counter = 0;
            for(String line : text)
            {
                if(lines_counter < MAX_STACKED_NOTIFICATIONS)
                {
                    lines_counter += 1;
                    inboxStyle.addLine(line);
                }
            }

            builder.setStyle(inboxStyle);

            // Set Delete Intent on Notification
            Intent delete_intent = new Intent(context, AlarmReceiver.class);
            delete_intent.setAction(package_name + ACTION_DELETE);
            // Dismissing the notification sends a broadcast with the delete action to
            // AlarmReceiver.
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, delete_intent, flag_delete);
            builder.setDeleteIntent(deleteIntent);

            try
            {
                NotificationManagerCompat noti_manager = NotificationManagerCompat.from(context);
                // Only NullPointerException is caught here; any other exception from building or
                // posting propagates to the caller.
                noti_manager.notify(NOTIFICATION_ID, builder.build());
            }
            catch (NullPointerException e){ e.printStackTrace(); }
        }
        else { print_debug("no context"); }
    }

    /**
     * Stores a record and arms a broadcast that AlarmReceiver gets after delay seconds; returns
     * the id used, or null on no context, delay <= 0, no AlarmManager or any exception.
     */
    static String schedule_notification(Context context, int delay, String msg, String title, String group, String tag, String id)
    {
        print_debug("schedule_notification");
        if(context != null)
        {
            try
            {
                // Zero or negative delays are refused before anything is stored or scheduled.
                if(delay <= 0)
                {
                    print_debug("invalid delay: " + delay);
                    return null;
                }

                AlarmManager alarm_mng = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if(alarm_mng != null)
                {
                    // A null id gets a random UUID; passing an existing id overwrites that record
                    // and, through the matching PendingIntent below, replaces its pending alarm.
                    if(id == null){ id = UUID.randomUUID().toString(); }
                    // Due time is now plus delay seconds, e.g. delay 60 at 1,000,000 ms gives a
                    // dispatch_time of 1,060,000 ms.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.SECOND, delay);

                    JsonObject notification_data = new JsonObject();
                    notification_data.addProperty("title", title);
                    notification_data.addProperty("text", msg);
                    notification_data.addProperty("delay", delay);
                    notification_data.addProperty("index", id);
                    notification_data.addProperty("is_notification", true);
                    notification_data.addProperty("dispatch_time", calendar.getTimeInMillis());
                    notification_data.addProperty("group", group);
                    notification_data.addProperty("tag", tag);

                    String serialized = notification_data.toString();
                    // The record is saved before the alarm is armed, under the same id sent as
                    // "preferences_key" in the intent.
                    shared_preferences.save_string(context, id, serialized, PREFERENCES_CONTAINER);
                    print_debug("save msg_data (" + id + "): " + serialized);

                    String package_name = context.getPackageName();
                    Intent msg_intent = new Intent(context, AlarmReceiver.class);
                    msg_intent.putExtra("title", title);
                    msg_intent.putExtra("text", msg);
                    msg_intent.putExtra("preferences_key", id);
                    // PendingIntent matching compares action and data but not extras, so this
                    // per-id URI keeps alarms with different ids from replacing each other
                    // although all use request code 0.
                    msg_intent.setData(Uri.parse("custom://" + id));
                    msg_intent.setAction(package_name + ACTION_SHOW);

                    final int flag_msg_intent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag_msg_intent = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                    } else {
                        flag_msg_intent = PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                    // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same id and
                    // swaps in the new extras.
                    PendingIntent pending_msg_intent = PendingIntent.getBroadcast(context, 0, msg_intent, flag_msg_intent);

                    // AlarmManager drops any earlier alarm armed with an equal PendingIntent, so
                    // rescheduling an id leaves only the newest alarm.
                    if(exact_mode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {alarm_mng.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_msg_intent);}
                    else {alarm_mng.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_msg_intent);}
                    return id;
                }
                else
                {
                    print_debug("no alarm manager");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            print_debug("no context");
        }

        return null;
    }

    /**
     * Clears the status bar, cancels the alarm of every stored record, then empties the container.
     */
    static void clear_notifications(Context context)
    {
        print_debug("clear_notifications");
        if(context != null)
        {
            try
            {
                String package_name = context.getPackageName();
                // Status bar is cleared first, so already shown notifications go even if the alarm
                // step fails.
                clear_status_bar(context);

                AlarmManager alarm_mng = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if(alarm_mng != null)
                {
                    ArrayList<notification> notifications_data = get_notifications_data(context, null);
                    if(notifications_data != null)
                    {
                        for(notification item: notifications_data)
                        {
                            if(item.is_notification && item.id != null)
                            {
                                print_debug("cancel scheduled notification: " + item.id);

                                // Rebuilt with the same class, action and data URI as in
                                // schedule_notification; extras are left out because they do not
                                // affect matching.
                                Intent intent = new Intent(context, AlarmReceiver.class);
                                intent.setData(Uri.parse("custom://" + item.id));
                                intent.setAction(package_name + ACTION_SHOW);

                                final int flag_msg_intent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    flag_msg_intent = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                                } else {
                                    flag_msg_intent = PendingIntent.FLAG_UPDATE_CURRENT;
                                }

                                PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, intent, flag_msg_intent);
                                // Cancelling needs an equal PendingIntent, not the original
                                // object.
                                alarm_mng.cancel(pending_intent);
                            }
                        }
                    }
                }
                else
                {
                    print_debug("no alarm manager");
                }

                // Runs even when no AlarmManager is available, so records can be removed while
                // their alarms stay armed.
                shared_preferences.clear_all(context, PREFERENCES_CONTAINER);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            print_debug("no context");
        }
    }

    /**
     * Cancels and deletes every stored record whose field named by key equals value; the status
     * bar is left as it is.
     */
    static void clear_notifications_by_key(Context context, String key, String value)
    {
        print_debug("clear_notifications_by_key: " + key + " = " + value);
        if(key == null)
        {
            print_debug("no key provided");
            return;
        }

        if(value == null)
        {
            print_debug("no value provided");
            return;
        }

        if(context != null)
        {
            try
            {
                String package_name = context.getPackageName();
                AlarmManager alarm_mng = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if(alarm_mng != null)
                {
                    ArrayList<notification> notifications_data = get_notifications_data(context, null);
                    if(notifications_data != null)
                    {
                        for(notification item: notifications_data)
                        {
                            if(item.is_notification)
                            {
                                String key_data_value = null;
                                // Supported keys are "group", "tag" and "index", the last matching
                                // the record id.
                                switch (key)
                                {
                                    case "group":
                                        key_data_value = item.group;
                                        break;
                                    case "tag":
                                        key_data_value = item.tag;
                                        break;
                                    case "index":
                                        key_data_value = item.id;
                                        break;
                                    // For any other key key_data_value stays null, so nothing
                                    // matches and this message is logged once per record.
                                    default:
                                        print_debug("unsupported key: " + key);
                                }

                                // Match is case-sensitive and exact, and records with a null field
                                // never match.
                                if(key_data_value != null && key_data_value.equals(value))
                                {
                                    if(item.id != null)
                                    {
                                        print_debug("cancel scheduled notification by key: " + item.id);

                                        Intent intent = new Intent(context, AlarmReceiver.class);
                                        intent.setData(Uri.parse("custom://" + item.id));
                                        intent.setAction(package_name + ACTION_SHOW);

                                        final int flag_msg_intent;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            flag_msg_intent = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                                        } else {
                                            flag_msg_intent = PendingIntent.FLAG_UPDATE_CURRENT;
                                        }

                                        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, intent, flag_msg_intent);
                                        alarm_mng.cancel(pending_intent);

                                        // The record is removed only after its alarm is cancelled,
                                        // and only for matched records.
                                        shared_preferences.remove_key(context, item.id, PREFERENCES_CONTAINER);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    print_debug("no alarm manager");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            print_debug("no context");
        }
    }

    /**
     * Orders by dispatch_time, latest first: records due at 300 and 100 come out as 300 then 100,
     * and equal times compare as 0.
     */
    static class sort_desc implements Comparator<Notifications.notification>
    {
        @Override
        public int compare(Notifications.notification left, Notifications.notification right)
        {
            if(right.dispatch_time < left.dispatch_time){ return -1; }
            return (right.dispatch_time > left.dispatch_time) ? 1 : 0;
        }
    }

    /**
     * Orders by dispatch_time, earliest first: records due at 300 and 100 come out as 100 then
     * 300, and equal times compare as 0.
     */
    static class sort_asc implements Comparator<Notifications.notification>
    {
        @Override
        public int compare(Notifications.notification left, Notifications.notification right)
        {
            if(left.dispatch_time < right.dispatch_time){ return -1; }
            return (left.dispatch_time > right.dispatch_time) ? 1 : 0;
        }
    }
}
