/*
 * Static helpers that store and read strings and integers in Android SharedPreferences. Each call
 * first turns the package name and an optional container name into a preferences file name, opens
 * that file in private mode and does one read or edit. Null keys, null contexts and null values
 * are logged and ignored, exceptions inside are caught and printed, and reads then fall back to
 * null or 0. Writes use apply, which updates memory at once and writes to disk in the background.
 */
package com.cydenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class shared_preferences {

    private static final String TAG = "shared_preferences 1.01";
    public static boolean debug_mode = false;
    /**
     * Default container suffix used when no container name is passed.
     */
    private static final String CONTAINER_NAME = "PREFERENCES";

    private static void print_debug(String text) {
        if (debug_mode) {
            System.out.println(TAG +": "+ text);
        }
    }

    /**
     * Package a.b gives a.b.PREFERENCES for a null name and a.b.scores for the name scores;
     * returns null only when the context is null.
     */
    private static String get_container_name(Context context, String name) {
        print_debug("get_container_name");
        if (context == null) {
            print_debug("no context");
            return null;
        }
        String app = context.getPackageName();
        String container;
        // A null name picks the default container, so every caller passing null shares one file.
        if (name == null) {
            print_debug("use default container");
            container = app +"."+ CONTAINER_NAME;
        } else {
            container = app +"."+ name;
        }
        return container;
    }

    public static void save_string (Context context, String key, String value, String cont_name) {
        print_debug("save_string");
        // The key is checked first, so a null key returns even when the context is also null.
        if (key == null) {
            print_debug("missing key");
            return;
        }

        if (context != null) {
            try {
                // A null value writes nothing and leaves any stored value in place; use remove_key
                // to delete.
                if (value != null) {
                    print_debug("save_string: "+ key +" - "+ value);
                    String container = get_container_name(context, cont_name);
                    if (container != null) {
                        print_debug("save_string to container: "+ container);
                        // In private mode the file is readable only by this app.
                        SharedPreferences prefs = context.getSharedPreferences(container, Context.MODE_PRIVATE);
                        if (prefs != null) {
                            // apply gives no result, so a failed disk write is not reported here.
                            prefs.edit().putString(key, value).apply();
                        } else {
                            print_debug("container not found");
                        }
                    } else {
                        print_debug("no container");
                    }
                } else {
                    print_debug("null value");
                }

            } catch (Exception e) {
                print_debug("Exception save_string");
                e.printStackTrace();
            }

        } else {
            print_debug("no context");
        }
    }

    /**
     * Returns null when the key is absent as well as on any failure, so the two cannot be told
     * apart.
     */
    public static String read_string (Context context, String key, String cont_name) {
        print_debug("read_string: "+ key);
        if (key == null) {
            print_debug("missing key");
            return null;
        }

        if (context != null) {
            try {
                String container = get_container_name(context, cont_name);
                if (container != null) {
                    print_debug("read_string from container: "+ container);
                    // Each call fetches the preferences object again; nothing is cached in this
                    // class.
                    SharedPreferences prefs = context.getSharedPreferences(container, Context.MODE_PRIVATE);
                    if (prefs != null) {
                        // getString throws ClassCastException when the key holds a non-string,
                        // such as a value from save_integer; the catch below turns that into null.
                        return prefs.getString(key, null);
                    } else {
                        print_debug("container not found");
                    }
                } else {
                    print_debug("no container");
                }

            } catch (Exception e) {
                print_debug("Exception read_string");
                e.printStackTrace();
            }
        } else {
            print_debug("no context");
        }
        return null;
    }

    /**
     * Same flow as save_string, storing the unboxed value with putInt.
     */
    public static void save_integer (Context context, String key, Integer value, String cont_name) {
        print_debug("save_integer");
        if (key == null) {
            print_debug("missing key");
            return;
        }

        if (context != null) {
            try {
                // A null Integer is rejected here, before unboxing for putInt.
                if (value != null) {
                    print_debug("save_integer: "+ key +" - "+ value);
                    String container = get_container_name(context, cont_name);
                    if (container != null) {
                        print_debug("save_integer to container: "+ container);
                        SharedPreferences prefs = context.getSharedPreferences(container, Context.MODE_PRIVATE);
                        if (prefs != null) {
                            prefs.edit().putInt(key, value).apply();
                        } else {
                            print_debug("container not found");
                        }
                    } else {
                        print_debug("no container");
                    }
                } else {
                    print_debug("null value");
                }

            } catch (Exception e) {
                print_debug("Exception save_integer");
                e.printStackTrace();
            }

        } else {
            print_debug("no context");
        }
    }
    
    /**
     * Returns a primitive, so an absent key, a stored 0 and any failure all yield 0.
     */
    public static int read_integer (Context context, String key, String cont_name) {
        print_debug("read_integer: "+ key);
        if (key == null) {
            print_debug("missing key");
            return 0;
        }
        if (context != null) {
            try {
                String container = get_container_name(context, cont_name);
                if (container != null) {
                    print_debug("read_integer from container: "+ container);
                    SharedPreferences prefs = context.getSharedPreferences(container, Context.MODE_PRIVATE);
                    if (prefs != null) {
                        // A key saved with save_string makes getInt throw ClassCastException,
                        // which the catch turns into 0.
                        return prefs.getInt(key, 0);
                    } else {
                        print_debug("container not found");
                    }
                } else {
                    print_debug("no container");
                }
            } catch (Exception e) {
                print_debug("Exception read_string");
                e.printStackTrace();
            }
        } else {
            print_debug("no context");
        }
        return 0;
    }

    /**
     * Removing a key that is not there changes nothing.
     */
    public static void remove_key(Context context, String key, String cont_name) {
        print_debug("remove_key: "+ key);
        if (key == null) {
            print_debug("missing key");
            return;
        }

        if (context != null) {
            try {
                String container = get_container_name(context, cont_name);
                if (container != null) {
                    print_debug("remove_key from container: "+ container);
                    SharedPreferences prefs = context.getSharedPreferences(container, Context.MODE_PRIVATE);
                    if (prefs != null) {
                        prefs.edit().remove(key).apply();
                    } else {
                        print_debug("container not found");
                    }
                } else {
                    print_debug("no container");
                }
            } catch (Exception e) {
                print_debug("Exception remove_key");
                e.printStackTrace();
            }
        } else {
            print_debug("no context");
        }
    }

    /**
     * Clears only the one resolved container; with a null name that is the default PREFERENCES
     * file, not every file of the app.
     */
    public static void clear_all(Context context, String cont_name) {
        print_debug("clear_all");

        if (context != null) {
            try {
                String container = get_container_name(context, cont_name);
                if (container != null) {
                    print_debug("clear_all from container: "+ container);
                    SharedPreferences prefs = context.getSharedPreferences(container, Context.MODE_PRIVATE);
                    if (prefs != null) {
                        // clear is the only change in this edit, so the whole file is emptied; the
                        // keys leave memory at once.
                        prefs.edit().clear().apply();
                    } else {
                        print_debug("container not found");
                    }
                } else {
                    print_debug("no container");
                }
            } catch (Exception e) {
                print_debug("Exception clear_all");
                e.printStackTrace();
            }
        } else {
            print_debug("no context");
        }
    }

    /**
     * Returns null on failure but an empty map for an empty container. Values keep their stored
     * types, String or Integer when written through this class.
     */
    public static Map<String, ?> get_all(Context context, String cont_name) {
        print_debug("get_all");

        if (context != null) {
            try {
                String container = get_container_name(context, cont_name);
                if (container != null) {
                    print_debug("get_all from container: "+ container);
                    SharedPreferences prefs = context.getSharedPreferences(container, Context.MODE_PRIVATE);
                    if (prefs != null) {
                        // The map from getAll must not be modified by the caller.
                        return prefs.getAll();
                    } else {
                        print_debug("container not found");
                    }
                } else {
                    print_debug("no container");
                }
            } catch (Exception e) {
                print_debug("Exception get_all");
                e.printStackTrace();
            }
        } else {
            print_debug("no context");
        }
        return null;
    }
}
