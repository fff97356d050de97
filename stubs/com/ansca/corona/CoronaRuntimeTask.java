/*
 * Stand-in for the Corona engine's com.ansca.corona.CoronaRuntimeTask: work run on the runtime's
 * thread by CoronaRuntimeTaskDispatcher.
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
