package app.base.client.core.spi.data.model;

/**
 * A row of the MasterdataInfo table: its id and its value (row 1 holds "sessionId|deviceId").
 */
public class MasterdataInfo {
  public final int infoId;
  public final String value;

  public MasterdataInfo(int infoId, String value) {
    this.infoId = infoId;
    this.value = value;
  }
}
