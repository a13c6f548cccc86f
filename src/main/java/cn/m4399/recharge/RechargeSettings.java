package cn.m4399.recharge;

import android.content.Context;

/**
 * The recharge settings of the game, set up by {@code OperateCenterConfig}.
 */
public class RechargeSettings {
    private static final RechargeSettings sSettings = new RechargeSettings();

    private Context appContext;
    private String gameKey;
    private String gameName;
    private boolean supportExcess;
    private boolean consoleGame;

    public static RechargeSettings getSettings() {
        return sSettings;
    }

    public void init(Context appContext, String gameKey, String gameName, boolean supportExcess) {
        this.appContext = appContext;
        this.gameKey = gameKey;
        this.gameName = gameName;
        this.supportExcess = supportExcess;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isConsoleGame() {
        return consoleGame;
    }

    public void setConsoleGame(boolean consoleGame) {
        this.consoleGame = consoleGame;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * No after-sales page is configured: callers fall back to their own.
     */
    public String getAfterSalesUrl() {
        return "";
    }
}
