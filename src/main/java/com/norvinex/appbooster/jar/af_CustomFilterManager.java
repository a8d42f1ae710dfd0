/*
 * Decides whether a notification may be shown by testing its filter conditions against values the
 * app has stored under named keys. Values enter through the put overloads into one shared
 * concurrent map keyed by lowercased names, each tagged as a string, number or list.
 * getFiltersFromJSON turns a JSON "filters" array into filter objects that carry a key, a typed
 * operand and a validated operator. displayNotification reads such a list from the notification's
 * filters field and requires every condition to hold against the stored value of the same key and
 * type, so a single failure hides the notification. The one shared instance is reached through
 * getInstance.
 */
package com.norvinex.appbooster.jar;

import com.norvinex.appbooster.jar.tools.af_Notification;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controlled store of all the custom filter values used for the Notification
 * Filtering {@see CustomFilterObject}.
 *
 * This class implements a controlled storage system and a decision process that
 * allows the manager to determine if a notification should be displayed or not
 * depending on values and filters supplied.
 *
 */
public final class af_CustomFilterManager {

    /**
     * Log tag passed to every af_Log call in this class.
     */
    private static final String TAG = "af_CustomFilterManager";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final af_CustomFilterManager mThis = new af_CustomFilterManager(); // Singleton instance.
    private static final String JSON_OP_KEY = "op";
    /**
     * setOp treats this text, in any letter case, like a missing operator and falls back to the
     * default for the filter's type.
     */
    private static final String NULL_STR = "null";
    /**
     * OP_KEYS and OP_OPS are parallel arrays: the operator text at index i maps to the enum at the
     * same index, so both must be edited together; for example "ge" sits at index 5 and maps to
     * GREATER_OR_EQUAL.
     */
    private static final String[] OP_KEYS = new String[]{"lt", "le", "eq", "ne", "gt", "ge",
        "in", "!in"};
    private static final CustomFilterOp[] OP_OPS = {CustomFilterOp.LESS_THAN,
        CustomFilterOp.LESS_OR_EQUAL, CustomFilterOp.EQUAL, CustomFilterOp.NOT_EQUAL,
        CustomFilterOp.GREATER_THAN, CustomFilterOp.GREATER_OR_EQUAL, CustomFilterOp.IN,
        CustomFilterOp.NOT_IN};
    /**
     * Current values supplied by the app, keyed by lowercased name; a later put under the same
     * name in any letter case replaces the earlier value, and the concurrent map lets puts and
     * lookups happen on different threads.
     */
    private ConcurrentHashMap<String, CustomFilterObject> mFilters
            = new ConcurrentHashMap<String, CustomFilterObject>(); // Filters storage.

    /**
     * Private constructor.
     */
    private af_CustomFilterManager() {
        // Private constructor.
    }

    /**
     * Returns a singleton instance of the af_CustomFilterManager class.
     *
     * @return Instance of the af_CustomFilterManager class.
     */
    public static af_CustomFilterManager getInstance() {
        return mThis;
    }

    /**
     * Keys are lowercased with Locale.US so they match the lowercased keys getFiltersFromJSON
     * assigns; a null key throws NullPointerException from toLowerCase.
     */
    void put(String filterKey, String value) {
        mFilters.put(filterKey.toLowerCase(Locale.US),
                new CustomFilterObject(value));
    }

    /**
     * The long is wrapped in a BigDecimal so it is stored as a NUMBER and compared by the same
     * BigDecimal rules as numbers parsed from JSON.
     */
    void put(String filterKey, long value) {
        mFilters.put(filterKey.toLowerCase(Locale.US),
                new CustomFilterObject(new BigDecimal(value)));
    }

    void put(String filterKey, BigDecimal value) {
        mFilters.put(filterKey.toLowerCase(Locale.US),
                new CustomFilterObject(value));
    }

    /**
     * The list reference is stored as given, so later changes to that list are seen by subsequent
     * IN and NOT_IN checks.
     */
    void put(String filterKey, List<String> values) {
        mFilters.put(filterKey.toLowerCase(Locale.US),
                new CustomFilterObject(values));
    }

