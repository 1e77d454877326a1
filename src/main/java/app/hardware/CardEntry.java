/*
 * Carries the result of one SectorRequest back to the app. The plugin test sees these fields as
 * the integrationId, lockerData and safeData of each entry in a card's lockers list.
 */
package app.hardware;

/**
 * The hex data of a request's locker and safe blocks; a block that was not read is "".
 */
public class CardEntry {
    public int integrationId;
    public String lockerData;
    public String safeData;

    public CardEntry(int integrationId, String lockerData, String safeData) {
        this.integrationId = integrationId;
        this.lockerData = lockerData;
        this.safeData = safeData;
    }
}
