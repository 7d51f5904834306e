package com.telmerex.mobile.sdk.services.nfc.hce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.telmerex.mobile.sdk.aidl.IHceExchange;
import com.telmerex.mobile.sdk.aidl.IHceResponseCallback;
import com.telmerex.mobile.sdk.aidl.IHceStatusCallback;

/**
 * Provides the Service that handles the bidirectional communication between the 
 * NFC Host Card Emulation Service and the Telmerex Mobile SDK.
 * It contains a custom RemoteService supporting the required communication for this
 * exchange in both directions.
 * Its main part is to transfer communication session data.
 */
public class NfcHceExchange extends Service {

  /**
   * The status callback registered by the SDK.
   */
  IHceStatusCallback callback = null;
  /**
   * Set by the HCE handler. Only one callback is held, and a new registration replaces the
   * previous one.
   */
  IHceResponseCallback responseCallback = null;

  @Override
  public IBinder onBind(Intent intent) {
    /*
     * Create and return the Implementation of the custom RemoteService as local Instance.
     * Handles Callback registration and Callback forwarding to the SDK.
     */
    return new IHceExchange.Stub() {

      /*
       * Register callback for the HCE service.
       */
      @Override
      public void registerStatusCallback(IHceStatusCallback statusCallback) throws RemoteException {
        NfcHceExchange.this.callback = statusCallback;
      }

      /*
       * De-register the callback of the HCE service.
       */
      @Override
      public void unregisterStatusCallback(IHceStatusCallback statusCallback) throws RemoteException {
        // The argument is not compared, so any unregister call clears the current callback.
        NfcHceExchange.this.callback = null;
      }

      @Override
      public void unregisterResponseCallback(IHceResponseCallback callbackToRemove) throws RemoteException {
        NfcHceExchange.this.responseCallback = null;
      }

      @Override
      public void registerResponseCallback(IHceResponseCallback newCallback) throws RemoteException {
        NfcHceExchange.this.responseCallback = newCallback;
      }

      @Override
      public void startSession(long incrementCounter, byte keyIndex, byte[] sessionData) throws RemoteException {
        // The field is read once into a local so a concurrent unregister cannot null it between
        // the check and the call.
        IHceStatusCallback callback = NfcHceExchange.this.callback;
        if (callback != null) {
          callback.onSessionStart(incrementCounter, keyIndex, sessionData);
        }
      }

      @Override
      public boolean processSegment(long incrementCounter, byte keyId, String sessionId, byte[] sessionData) throws RemoteException {
        IHceStatusCallback callback = NfcHceExchange.this.callback;
        if (callback == null) {
          // Unlike startSession and deactivate, a missing callback is an error here. The handler
          // answers it with its error status word.
          throw new RemoteException("HCE Callback is not set");
        } 

        callback.onSegment(
                incrementCounter,
                keyId,
                sessionId,
                sessionData
        );

        return true;
      }

      @Override
      public void deactivate(int reason) throws RemoteException {
        IHceStatusCallback callback = NfcHceExchange.this.callback;
        if (callback != null) {
          callback.onDeactivated(reason);
        }
      }

      @Override
      public void sendResponse(byte[] data) throws RemoteException {
        IHceResponseCallback responseCallback = NfcHceExchange.this.responseCallback;
        // Without a response callback the data is dropped, and the reader's pending segment gets
        // no reply.
        if (responseCallback != null) {
          responseCallback.onResponse(data);
        }
      }
    };
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // unregister service
    stopSelf();

    // be sure callback got disabled from HCE
    IHceStatusCallback callback = this.callback;
    // Failures of disable() are ignored so unbinding always completes.
    if (callback != null) {

      try {
        callback.disable();
      } catch (RemoteException ignore) {}
    }

    // The default result is false, so onRebind is not invoked on later binds.
    return super.onUnbind(intent);
  }

  @Override
  public void onRebind(Intent intent) {

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // the service is not restarted after it got killed
    return Service.START_NOT_STICKY;
  }

  // make sure the callback is disabled before the service gets removed
  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);

    IHceStatusCallback callback = this.callback;
    if (callback != null) {

      try {
        callback.disable();
      } catch (RemoteException ignore) {}
    }

    // Cleared after disabling, so later forwards are skipped and processSegment throws.
    this.callback = null;
  }
}
