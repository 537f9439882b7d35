/*
 * Converts a CountryInfo to and from a JSON object that holds at most a country_code entry.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class CountryInfoJson {

    public static String toJson(CountryInfo countryInfo) {
        try {
            // A null input gives null, and a null code gives an empty JSON object.
            if (countryInfo == null) {
                return null;
            }
            Integer countryCode = countryInfo.getCountryCode();
            JSONObject jsonObject = new JSONObject();
            if (countryCode != null) {
                jsonObject.put("country_code", countryCode);
            }
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static CountryInfo fromJson(String json) {
        try {
            // An empty input, or a string that fails to parse, returns null.
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                Iterator iterator = jsonObject.keys();
                CountryInfo countryInfo = new CountryInfo();
                // only the first key is read
                if (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (!TextUtils.isEmpty(key)) {
                        // If the first key is anything other than country_code, an empty
                        // CountryInfo is returned. optInt gives 0 when the value is not numeric.
                        switch (key) {
                            case "country_code":
                                int countryCode = jsonObject.optInt(key);
                                countryInfo.setCountryCode(countryCode);
                                break;
                        }
                    }
                }
                return countryInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
