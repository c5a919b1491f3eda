package app.base.client.core.spi.data.model.dto;

import app.base.client.core.spi.data.model.MasterdataInfo;

/** A MasterdataInfo row as read from the database. */
public class MasterdataInfoDto extends MasterdataInfo {
  public MasterdataInfoDto(int infoId, String value) {
    super(infoId, value);
  }
}
