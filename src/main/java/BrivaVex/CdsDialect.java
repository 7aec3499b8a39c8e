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
  protected void onConnect(boolean init) throws Exception {
    super.onConnect(init);
    configureCds();
  }

  public static boolean isCdsConnection(String type) {
    return
        !SettingsUtil.isEmpty(type) &&
            (SettingsUtil.matchesIgnoreCase(type, "CDS") ||
                SettingsUtil.matchesIgnoreCase(type, "cdata.jdbc.cds.CDSDriver"));
  }

  private void configureCds() {
    config = getConfig();
    config.cdsMode = true;
  }

}
