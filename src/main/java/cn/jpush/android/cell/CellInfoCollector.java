/*
 * Reads the device's current cell from TelephonyManager and turns it into JSON: the GSM cell id,
 * area code and operator codes plus neighbouring cells, or a single CDMA base-station record when
 * the phone is CDMA. refreshCellInfo rebuilds the cached fields, and the getters call it first
 * unless isCdma is set; after that they return the cached values as they stand. getCellInfoJson
 * combines getNeighbourCids with those fields and swaps in the buildCdmaInfoString record when a
 * location was found. Without the permission checked in the constructor the manager stays null,
 * and the public methods fall back to zeroed or null results.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.PermissionChecker;
import cn.jpush.android.util.PushLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CellInfoCollector
{
  /**
   * Filled once by the static block. Index 0 is the permission checked in the constructor, 1 the
   * system service name, 2 to 7 the JSON keys written in getCellInfoJson, 9 the record type, and 8
   * and 10 to 13 the getter names looked up by reflection.
   */
  private static final String[] encodedStrings;
  /**
   * Paired with the current cell id at the head of getNeighbourCids. This class only reads it;
   * being package-private, it can be assigned elsewhere in the package.
   */
  int signalStrength;
  private int baseStationId;
  /**
   * Grows by one record on every successful CDMA read; nothing here removes entries.
   */
  private ArrayList<CdmaCellRecord> cdmaCells = new ArrayList<CdmaCellRecord>();
  private int cid;
  /**
   * True only after refreshCellInfo has fully read a CDMA location; getCellInfoJson uses it to
   * choose the single CDMA record over the GSM cell list.
   */
  private boolean hasLocation;
  private boolean isGsm;
  /**
   * Once true, the getters stop calling refreshCellInfo and return cached fields. Within this
   * class only buildCdmaInfoString and toJsonArray set it, whenever the phone type is CDMA.
   */
  boolean isCdma;
  private int lac;
  private String lastCellInfo;
  private double latitude;
  private double longitude;
  private int mcc;
  private int mnc;
  private int networkId;
  private PhoneStateListener phoneStateListener;
  private int systemId;
  private TelephonyManager telephonyManager;

  static
  {
    String[] strings = new String[14];
    strings[0] = decode("");
    strings[1] = decode("");
    strings[2] = decode("");
    strings[3] = decode("");
    strings[4] = decode("");
    strings[5] = decode("");
    strings[6] = decode("");
    strings[7] = decode("");
    strings[8] = decode("");
    strings[9] = decode("");
    strings[10] = decode("");
    strings[11] = decode("");
    strings[12] = decode("");
    strings[13] = decode("");
    encodedStrings = strings;
  }

  // every char is XORed with a key that repeats every five positions
  private static String decode(String encoded)
  {
    // The key depends only on the position modulo 5, so positions 0, 5 and 10 share one key. The
    // result is interned, so equal results are the same instance.
    char[] chars = encoded.toCharArray();
    int index = 0;
    do
    {
      int key;
      switch (index % 5)
      {
      case 0:
        key = 85;
        break;
      case 1:
        key = 44;
        break;
      case 2:
        key = 63;
        break;
      case 3:
        key = 49;
        break;
      default:
        key = 33;
        break;
      }
      chars[index] = (char)(key ^ chars[index]);
      index++;
    }
    while (index < chars.length);
    return new String(chars).intern();
  }

  /**
   * When the permission check fails, neither the listener nor telephonyManager is created;
   * refreshCellInfo and toJsonArray test for that null and return early.
   */
  public CellInfoCollector(Context context)
  {
    if (PermissionChecker.hasPermission(context, encodedStrings[0]))
    {
      this.phoneStateListener = new PhoneListener(this);
      this.telephonyManager = ((TelephonyManager)context.getSystemService(encodedStrings[1]));
      // cell location and signal strength updates
      this.telephonyManager.listen(this.phoneStateListener, 18);
    }
  }

  /**
   * For a CDMA phone with a CdmaCellLocation, fills the base-station fields, appends a
   * CdmaCellRecord and returns its string form. It returns null for other phone types or location
   * classes, and when anything in the try throws, such as an operator string shorter than three
   * characters reaching substring(0, 3). getCellInfoJson calls it only after isLocationAvailable
   * returned true.
   */
  private String buildCdmaInfoString()
  {
    CellLocation cellLocation = this.telephonyManager.getCellLocation();
    try
    {
      String networkOperator = this.telephonyManager.getNetworkOperator();
      int length = networkOperator.length();
      // Only a five-character operator string is split: "46000" gives mcc 460 and mnc 0. Other
      // lengths keep the previous values, because this method does not clear them.
      if (length == 5)
      {
        this.mcc = Integer.parseInt(networkOperator.substring(0, 3));
        this.mnc = Integer.parseInt(networkOperator.substring(3, length));
      }
      if (this.telephonyManager.getPhoneType() == 2)
      {
        // Set before the location check, so a CDMA phone switches the getters to cached values
        // even when no record is built.
        this.isCdma = true;
        if ((cellLocation instanceof CdmaCellLocation) && (cellLocation != null))
        {
          CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
          // base station coordinates are given in quarter seconds
          this.latitude = (cdmaLocation.getBaseStationLatitude() / 14400.0D);
          this.longitude = (cdmaLocation.getBaseStationLongitude() / 14400.0D);
          this.systemId = cdmaLocation.getSystemId();
          this.baseStationId = cdmaLocation.getBaseStationId();
          this.networkId = cdmaLocation.getNetworkId();
          String systemIdText = "" + this.systemId;
          PushLog.debug();
          String baseStationIdText = "" + this.baseStationId;
          PushLog.debug();
          String networkIdText = "" + this.networkId;
          PushLog.debug();
          CdmaCellRecord record = new CdmaCellRecord();
          record.setBaseStationId(this.baseStationId);
          record.setNetworkId(this.networkId);
          record.setSystemId(this.systemId);
          record.setMcc(Integer.parseInt(networkOperator.substring(0, 3)));
          record.setType(encodedStrings[9]);
          this.cdmaCells.add(record);
          String summaryText = "" + record.getSummary();
          PushLog.info();
          this.lastCellInfo = record.toString();
          return this.lastCellInfo;
        }
      }
    }
    catch (Exception e)
    {
    }
    return null;
  }

  /**
   * Refreshes first unless in CDMA mode; getNeighbourCids calls this twice, so the cell is read
   * again on the second call.
   */
  private int getCid()
  {
    if (!this.isCdma)
      refreshCellInfo();
    return this.cid;
  }

  /**
   * Clears the GSM flag, location flag, cid, lac and operator codes first, so a partial read
   * leaves zeros rather than stale values. Latitude, longitude and the CDMA ids are not cleared.
   */
  private void refreshCellInfo()
  {
    this.isGsm = false;
    this.hasLocation = false;
    this.cid = 0;
    this.lac = 0;
    this.mcc = 0;
    this.mnc = 0;
    // No manager means the permission was missing, and the cleared zeros become the result.
    if (this.telephonyManager == null)
      return;
    CellLocation cellLocation = this.telephonyManager.getCellLocation();
    if (cellLocation != null)
    {
      // Phone type 1 is PHONE_TYPE_GSM. isGsm is set even when the cid turns out to be invalid,
      // and in that case cid and lac stay 0.
      if ((this.telephonyManager.getPhoneType() == 1) && ((cellLocation instanceof GsmCellLocation)))
      {
        this.isGsm = true;
        GsmCellLocation gsmLocation = (GsmCellLocation)cellLocation;
        int gsmCid = gsmLocation.getCid();
        // 65535 marks an unknown cell id
        if ((gsmCid > 0) && (gsmCid != 65535))
        {
          this.cid = gsmCid;
          this.lac = gsmLocation.getLac();
        }
      }
      try
      {
        String networkOperator = this.telephonyManager.getNetworkOperator();
        int length = networkOperator.length();
        // "31026" gives mcc 310 and mnc 26; any other length keeps the zeros set above.
        if (length == 5)
        {
          this.mcc = Integer.parseInt(networkOperator.substring(0, 3));
          this.mnc = Integer.parseInt(networkOperator.substring(3, length));
        }
        // Phone type 2 is PHONE_TYPE_CDMA. A CdmaCellLocation is read directly, and any other
        // location class goes through reflection.
        if (this.telephonyManager.getPhoneType() == 2)
          if ((cellLocation instanceof CdmaCellLocation))
          {
            if (cellLocation != null)
            {
              CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
              // Dividing by 14400 converts quarter seconds to degrees: 432000 becomes 30.0.
              this.latitude = (cdmaLocation.getBaseStationLatitude() / 14400.0D);
              this.longitude = (cdmaLocation.getBaseStationLongitude() / 14400.0D);
              this.systemId = cdmaLocation.getSystemId();
              this.baseStationId = cdmaLocation.getBaseStationId();
              this.networkId = cdmaLocation.getNetworkId();
              String systemIdText = "" + this.systemId;
              PushLog.debug();
              String baseStationIdText = "" + this.baseStationId;
              PushLog.debug();
              String networkIdText = "" + this.networkId;
              PushLog.debug();
              CdmaCellRecord record = new CdmaCellRecord();
              record.setBaseStationId(this.baseStationId);
              record.setNetworkId(this.networkId);
              record.setSystemId(this.systemId);
              // Unlike buildCdmaInfoString, the mcc is set only when at least three characters are
              // present, so a short operator string does not abort the read.
              if ((networkOperator != null) && (networkOperator.length() >= 3))
                record.setMcc(Integer.parseInt(networkOperator.substring(0, 3)));
              record.setType(encodedStrings[9]);
              this.cdmaCells.add(record);
              String summaryText = "" + record.getSummary();
              PushLog.info();
              this.lastCellInfo = record.toString();
              // Set last, so an exception anywhere above leaves it false.
              this.hasLocation = true;
            }
          }
          else
          {
            // CDMA location of a class not known at compile time, read through reflection
            Method baseStationIdMethod = cellLocation.getClass().getMethod(encodedStrings[11], new Class[0]);
            Method systemIdMethod = cellLocation.getClass().getMethod(encodedStrings[13], new Class[0]);
            Method networkIdMethod = cellLocation.getClass().getMethod(encodedStrings[12], new Class[0]);
            Object[] noArgs = new Object[0];
            // Each getter must exist and return an Integer. Otherwise the call throws, the catch
            // below takes over, and hasLocation stays false.
            this.baseStationId = ((Integer)baseStationIdMethod.invoke(cellLocation, noArgs)).intValue();
            this.systemId = ((Integer)systemIdMethod.invoke(cellLocation, noArgs)).intValue();
            this.networkId = ((Integer)networkIdMethod.invoke(cellLocation, noArgs)).intValue();
            Method latitudeMethod = cellLocation.getClass().getMethod(encodedStrings[8], new Class[0]);
            Method longitudeMethod = cellLocation.getClass().getMethod(encodedStrings[10], new Class[0]);
            // Stored as returned, without the 14400 division applied to CdmaCellLocation values.
            this.latitude = ((Integer)latitudeMethod.invoke(cellLocation, noArgs)).intValue();
            this.longitude = ((Integer)longitudeMethod.invoke(cellLocation, noArgs)).intValue();
            this.hasLocation = true;
          }
      }
      catch (Exception e)
      {
        // A failure in any read is logged, and the fields keep what was assigned before the
        // exception.
        PushLog.error();
      }
    }
  }

  /**
   * Builds up to three cell objects from getNeighbourCids, each carrying the current lac, mcc and
   * mnc. When a location is available, they are all replaced by the single CDMA record.
   */
  public final JSONArray getCellInfoJson()
  {
    JSONArray cells = new JSONArray();
    int[] cellValues = getNeighbourCids();
    // Each field read has its own preceding refresh outside CDMA mode, so lac, mcc and mnc can
    // come from three separate reads.
    if (!this.isCdma)
      refreshCellInfo();
    double currentLac = this.lac;
    if (!this.isCdma)
      refreshCellInfo();
    int currentMcc = this.mcc;
    if (!this.isCdma)
      refreshCellInfo();
    int currentMnc = this.mnc;
    // An empty or one-element result (cid 0, or no neighbours listed) falls back to the current
    // cid with -60.
    if ((cellValues == null) || (cellValues.length < 2))
    {
      cellValues = new int[] { this.cid, -60 };
    }
    // Steps over id/signal pairs and stops after index 4, so at most three cells are written.
    for (int index = 0; (index < cellValues.length) && (index <= 4); index += 2)
    {
      int position = cellValues[index + 1];
      int signal;
      // Values 0 to 31 are taken as ASU and converted to dBm: 10 gives 10 * 2 - 113 = -93.
      // Anything else, including the -60 fallback, becomes 0.
      if ((position >= 0) && (position <= 31))
        signal = position * 2 - 113;
      else
        signal = 0;
      try
      {
        JSONObject cell = new JSONObject();
        cell.put(encodedStrings[4], cellValues[index]);
        cell.put(encodedStrings[7], currentLac);
        cell.put(encodedStrings[3], currentMcc);
        cell.put(encodedStrings[6], currentMnc);
        cell.put(encodedStrings[2], signal);
        cell.put(encodedStrings[5], 0);
        cells.put(cell);
      }
      catch (Exception e)
      {
        e.getMessage();
        PushLog.warn();
      }
    }
    // If constructing the JSONObject from the record string throws, the catch keeps the list built
    // above.
    if (isLocationAvailable())
    {
      try
      {
        JSONObject cdmaCell = new JSONObject(buildCdmaInfoString());
        cells = new JSONArray().put(cdmaCell);
      }
      catch (Exception e)
      {
      }
    }
    return cells;
  }

  /**
   * The result is the same constant whatever the checks find; the calls only refresh the cached
   * cell fields along the way.
   */
  public final float getCellScore()
  {
    if ((!isLocationAvailable()) && (isGsmNetwork()))
      getNeighbourCids();
    return 1.0653532E9F;
  }

  /**
   * Outside CDMA mode the value comes from a refresh, which leaves the previous id when no CDMA
   * location is read.
   */
  public final int getBaseStationId()
  {
    if (!this.isCdma)
      refreshCellInfo();
    return this.baseStationId;
  }

  /**
   * Returns an empty array when the cid is 0, just the cid when no neighbours are listed, and
   * otherwise id/signal pairs with the current cell first. For example, three neighbours, one with
   * cid 65535, allocate 8 slots and fill 6, and the copy trims the result to length 6.
   */
  public final int[] getNeighbourCids()
  {
    int[] cids;
    if (getCid() == 0)
    {
      cids = new int[0];
    }
    else
    {
      List<NeighboringCellInfo> neighbours = this.telephonyManager.getNeighboringCellInfo();
      if ((neighbours != null) && (neighbours.size() != 0))
      {
        // pairs of cell id and signal strength, starting with the current cell
        int[] values = new int[neighbours.size() * 2 + 2];
        values[0] = getCid();
        values[1] = this.signalStrength;
        int count = 2;
        for (NeighboringCellInfo neighbour : neighbours)
        {
          int neighbourCid = neighbour.getCid();
          if ((neighbourCid > 0) && (neighbourCid != 65535))
          {
            values[count++] = neighbourCid;
            values[count++] = neighbour.getRssi();
          }
        }
        cids = new int[count];
        System.arraycopy(values, 0, cids, 0, count);
      }
      else
      {
        cids = new int[] { getCid() };
      }
    }
    return cids;
  }

  /**
   * True when the last refresh saw a GSM phone with a GsmCellLocation; in CDMA mode the cached
   * flag is returned.
   */
  public final boolean isGsmNetwork()
  {
    if (!this.isCdma)
      refreshCellInfo();
    return this.isGsm;
  }

  public final boolean isLocationAvailable()
  {
    if (!this.isCdma)
      refreshCellInfo();
    return this.hasLocation;
  }

  /**
   * Works like buildCdmaInfoString, but returns the record as a JSON array and does not update
   * lastCellInfo. It returns null without a manager, for non-CDMA phones or other location
   * classes, or when a read throws.
   */
  public final JSONArray toJsonArray()
  {
    if (this.telephonyManager == null)
      return null;
    CellLocation cellLocation = this.telephonyManager.getCellLocation();
    try
    {
      String networkOperator = this.telephonyManager.getNetworkOperator();
      int length = networkOperator.length();
      if (length == 5)
      {
        this.mcc = Integer.parseInt(networkOperator.substring(0, 3));
        this.mnc = Integer.parseInt(networkOperator.substring(3, length));
      }
      if (this.telephonyManager.getPhoneType() == 2)
      {
        this.isCdma = true;
        if ((cellLocation instanceof CdmaCellLocation) && (cellLocation != null))
        {
          CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
          this.latitude = (cdmaLocation.getBaseStationLatitude() / 14400.0D);
          this.longitude = (cdmaLocation.getBaseStationLongitude() / 14400.0D);
          this.systemId = cdmaLocation.getSystemId();
          this.baseStationId = cdmaLocation.getBaseStationId();
          this.networkId = cdmaLocation.getNetworkId();
          String systemIdText = "" + this.systemId;
          PushLog.debug();
          String baseStationIdText = "" + this.baseStationId;
          PushLog.debug();
          String networkIdText = "" + this.networkId;
          PushLog.debug();
          CdmaCellRecord record = new CdmaCellRecord();
          record.setBaseStationId(this.baseStationId);
          record.setNetworkId(this.networkId);
          record.setSystemId(this.systemId);
          record.setMcc(Integer.parseInt(networkOperator.substring(0, 3)));
          record.setType(encodedStrings[9]);
          this.cdmaCells.add(record);
          return record.toJsonArray();
        }
      }
    }
    catch (Exception e)
    {
    }
    return null;
  }
}
