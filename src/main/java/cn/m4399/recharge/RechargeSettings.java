package cn.m4399.recharge;

import android.content.Context;

/**
 * The recharge settings of the game, set up by {@code OperateCenterConfig}.
 */
public class RechargeSettings {
    /**
     * One shared instance. Every getter returns whatever the last init() or setter stored.
     */
    private static final RechargeSettings sSettings = new RechargeSettings();

    private Context appContext;
    private String gameKey;
    private String gameName;
    private boolean supportExcess;
    /**
     * False until SingleOperateCenter.init() sets it.
     */
    private boolean consoleGame;

    public static RechargeSettings getSettings() {
        return sSettings;
    }

    /**
     * Leaves consoleGame untouched, so the flag survives a later init().
     */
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

    /**
     * @return the lowest version code of the secure payment module that WeChat pay works with
     */
    public int getIabMinVersion() {
        return 3;
    }

    /**
     * @return where the secure payment module is downloaded from
     */
    public String getIabDownloadUrl() {
        return "https://m.recharge.example/pay/m4399SecurityIab.apk";
    }
}
