// Stand-in for the JPush SDK's phone state listener used by CellInfoCollector: keeps the collector's
// signal strength up to date.
package cn.jpush.android.cell;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class PhoneListener extends PhoneStateListener {

    private final CellInfoCollector collector;

    public PhoneListener(CellInfoCollector collector) {
        this.collector = collector;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (signalStrength != null && signalStrength.isGsm()) {
            collector.signalStrength = signalStrength.getGsmSignalStrength();
        }
    }
}
