/*
 * Drives the Firebase plugin module through LuaHost and reads back what reached the stub Analytics
 * and Crashlytics instances. It covers how Lua values become Bundle types, the typed variant that
 * keeps only well-formed entries, user properties and screens, and Crashlytics logs, exceptions
 * and custom keys. It also covers the forced crash, which is gated by debug mode, and calls made
 * before init.
 */
package plugin.firebaseAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cydenia.LuaHost;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Set;

public class FirebaseAnalyticsTest extends LuaHost {
    private FirebaseAnalytics analytics;
    /**
     * Crashlytics is taken once per test instance; the log and key checks read only the newest
     * entries, since earlier ones may be present.
     */
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Before
    public void requirePlugin() {
        lua("firebase = require 'plugin.firebaseAnalytics'");
        // The Analytics instance is fetched after the module is required, from the same activity
        // the plugin runs in.
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    private FirebaseAnalytics.Event lastEvent() {
        List<FirebaseAnalytics.Event> events = analytics.getEvents();
        // Returns the newest event and throws if none has been logged.
        return events.get(events.size() - 1);
    }

    @Test
    public void logEventKeepsEachValueType() {
        assertEquals("true", lua("return firebase.init()"));
        lua("firebase.LogEvent('feed', {pet = 'rex', portion = 2.5, happy = true, count = 3})");

        FirebaseAnalytics.Event event = lastEvent();
        assertEquals("feed", event.name);
        assertEquals("rex", event.params.getString("pet"));
        assertEquals(2.5, event.params.getDouble("portion"), 0);
        assertTrue(event.params.getBoolean("happy"));
        // A Lua integer such as 3 is stored as the Double 3.0 here.
        assertEquals(3.0, (Double) event.params.get("count"), 0);

        lua("firebase.LogEvent('level_up', {level = 5, stars = 2})");
        // The same key and value are a Long in level_up but a Double in score, so the Long is
        // chosen by event name and key together, not by the value.
        assertEquals(5L, lastEvent().params.get("level"));
        assertEquals(2.0, (Double) lastEvent().params.get("stars"), 0);
        lua("firebase.LogEvent('score', {level = 5})");
        assertEquals(5.0, (Double) lastEvent().params.get("level"), 0);

        lua("firebase.LogEvent('pets', {'rex', 'tom'})");
        // An array-style table is stored under the keys 1 and 2.
        assertEquals("rex", lastEvent().params.getString("1"));
        assertEquals("tom", lastEvent().params.getString("2"));
    }

    @Test
    public void logEventTypedKeepsEachKindAndSkipsTheRest() {
        // Each wrapped entry is stored as its kind says, and plain values are kept as LogEvent
        // keeps them. Entries with no kind, no value, a value not fitting the kind, an unknown
        // kind or a numeric key are left out.
        lua("firebase.init(); firebase.LogEvent_typed('shop', {"
                + " name = {kind = 'string', value = 'bone'}, gift = {kind = 'boolean', value = true},"
                + " count = {kind = 'integer', value = 2.7}, price = {kind = 'double', value = 1.5},"
                + " plain = 'text', number = 4, flag = false,"
                + " untyped = {value = 1}, empty = {kind = 'string'}, wrong = {kind = 'integer', value = 'x'},"
                + " odd = {kind = 'date', value = 1}, [7] = 'numbered key'})");

        Bundle params = lastEvent().params;
        assertEquals("shop", lastEvent().name);
        assertEquals("bone", params.getString("name"));
        assertTrue(params.getBoolean("gift"));
        // Kind integer truncates 2.7 to the Long 2.
        assertEquals(2L, params.get("count"));
        assertEquals(1.5, params.getDouble("price"), 0);
        assertEquals("text", params.getString("plain"));
        assertEquals(4.0, params.getDouble("number"), 0);
        // The default true passed here proves false was stored, not left missing.
        assertFalse(params.getBoolean("flag", true));
        // The key set confirms that every malformed entry was dropped.
        assertEquals(Set.of("name", "gift", "count", "price", "plain", "number", "flag"), params.keySet());
    }

    @Test
    public void userPropertiesAndScreen() {
        lua("firebase.init(); firebase.SetUserProperties('favourite_pet', 'cat'); firebase.LogScreen('clinic')");

        assertEquals("cat", analytics.getUserProperties().get("favourite_pet"));
        assertEquals("clinic", analytics.getCurrentScreen());
    }

    @Test
    public void crashlyticsLogErrorsMessagesAndKeys() {
        // SetMessage with no argument adds nothing to the log.
        lua("firebase.init(); firebase.LogError('no bone'); firebase.SetMessage('opened clinic'); firebase.SetMessage()");
        List<String> log = crashlytics.getLog();
        assertEquals(List.of("no bone", "opened clinic"), log.subList(log.size() - 2, log.size()));
        // LogError also records an exception carrying the same message.
        assertEquals("no bone", crashlytics.getExceptions().get(crashlytics.getExceptions().size() - 1).getMessage());

        lua("firebase.SetKeyValue('vip', true); firebase.SetKeyValue('coins', 12); firebase.SetKeyValue('pet', 'rex');"
                + " firebase.SetKeyValue('toy', {}); firebase.SetKeyValue('none'); firebase.SetKeyValue('', 'x')");
        assertEquals(true, crashlytics.getCustomKeys().get("vip"));
        // A Lua number reaches Crashlytics as the Double 12.0.
        assertEquals(12.0, crashlytics.getCustomKeys().get("coins"));
        assertEquals("rex", crashlytics.getCustomKeys().get("pet"));
        // A table value, a missing value and an empty key each leave no custom key.
        assertFalse(crashlytics.getCustomKeys().containsKey("toy") || crashlytics.getCustomKeys().containsKey("none")
                || crashlytics.getCustomKeys().containsKey(""));
    }

    @Test
    public void forcedCrashOnlyInDebugMode() {
        // With debug mode off, testForcedCrash returns normally, so pcall reports true.
        assertEquals("true", lua("return pcall(firebase.testForcedCrash)"));
        lua("firebase.SetDebugMode(true)");
        // With debug mode on, it raises an error whose message contains Test Crash.
        assertTrue(lua("local ok, err = pcall(firebase.testForcedCrash); return err").contains("Test Crash"));
    }

    @Test
    public void callsBeforeInitLogNothing() {
        int logged = analytics.getEvents().size();
        // Before init, LogEvent and SetUserProperties raise errors, while LogEvent_typed, called
        // without pcall, does not raise.
        assertEquals("false", lua("return pcall(firebase.LogEvent, 'feed', {pet = 'rex'})"));
        lua("firebase.LogEvent_typed('feed', {pet = 'rex'})");
        assertEquals("false", lua("return pcall(firebase.SetUserProperties, 'pet', 'rex')"));

        // None of the three calls added an event.
        assertEquals(logged, analytics.getEvents().size());
    }
}
