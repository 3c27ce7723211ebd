/*
 * Reads typed values from an untyped Map and writes them back. Every decode method goes through
 * decode, which turns a value of the wrong class into null, so the int, boolean and double readers
 * fall back to their default and the others return null. Dates are stored as seconds since the
 * epoch in a double, and encode and decodeDate convert both ways.
 */
package com.norromex.utility;

import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EncodeHelper {

    static public Object decode(Map map, String key, Class c) {
        Object v = map.get(key);
        // A Date is parsed from the value's string form as seconds and scaled to milliseconds, so
        // "1.5" gives 1500 ms.
        if (c == Date.class) {
            String timestamp = v.toString();
            Date d = new Date();
            d.setTime((long)(1000 * Double.parseDouble(timestamp)));
            v = d;
        } else if (!(v == null || c.isInstance(v))) {
            v = null;
        }
        return v;
    }

    static public int decodeInt(Map map, String key, int def) {
        Integer v = (Integer) decode(map, key, Integer.class);
        if (v != null) {
            def = v.intValue();
        }
        return def;
    }

    static public boolean decodeBoolean(Map map, String key, boolean def) {
        Boolean v = (Boolean) decode(map, key, Boolean.class);
        if (v != null) {
            def = v.booleanValue();
        }
        return def;
    }

    static public double decodeDouble(Map map, String key, double def) {
        Double v = (Double) decode(map, key, Double.class);
        if (v != null) {
            return v.doubleValue();
        }

        // A whole number stored as Integer is also accepted, so 3 reads as 3.0.
        Integer i = (Integer) decode(map, key, Integer.class);
        if (i != null) {
            return (double) i.intValue();
        }

        return def;
    }

    static public String decodeString(Map map, String key) {
        return (String)decode(map, key, String.class);
    }

    static public List decodeList(Map map, String key) {
        return (List)decode(map, key, List.class);
    }

    static public Map decodeMap(Map map, String key) {
        return (Map)decode(map, key, Map.class);
    }

    static public Date decodeDate(Map map, String key) {
        return (Date)decode(map, key, Date.class);
    }

    static public void encode(Map map, String key, Object o) {
        // A null value writes nothing, so any existing entry under key stays as it was.
        if (o != null) {
            if (o instanceof Date) {
                // Milliseconds become fractional seconds, e.g. 1500 ms is stored as 1.5, which
                // decode turns back into 1500 ms.
                map.put(key, ((Date)o).getTime() / 1000.0);
            } else if (o instanceof Integer ||
                       o instanceof Double ||
                       o instanceof Float ||
                       o instanceof Boolean ||
                       o instanceof String ||
                       o instanceof Map ||
                       o instanceof List) {
                map.put(key, o);
            } else {
                Log.i("ERROR!!!", "EncodeHelper encode(): invalid type");
            }
        }
    }
}
