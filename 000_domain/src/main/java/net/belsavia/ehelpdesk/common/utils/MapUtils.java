/*
 * Returns a new LinkedHashMap ordered by ascending value and leaves the input unchanged; e.g.
 * {a=3, b=1} becomes {b=1, a=3}. Equal values keep their input order because List.sort is stable.
 */
package net.belsavia.ehelpdesk.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtils {

    private MapUtils() {
    }

    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
        entries.sort(Map.Entry.comparingByValue());

        Map<K, V> sorted = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
