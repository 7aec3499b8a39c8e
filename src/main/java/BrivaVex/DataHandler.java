package BrivaVex;

/**
 * Interface used to receive codes, messages and result data.
 */
public interface DataHandler extends BaseHandler {
    /**
     * Report numeric error messages.
     *
     * @param errorCode the error code
     * @param errorMessage the error message
     */
    void notifyCode(int errorCode, String errorMessage);

    /**
     * Report a more detailed error message.
     *
     * @param errorControl the error control
     * @param errorCode the error code
     * @param errorMessage the error message
     */
    void notifyDetail(String errorControl, int errorCode, String errorMessage);

    /**
     * Writes raw result data.
     *
     * @param results Binary-serialized results.
     * @param last True if this is the last batch
     */
    void writeBytes(byte[] results, boolean last);

    /**
     * Handles warning codes and messages.
     *
     * @param warningCode warning code number
     * @param warningMessage warning text
     */
    void notifyWarning(int warningCode, String warningMessage);

    /**
     * Handles info codes and messages.
     *
     * @param infoCode info code number
     * @param infoMessage info text
     */
    void notifyInfo(int infoCode, String infoMessage);

    /**
     * Flush the streamed data.
     */
    void flush();
}
