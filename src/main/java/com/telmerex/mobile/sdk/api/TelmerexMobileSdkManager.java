package com.telmerex.mobile.sdk.api;

import com.telmerex.mobile.sdk.api.exception.SdkException;
import com.telmerex.mobile.sdk.api.listener.BackendEventListener;
import com.telmerex.mobile.sdk.api.listener.BaseEventListener;
import com.telmerex.mobile.sdk.api.listener.LcMessageEventListener;
import com.telmerex.mobile.sdk.api.listener.NeonFileEventListener;
import com.telmerex.mobile.sdk.api.listener.ReaderEventListener;
import com.telmerex.mobile.sdk.api.listener.SdkEventListener;
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.NeonFile;
import com.telmerex.mobile.sdk.api.types.NeonFileDefaultMode;
import com.telmerex.mobile.sdk.api.types.NeonFileParameter;
import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.api.types.PushType;
import com.telmerex.mobile.sdk.api.types.ReaderFoundReport;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.SecurityCategory;

import java.util.List;

/**
 * Main SDK interface. Most queries and setters declare SdkException. connectToReader, getVersion,
 * the request and initiate calls, registerWithBackend, unregisterWithBackend,
 * synchronizeWithBackend and every unregister method declare none.
 */
public interface TelmerexMobileSdkManager
{
    // starts the SDK Manager
    void start(long telmerexMobileSdkId,
               String sdkLicenseKey,
               String sdkCaData,
               String lcToolboxData)
            throws SdkException;

    // is the SDK Manager started?
    boolean isStarted()
            throws SdkException;

    // is the TELMEREX project addressing mode active?
    boolean isLcProjectAddressingModeActive() throws SdkException;

    /**
     * Counterpart of isLcProjectAddressingModeActive above.
     */
    void setLcProjectAddressingModeActive(boolean active) throws SdkException;

    // register for ReaderEvents
    void registerForReaderEvents(ReaderEventListener listener)
            throws SdkException;

    // connect to a reader
    void connectToReader(ReaderFoundReport reader, int timeout);

    // send a LC message to the backend Mobile App/Project
    void sendLcMessageToBackendMobileApp(byte[] message)
            throws SdkException;

    /**
     * Unlike the Mobile App variant, also takes the NeonFile that the message belongs to.
     */
    void sendLcMessageToBackendProject(byte[] message, NeonFile neonFile)
        throws SdkException;

    // unregister from ReaderEvents
    void unregisterForReaderEvents(ReaderEventListener listener);

    // register for SdkEvents
    void registerForSdkEvents(SdkEventListener listener)
            throws SdkException;

    // unregister from SdkEvents
    void unregisterForSdkEvents(SdkEventListener listener);

    // returns the SDK version
    String getVersion();

    // register with the backend
    void registerWithBackend(String sdkRegistrationToken);

    // unregister from the backend
    void unregisterWithBackend();

    // registers for backend events
    void registerForBackendEvents(BackendEventListener listener)
            throws SdkException;

    // unregister from backend events
    void unregisterForBackendEvents(BackendEventListener listener);

    // is the device registered with the backend?
    boolean isRegisteredToBackend() throws SdkException;

    // request addition of a neon file
    void requestAddNeonFile(NeonFile neonFile);

    // request addition of a neon file with parameters
    void requestAddNeonFile(NeonFile neonFile, List<NeonFileParameter> neonFileParameters);

    // request removal of a neon file
    void requestRemoveNeonFile(NeonFile neonFile);

    // register for neon file events
    void registerForNeonFileEvents(NeonFileEventListener listener)
            throws SdkException;

    // unregister for neon file events
    void unregisterForNeonFileEvents(NeonFileEventListener listener);

    // get a list of all neon files
    List<NeonFile> getAllNeonFiles()
        throws SdkException;

    // get a list of all neon files with a specific state
    List<NeonFile> getAllNeonFilesWithState(NeonFileState neonFileState)
        throws SdkException;

    // activate or deactivate a neon file
    void setNeonFileActive(NeonFile neonFile, boolean active)
        throws SdkException;

    // set a neon file to default
    void setNeonFileDefaultActive(NeonFile neonFile, NeonFileDefaultMode neonFileDefaultMode, boolean active)
        throws SdkException;

    // returns true if this neon file is set to default
    boolean isNeonFileDefaultActive(NeonFile neonFile, NeonFileDefaultMode neonFileDefaultMode)
        throws SdkException;

    // activate or deactivate certificate pinning
    void setCertificatePinningActive(boolean active)
        throws SdkException;

    /**
     * Reads the setting written by setCertificatePinningActive.
     */
    boolean isCertificatePinningActive()
        throws SdkException;

    // get current security category
    SecurityCategory getCurrentSecurityCategory()
        throws SdkException;

    // get number of LC messages to the backend
    int getNumberOfLcMessagesToBackend()
        throws SdkException;

    // synchronize with the backend
    void synchronizeWithBackend();

    // send a LC message to the reader
    void sendLcMessageToReader(byte[] message,
                               LcMessageMode lcMessageMode,
                               RfInterface rfInterface)
        throws SdkException;

    // send a password to the reader
    void sendPasswordToReader(byte[] password, RfInterface rfInterface)
        throws SdkException;

    // handle push message
    void handlePushMessage(Object messageData)
        throws SdkException;

    // initiate registration with the backend
    void initiateRegistrationWithBackend(String userId,
                                         LcConfirmationMethod lcConfirmationMethod);

    // initiate registration with the backend, providing push token and push type
    void initiateRegistrationWithBackend(String userId,
                                         LcConfirmationMethod confirmationMethod,
                                         String pushToken,
                                         PushType pushType);

    /**
     * Follows the same pattern as the other listener kinds: registering declares SdkException,
     * unregistering does not.
     */
    void registerForLcMessageEvents(LcMessageEventListener listener)
            throws SdkException;
    /**
     * Declares no exception, matching the other unregister methods.
     */
    void unregisterForLcMessageEvents(LcMessageEventListener listener);
    /**
     * Accepts a BaseEventListener rather than one specific listener kind.
     */
    void unregisterAnyEvents(BaseEventListener listener);

    // set the push token
    void setPushToken(String pushToken, PushType pushType)
            throws SdkException;

    // activate or deactivate an interface
    void setRfInterfaceActive(RfInterface rfInterface, boolean active)
            throws SdkException;

    // is an interface hardware enabled?
    boolean isRfInterfaceHardwareEnabled(RfInterface rfInterface)
            throws SdkException;

    // is an interface hardware supported?
    boolean isRfInterfaceHardwareSupported(RfInterface rfInterface)
            throws SdkException;

    // is an interface activated
    boolean isRfInterfaceActive(RfInterface rfInterface)
            throws SdkException;
}
