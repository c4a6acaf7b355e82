package com.zebra.rfid.api3;

/**
 * Both flags default to false. setValidatePeerCerticate is the only way to change peer validation
 * here.
 */
public class SecureModeConfig {
    private boolean secureModeEnabled = false;
    private boolean validatePeerCertificateEnabled = false;

    public boolean isSecureModeEnabled() {
        return secureModeEnabled;
    }
    /**
     * This function enables or disables the secure mode.
     * @param  secureMode enable/disable flag for secure mode.
     */
    public void setSecureMode(boolean secureMode) {
        this.secureModeEnabled = secureMode;
    }

    public boolean isValidatePeerCertificateEnabled() {
        return validatePeerCertificateEnabled;
    }
    /**
     * This function enables or disables the peer certificate validation.
     * @param validatePeerCertificate enable/disable flag for peer certificate validation.
     */
    public void setValidatePeerCerticate(boolean validatePeerCertificate) {
        this.validatePeerCertificateEnabled = validatePeerCertificate;
    }
}
