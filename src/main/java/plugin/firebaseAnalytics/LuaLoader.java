package plugin.firebaseAnalytics;

import android.content.Context;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
  private static final String PLUGIN_VERSION = "plugin.firebase 1.09";
  
  private FirebaseAnalytics mFirebaseAnalytics = null;
  
  private boolean debug_mode = false;
  private long remote_config_cache_expiration = 43200L;  // 12 hours in seconds
  /**
   * Lua registry reference for a listener; onExiting releases it and resets it to REFNIL.
   */
  private int fListener = CoronaLua.REFNIL;


  /**
   * Registers this loader as a runtime listener, so onExiting is called when the Corona runtime
   * shuts down.
   */
  public LuaLoader() {
    CoronaEnvironment.addRuntimeListener(this);
  }

  /**
   * Prints only while debug_mode is on, prefixing the version string, e.g. "plugin.firebase 1.09:
   * Log screen: menu".
   */
  private void print_debug(String s){
      if(debug_mode) System.out.println(PLUGIN_VERSION + ": " + s);
  }

  /**
   * Returns null when debug mode is off or the bundle is null, so callers only get text while
   * debugging; otherwise one " key => value;" line per entry, e.g. "Bundle {\n level => 3;\n}".
   */
  private String bundle2string(Bundle bundle) {
    if (!debug_mode) return null;
    String string = "Bundle {\n";
    if (bundle == null) {
      return null;
    }
    for (String key : bundle.keySet()) {
      string += " " + key + " => " + bundle.get(key) + ";\n";
    }
    string += "}";
    return string;
  }

  /**
   * Prints each entry through print_debug and does nothing when debug mode is off or the map is
   * null.
   */
  private void print_map(Map<String,Object> map){
    if(!debug_mode) return;
    if(map==null) return;
    for (Map.Entry<String, Object> entry : map.entrySet()) {
        print_debug(entry.getKey() + ": " + entry.getValue().toString());    	
    }
  }

  /**
   * Called when Lua requires the plugin: argument 1 is the library name, and register leaves a
   * table holding every listed function on the stack, which returning 1 hands back to Lua as the
   * module.
   */
  @Override
  public int invoke(LuaState L) {
    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
      new init(),
      new LogEvent(),  // plain params
      new SetUserProperties(),
      new LogScreen(),
      new LogError(),
      new SetDebugMode(),
      new testForcedCrash(),
      new LogEvent_typed(),  // params with explicit types
      new SetMessage(),
      new SetKeyValue(),
      new init_remote_config(),  
      new fetch_remote_config(),
      new set_remote_config_cache_expiration(),
      new get_remote_config_value(),
      new set_remote_config_defaults()
    };

    String libName = L.toString( 1 );
    L.register(libName, luaFunctions);

    return 1;
  }

  @Override
  public void onLoaded(CoronaRuntime runtime) {
  }

  @Override
  public void onStarted(CoronaRuntime runtime) {
  }

  @Override
  public void onSuspended(CoronaRuntime runtime) {
  }

  @Override
  public void onResumed(CoronaRuntime runtime) {
  }

  /**
   * Deleting the reference frees the registry slot held in the exiting Lua state; resetting to
   * REFNIL keeps a later delete from touching a stale slot.
   */
  @Override
  public void onExiting(final CoronaRuntime runtime) {
    // Remove the Lua listener reference
    CoronaLua.deleteRef(runtime.getLuaState(), fListener);
    fListener = CoronaLua.REFNIL;
  }
  
  
  private class init implements NamedJavaFunction {
    @Override
    public String getName() {
      return "init";
    }

    /**
     * Creates the analytics instance from the application context on the first call only; later
     * calls keep the existing instance. Always returns true to Lua.
     */
    @Override
    public int invoke(LuaState L) {
      print_debug("init plugin.firebaseAnalytics v: " + PLUGIN_VERSION);
      if (mFirebaseAnalytics == null) {
        print_debug("initialise Firebase analytics");
        Context context = CoronaEnvironment.getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
      } else print_debug("Firebase analytics already initialised");
      L.pushBoolean(true);
      return 1;
    }
  }

  /**
  LogEvent(eventName, {name=value, name2=value2,...})
  Bundles do the same thing as keyed Arrays, ie, they have named values, which can
  be of different types. So a Bundle is an ideal substitute for an array. In this case, a lua array.
  */
  private class LogEvent implements NamedJavaFunction {
    @Override
    public String getName() {
      return "LogEvent";
    }

    @Override
    public int invoke(LuaState L) {
      // Argument 2 is walked as a table: pushNil seeds the traversal, each next pushes key and
      // value, and the pop at the end of the loop removes only the value so the key stays for the
      // next step.
      String eventName = L.checkString(1);
      if (eventName == null) return 0;    	
      Bundle params = new Bundle();  // the Bundle
      L.pushNil();
      while (L.next(2)) {
        // Both value and key are converted through getStringFrom, which picks the conversion by
        // the type at the index it is given.
        String myValue = getStringFrom (L, -1);
        // Using getStringFrom instead of toString on the key matters: converting a number key to a
        // string in place on the stack would break the next call of the table walk.
        String myKey = getStringFrom (L, -2);
        double myNum = 0;
        long intNum = 0;
        boolean myBool = false;
        boolean isString = false;
        boolean isNum = false;
        boolean isInt = false;

        // The value type decides the Bundle type: boolean, then number, and anything else counts
        // as a string.
        if (L.isBoolean(-1)) {
          myBool = L.checkBoolean(-1);
        } else if (L.isNumber(-1)) {
          isNum = true;
          // Only the "level" key of a "level_up" event is stored as a long. With {level=3,
          // score=3}, level becomes putLong 3 and score becomes putDouble 3.0.
          if (eventName.equals("level_up") && myKey != null && myKey.equals("level")) {
            // the level of a level_up event is logged as an integer
            intNum = L.checkInteger(-1);
            isInt = true;
          } else {
            myNum = L.checkNumber(-1);
          }
        } else {
          isString = true;
        }
        print_debug("key " + myKey + " value1 " + myValue + " value2 " + myBool + " isnum " + isNum
            + " myNum " + myNum + " intNum " + intNum);

        // The integer check comes first because isNum is also true for integers. The string branch
        // also needs a non-null myValue, and entries with a null key fall through every branch.
        if (myKey != null && isInt) {
          print_debug(myKey + ": (integer)" + intNum);
          params.putLong(myKey, intNum);
        } else if (myKey != null && myValue != null && isString && !isNum) {
          print_debug(myKey + ": (string)" + myValue);
          params.putString(myKey, myValue);
        } else if (myKey != null && !isString && !isNum) {
          print_debug(myKey + ": (boolean)" + myBool);
          params.putBoolean(myKey, myBool);
        } else if (myKey != null && !isString && isNum) {
          print_debug(myKey + ": (number)" + myNum);
          params.putDouble(myKey, myNum);
        }
        L.pop(1);
      }  // while L.next
      mFirebaseAnalytics.logEvent(eventName, params);
      return 0;
    }  // invoke
  }  // LogEvent

  /**
   * Returns the entry at index as a string; a number is written as Lua writes it, so key 1
   * becomes "1".
   */
  private static String getStringFrom(LuaState L, int index) {
    String text;
    // the conversion is chosen by the type of the entry at index
    LuaType type = L.type(index);
    switch(type) {
      case NUMBER:
        double number = L.toNumber(index);
        text = number % 1 == 0 ? String.valueOf((long) number) : String.valueOf(number);
        break;
      default:
        text = L.toString(index);
        break;
    }
    return text;
  }



  private class LogEvent_typed implements NamedJavaFunction {
    @Override
    public String getName() {
      return "LogEvent_typed";
    }

    @Override
    public int invoke(LuaState L) {
      // Each entry is either a plain value with a string key, or a table {kind=..., value=...}
      // that sets the Bundle type explicitly. For example {count={kind="integer", value=7}} gives
      // putLong 7, while plain {n=3} gives putDouble 3.0.
      String eventName = L.checkString(1);
            if (eventName == null) return 0;
            try {
	      Bundle bundle = new Bundle();  // the Bundle  
	      // If argument 2 is not a table, checkType throws. The catch below prints the error, so
	      // no event is logged and no error reaches Lua.
	      L.checkType(2, LuaType.TABLE);
	      L.pushNil();
	      while (L.next(2)) {
	        // Entries with non-string keys are skipped, such as the array part of {"a","b"}.
	        if (L.type(-2).equals(LuaType.STRING)) {
	  	  // key names must be strings.
	  	  String myKey = L.toString(-2);
	          LuaType type = L.type(-1);
	          switch(type) {
	            case STRING:  // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	              String myVal = L.toString(-1);
	              bundle.putString(myKey, myVal);
	              break;  // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	            case NUMBER:
	              double myNum = L.toNumber(-1);
	              bundle.putDouble(myKey, myNum);
	              break;
	            case BOOLEAN:
	              boolean myBool = L.toBoolean(-1);
	              bundle.putBoolean(myKey, myBool);
	              break;
	            case TABLE:
	              String type_key = null;
	              // getField pushes the field above the entry table. The kind is read and popped
	              // first so the table is back at -1 before "value" is read.
	              L.getField(-1,"kind");
	              if (L.type(-1).equals(LuaType.STRING)) type_key = L.toString(-1);
	              L.pop(1);
	              if (type_key==null) {
	                print_debug("parameter type not specified, skipping entry: " + myKey);
	                break;
	              }
	              L.getField(-1,"value");
	              LuaType value_type = L.type(-1);
	              // This branch pops the value itself and breaks out before the shared pop at the
	              // end of the TABLE case, so each path pops the pushed value exactly once.
	              if (value_type.equals(LuaType.NIL)) {
	                print_debug("parameter value not specified, skipping entry: " + myKey);
	                L.pop(1);  // value
	                break;
	              }	              	              
	              // The kind must name one of four types and match the actual value type. For
	              // example {kind="boolean", value="yes"} is skipped, as is an unknown kind such
	              // as "date".
	              switch (type_key) {
	                case "string":  // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	                  if (value_type.equals(LuaType.STRING)) {
	                    String value = L.toString(-1);
	                    bundle.putString(myKey, value);
	                    print_debug("log as string: " + myKey + " : " + value);
	                  } else {
	                    print_debug("actual type doesnt match specified type: " + type_key + " - skipping entry: " + myKey);
	                  }
	                  break;
	                case "boolean":  // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	                  if (value_type.equals(LuaType.BOOLEAN)) {
	                    boolean value = L.toBoolean(-1);
	                    bundle.putBoolean(myKey, value);
	                    print_debug("log as boolean: " + myKey + " : " + Boolean.toString(value));
	                  } else {
	                    print_debug("actual type doesnt match specified type: " + type_key + " - skipping entry: " + myKey);
	                  }
	                  break;
	                case "integer":  // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	                  if (value_type.equals(LuaType.NUMBER)) {
	                    long value = L.toInteger(-1);
	                    bundle.putLong(myKey, value);
	                    print_debug("log as integer: " + myKey + " : " + Long.toString(value));
	                  } else {
	                    print_debug("actual type doesnt match specified type: " + type_key + " - skipping entry: " + myKey);
	                  }
	                  break;
	                case "double":  // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	                  if (value_type.equals(LuaType.NUMBER)) {
	                    double value = L.toNumber(-1);
	                    bundle.putDouble(myKey, value);
	                    print_debug("log as double: " + myKey + " : " + Double.toString(value));
	                  } else {
	                    print_debug("actual type doesnt match specified type: " + type_key + " - skipping entry: " + myKey);
	                  }
	                  break;
	                default:
	                  print_debug("bad parameter type, skipping entry (" + type_key + "): " + myKey);
	              }
	  	      // Removes the "value" field. The pop after the switch then removes the entry value
	  	      // so the key is ready for next.
	  	      L.pop(1);  // value
	              break;
	          }  // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	        } else {  // key name wasn't a string
	          print_debug("non string parameter name specified, skipping entry");
	        }  // end if L.type(-2).equals(LuaType.STRING)
	        L.pop(1);
	      }  // while L.next  
              // Dumps the finished bundle before sending, only while debugging.
              if(debug_mode) {print_debug(bundle2string(bundle));}
	      mFirebaseAnalytics.logEvent(eventName, bundle);
	    } catch (Exception e){
	      e.printStackTrace();
	    }
          return 0;
        }  // invoke
  }  // LogEvent_typed

  // +++++++++++++++++
  // +++++++++++++++++
  // SetUserProperties(name, value)
  private class SetUserProperties implements NamedJavaFunction {
    @Override
    public String getName() {
      return "SetUserProperties";
    }

    @Override
    public int invoke(LuaState L) {
      // Both arguments are read as strings and passed to Firebase as the user property name and
      // value.
      String key = L.checkString(1);
      String value = L.checkString(2);
      mFirebaseAnalytics.setUserProperty(key, value);
      return 0;
    }
  }

  // +++++++++++++++++
  // +++++++++++++++++
  // LogScreen(var)
  private class LogScreen implements NamedJavaFunction {
    @Override
    public String getName() {
      return "LogScreen";
    }

    @Override
    public int invoke(LuaState L) {
      // screen_name is final because the Runnable below reads it after invoke has already returned
      // 0.
      final String screen_name = L.checkString(1);
      if (screen_name == null) return 0;
      print_debug("Log screen: "+screen_name);    	    	
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
      if (activity == null) return 0;
      // setCurrentScreen is posted to the UI thread because Firebase requires the main thread for
      // it. Without an activity, nothing is logged.
      activity.runOnUiThread(new Runnable() {
        public void run() {
          mFirebaseAnalytics.setCurrentScreen(activity, screen_name, null);
        }
      });
      return 0;
    }
  }

  // +++++++++++++++++
  // +++++++++++++++++
  // LogError(msg)
  private class LogError implements NamedJavaFunction {
    @Override
    public String getName() {
      return "LogError";
    }

    @Override
    public int invoke(LuaState L) {
      // The message goes to the Crashlytics log and is also recorded as a non-fatal exception
      // whose message is the same text.
      String msg = L.checkString(1);
      if( msg != null ){
        print_debug("Corona exception: "+msg);
        FirebaseCrashlytics.getInstance().log(msg);
        FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
      }
      return 0;
    }
  }

  // +++++++++++++++++
  // +++++++++++++++++
  // SetMessage(msg)
  private class SetMessage implements NamedJavaFunction {
    @Override
    public String getName() {
      return "SetMessage";
    }

    @Override
    public int invoke(LuaState L) {
      // A missing or nil argument becomes "", and an empty message is not sent to Crashlytics.
      String msg = L.checkString(1, "");
      if( !msg.equals("") ){
        print_debug("Crashlytics SetMessage: "+msg);
        FirebaseCrashlytics.getInstance().log(msg);
      } else {
        print_debug("empty message");    	      
      }
      return 0;
    }
  }
  

  // +++++++++++++++++
  // +++++++++++++++++
  // SetKeyValue(key, value)
  private class SetKeyValue implements NamedJavaFunction {
    @Override
    public String getName() {
      return "SetKeyValue";
    }

    @Override
    public int invoke(LuaState L) {
      String key = "";
      String value = "";
      try {
        // A missing key defaults to "" and is ignored. Exceptions from reading arguments are
        // printed, not raised to Lua.
        key = L.checkString(1,"");
        if( !key.equals("") ){
          LuaType type = L.type(2);
          if( !type.equals(LuaType.NIL) ){
            // Values are read at -1, the top of the stack, which is argument 2 when the call
            // passes exactly key and value. Numbers are stored as doubles, so 5 becomes 5.0 and is
            // printed as "5.0".
            switch (type) {
              case BOOLEAN:  // ++++++
                Boolean b = L.toBoolean(-1);
                FirebaseCrashlytics.getInstance().setCustomKey(key, b);
                value = Boolean.toString(b);
                break;
              case NUMBER:  // ++++++
                double d = L.toNumber(-1);
                FirebaseCrashlytics.getInstance().setCustomKey(key, d);
                value = Double.toString(d);
                break;
              case STRING:  // ++++++
                value = L.toString(-1);
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
                break;
              // Tables, functions and other types are skipped. The summary line below then prints
              // an empty value.
              default:  // ++++++  all other ignored
                print_debug("bad value type, skipping key (" + type.displayText() + "): " + key);
                break;
              }
              print_debug( "Crashlytics SetKeyValue: " + key + " = " + value);
          } else {
            print_debug("value not specified for key: " + key);
          }
        } else {
          print_debug("empty key");    	      
        }
      } catch (Exception e){
        e.printStackTrace();
      }
      return 0;
    }
  }
  

  // ++++++++++++++++++++++++++
  private class init_remote_config implements NamedJavaFunction {
    @Override
    public String getName() {
      return "init_remote_config";
    }

    @Override
    public int invoke(LuaState L) {
      print_debug("init_remote_config() not implemented");
      return 0;
    }
  }

  // ++++++++++++++++++++++++++
  private class set_remote_config_defaults implements NamedJavaFunction {
    @Override
    public String getName() {
      return "set_remote_config_defaults";
    }

    @Override
    public int invoke(LuaState L) {
      print_debug("set_remote_config_defaults() not implemented");
      return 0;
    }

  }

  // ++++++++++++++++++++++++++
  private class fetch_remote_config implements NamedJavaFunction {
    @Override
    public String getName() {
      return "fetch_remote_config";
    }

    @Override
    public int invoke(LuaState L) {
      print_debug("fetch_remote_config() not implemented");
      return 0;
    }
  }

  // ++++++++++++++++++++++++++
  private class set_remote_config_cache_expiration implements NamedJavaFunction {
    @Override
    public String getName() {
      return "set_remote_config_cache_expiration";
    }

    @Override
    public int invoke(LuaState L) {
      print_debug("set_remote_config_cache_expiration() not implemented");
      return 0;
    }
  }

  // ++++++++++++++++++++++++++
  private class get_remote_config_value implements NamedJavaFunction {
    @Override
    public String getName() {
      return "get_remote_config_value";
    }

    @Override
    public int invoke(LuaState L) {
      print_debug("get_remote_config_value() not implemented");
      return 0;
    }
  }


  // ++++++++++++++++++++++++++
  private class testForcedCrash implements NamedJavaFunction {
    @Override
    public String getName() {
      return "testForcedCrash";
    }

    @Override
    public int invoke(LuaState L) {
      // The crash is thrown only in debug mode. The RuntimeException propagates out of the Lua
      // call, and with debug mode off the call does nothing.
      if(debug_mode){
        print_debug("Forced crash");
        throw new RuntimeException("Test Crash"); // Force a crash
      }
      return 0;
    }
  }

  // ++++++++++++++++++++++++++
  private class SetDebugMode implements NamedJavaFunction {
    @Override
    public String getName() {
      return "SetDebugMode";
    }

    @Override
    public int invoke(LuaState L) {
      // The argument must be a boolean. This flag gates all print_debug output, bundle2string and
      // testForcedCrash.
      debug_mode = L.checkBoolean(1);
      return 0;
    }
  }
}
