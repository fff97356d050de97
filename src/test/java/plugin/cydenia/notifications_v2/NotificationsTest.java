/*
 * Checks the notifications plugin: direct posts, scheduled records kept in storage, and their
 * alarms, reboot handling and dismissals. Each record becomes an exact RTC_WAKEUP alarm at its
 * dispatch_time. Firing an alarm posts one inbox-style notification of the due texts. Dismissing
 * that notification, app resume, a module reload or an expired clear removes due records, while
 * boot posts due texts and re-arms the rest. Time moves only through the Robolectric shadow clock,
 * and alarms are fired by hand through ShadowAlarmManager, so every step runs in order on the test
 * thread.
 */
package plugin.cydenia.notifications_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cydenia.LuaHost;
import com.cydenia.utils.shared_preferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Instrumenting the plugin's package lets its System.currentTimeMillis calls read the shadow clock
 * that passSeconds advances.
 */
@org.robolectric.annotation.Config(instrumentedPackages = "plugin.cydenia.notifications_v2")
public class NotificationsTest extends LuaHost {
    /**
     * Shadow of the activity's AlarmManager, set up before each test, through which alarms are
     * inspected and fired by hand.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notification_manager;

    @Before
    public void requirePlugin() {
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notification_manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        lua("n = require 'plugin.cydenia.notifications_v2'");
    }

    private List<Notification> posted() {
        return shadowOf(notification_manager).getAllNotifications();
    }

    private static String[] lines(Notification notification) {
        // Reads the inbox-style lines; a notification without them would throw here.
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String[] result = new String[lines.length];
        for (int i = 0; i < lines.length; i++) result[i] = lines[i].toString();
        return result;
    }

    private JsonArray records(String direction) {
        // The direction is spliced into Lua source and the JSON the module returns is parsed into
        // records.
        return JsonParser.parseString(lua("return n.get_notifications_data{direction = '" + direction + "'}")).getAsJsonArray();
    }

    private List<String> texts(String direction) {
        List<String> texts = new ArrayList<>();
        // records() is run again for every index, so each pass parses the JSON afresh.
        for (int i = 0; i < records(direction).size(); i++) texts.add(records(direction).get(i).getAsJsonObject().get("text").getAsString());
        return texts;
    }

    private String schedule(int delay, String text, String extra) {
        // extra must begin with a comma, or be empty, since it is spliced into the Lua table
        // constructor; a Lua nil comes back as Java null.
        return lua("return n.schedule_notification{delay = " + delay + ", text = '" + text + "'" + extra + "}");
    }

    private static void passSeconds(long seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }

    @Test
    public void sendNotificationPostsTitleTextAndInboxLines() {
        // '###' separates inbox lines, and the first line also becomes the main text.
        lua("n.send_notification{text = 'Feed Rex###Walk Rex', title = 'Pet clinic'}");

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Pet clinic", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Feed Rex", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new String[] {"Feed Rex", "Walk Rex"}, lines(notification));
        // The delete intent is used later to check that dismissing clears the due records.
        assertNotNull(notification.deleteIntent);
    }

    @Test
    public void sendNotificationKeepsSixLinesAndFallsBackToHi() {
        lua("n.send_notification{text = '1###2###3###4###5###6###7'}");

        Notification notification = posted().get(0);
        // With no title the notification falls back to Hi, and lines past the sixth are dropped.
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals(new String[] {"1", "2", "3", "4", "5", "6"}, lines(notification));
    }

    @Test
    public void scheduleNotificationStoresTheRecordAndSetsAnExactAlarm() {
        long now = ShadowSystem.currentTimeMillis();
        String id = schedule(3600, "Feed Rex", ", title = 'Pets', group = 'food', tag = 'daily'");

        JsonObject record = records("asc").get(0).getAsJsonObject();
        assertEquals(id, record.get("id").getAsString());
        assertEquals("Pets", record.get("title").getAsString());
        assertEquals("food", record.get("group").getAsString());
        assertEquals("daily", record.get("tag").getAsString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(record.get("dispatch_time").getAsLong(), alarm.getTriggerAtMs());
        // A delay of 3600 s means 3 600 000 ms after now; now is read before scheduling, so a 1000
        // ms tolerance is allowed.
        assertEquals(now + 3600 * 1000L, alarm.getTriggerAtMs(), 1000);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());

        // mistake: a delay of 0 stores nothing and returns nothing
        assertNull(schedule(0, "Never", ""));
        // The zero-delay call leaves the earlier record as the only one stored.
        assertEquals(1, records("asc").size());
    }

    @Test
    public void setExactModeFalseSetsInexactAlarms() {
        lua("n.SetExactMode(false)");
        schedule(60, "Feed Rex", "");
        lua("n.SetExactMode(true)");

        // The alarm set while exact mode was off stays inexact after it is switched back on.
        assertTrue(alarms.peekNextScheduledAlarm().getWindowLengthMs() != ShadowAlarmManager.WINDOW_EXACT);
    }

    @Test
    public void legacyScheduleTakesDelayAndText() {
        // The legacy call takes the delay as a string and stores it as the number 120.
        lua("n.schedule('120', 'Walk Rex')");

        JsonObject record = records("asc").get(0).getAsJsonObject();
        assertEquals("Walk Rex", record.get("text").getAsString());
        assertEquals(120, record.get("delay").getAsInt());
        assertEquals(record.get("dispatch_time").getAsLong(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void getNotificationsDataSortsByDispatchTime() {
        schedule(200, "second", "");
        schedule(100, "first", "");
        schedule(300, "third", "");

        // Records come out by dispatch time, not by order of scheduling, and up is accepted as a
        // synonym for asc.
        assertEquals(List.of("first", "second", "third"), texts("asc"));
        assertEquals(List.of("first", "second", "third"), texts("up"));
        assertEquals(List.of("third", "second", "first"), texts("desc"));
    }

    @Test
    public void clearNotificationsCancelsTheMatchingAlarms() {
        schedule(100, "a", ", group = 'food', tag = 'daily'");
        schedule(200, "b", ", group = 'play', tag = 'daily'");
        String c = schedule(300, "c", ", group = 'play', tag = 'weekly'");
        schedule(400, "d", ", tag = 'monthly'");

        // the first filter given wins: group before tag, tag before index
        lua("n.clear_notifications{group = 'food', tag = 'weekly'}");
        // The group filter matched only a, so the tag weekly was ignored and c survived.
        assertEquals(List.of("b", "c", "d"), texts("asc"));
        lua("n.clear_notifications{tag = 'daily', index = '" + c + "'}");
        // The tag filter daily removed b, and the index given with it was ignored.
        assertEquals(List.of("c", "d"), texts("asc"));
        lua("n.clear_notifications{index = '" + c + "'}");
        assertEquals(List.of("d"), texts("asc"));
        // Each record owns one alarm, so one alarm is left for d.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // An empty filter clears every record and alarm.
        lua("n.clear_notifications{}");
        assertEquals(0, records("asc").size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void clearNotificationsExpiredAndCancelAll() {
        schedule(10, "due", "");
        schedule(1000, "later", "");
        lua("n.send_notification{text = 'now'}");
        passSeconds(20);
        // Taking the due alarm out of the shadow's queue stands for its having fired.
        alarms.getNextScheduledAlarm();

        // The expired filter is applied even though the group names no record, and it also clears
        // the status bar, including the directly sent notification.
        lua("n.clear_notifications{expired = true, group = 'none'}");
        assertEquals(List.of("later"), texts("asc"));
        assertEquals(0, posted().size());

        lua("n.cancel_all()");
        assertEquals(0, records("asc").size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmShowsTheDueTextsWhenItsTimeComes() throws Exception {
        schedule(60, "Feed Rex", ", title = 'Pets'");
        schedule(600, "Later", "");
        passSeconds(61);

        // Firing the alarm posts only the texts already due, and records stay stored until the
        // notification is dismissed.
        alarms.getNextScheduledAlarm().operation.send();
        idle();

        Notification notification = posted().get(0);
        assertEquals("Pets", notification.extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals(new String[] {"Feed Rex"}, lines(notification));
        assertEquals(2, records("asc").size());
    }

    @Test
    public void alarmShowsSixDueTextsAndDropsTheRest() throws Exception {
        // Delays of 1 to 8 s: after 10 s all eight are due; the notification lists the newest six
        // first and drops t1 and t2 from storage.
        for (int i = 1; i <= 8; i++) schedule(i, "t" + i, "");
        passSeconds(10);

        alarms.getNextScheduledAlarm().operation.send();
        idle();

        assertArrayEquals(new String[] {"t8", "t7", "t6", "t5", "t4", "t3"}, lines(posted().get(0)));
        // The six shown records stay stored, in ascending order.
        assertEquals(List.of("t3", "t4", "t5", "t6", "t7", "t8"), texts("asc"));
    }

    @Test
    public void dismissingTheNotificationClearsOnlyDueRecords() throws Exception {
        schedule(60, "due", "");
        schedule(600, "later", "");
        passSeconds(61);
        alarms.getNextScheduledAlarm().operation.send();
        idle();

        posted().get(0).deleteIntent.send();
        idle();

        // Dismissing removed only the due record; later, 600 s out, remains.
        assertEquals(List.of("later"), texts("asc"));
    }

    @Test
    public void bootShowsDueTextsAndSetsTheOthersAgain() {
        schedule(60, "due", ", title = 'Pets'");
        String later = schedule(200, "later", ", group = 'food'");
        // a reboot drops the alarms
        alarms.getNextScheduledAlarm();
        // Both alarms are taken from the queue, so none is left for the boot handler to rely on.
        alarms.getNextScheduledAlarm();
        // After 109.5 s, due (60 s) is past, and later (200 s) has 90.5 s left.
        ShadowSystemClock.advanceBy(Duration.ofMillis(109500));

        // The boot broadcast is addressed to the app's own package, and idle() lets its receiver
        // run.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        idle();

        Notification notification = posted().get(0);
        assertEquals("Pets", notification.extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals(new String[] {"due"}, lines(notification));
        JsonObject record = records("desc").get(0).getAsJsonObject();
        // The re-armed record keeps its id and group but gets a new delay and dispatch time.
        assertEquals(later, record.get("id").getAsString());
        assertEquals("food", record.get("group").getAsString());
        // 90.5 seconds were left: whole seconds, rounded down
        assertEquals(90, record.get("delay").getAsInt());
        // Only the record not yet due gets an alarm again.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(record.get("dispatch_time").getAsLong(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void loadAndResumeClearDueRecordsAndTheStatusBar() {
        schedule(10, "due", "");
        schedule(1000, "later", "");
        lua("n.send_notification{text = 'now'}");
        passSeconds(20);

        // Pausing and resuming the activity clears due records and every posted notification, and
        // leaves later records alone.
        controller.pause().resume();
        assertEquals(0, posted().size());
        assertEquals(List.of("later"), texts("asc"));

        schedule(10, "due again", "");
        lua("n.send_notification{text = 'now'}");
        passSeconds(20);
        controller.pause().stop().destroy();
        // Rebuilding the activity and requiring the module again has the same clearing effect as a
        // resume.
        controller = org.robolectric.Robolectric.buildActivity(com.ansca.corona.CoronaActivity.class).setup();
        activity = controller.get();
        lua("n = require 'plugin.cydenia.notifications_v2'");
        assertEquals(0, posted().size());
        assertEquals(List.of("later"), texts("asc"));
    }

    @Test
    public void setDebugModeSetsThePluginsAndPreferencesLogging() {
        lua("n.SetDebugMode(true, true)");
        // Debug mode is a static flag on four classes, including the shared preferences helper,
        // and one call sets them all.
        assertTrue(Notifications.debug_mode && AlarmReceiver.debug_mode && LuaLoader.debug_mode && shared_preferences.debug_mode);

        lua("n.SetDebugMode(false)");
        assertTrue(!Notifications.debug_mode && !AlarmReceiver.debug_mode && !LuaLoader.debug_mode && !shared_preferences.debug_mode);
    }
}
