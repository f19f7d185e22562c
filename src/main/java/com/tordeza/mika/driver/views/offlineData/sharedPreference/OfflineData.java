/*
 * Keeps offline records as strings in Obj_Save under three key families: one JSON array of pending
 * submissions, one JSON array of list rows per key suffix, and one raw select response per suffix.
 * Each add, dedupe or remove reads the whole stored array, changes it in memory and writes the
 * whole string back. The getters return null when the stored text does not parse as a JSON array,
 * as after a clear writes an empty string. The add and remove methods catch every exception and
 * drop it, so a failure leaves the stored data as it was.
 */
package com.tordeza.mika.driver.views.offlineData.sharedPreference;

import android.content.Context;

import com.tordeza.mika.driver.views.util.Obj_Save;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineData {
    /**
     * Storage key for the pending-submission array; the public KEY_ constants below are the field
     * names inside each stored object, which readers of the array use to pull values back out.
     */
    private static final String KEY_ALL_DATA = "KEY_ALL_DATA";

    public static final String KEY_USER_ID = "offline_userid";
    public static final String KEY_ORDER_ID = "offline_orderid";
    public static final String KEY_LATITUDE = "offline_latitude";
    public static final String KEY_LONGITUDE = "offline_longitude";
    /**
     * Under this field the stored object holds the photos JSONArray nested as is, not a string.
     */
    public static final String KEY_PHOTOS_X_FILE = "offline_photos[X][file]";
    public static final String KEY_API_TO_HIT = "offline_KEY_API_TO_HIT";
    public static final String KEY_REMARK = "offline_remark";
    public static final String KEY_DO_NUMBER = "KEY_DO_NUMBER";
    public static final String KEY_OFFLINE_DATETIME = "KEY_OFFLINE_DATETIME";

    /**
     * Prefix only: the real key is this plus a caller's suffix, so suffix "2" gives
     * "KEY_ALL_DATA_LISTS_API2" and each suffix gets its own array.
     */
    private static final String KEY_ALL_DATA_LISTS_API = "KEY_ALL_DATA_LISTS_API";

    public static final String KEY_LISTS_ORDER_ID = "KEY_LISTS_ORDER_ID";
    public static final String KEY_LISTS_DRIVER_USER_ID = "KEY_LISTS_DRIVER_USER_ID";
    public static final String KEY_LISTS_DRIVER_ID = "KEY_LISTS_DRIVER_ID";
    public static final String KEY_LISTS_PUBLIC_DRIVER_USER_ID = "KEY_LISTS_PUBLIC_DRIVER_USER_ID";
    public static final String KEY_LISTS_PUBLIC_DRIVER_ID = "KEY_LISTS_PUBLIC_DRIVER_ID";
    public static final String KEY_LISTS_STAFF_USER_ID = "KEY_LISTS_STAFF_USER_ID";
    public static final String KEY_LISTS_STAFF_ID = "KEY_LISTS_STAFF_ID";
    public static final String KEY_LISTS_SO_NUMBER = "KEY_LISTS_SO_NUMBER";
    public static final String KEY_LISTS_REMARK = "KEY_LISTS_REMARK";
    public static final String KEY_LISTS_STATUS = "KEY_LISTS_STATUS";
    public static final String KEY_LISTS_CREATED_AT = "KEY_LISTS_CREATED_AT";
    public static final String KEY_LISTS_UPDATED_AT = "KEY_LISTS_UPDATED_AT";

    private static final String KEY_ALL_DATA_SELECT_API = "KEY_ALL_DATA_SELECT_API";


    private Obj_Save memory;

    public OfflineData(Context context) {
        memory = new Obj_Save(context);
    }

    public void addOffLineData(String userid, String orderid, String latitude, String longitude
            , JSONArray photos, String API_TO_HIT, String remark, String soNumber, String datetime) {
        // Runs before the read below so the append works on the already-deduped array. With
        // [{A1},{B2}] stored, adding "a1" removes index 0 and appends, giving [{B2},{a1}], so a
        // resubmitted order moves to the end.
        checkOrderIdDuplicate(orderid);

        try {
            JSONArray jsonArray = getAllOffLineDataData();
            // No valid array stored yet, so this record starts a new one.
            if (jsonArray == null) jsonArray = new JSONArray();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(OfflineData.KEY_USER_ID, userid);
            jsonObject.put(OfflineData.KEY_ORDER_ID, orderid);
            jsonObject.put(OfflineData.KEY_LATITUDE, latitude);
            jsonObject.put(OfflineData.KEY_LONGITUDE, longitude);
            jsonObject.put(OfflineData.KEY_PHOTOS_X_FILE, photos);
            jsonObject.put(OfflineData.KEY_API_TO_HIT, API_TO_HIT);
            jsonObject.put(OfflineData.KEY_REMARK, remark);
            jsonObject.put(OfflineData.KEY_DO_NUMBER, soNumber);
            jsonObject.put(OfflineData.KEY_OFFLINE_DATETIME, datetime);

            jsonArray.put(jsonObject);
            memory.saveString(KEY_ALL_DATA, jsonArray.toString());

        } catch (Exception e) {
        }
    }

    /**
     * Removes at most the first entry whose order id equals the given one ignoring case. If
     * nothing is stored, length() throws on null and the catch skips the save.
     */
    private void checkOrderIdDuplicate(String orderid) {
        try {
            JSONArray jsonArray = getAllOffLineDataData();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws when an entry lacks the order id field, which ends the scan
                // without saving.
                String offline_orderid = jsonObject.getString(KEY_ORDER_ID);
                if (offline_orderid.equalsIgnoreCase(orderid)) {
                    jsonArray.remove(i);
                    break;
                }
            }
            // Writes back even when nothing matched, which rewrites the same content.
            memory.saveString(KEY_ALL_DATA, jsonArray.toString());
        } catch (Exception e) {
        }
    }

    public JSONArray getAllOffLineDataData() {
        JSONArray jsonArray = null;
        String temp = memory.loadString(KEY_ALL_DATA);
        try {
            jsonArray = new JSONArray(temp);
        } catch (Exception e) {
        }
        return jsonArray;
    }

    /**
     * The position is an index into the array as the getter returns it, so callers should take it
     * from a fresh read; a null array throws inside the try and nothing is written.
     */
    public void removeObject(int position) {
        try {
            JSONArray jsonArray = getAllOffLineDataData();
            jsonArray.remove(position);
            memory.saveString(KEY_ALL_DATA, jsonArray.toString());
        } catch (Exception e) {
        }
    }

    public void clearAllMemory() {
        // The empty string does not parse, so getAllOffLineDataData returns null afterward.
        memory.saveString(KEY_ALL_DATA, "");
    }


    /**
     * Unlike addOffLineData, this does no duplicate check, so the same order can appear more than
     * once under a suffix.
     */
    public void addOffLineData_ListsApi(String keySuffix, String orderID, String driverUserId
            , String driverId, String publicDriverUserId, String publicDriverId
            , String staffUserId, String staffId, String soNumber
            , String remark, String status, String createdAt, String updatedAt) {
        try {
            JSONArray jsonArray = getAllOffLineData_ListsApi(keySuffix);
            if (jsonArray == null) jsonArray = new JSONArray();

            JSONObject jsonObject = new JSONObject();

            jsonObject.put(KEY_LISTS_ORDER_ID, orderID);
            jsonObject.put(KEY_LISTS_DRIVER_USER_ID, driverUserId);
            jsonObject.put(KEY_LISTS_DRIVER_ID, driverId);
            jsonObject.put(KEY_LISTS_PUBLIC_DRIVER_USER_ID, publicDriverUserId);
            jsonObject.put(KEY_LISTS_PUBLIC_DRIVER_ID, publicDriverId);
            jsonObject.put(KEY_LISTS_STAFF_USER_ID, staffUserId);
            jsonObject.put(KEY_LISTS_STAFF_ID, staffId);
            jsonObject.put(KEY_LISTS_SO_NUMBER, soNumber);
            jsonObject.put(KEY_LISTS_REMARK, remark);
            jsonObject.put(KEY_LISTS_STATUS, status);
            jsonObject.put(KEY_LISTS_CREATED_AT, createdAt);
            jsonObject.put(KEY_LISTS_UPDATED_AT, updatedAt);

            jsonArray.put(jsonObject);
            memory.saveString(KEY_ALL_DATA_LISTS_API + keySuffix, jsonArray.toString());

        } catch (Exception e) {
        }
    }

    public JSONArray getAllOffLineData_ListsApi(String keySuffix) {
        JSONArray jsonArray = null;
        String temp = memory.loadString(KEY_ALL_DATA_LISTS_API + keySuffix);
        try {
            jsonArray = new JSONArray(temp);
        } catch (Exception e) {
        }
        return jsonArray;
    }


    /**
     * Same read-remove-write as removeObject, scoped to the suffix's array.
     */
    public void removeObject_offlineDataListsApi(String keySuffix, int position) {
        try {
            JSONArray jsonArray = getAllOffLineData_ListsApi(keySuffix);
            jsonArray.remove(position);
            memory.saveString(KEY_ALL_DATA_LISTS_API + keySuffix, jsonArray.toString());
        } catch (Exception e) {
        }
    }

    public void clearAllMemory_ListsApi(String keySuffix) {
        memory.saveString(KEY_ALL_DATA_LISTS_API + keySuffix, "");
    }


    public void setOffLineData_SelectApi(String keySuffix, String response) {
        // Holds one select answer per suffix, as the server sent it. Each call overwrites the last.
        memory.saveString(KEY_ALL_DATA_SELECT_API + keySuffix, response);
    }

    /**
     * Returns whatever was stored, including the empty string left by clearOffLineData_SelectApi.
     */
    public String getOffLineData_SelectApi(String keySuffix) {
        return memory.loadString(KEY_ALL_DATA_SELECT_API + keySuffix);
    }

    public void clearOffLineData_SelectApi(String keySuffix) {
        memory.saveString(KEY_ALL_DATA_SELECT_API + keySuffix, "");
    }

}
