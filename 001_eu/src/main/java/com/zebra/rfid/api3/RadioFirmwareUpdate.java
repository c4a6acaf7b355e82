package com.zebra.rfid.api3;

/**
 * The status object is created in the constructor, so getUpdateStatus never returns null.
 */
public class RadioFirmwareUpdate {
    /**
     * Package-private. It stays 0 until code in this package assigns it.
     */
    int readerHandle;
    UpdateStatus updateStatus;

    RadioFirmwareUpdate(){
        updateStatus = new UpdateStatus();
    }

    /**
     * Gets reader firmware update status information.
     * @return object of UpdateStatus class containing firmware update progress information.
     * @throws InvalidUsageException
     * @throws OperationFailureException
     */
    public UpdateStatus getUpdateStatus() throws InvalidUsageException, OperationFailureException {
        // A fresh object is filled on each query. It replaces the stored one only on success, so a
        // failed query leaves the last good status in place.
        UpdateStatus updateStatus = new UpdateStatus();
        RFIDResults result = l.a(readerHandle, updateStatus);
        if (RFIDResults.RFID_API_SUCCESS != result) {
            be.a(readerHandle, "RadioFirmwareUpdate.UpdateStatus", result, true);
        } else {
            this.updateStatus = updateStatus;
        }

        return this.updateStatus;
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
            throw new InvalidUsageException("RadioFirmwareUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAMETER_NULL");
        }
        if(fileName.length() == 0) {
            throw new InvalidUsageException("RadioFirmwareUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAM_LENGTH_ZERO");
        }
        if (fileName == "") {
            throw new InvalidUsageException("RadioFirmwareUpdate.Update - SoftwareUpdateInfo parameter", "ERROR_PARAMETER_EMPTY");
        }
        RFIDResults result = l.b(readerHandle, fileName);
        // Any result other than RFID_API_SUCCESS is handed on, together with this operation name.
        if (RFIDResults.RFID_API_SUCCESS != result) {
            be.a(readerHandle, "UpdateRadioFirmware", result, true);
        }
    }
}
