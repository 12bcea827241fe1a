package cn.welsadex.course.common.device;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Device quirks looked up by Build.MODEL.
 */
public class DeviceChecker {

    /**
     * Models whose camera sensor is mounted upside down, so the orientation they report is a
     * quarter turn off.
     */
    private static final Set<String> ROTATION_FIX_MODELS = new HashSet<String>(Arrays.asList(
            "Nexus 5X"));

    public static boolean needsRotationFix(String model) {
        return model != null && ROTATION_FIX_MODELS.contains(model.trim());
    }
}
