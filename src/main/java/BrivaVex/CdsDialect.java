/*
 * Dialect that names its provider and, after the base initialization, sets the mode flag on the
 * options object it fetches.
 */
package BrivaVex;

public class CdsDialect extends BaseDialect {

  public CdsDialect(ConnectionProperties connPrps) {
    super(connPrps);
  }

  @Override
  public String getProviderName() {
    return "CDS";
  }

  @Override
  protected void initialize(boolean init) throws Exception {
    super.initialize(init);
    configureCds();
  }

  /**
   * True only for a non-empty type that matches, ignoring case, either the short provider name or
   * the driver class name.
   */
  public static boolean isCdsConnection(String type) {
    return
        !SettingsUtil.isEmpty(type) &&
            (SettingsUtil.matchesIgnoreCase(type, "CDS") ||
                SettingsUtil.matchesIgnoreCase(type, "cdata.jdbc.cds.CDSDriver"));
  }

  private void configureCds() {
    config = getOptions();
    config.cdsMode = true;
  }

}