    /**
     * Checks all the filters of a notification and determines if the
     * notification should be displayed or not.
     *
     * @param notif The notification to be checked.
     * @return <b>True</b> if the notification should be displayed.
     */
    boolean displayNotification(af_Notification notif) {
        boolean log = af_NotificationsManager.isLoggingEnabled();
        List<CustomFilterObject> filters = notif.filters;
        // A null or empty filter list skips all checks and the notification is shown.
        if (filters != null && filters.size() > 0) { // We have filters
            if (log) {
                af_Log.d(TAG, "Checking filters...");
            }
            // All conditions must hold: the first failing one returns false at once, and only a
            // full pass reaches the final true.
            for (CustomFilterObject f : filters) { // for each filter
                CustomFilterObject currF = null;
                CustomFilterOp op = f.mOp;
                String filterKey = f.getKey();
                if (log) {
                    af_Log.d(TAG, "Key: " + filterKey);
                }
                // A filter with a null or empty key finds no stored value and therefore fails the
                // check below.
                if (filterKey != null && filterKey.length() > 0) {
                    currF = mFilters.get(filterKey);
                }
                // The stored value must exist and share the filter's type, and setOp must have
                // left a usable operator; for example a stored NUMBER under "level" checked
                // against a STRING filter for "level" hides the notification here.
                if (currF == null || op == null || currF.getType() != f.getType()) {
                    // We do not have an equivalent filter...
                    if (log) {
                        af_Log.i(TAG, "No custom filter specified or operator is null");
                    }
                    return false; // We do not display the notification.
                }
                if (op.equals(CustomFilterOp.LESS_THAN)) { // condition is <
                    if (log) {
                        af_Log.d(TAG, "op: <");
                    }
                    // Each comparison puts the stored value on the left and the filter's operand
                    // on the right: with stored 3 and operand 5, compareTo gives -1, so 3 < 5
                    // passes, while stored 5 gives 0 and fails; setOp admits ordering operators
                    // only for NUMBER and the types already match, so both sides are numbers.
                    if (currF.getNumber().compareTo(f.getNumber()) >= 0) {
                        if (log) {
                            af_Log.d(TAG, "WRONG: " + currF.getNumber()
                                    + " >= " + f.getNumber());
                        }
                        return false;
                    }
                } else if (op.equals(CustomFilterOp.LESS_OR_EQUAL)) {
                    if (log) {
                        af_Log.d(TAG, "op: <=");
                    }
                    if (currF.getNumber().compareTo(f.getNumber()) > 0) {
                        if (log) {
                            af_Log.d(TAG, "WRONG: " + currF.getNumber()
                                    + " > " + f.getNumber());
                        }
                        return false;
                    }
                } else if (op.equals(CustomFilterOp.EQUAL)) {
                    if (log) {
                        af_Log.d(TAG, "op: ==");
                    }
                    // Strings compare ignoring letter case; numbers use compareTo, which ignores
                    // scale, so 2.0 equals 2.
                    if (currF.getType() == CustomFilterType.STRING) {
                        if (!currF.getString().equalsIgnoreCase(f.getString())) {
                            if (log) {
                                af_Log.d(TAG, "WRONG: " + currF.getString()
                                        + " != " + f.getString());
                            }
                            return false;
                        }
                    } else {
                        if (currF.getNumber().
                                compareTo(f.getNumber()) != 0) {
                            if (log) {
                                af_Log.d(TAG, "WRONG: " + currF.getNumber()
                                        + " != " + f.getNumber());
                            }
                            return false;
                        }
                    }
                } else if (op.equals(CustomFilterOp.NOT_EQUAL)) {
                    if (log) {
                        af_Log.d(TAG, "op: !=");
                    }
                    // Same comparisons as EQUAL with the outcome reversed.
                    if (currF.getType() == CustomFilterType.STRING) {
                        if (currF.getString().equalsIgnoreCase(f.getString())) {
                            if (log) {
                                af_Log.d(TAG, "WRONG: " + currF.getString()
                                        + " == " + f.getString());
                            }
                            return false;
                        }
                    } else {
                        if (currF.getNumber().
                                compareTo(f.getNumber()) == 0) {
                            if (log) {
                                af_Log.d(TAG, "WRONG: " + currF.getNumber()
                                        + " == " + f.getNumber());
                            }
                            return false;
                        }
                    }
                } else if (op.equals(CustomFilterOp.GREATER_THAN)) {
                    if (log) {
                        af_Log.d(TAG, "op: >");
                    }
                    if (currF.getNumber().compareTo(f.getNumber()) <= 0) {
                        if (log) {
                            af_Log.d(TAG, "WRONG: " + currF.getNumber()
                                    + " <= " + f.getNumber());
                        }
                        return false;
                    }
                } else if (op.equals(CustomFilterOp.GREATER_OR_EQUAL)) {
                    if (log) {
                        af_Log.d(TAG, "op: >=");
                    }
                    if (currF.getNumber().compareTo(f.getNumber()) < 0) {
                        if (log) {
                            af_Log.d(TAG, "WRONG: " + currF.getNumber()
                                    + " >= " + f.getNumber());
                        }
                        return false;
                    }
                } else if (op.equals(CustomFilterOp.IN)) { // For Groups...
                    if (log) {
                        af_Log.d(TAG, "op: in");
                    }
                    // IN passes when at least one stored item appears among the filter's items; a
                    // null list on either side counts as no overlap and fails.
                    if (!checkInOrNotIn(currF.getList(), f.getList())) {
                        if (log) {
                            af_Log.d(TAG, "WRONG: NOT IN");
                        }
                        return false;
                    }
                } else if (op.equals(CustomFilterOp.NOT_IN)) { // For Groups...
                    if (log) {
                        af_Log.d(TAG, "op: !in");
                    }
                    // NOT_IN fails on any overlap, so a null list on either side lets it pass.
                    if (checkInOrNotIn(currF.getList(), f.getList())) {
                        if (log) {
                            af_Log.d(TAG, "WRONG: IN");
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks two lists of strings and returns <b>true</b> if there is at least
     * one list item common to both lists.
     *
     * @param curGroups List of current key values.
     * @param shouldBeIn List of expected key values
     * @return <b>True</b> if at least one item in the current keys are in the
     * expected keys.
     */
    boolean checkInOrNotIn(List<String> curGroups, List<String> shouldBeIn) {
        // Nested scan with case-insensitive matching where both loops stop at the first match; for
        // example stored [VIP, beta] against [vip] matches on the first item and returns true, and
        // null input on either side returns false.
        boolean in = false;
        if (curGroups != null && shouldBeIn != null) {
            for (String l : curGroups) {
                for (String s : shouldBeIn) {
                    if (l.equalsIgnoreCase(s)) {
                        in = true;
                        break;
                    }
                }
                if (in) {
                    break; // no need to continue...
                }
            }
        }
        return in;
    }

    /**
     * Checks all the custom filters in the JSONObject and fills a list of all
     * found filters.<br>
     *
     * Each entry of the "filters" array yields one filter object; its "op" key
     * gives the operator, its last other key gives the filter key and value.
     *
     * @param o The JSONObject from which to extract the filters.
     * @return A list of CustomFilterObject found in the JSONObject.
     */
    public List<CustomFilterObject> getFiltersFromJSON(JSONObject o) {
        List<CustomFilterObject> filters = new ArrayList<CustomFilterObject>();
        // A missing or non-array "filters" value yields an empty list.
        JSONArray jsonFilters = o.optJSONArray("filters");
        if (jsonFilters != null) {
            for (int i = 0, l = jsonFilters.length(); i < l; i++) {
                // op and filter are reset for each array entry, so an operator never carries over
                // to the next entry.
                String op = null;
                CustomFilterObject filter = null;
                try {
                    JSONObject jsonF = jsonFilters.getJSONObject(i);
                    Iterator<?> jIt = jsonF.keys();
                    // Keys may come in any order: the operator is kept and applied after the loop,
                    // while each non-op key builds a new filter that replaces the previous one, so
                    // with several value keys only the last one iterated survives.
                    while (jIt.hasNext()) {
                        String currentKey = (String) jIt.next();
                        if (currentKey.equalsIgnoreCase(JSON_OP_KEY)) {
                            op = jsonF.optString(currentKey);
                        } else {
                            Object obj = jsonF.get(currentKey);
                            // The JSON value's type picks the filter type: an array becomes a LIST
                            // of its items as strings, a string becomes STRING, and anything else
                            // is read back as text and parsed into a BigDecimal, so 10 becomes the
                            // NUMBER 10.
                            if (obj instanceof JSONArray) {
                                JSONArray jList = jsonF.getJSONArray(currentKey);
                                List<String> list = new ArrayList<String>();
                                for (int j = 0, ll = jList.length(); j < ll; j++) {
                                    list.add(jList.optString(j));
                                }
                                filter = new CustomFilterObject(list);
                            } else if (obj instanceof String) {
                                filter = new CustomFilterObject(
                                        (String) obj);
                            } else {
                                filter = new CustomFilterObject(
                                        new BigDecimal(jsonF.optString(currentKey)));
                            }
                            // Lowercased with Locale.US to match the keys stored by put.
                            filter.setKey(currentKey.toLowerCase(Locale.US));
                        }
                    }
                    // Runs after all keys are read so the operator is checked against the filter's
                    // final type.
                    filter.setOp(op);
                    filters.add(filter);
                } catch (JSONException e) {
                    af_Log.e(TAG, "Error: ", e);
                }
            }
        }
        return filters;
    }

    /**
     * Custom filter object used to store important key/value composition
     * for use in the Notification Filtering.
     */
    public final class CustomFilterObject {

        /**
         * Only filters parsed from JSON get a key; values stored in mFilters keep it null because
         * the map key names them.
         */
        private String mKey = null;
        private CustomFilterOp mOp = null;
        /**
         * Fixed by the constructor used; only the value field for that type is filled and the
         * other two stay null.
         */
        private CustomFilterType mType;
        private String mStringValue;
        private BigDecimal mNumberValue;
        private List<String> mListValues;

        CustomFilterObject(String value) {
            mType = CustomFilterType.STRING;
            mStringValue = value;
        }

        CustomFilterObject(BigDecimal value) {
            mType = CustomFilterType.NUMBER;
            mNumberValue = value;
        }

        CustomFilterObject(List<String> values) {
            mType = CustomFilterType.LIST;
            mListValues = values;
        }

        void setKey(String key) {
            mKey = key;
        }

        String getKey() {
            return mKey;
        }

        String getString() {
            return mStringValue;
        }

        BigDecimal getNumber() {
            return mNumberValue;
        }

        List<String> getList() {
            return mListValues;
        }

        CustomFilterType getType() {
            return mType;
        }

        /**
         * With no operator, STRING and NUMBER default to EQUAL and LIST to IN; otherwise the text
         * is matched case-insensitively against OP_KEYS, and unknown text leaves mOp as it was,
         * null for a new object.
         */
        void setOp(String op) {
            // default for each type...
            if (op == null || op.equalsIgnoreCase(NULL_STR)) {
                if (mType.equals(CustomFilterType.STRING)
                        || mType.equals(CustomFilterType.NUMBER)) {
                    mOp = CustomFilterOp.EQUAL;
                } else if (mType.equals(CustomFilterType.LIST)) {
                    mOp = CustomFilterOp.IN;
                }
            } else {
                for (int i = 0, l = OP_KEYS.length; i < l; i++) {
                    if (op.equalsIgnoreCase(OP_KEYS[i])) {
                        mOp = OP_OPS[i];
                        break;
                    }
                }
            }
            // Some filters are not admitted...
            if (mOp != null) {
                // For list, the == and != are not allowed...
                if (mType.equals(CustomFilterType.LIST)
                        && (mOp.equals(CustomFilterOp.EQUAL)
                        || mOp.equals(CustomFilterOp.NOT_EQUAL))) {
                    // Together with the two checks below, this leaves only STRING with eq or ne,
                    // NUMBER with lt, le, eq, ne, gt or ge, and LIST with in or !in; any other
                    // pair becomes null, so a STRING filter with "gt" makes displayNotification
                    // hide the notification.
                    mOp = null;
                }
                // Ordering operators are only allowed for numbers...
                if (mOp != null && !mType.equals(CustomFilterType.NUMBER)
                        && (mOp.equals(CustomFilterOp.LESS_THAN)
                        || mOp.equals(CustomFilterOp.LESS_OR_EQUAL)
                        || mOp.equals(CustomFilterOp.GREATER_THAN)
                        || mOp.equals(CustomFilterOp.GREATER_OR_EQUAL))) {
                    mOp = null;
                }
                // in and !in are only allowed for lists...
                if (mOp != null && !mType.equals(CustomFilterType.LIST)
                        && (mOp.equals(CustomFilterOp.IN)
                        || mOp.equals(CustomFilterOp.NOT_IN))) {
                    mOp = null;
                }
            }
        }
    }

    /**
     * Set by the constructor used; displayNotification requires the stored value and the filter to
     * share it before comparing.
     */
    enum CustomFilterType {

        STRING,
        NUMBER,
        LIST
    }

    /**
     * Declaration order is not used for lookup; operator text maps to these values only through
     * the parallel OP_KEYS and OP_OPS arrays.
     */
    enum CustomFilterOp {

        LESS_THAN,
        LESS_OR_EQUAL,
        EQUAL,
        NOT_EQUAL,
        GREATER_THAN,
        GREATER_OR_EQUAL,
        IN,
        NOT_IN
    }
}
