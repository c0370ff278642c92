/*
 * Replaces the literal tokens [Player] and [UUID] with the holder's player name and UUID text;
 * with no player the string comes back unchanged.
 */
package com.zentenia.minecraft.api.placeholders;

public class ZenteNiaPlaceHoldersHandler {

  protected String getStringAfterReplacingZenteNiaPlaceHolders(String s, PrepareStringWithPlayeHolders pswph) {
    String replyString = s;

    if (pswph.getPlayer() != null) {
      replyString = replyString.replace("[Player]", pswph.getPlayer().getName())
          .replace("[UUID]", pswph.getPlayer().getUniqueId().toString());


    }


    return replyString;
  }

}
