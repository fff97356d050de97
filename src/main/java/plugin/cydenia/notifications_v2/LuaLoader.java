/*
 * Exposes notification functions to Lua as a Corona plugin: invoke registers named functions under
 * the library name it receives, and most of them go through request, which reads a parameter table
 * from the Lua stack and calls the matching static method of Notifications. The plugin-load and
 * resume callbacks clear the status bar and expired stored data. The debug and exact-mode flags
 * are static and shared: SetDebugMode writes one value into this class, Notifications,
 * AlarmReceiver and shared_preferences. The schedule function takes positional arguments instead
 * of a table.
 */
package plugin.cydenia.notifications_v2;

import android.content.Context;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.lua_utils;
import com.cydenia.utils.shared_preferences;
import com.google.gson.Gson;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * The nested function classes are inner, non-static classes, so they reach request through this
 * instance.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String TAG = "plugin.notifications_v2 1.03";
    /**
     * Shared across the plugin; AlarmReceiver reads it once when that class is initialised.
     */
    static boolean debug_mode = false;
    /**
     * Holds a Lua registry reference or REFNIL; it is released in onExiting.
     */
    private int fListener;

    /**
     * Prints output if in debug mode
     *
     * @param text - text to print
     */
    private static void print_debug(String text) {
        if (debug_mode) System.out.println(TAG + ": " + text);
    }

    /**
     * Plugin constructor
     */
    public LuaLoader() {
        // Initialize variables.
        fListener = CoronaLua.REFNIL;

        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Implements the naef.JavaFunction interface method.
     * <p>
     * Here we perform the following:
     * <p>
     * 1. We tell Corona what's the name of our plugin.
     * 2. We register Lua functions implemented in this class with Corona.
     */
    @Override
    public int invoke(LuaState L) {
        // Lua sees each function under the name its getName returns, not by its position in this
        // array.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new schedule(),
                new cancel_all(),
                new SetDebugMode(),
                new SetExactMode(),
                new get_notifications_data(),
                new send_notification(),
                new schedule_notification(),
                new clear_notifications()
        };
        // Stack index 1 holds the library name given to the loader; registering under it and
        // returning 1 gives the caller one value back.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);
        return 1;
    }


    /**
     * Receives a notification when the plugin has been loaded and is
     * ready to start receiving notifications from Corona.
     * <p>
     * The CoronaRuntime returned will be valid until the plugin is unloaded.
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {
        print_debug("onLoaded");
        // Every plugin load starts by clearing the status bar and expired stored notifications.
        clear_expired_notifications();
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        print_debug("onStarted");
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        print_debug("onSuspended");
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        print_debug("onResumed");
        // Resuming repeats the load-time cleanup, so notifications left in the status bar while
        // the app was away are cleared when it returns.
        clear_expired_notifications();
    }


    @Override
    public void onExiting(CoronaRuntime runtime) {
        print_debug("onExiting");

        // Remove the Lua listener reference.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = CoronaLua.REFNIL;
    }

    /**
     * clear expired data and notifications
     */
    private void clear_expired_notifications() {
        // Uses the application context of the current Corona activity; with no activity or
        // context, nothing is cleared and only a debug line is printed.
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity != null) {
            Context context = coronaActivity.getApplicationContext();
            if (context != null) {
                Notifications.clear_status_bar(context);
                Notifications.clear_expired_data(context);
                print_debug("expired data cleared");
            } else print_debug("clear_expired_notifications no context");
        } else print_debug("clear_expired_notifications no activity");
    }

    /**
     * Use to set plugin debug mode
     */
    private class SetDebugMode implements NamedJavaFunction {

        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState L) {
            // The first argument is required; it is copied into Notifications and AlarmReceiver
            // because each keeps its own static flag.
            debug_mode = L.checkBoolean(1);
            Notifications.debug_mode = debug_mode;
            AlarmReceiver.debug_mode = debug_mode;

            // The optional second argument, defaulting to false, switches shared_preferences
            // logging separately from the plugin's own.
            boolean print_info = L.checkBoolean(2, false);
            shared_preferences.debug_mode = print_info;
            return 0;
        }
    }

    /**
     * Sets exact mode
     */
    private class SetExactMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetExactMode";
        }

        @Override
        public int invoke(LuaState L) {
            // Stored as a static flag in Notifications, so it holds for every later call made
            // through this plugin.
            Notifications.exact_mode = L.checkBoolean(1);
            return 0;
        }
    }

    /**
     * Request function
     *
     * @param L      - Lua state
     * @param action - supported actions: send_notification, schedule_notification, get_notifications_data, clear_notifications
     * @return result string of the action, or null
     */
    private String request(LuaState L, String action) {
        print_debug("request: " + action);
        // result stays null unless the action produces a string; only schedule_notification and
        // get_notifications_data can set it.
        String result = null;
        Context context;
        String group, tag, index;
        boolean expired;

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity == null) print_debug("no activity");
        else {
            if (action != null) {
                context = coronaActivity.getApplicationContext();
                if (context != null) {
                    String text;
                    String title;
                    // Every table-based function reads its arguments by key from a table at stack
                    // index 1.
                    lua_utils.lua_params lua_params = new lua_utils.lua_params(L, 1);
                    if (debug_mode) lua_params.print_params();

                    switch (action) {
                        case "send_notification":
                            title = lua_params.get_string("title");
                            text = lua_params.get_string("text");
                            Notifications.send_notification(context, text, title);
                            break;
                        case "schedule_notification":
                            title = lua_params.get_string("title");
                            text = lua_params.get_string("text");
                            group = lua_params.get_string("group");
                            tag = lua_params.get_string("tag");
                            index = lua_params.get_string("index");
                            // delay is a whole number of seconds, the same unit AlarmReceiver
                            // passes when rescheduling; index goes in the id slot, and the
                            // returned string is handed back to Lua.
                            result = Notifications.schedule_notification(context, lua_params.get_integer("delay"), text, title, group, tag, index);
                            break;
                        case "clear_notifications":
                            expired = lua_params.get_boolean("expired");
                            group = lua_params.get_string("group");
                            tag = lua_params.get_string("tag");
                            index = lua_params.get_string("index");

                            // Only the first filter present is used, checked in this order:
                            // expired, group, tag, index. With none present, all notifications are
                            // cleared. For example, {group="a", tag="b"} clears only group a.
                            if (expired) {
                                Notifications.clear_status_bar(context);
                                Notifications.clear_expired_data(context);
                            } else if (group != null) Notifications.clear_notifications_by_key(context, "group", group);
                            else if (tag != null) Notifications.clear_notifications_by_key(context, "tag", tag);
                            else if (index != null) Notifications.clear_notifications_by_key(context, "index", index);
                            else Notifications.clear_notifications(context);
                            break;
                        case "get_notifications_data":
                            String direction = lua_params.get_string("direction");
                            // Any value other than exactly "desc" falls back to "asc"; the
                            // comparison is case-sensitive, so "DESC" also gives ascending order.
                            if (direction == null || !direction.equals("desc")) direction = "asc";

                            ArrayList<Notifications.notification> data = Notifications.get_notifications_data(context, direction);

                            if (data != null) {
                                if (debug_mode) {
                                    for (Notifications.notification notification : data) {
                                        print_debug("----------------------");
                                        notification.print();
                                    }
                                }

                                try {
                                    // The list is turned into a JSON string with Gson; on failure
                                    // result stays null and Lua receives no value.
                                    result = new Gson().toJson(data);
                                } catch (Exception ex) {
                                    print_debug("print_data exception: " + ex.getLocalizedMessage());
                                    ex.printStackTrace();
                                }
                            } else print_debug("no data");
                            break;
                        default:
                            print_debug("bad request action: " + action);
                            break;
                    }
                } else print_debug("no context");
            } else print_debug("no action");
        }
        return result;
    }

    /**
     * Gets data about received notifications and scheduled notifications
     */
    private class get_notifications_data implements NamedJavaFunction {
        @Override
        public String getName() {
            return "get_notifications_data";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("get_notifications_data");
            String result = request(L, "get_notifications_data");
            // With a null result nothing is pushed, so the Lua caller gets nil.
            if (result != null) {
                L.pushString(result);
                return 1;
            }
            return 0;
        }
    }

    /**
     * Clears sent notifications
     */
    private class clear_notifications implements NamedJavaFunction {
        @Override
        public String getName() {
            return "clear_notifications";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("clear_notifications");
            // Any result is dropped; the function returns no values to Lua.
            request(L, "clear_notifications");
            return 0;
        }
    }

    /**
     * schedule future notification
     * REQUIRED: text, delay
     * OPTIONAL: title, group, tag, index
     */
    private class schedule_notification implements NamedJavaFunction {
        @Override
        public String getName() {
            return "schedule_notification";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("schedule_notification");
            // Returns to Lua the string from Notifications.schedule_notification, or nothing when
            // that is null or the request stopped early.
            String result = request(L, "schedule_notification");
            if (result != null) {
                L.pushString(result);
                return 1;
            }
            return 0;
        }
    }

    /**
     * sends the notification
     * REQUIRED: text
     * OPTIONAL: title
     */
    private class send_notification implements NamedJavaFunction {
        @Override
        public String getName() {
            return "send_notification";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("send_notification");
            request(L, "send_notification");
            return 0;
        }
    }

    private class cancel_all implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cancel_all";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("cancel_all");
            // Issues the same request as clear_notifications, so it takes the same optional
            // parameter table and filters.
            request(L, "clear_notifications");
            return 0;
        }
    }

    private class schedule implements NamedJavaFunction {
        @Override
        public String getName() {
            return "schedule";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("schedule");
            // first argument is the delay, second the text
            String delay = L.checkString(1, "");
            String text = L.checkString(2, "");

            // Get the activity reference
            CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null) print_debug("No activity");
            else {
                // For example, delay "30" schedules the text 30 seconds ahead with no title,
                // group, tag or id.
                int delay_seconds = Integer.parseInt(delay);
                Notifications.schedule_notification(coronaActivity.getApplicationContext(), delay_seconds, text, null, null, null, null);
            }
            return 0;
        }
    }
}
