/*
 * Keeps one process-wide list of order id strings behind a lazily created single instance, so
 * every caller of getInstance shares the same list. Callers add ids, read the live list, remove
 * the first matching id or clear it.
 */
package com.tordeza.mika.driver.views.globalDataList;

import java.util.ArrayList;

public class GlobalData {
    private static GlobalData instance = null;
    private ArrayList<String> arrayList_processing = new ArrayList<>();

    private GlobalData() {
        // Exist to defeat instantiation.
    }

    public static GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    public void addItemInArraylist(String orderid) {
        arrayList_processing.add(orderid);
    }

    /**
     * Returns the list itself rather than a copy, so a caller's changes show in every later read.
     */
    public ArrayList<String> getArrayList_processing() {
        return arrayList_processing;
    }

    /**
     * Stops after the first equal entry, so an id added twice is still there once afterwards.
     */
    public void removeItemInArrayList(String orderid) {
        for (int i=0; i<arrayList_processing.size();i++) {
            if (arrayList_processing.get(i).equals(orderid)) {
                arrayList_processing.remove(i);
                break;
            }
        }
    }

    public void removeAllItemInArrayList() {
        if (arrayList_processing != null)
            arrayList_processing.clear();
    }
}
