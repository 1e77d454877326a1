/*
 * Holds a card's UID string and the entries read from its blocks.
 */
package app.hardware;

import java.util.ArrayList;

public class CardReadResult {
    public String uid;
    /**
     * Null rather than empty when no requested block returned data.
     */
    public ArrayList<CardEntry> lockers;

    public CardReadResult(String uid, ArrayList<CardEntry> lockers) {
        this.uid = uid;
        this.lockers = lockers;
    }
}
