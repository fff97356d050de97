/*
 * Stand-in for the Corona engine's com.ansca.corona.CoronaRuntimeListener: the runtime's life
 * cycle events, sent by the CoronaActivity stand-in.
 */
package com.ansca.corona;

public interface CoronaRuntimeListener {
    void onLoaded(CoronaRuntime runtime);

    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    void onExiting(CoronaRuntime runtime);
}
