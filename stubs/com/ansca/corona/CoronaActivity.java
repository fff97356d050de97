/*
 * Stand-in for the Corona engine's com.ansca.corona.CoronaActivity; the engine itself is not
 * rebuilt. On create it makes the runtime: a Lua state with a global Runtime (addEventListener,
 * removeEventListener, dispatchEvent) and a require that loads a plugin as Corona does (class
 * NAME.LuaLoader constructed, invoke(L) called with NAME as argument 1); then onLoaded for the
 * listeners, the game script named by the intent extra "script" (a Lua file), and onStarted.
 * Pause, resume and destroy give onSuspended, onResumed and onExiting.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CoronaActivity extends Activity {
    public static final String EXTRA_SCRIPT = "script";

    private static final String RUNTIME_LUA =
            "local plugin_searcher = ...\n"
            + "table.insert(package.searchers, plugin_searcher)\n"
            + "local listeners = {}\n"
            + "Runtime = {}\n"
            + "function Runtime:addEventListener(name, listener)\n"
            + "  listeners[name] = listeners[name] or {}\n"
            + "  table.insert(listeners[name], listener)\n"
            + "  return true\n"
            + "end\n"
            + "function Runtime:removeEventListener(name, listener)\n"
            + "  for i, l in ipairs(listeners[name] or {}) do\n"
            + "    if l == listener then table.remove(listeners[name], i) return true end\n"
            + "  end\n"
            + "  return false\n"
            + "end\n"
            + "function Runtime:dispatchEvent(event)\n"
            + "  for _, l in ipairs(listeners[event.name] or {}) do\n"
            + "    if type(l) == 'function' then l(event) else l[event.name](l, event) end\n"
            + "  end\n"
            + "end\n";

    private FrameLayout overlay_view;
    private CoronaRuntime runtime;
    private CoronaRuntimeTaskDispatcher dispatcher;
    private boolean suspended = false;

    /** require's searcher: finds NAME.LuaLoader and hands back a loader that runs it. */
    private static class PluginSearcher implements JavaFunction {
        @Override
        public int invoke(LuaState L) {
            String name = L.checkString(1);
            final JavaFunction loader;
            try {
                loader = (JavaFunction) Class.forName(name + ".LuaLoader").getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                L.pushString("\n\tno class '" + name + ".LuaLoader'");
                return 1;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            L.pushJavaFunction(loader);
            return 1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        overlay_view = new FrameLayout(this);
        content.addView(overlay_view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content);

        LuaState L = new LuaState();
        runtime = new CoronaRuntime(L);
        dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
        CoronaEnvironment.setCoronaActivity(this);

        L.load(RUNTIME_LUA, "=Runtime");
        L.pushJavaFunction(new PluginSearcher());
        L.call(1, 0);

        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) listener.onLoaded(runtime);
        String script = getIntent().getStringExtra(EXTRA_SCRIPT);
        if (script != null) {
            try {
                L.load(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8), "@" + script);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            L.call(0, 0);
        }
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) listener.onStarted(runtime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        suspended = true;
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) listener.onSuspended(runtime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (suspended) {
            suspended = false;
            for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) listener.onResumed(runtime);
        }
    }

    @Override
    protected void onDestroy() {
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) listener.onExiting(runtime);
        if (CoronaEnvironment.getCoronaActivity() == this) CoronaEnvironment.setCoronaActivity(null);
        super.onDestroy();
    }

    /** A layer over the content, where plugins put their views (banners). */
    public FrameLayout getOverlayView() {
        return overlay_view;
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return dispatcher;
    }
}
