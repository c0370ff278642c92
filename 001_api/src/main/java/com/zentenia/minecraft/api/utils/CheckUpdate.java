/*
 * Looks up a plugin's newest published version when constructed and records whether it differs
 * from the running version. readAll returns the name of the entry with the highest numeric id, or
 * null on any failure, which leaves the update flag false.
 */
package com.zentenia.minecraft.api.utils;

import java.net.URL;
import java.util.Scanner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CheckUpdate {

  private boolean isUpdateNeed = false;

  public CheckUpdate(String pluginVersion, String pluginID) {
    // The address up to the plugin ID can be set with -Dzentenia.updateUrl=...
    String version = readAll(System.getProperty("zentenia.updateUrl", "https://api.spiget.org/v2/resources/") + pluginID + "/versions?sort=-name");

    // A case-insensitive match means no update, and a null lookup result also leaves the flag
    // false.
    if (pluginVersion.equalsIgnoreCase(version)) {
    } else if (version != null) {
      isUpdateNeed = true;

    }

  }



  private static String readAll(String url) {
    try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
      // The \A delimiter makes next() return the whole response as one token.
      String versionsJson = scanner.useDelimiter("\\A").next();
      JSONParser parser = new JSONParser();
      JSONArray jsonArray = (JSONArray) parser.parse(versionsJson);
      String version = null;
      Double id = 0.0;
      for (Object ob : jsonArray.toArray()) {
        JSONObject json = (JSONObject) ob;
        Double inID = Double.parseDouble(json.get("id").toString());
        // Example: ids 10 and 12 named 1.2 and 1.3 give 1.3; an empty array, or ids not above
        // zero, give null.
        if (inID > id) {
          id = inID;
          version = json.get("name").toString();
        }
      }

      return version;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;


  }

  /**
   * @return the isUpdateNeed
   */
  public boolean isUpdateNeed() {
    return isUpdateNeed;
  }

}
