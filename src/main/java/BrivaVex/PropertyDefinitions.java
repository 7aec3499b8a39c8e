package BrivaVex;

import java.sql.DriverPropertyInfo;

/**
 * A cursor over property definitions. Fields: 0 name, 3 default value, 4 choices (comma separated),
 * 5 description, 6 required ("true"/"false"); 1 and 2 are not kept by this driver.
 */
public class PropertyDefinitions {

  private DriverPropertyInfo[] infos;
  private int position = -1;

  public PropertyDefinitions(DriverPropertyInfo[] infos) {
    this.infos = infos;
  }

  public boolean next() {
    return ++position < infos.length;
  }

  /** Every definition of this driver applies. */
  public boolean isEnabled() {
    return true;
  }

  public String getField(int index) {
    DriverPropertyInfo info = infos[position];
    switch (index) {
      case 0: return info.name.trim();
      case 3: return info.value;
      case 4: return info.choices == null ? "" : String.join(",", info.choices);
      case 5: return info.description;
      case 6: return String.valueOf(info.required);
      default: return "";
    }
  }
}
