package com.zebra.rfid.api3;

/**
 * The update status object is created in the constructor, so getUpdateStatus never returns null.
 */
public class RadioConfigUpdate {
    /**
     * Package-private. It stays 0 until code in this package assigns it.
     */
    int readerHandle;
    UpdateStatus updateStatus;

    RadioConfigUpdate(){
        updateStatus = new UpdateStatus();
    }

    /**
     * Gets reader config update status information.
     * @return object of UpdateStatus class containing update progress information.
     * @throws InvalidUsageException
     * @throws OperationFailureException
     */
    public UpdateStatus getUpdateStatus() throws InvalidUsageException, OperationFailureException {
        cv updateStatusResult = new cv();
        // The same status object is filled on every call, so a caller holding an earlier return
        // value sees later results.
        RFIDResults result = l.a(readerHandle, updateStatusResult);
        if (RFIDResults.RFID_API_SUCCESS != result) {
            be.a(readerHandle, "UpdateRadioConfig.UpdateStatus", result, true);
        } else {
            updateStatus.a = updateStatusResult.b;
            updateStatus.b = updateStatusResult.a;
        }

        return updateStatus;
    }

    /**
     * Updates reader with the specified file.
     * @param fileName path to update file.
     * @throws InvalidUsageException
     * @throws OperationFailureException
     */
    public void update(String fileName) throws InvalidUsageException, OperationFailureException {

        // The null check must come before length(), which would throw on null.
        if(fileName == null) {
            throw new InvalidUsageException("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAMETER_NULL");
        }
        if(fileName.length() == 0) {
            throw new InvalidUsageException("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAM_LENGTH_ZERO");
        }
        if (fileName == "") {
            throw new InvalidUsageException("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAMETER_EMPTY");
        }

        RFIDResults result = l.c(readerHandle, fileName);
        // Any result other than RFID_API_SUCCESS is handed on, together with this operation name.
        if (RFIDResults.RFID_API_SUCCESS != result) {
            be.a(readerHandle, "UpdateRadioConfig", result, true);
        }
    }
}
