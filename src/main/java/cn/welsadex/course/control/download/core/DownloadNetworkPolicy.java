/*
 * Maps the user's download-definition setting to a source type, then picks a URL from DownloadUrls
 * in that type's preference order. When the preferred quality is absent, it falls back to the
 * other two qualities. Source types are 0 for high, 1 for standard and 2 for super.
 */
package cn.welsadex.course.control.download.core;

import android.content.Context;

import cn.welsadex.course.control.download.DownloadUrls;
import cn.welsadex.course.control.settings.SettingsStore;

public class DownloadNetworkPolicy {
    /**
     * Result of chooseSource; the initial -1 and null remain when the definition value passed in
     * is not 0, 1 or 2.
     */
    public static class Selection2 {
        public int sourceType = -1;
        public String sourceValue = null;
    }
    
    /**
     * Settings 1, 2 and 3 become source types 0, 1 and 2; any other value gives -1, which
     * chooseSource leaves unselected.
     */
    public static int mapNetworkSetting(int defnSetting) {
        if (defnSetting == 1) {
            // 高清
            return 0;
        } else if (defnSetting == 2) {
            // 标清
            return 1;
        } else if (defnSetting == 3) {
            // 超清
            return 2;
        }
        return -1;
    }
    
    public static int getNetworkSetting(Context context) {
        int defnSetting = SettingsStore.getDownloadDefinition(context);
        return mapNetworkSetting(defnSetting);
    }
    
    /**
     * Each branch checks the preferred URL, then a second choice, and takes the third without a
     * null check, so sourceValue is null when no quality is available. Example: defnSetting 1 with
     * only a high URL yields type 0 and that URL.
     */
    public static Selection2 chooseSource(DownloadUrls configs, int defnSetting) {
        Selection2 selection = new Selection2();
        if (defnSetting == 2) {
            // 超清优先，standard次之，然后是high
            if (configs.getSuperUrl() != null) {
                // 有超清
                selection.sourceType = 2;
                selection.sourceValue = configs.getSuperUrl();
            } else if (configs.getStandard() != null) {
                // 有标清
                selection.sourceType = 1;
                selection.sourceValue = configs.getStandard();
            } else {
                // 有高清
                selection.sourceType = 0;
                selection.sourceValue = configs.getHigh();
            }
        } else if (defnSetting == 1) {
            // 标清优先，high次之，然后是超清
            if (configs.getStandard() != null) {
                // 有标清
                selection.sourceType = 1;
                selection.sourceValue = configs.getStandard();
            } else if (configs.getHigh() != null) {
                // 有高清
                selection.sourceType = 0;
                selection.sourceValue = configs.getHigh();
            } else {
                // 有超清
                selection.sourceType = 2;
                selection.sourceValue = configs.getSuperUrl();
            }
        } else if (defnSetting == 0) {
            // 高清优先，standard次之，然后是超清
            if (configs.getHigh() != null) {
                // 有高清
                selection.sourceType = 0;
                selection.sourceValue = configs.getHigh();
            } else if (configs.getStandard() != null) {
                // 有标清
                selection.sourceType = 1;
                selection.sourceValue = configs.getStandard();
            } else {
                // 有超清
                selection.sourceType = 2;
                selection.sourceValue = configs.getSuperUrl();
            }
        }
        return selection;
    }
    
}
