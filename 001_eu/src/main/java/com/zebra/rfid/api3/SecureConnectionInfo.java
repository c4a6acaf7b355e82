package com.zebra.rfid.api3;

/**
 * Secure mode and peer validation default to off. All certificate, key and phrase strings are null
 * until set, and connection status starts at 0.
 */
public class SecureConnectionInfo {

    private boolean secureModeEnabled = false;
    private boolean validatePeerCertificateEnabled = false;
    /**
     * Setters store the caller's reference and getters return it, so the same String instance is
     * shared with the caller.
     */
    private String clientCertificate = null;
    private String clientPrivateKey = null;
    private String phraseInfo = null;
    private String rootCertificate = null;
    private long connectionStatus = 0;

	/**
	 * Gets secure mode is enabled or disabled.
	 * @return secure mode enable/disable information.
	 */
    public boolean isSecureModeEnabled() {
        return secureModeEnabled;
    }
	
    /**
	 * This function enables or disables the secure mode.
	 * @param secureMode enable/disable flag for secure mode.
	 */
    public void setSecureMode(boolean secureMode) {
        this.secureModeEnabled = secureMode;
    }

	/**
	 * Gets peer certificate validation is enabled or disabled.
	 * @return peer certificate flag information.
	 */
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
	
    /**
	 * This function enables or disables the peer certificate validation.
	 * @param validatePeerCertificate enable/disable flag for peer certificate validation.
	 */
    public void setValidatePeerCertificate(boolean validatePeerCertificate) {
        this.validatePeerCertificateEnabled = validatePeerCertificate;
    }

	/**
	 * Gets certificate content.
	 * @return client certificate content
	 */
	public String getClientCertificate() {
        return clientCertificate;
    }

	/**
	 * Sets certificate information to establish a secure connection.
	 * @param clientCertBuff client certificate information to establish a secure connection
	 */
    public void setClientCertificate(String clientCertBuff) {
        this.clientCertificate = clientCertBuff;
    }

	/**
	 * Gets client private key information.
	 * @return client private key information
	 */
	public String getClientPrivateKey() {
        return clientPrivateKey;
    }

	/**
	 * Set the private key information.
	 * @param clientKeyBuff private key information to establish a secure connection
	 */
    public void setClientPrivateKey(String clientKeyBuff) {
        this.clientPrivateKey = clientKeyBuff;
    }
	

	/**
	 * Gets the shared phrase information for given reader.
	 * @return shared phrase information for the given reader.
	 */
	public String getPhraseInfo() {
        return phraseInfo;
    }

	/**
	 * This function sets shared phrase information for the given reader.
	 * @param phraseBuff shared phrase information for the given reader.
	 */
    public void setPhraseInfo(String phraseBuff) {
        this.phraseInfo = phraseBuff;
    }
	
    /**
     * Returns null until setRootCertificate is called.
     */
    public String getRootCertificate() {
        return rootCertificate;
    }

	/**
	 * This function sets the root certificate to establish a secure connection.
	 * @param rootCertBuff sets the root certificate to establish a secure connection.
	 */
    public void setRootCertificate(String rootCertBuff) {
        this.rootCertificate = rootCertBuff;
    }

	/**
	 * This function gets the connection status of a reader.
	 * @return the connection status of a reader.
	 */
    public long getConnectionStatus() {
        return connectionStatus;
    }
	
	/**
	 * This function sets the connection status of a reader.
	 * @param connStatus sets the connection status of a reader.
	 */
    public void setConnectionStatus(long connStatus) {
        this.connectionStatus = connStatus;
    }
}
