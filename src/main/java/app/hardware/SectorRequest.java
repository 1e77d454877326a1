/*
 * One entry of the app's listReq list, with the same four keys as the maps the tests send; the
 * fields are public and mutable.
 */
package app.hardware;

/**
 * One card read: the locker and safe blocks of an integration, read with the sector's hex key.
 */
public class SectorRequest {
    public int integrationId;
    /**
     * Hex text; the tests send twelve hex digits.
     */
    public String sectorKey;
    public int lockerBlock;
    public int safeBlock;

    public SectorRequest(int integrationId, String sectorKey, int lockerBlock, int safeBlock) {
        this.integrationId = integrationId;
        this.sectorKey = sectorKey;
        this.lockerBlock = lockerBlock;
        this.safeBlock = safeBlock;
    }
}
