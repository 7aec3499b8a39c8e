/*
 * Logging contract with a severity-based log call, one method per level, and start/stop lifecycle
 * methods.
 */
package BrivaVex;

public interface LogSink {
    public abstract void log(int severity, String message);

    public abstract void info(String message);

    public abstract void warn(String message);

    public abstract void error(String message);

    public abstract void debug(String message);

    public abstract void trace(String message);

    public abstract void start();

    public abstract void stop();

}
