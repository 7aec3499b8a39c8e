package BrivaVex;

/** Engine features switched on by the system property BrivaVex.feature.N=true. 1: included scripts are taken from the engine's cache before their file. */
public class FeatureFlags {
  public static boolean isEnabled(int feature) {
    return Boolean.getBoolean("BrivaVex.feature." + feature);
  }
}
