/*
 * Callback receiving whether an EPC write succeeded, plus the tag's EPC.
 */
package eu.ralvoza.readservicelibrary.rfid.interfaces;

public interface IWriteResultListener {
    void onWriteResult(boolean success, String tagEpc);
}
