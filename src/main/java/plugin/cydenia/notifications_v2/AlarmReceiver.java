/*
 * Handles three broadcasts: device boot, plus this app's show and delete actions, each built as
 * the package name joined with a suffix from Notifications. On boot it walks the stored
 * notification data, joins entries already due into one stacked notification, and reschedules
 * entries still in the future. On the show action it joins due texts and removes stored data for
 * due entries past the stack limit. On delete it asks Notifications to clear expired data.
 */
package plugin.cydenia.notifications_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydenia.utils.shared_preferences;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "plugin.notifications_v2.AR 1.03";
    /**
     * Copied from LuaLoader only when this class is initialised, so SetDebugMode writes this field
     * directly to change it later.
     */
    static boolean debug_mode = LuaLoader.debug_mode;

    private static void print_debug(String data) {
        if(debug_mode) System.out.println(TAG + ": " + data);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A missing action becomes a placeholder so the equals checks below cannot throw; the
            // placeholder matches no branch, so only logging happens.
            if(action == null) action = "unknown_action";
            print_debug("------------------------------------------------------------------");
            print_debug("intent action: " + action);
            print_debug("------------------------------------------------------------------");

            if (context == null) {
                print_debug("AlarmReceiver: no context");
                return;
            }

            String package_name = context.getPackageName();
            Long time_now_long = System.currentTimeMillis();
            // Prefixing with the package name means a broadcast matches only when it was built
            // with this app's package.
            String show_notifications_str = package_name + Notifications.ACTION_SHOW;
            String delete_notification_str = package_name + Notifications.ACTION_DELETE;

            if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                print_debug("StartUpBootReceiver BOOT_COMPLETED " + action);
                ArrayList<Notifications.notification> data = Notifications.get_notifications_data(context, "desc");
                if (data != null) {
                    //check if there are notifications not showed yet
                    ArrayList<String> new_notify_data = new ArrayList<>();
                    // The title of the first due entry, in the order returned for "desc", becomes
                    // the title of the combined notification.
                    String last_title = null;
                    boolean last_title_set = false;

                    for (Notifications.notification notification : data) {
                        if (notification.is_notification) {
                            if (notification.dispatch_time <= time_now_long) {
                                // Once the stack limit is reached, later due entries are skipped
                                // and keep their stored data.
                                if (new_notify_data.size() >= Notifications.MAX_STACKED_NOTIFICATIONS) continue;
                                new_notify_data.add(notification.text);
                                if (!last_title_set) {
                                    last_title_set = true;
                                    last_title = notification.title;
                                }
                            } else {
                                //reschedule again
                                String id = notification.id;
                                // The stored entry is removed by id before being scheduled again
                                // with the same id, text, title, group and tag.
                                if(id != null) shared_preferences.remove_key(context, id, Notifications.PREFERENCES_CONTAINER);
                                // The delay is the remaining time in whole seconds, truncated: an
                                // entry due 90500 ms from now is rescheduled 90 seconds ahead.
                                Notifications.schedule_notification(context,
                                        (int)((notification.dispatch_time - time_now_long)/1000),
                                        notification.text, notification.title, notification.group,
                                        notification.tag, notification.id);
                            }
                        }
                    }

                    if (new_notify_data.size() > 0)
                        Notifications.send_notification(context, new_notify_data, last_title);
                }
            } else if (action.equals(show_notifications_str)) {
                // The title comes from the intent extra rather than from the stored entries.
                String title = intent.getStringExtra("title");
                ArrayList<Notifications.notification> data = Notifications.get_notifications_data(context, "desc");

                if (data != null) {
                    //check if there are notifications not showed yet
                    ArrayList<String> new_notify_data = new ArrayList<>();

                    for (Notifications.notification notification : data) {
                        if (notification.is_notification && notification.dispatch_time <= time_now_long) {
                            if(new_notify_data.size() < Notifications.MAX_STACKED_NOTIFICATIONS) new_notify_data.add(notification.text);
                            else {
                                //ignore all till six, but remove data of others
                                String id = notification.id;
                                if(id != null) shared_preferences.remove_key(context, id, Notifications.PREFERENCES_CONTAINER);
                            }
                        }
                    }

                    // Nothing is shown when no stored entry is due yet.
                    if (new_notify_data.size() > 0)
                        Notifications.send_notification(context, new_notify_data, title);
                }
            } else if (action.equals(delete_notification_str)) {
                print_debug("notification cancelled");
                Notifications.clear_expired_data(context);
            }
            print_debug("------------------------------------------------------------------");
        } catch (Exception ex) {
            // Any exception is logged and swallowed, so onReceive returns normally.
            print_debug("Exception onReceive: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }
}
