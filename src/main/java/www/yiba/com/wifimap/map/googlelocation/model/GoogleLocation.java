/*
 * Holds a place's coordinates and address parts and converts it to and from JSON. toJsonObject and
 * jsonStrToGoogleLocation handle a single item, and the list methods apply them to each element.
 * googleBackToGoogleLocation fills the address fields from a geocoding response, using its first
 * result's address_components and formatted_address, and leaves the coordinates at 0. Each parse
 * and build method catches its own exceptions and returns what it has built so far instead of
 * throwing.
 */
package www.yiba.com.wifimap.map.googlelocation.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleLocation {
    public double latitude;
    public double longitude;
    public String address;
    public String country;
    public String state;
    public String city;
    public String zone;
    public String subzone;
    public String road;
    public String road2;
    public String postcode;

    public GoogleLocation() {
    }

    public GoogleLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GoogleLocation(double latitude, double longitude, String address, String country, String state, String city, String zone, String subzone, String road,String road2, String postcode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.country = country;
        this.state = state;
        this.city = city;
        this.zone = zone;
        this.subzone = subzone;
        this.road = road;
        this.road2 = road2;
        this.postcode = postcode;
    }

    /**
     * 将位置列表转换为 JSON 数组，每个元素为一个位置的 JSON 对象
     */
    public JSONArray arrayToJsonArray(ArrayList<GoogleLocation> locations) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (locations != null) {
                // A null element throws inside toJsonObject, and the catch returns an array
                // holding only the elements before it.
                for (GoogleLocation location : locations) {
                    jsonArray.put(location.toJsonObject());
                }
            }
        } catch (Exception e) {

        }
        return jsonArray;
    }

    /**
     * Null input gives null here, while arrayToJsonArray alone would give an empty array; an empty
     * list gives "[]".
     */
    public String arrayToJsonArrayStr(ArrayList<GoogleLocation> locations) {
        if (locations == null) {
            return null;
        }
        return arrayToJsonArray(locations).toString();
    }

    /**
     * Uses none of this object's fields; text that is not a JSON array yields an empty list.
     */
    public ArrayList<GoogleLocation> jsonArrayStrToGoogleLocations(String jsonArrayStr) {
        ArrayList<GoogleLocation> locations = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                Object object = jsonArray.get(i);
                // A JSON null element comes back as JSONObject.NULL, not Java null, so it passes
                // this check, fails to parse as an object and becomes a location at 0,0 with null
                // strings.
                if (object != null) {
                    locations.add(jsonStrToGoogleLocation(object.toString()));
                }
            }

        } catch (Exception e) {

        }
        return locations;
    }

    public GoogleLocation jsonStrToGoogleLocation(String locationStr) {
        // Never returns null: on any parse failure the caller gets this default object, which
        // looks the same as a real point at 0,0 with no address.
        GoogleLocation googleLocation = new GoogleLocation();
        try {
            // Coordinates are read first, and a missing or invalid one ends reading, so every
            // later field keeps its default of 0 or null. A missing string key leaves its field null.
            JSONObject jsonObject = new JSONObject(locationStr);
            googleLocation.latitude = jsonObject.getDouble("latitude");
            googleLocation.longitude = jsonObject.getDouble("longitude");
            googleLocation.address = jsonObject.optString("address", null);
            googleLocation.country = jsonObject.optString("country", null);
            googleLocation.state = jsonObject.optString("state", null);
            googleLocation.city = jsonObject.optString("city", null);
            googleLocation.zone = jsonObject.optString("zone", null);
            googleLocation.subzone = jsonObject.optString("subzone", null);
            googleLocation.road = jsonObject.optString("road", null);
            googleLocation.road2= jsonObject.optString("road2", null);
            googleLocation.postcode = jsonObject.optString("postcode", null);
        } catch (Exception e) {

        }
        return googleLocation;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put throws on NaN or infinite coordinates, which leaves the object empty or partial.
            // A null string field removes its key, so reading it back gives null for that field.
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("address", address);
            jsonObject.put("country", country);
            jsonObject.put("state", state);
            jsonObject.put("city", city);
            jsonObject.put("zone", zone);
            jsonObject.put("subzone", subzone);
            jsonObject.put("road", road);
            jsonObject.put("road2", road2);
            jsonObject.put("postcode", postcode);
        } catch (Exception e) {

        }
        return jsonObject;
    }


    /**
     * Gives compact JSON text, the form that jsonStrToGoogleLocation reads back.
     */
    public String toJsonStr() {
        return toJsonObject().toString();
    }

    /**
     * Reads only results[0]. A null, empty or malformed response, or a component without the name
     * it needs, stops reading and returns the fields set up to that point.
     */
    public GoogleLocation googleBackToGoogleLocation(String googleBack) {
        GoogleLocation location = new GoogleLocation();
        if (googleBack != null) {
            try {
                JSONObject rootJson = new JSONObject(googleBack);
                JSONArray array = rootJson.getJSONArray("results");
                JSONObject obj = array.getJSONObject(0);
                JSONArray json_add = obj.getJSONArray("address_components");
                JSONObject temp_json;
                for (int i = 0; i < json_add.length(); i++) {
                    temp_json = json_add.getJSONObject(i);
                    JSONArray types = temp_json.getJSONArray("types");
                    if (types.length() > 0)
                        switch (types.getString(0).toLowerCase()) {
                            case "country":
                                // Country is the only field taken from short_name; all the others
                                // use long_name.
                                location.country = temp_json.getString("short_name");
                                break;
                            // locality and administrative_area_level_3 both write zone, as
                            // sublocality_level_1 and administrative_area_level_4 both write
                            // subzone, so whichever appears later in the component list wins.
                            case "locality":
                                location.zone = temp_json.getString("long_name");
                                break;
                            case "administrative_area_level_2":
                                location.city = temp_json.getString("long_name");
                                break;
                            case "administrative_area_level_3":
                                location.zone = temp_json.getString("long_name");
                                break;
                            case "administrative_area_level_4":
                                location.subzone = temp_json.getString("long_name");
                                break;
                            case "administrative_area_level_1":
                                location.state = temp_json.getString("long_name");
                                break;
                            case "sublocality_level_1":
                                location.subzone = temp_json.getString("long_name");
                                break;
                            case "route":
                                location.road = temp_json.getString("long_name");
                                break;
                            case "postal_code":
                                location.postcode = temp_json.getString("long_name");
                                break;
                        }
                }
                // This is read after the loop, so a failure in any component above leaves address
                // null even when formatted_address is present.
                location.address = obj.getString("formatted_address");
            } catch (Exception e) {
                // On failure the whole response text and the exception are logged at error level
                // under one tag.
                Log.e("-----12", "googleBack=" + googleBack);
                Log.e("-----12", "e=" + e);
            }
        }
        return location;
    }

    @Override
    public String toString() {
        return "GoogleLocation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ", country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", zone='" + zone + '\'' +
                ", subzone='" + subzone + '\'' +
                ", road='" + road + '\'' +
                ", road2='" + road2 + '\'' +
                ", postcode='" + postcode + '\'' +
                '}';
    }
}
