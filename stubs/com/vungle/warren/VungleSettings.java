/*
 * Stand-in for the Vungle SDK (com.vungle.warren, served by no registry here); ad services are not
 * rebuilt. Settings given at init.
 */
package com.vungle.warren;

public class VungleSettings {
    private final boolean android_id_opt_out;

    private VungleSettings(boolean android_id_opt_out) {
        this.android_id_opt_out = android_id_opt_out;
    }

    public boolean getAndroidIdOptOut() {
        return android_id_opt_out;
    }

    public static class Builder {
        private boolean android_id_opt_out = false;

        public Builder setAndroidIdOptOut(boolean opt_out) {
            android_id_opt_out = opt_out;
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings(android_id_opt_out);
        }
    }
}
