/*
 * Dialect for the Dynamics365 provider that, after base initialization, takes the options from
 * getOptions as its settings and enables them. isDynamics365Url accepts any non-empty URL
 * containing Dynamics365 in any letter case.
 */
package BrivaVex;

public class Dynamics365Dialect extends BaseDialect {
	public Dynamics365Dialect(ConnectionProperties configuration) {
		super(configuration);
	}

	@Override
	public String getProviderName() {
		return "Dynamics365";
	}

	@Override
	protected void initialize(boolean lazyInitialization) throws Exception {
		super.initialize(lazyInitialization);
		initSettings();
	}

	public static boolean isDynamics365Url(String url) {
		if (StringUtils.isNullOrEmpty(url))
			return false;

		if (StringUtils.containsIgnoreCase(url, "Dynamics365")
				|| StringUtils.containsIgnoreCase(url, "cdata.jdbc.dynamics365.Dynamics365Driver"))
			return true;

		return false;
	}

	private void initSettings() {
		settings = getOptions();
		settings.enabled = true;
	}
}
