package com.telmerex.mobile.sdk.services.nfc.hce;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.telmerex.mobile.sdk.aidl.IHceExchange;
import com.telmerex.mobile.sdk.aidl.IHceResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Provides the NFC Host Card Emulation Functionality to the Telmerex Mobile SDK.
 * It receives the command APDUs of the reader and forwards the session data
 * to the SDK via the NfcHceExchange service. Responses of the SDK are sent
 * back to the reader.
 */
public class NfcHceHandler extends HostApduService {

  /**
   * ISO 7816-4 status words. 90 00 signals success and 6F 00 an error with no precise diagnosis.
   * Callers return clones so these shared arrays are never handed out.
   */
  private static final byte[] STATUS_OK = new byte[]{(byte) 0x90, 0x00};
  private static final byte[] STATUS_ERROR = new byte[]{0x6F, 0x00};

  private IHceExchange service;

  // remember connection state
  private boolean connected = false;

  // local Session Data
  private long counter = 0;
  private byte keyIndex = 0;
  private UUID sessionId;

  // callback from HCE service
  private IHceResponseCallback responseCallback = new IHceResponseCallback.Stub() {
    @Override
    public void onMessage(String message) throws RemoteException {
    }

    @Override
    public void onResponse(byte[] bytes) throws RemoteException {
      try {
        // append the final status bytes to the response to signal finish
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bytes);
        // The status word is appended so the reader gets the data and the completion signal in a
        // single response APDU.
        out.write(STATUS_OK);

        // this is the last part of this session
        sendResponseApdu(out.toByteArray());
      } catch (IOException ignore) {}
    }
  };

  // service connection
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // create interface to service
      NfcHceHandler.this.service = IHceExchange.Stub.asInterface(service);
      // A failed callback registration is ignored, so commands are still accepted, but responses
      // from the SDK cannot reach the reader.
      connected = true;

      // register callback for session handling
      try {
        NfcHceHandler.this.service.registerResponseCallback(responseCallback);
      } catch (RemoteException ignore) {}
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      NfcHceHandler.this.service = null;
      connected = false;
    }
  };

  /**
   * The exchange service is both bound and started. BIND_AUTO_CREATE makes binding create the
   * service if it is not running yet.
   */
  @Override
  public void onCreate() {
    // create exchange service
    Intent intent = new Intent(this, NfcHceExchange.class);

    // bind to the exchange service
    this.getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);

    // start the service explicitly as well
    startService(intent);
  }

  /**
   * The platform's deactivation reason is forwarded unchanged to the SDK side.
   */
  @Override
  public void onDeactivated(int reason) {
    // tell the SDK that the hce connection was lost, if the exchange service is bound
    if (service == null) return;
    try {
      service.deactivate(reason);
    } catch (RemoteException ignore) {}
  }

  @Override
  public void onDestroy() {
    // unbind service, because work is done
    if (serviceConnection != null) {
      getApplicationContext().unbindService(serviceConnection);
    }
  }

  @Override
  public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
    // check preconditions
    if (!connected) return STATUS_ERROR.clone();
    // Shorter commands are left unanswered. For a HostApduService, returning null means no
    // response is sent now.
    if (commandApdu.length < 3) return null;

    byte ins = commandApdu[1];

    switch (ins) {

      case (byte) 0xA4: { // SELECT
        // The 5-byte command header plus the 16 bytes parseSessionHeader needs gives the 21-byte
        // minimum.
        if (commandApdu.length < 21) return STATUS_ERROR.clone();

        // convert the high level SmartCard Layer byte content to internal session data
        byte[] segmentFragment = Arrays.copyOfRange(commandApdu, 5, commandApdu.length);
        // The result can be ignored because the check above guarantees at least 16 bytes here.
        parseSessionHeader(segmentFragment);

        // a new session id is generated for every started session
        this.sessionId = UUID.randomUUID();

        // request service to handle first segment
        try {
          // The whole APDU is passed, header included, not just the fragment parsed above.
          service.startSession(
                  counter,
                  keyIndex,
                  commandApdu
          );
        } catch (RemoteException e) {
          return STATUS_ERROR.clone();
        }

        // respond with ok to select command
        return STATUS_OK.clone();
      }

      case (byte) 0xC2: { // data segment
        // request service to handle segment
        byte[] payload = extractPayload(commandApdu);
        if (payload.length == 0) return null;
        // a segment without a SELECT before it belongs to no session
        if (sessionId == null) return STATUS_ERROR.clone();

        // ok is sent via HCE callback to signal last segment
        try {
          // Relies on an earlier SELECT having set sessionId, counter and keyIndex for this
          // session.
          service.processSegment(
                  counter,
                  keyIndex,
                  sessionId.toString(),
                  payload
          );
        } catch (RemoteException e) {
          // This includes the case where NfcHceExchange has no status callback registered.
          return STATUS_ERROR.clone();
        }

        // the service will send the ok later
        return null;
      }
    }

    // unknown command
    return null;
  }

  /**
   * Expects CLA INS P1 P2 Lc data... 00. For example, 00 C2 00 00 03 AA BB CC 00 yields AA BB CC.
   * Any other shape, or an Lc larger than the data present, yields an empty array, which the
   * caller leaves unanswered.
   */
  private byte[] extractPayload(byte[] commandApdu) {
    byte[] payload = new byte[0];

    if (commandApdu.length > 4) {
      // extract data
      int p1 = (commandApdu[2] & 0xFF);
      int p2 = (commandApdu[3] & 0xFF);
      int dlen = (commandApdu[4] & 0xFF);

      // the last byte of the command must be zero
      int terminator = (commandApdu[commandApdu.length - 1] & 0xFF);

      // simple plausibility check; the data must stand before the terminator
      if (p1 == 0 && p2 == 0 && dlen > 0 && terminator == 0 && 5 + dlen < commandApdu.length) {
        payload = Arrays.copyOfRange(commandApdu, 5, 5 + dlen);
      }
    }
    return payload;
  }

  /**
   * Extracts the incremental counter and the key index out of the Segment Header.
   *
   * @param segmentFragment the APDU data following the command header
   * @return true if header is valid
   */
  private boolean parseSessionHeader(byte[] segmentFragment) {
    // check preconditions
    if (segmentFragment.length < 16) {
      // segment is not valid at all
      return false;
    }

    // collect values
    byte[] counterBytes = new byte[]{
            segmentFragment[7],
            segmentFragment[8],
            segmentFragment[9],
            segmentFragment[10]
    };
    byte keyIndexByte = segmentFragment[11];

    // Bytes 7..10 are read as a big-endian unsigned value: 00 00 01 02 gives 258. A long keeps
    // values above 0x7FFFFFFF positive.
    long value = 0;
    for (byte b : counterBytes) {
      value = (value << 8) | (b & 0xFFL);
    }

    // assign them
    this.counter = value;
    this.keyIndex = keyIndexByte;

    return true;
  }
}
