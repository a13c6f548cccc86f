/*
 * An update's details, all set in one constructor call; only getGameSize and isPatch derive
 * anything from them.
 */
package cn.m4399.operate.model;

import java.util.Locale;

/**
 * A new version of the game: the full package, or a patch when a patch size
 * is given. Sizes in text are in megabytes.
 */
public class UpdateInfo {
    private final String version;
    private final String updateTime;
    private final String updateMessage;
    private final long gameSizeBytes;
    /**
     * Kept as the text it was given, with no conversion from bytes.
     */
    private final String patchSize;
    private final boolean compel;
    private final boolean downloaded;

    public UpdateInfo(String version, String updateTime, String updateMessage, long gameSizeBytes,
                      String patchSize, boolean compel, boolean downloaded) {
        this.version = version;
        this.updateTime = updateTime;
        this.updateMessage = updateMessage;
        this.gameSizeBytes = gameSizeBytes;
        this.patchSize = patchSize;
        this.compel = compel;
        this.downloaded = downloaded;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public long getGameSizeBytes() {
        return gameSizeBytes;
    }

    public String getGameSize() {
        // Divides the bytes by 1024 * 1024 and keeps two decimals, with Locale.US so the separator
        // is always a dot; e.g. 1,572,864 bytes gives "1.50" and 5,242,880 gives "5.00".
        return String.format(Locale.US, "%.2f", gameSizeBytes / (1024.0 * 1024));
    }

    public boolean isPatch() {
        // Any non-empty patch size, whatever its text, marks a patch; null or "" means the full
        // package.
        return patchSize != null && patchSize.length() > 0;
    }

    public String getPatchSize() {
        return patchSize;
    }

    public boolean isCompel() {
        return compel;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
