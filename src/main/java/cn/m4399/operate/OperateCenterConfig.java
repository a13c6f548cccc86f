/*
 * Collects the operate center's options through a fluent Builder. Debug mode and orientation go
 * straight into the config object. Excess support, game key and game name stay in the builder and
 * are only passed on when build initializes RechargeSettings. Each build call repeats that
 * initialization and returns the same config instance.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;

/**
 * The configuration of the operate center, made once by the game's first
 * Activity through the {@link Builder}.
 */
public class OperateCenterConfig {
    private boolean debugEnabled;
    private int orientation;

    public static class Builder {
        private final Context context;
        private final OperateCenterConfig config = new OperateCenterConfig();
        private boolean supportExcess;
        private String gameKey;
        private String gameName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            config.debugEnabled = debugEnabled;
            return this;
        }

        /**
         * @param orientation 0 landscape, 1 portrait
         */
        public Builder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public OperateCenterConfig build() {
            // RechargeSettings receives the application context even when the builder was given an
            // Activity.
            RechargeSettings.getSettings().init(context.getApplicationContext(),
                    gameKey, gameName, supportExcess);
            return config;
        }
    }
}
