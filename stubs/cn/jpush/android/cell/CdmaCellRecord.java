// Stand-in for the JPush SDK's CDMA cell record used by CellInfoCollector: holds one CDMA cell's ids.
package cn.jpush.android.cell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CdmaCellRecord {

    private String type;
    private int mcc;
    private int systemId;
    private int networkId;
    private int baseStationId;

    public void setType(String type) {
        this.type = type;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setBaseStationId(int baseStationId) {
        this.baseStationId = baseStationId;
    }

    public String getSummary() {
        return type + " mcc=" + mcc + " sid=" + systemId + " nid=" + networkId + " bid=" + baseStationId;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject cell = new JSONObject();
        cell.put("type", type);
        cell.put("mcc", mcc);
        cell.put("sid", systemId);
        cell.put("nid", networkId);
        cell.put("bid", baseStationId);
        return cell;
    }

    public JSONArray toJsonArray() {
        JSONArray cells = new JSONArray();
        try {
            cells.put(toJson());
        } catch (JSONException e) {
        }
        return cells;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
