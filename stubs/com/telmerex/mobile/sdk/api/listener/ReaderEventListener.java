// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.AddressingMode;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.NeonFile;
import com.telmerex.mobile.sdk.api.types.NeonSubFile;
import com.telmerex.mobile.sdk.api.types.ReaderFoundReport;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.SdkStatus;

import java.util.UUID;

/**
 * What a reader does with this device.
 */
public interface ReaderEventListener extends BaseEventListener {
    void readerConnectEvent(long mobileAppId, AddressingMode mode, int readerType, UUID readerUuid,
                            RfInterface rfInterface);

    void readerConnectFailedEvent(SdkStatus sdkStatus, UUID readerUuid, RfInterface rfInterface);

    void readerDisconnectEvent(UUID readerUuid, RfInterface rfInterface);

    void readerLcMessagePollingEvent(LcMessageMode mode, RfInterface rfInterface);

    void readerLcMessageEvent(byte[] data, LcMessageMode mode, RfInterface rfInterface);

    void readerPasswordRequestEvent(byte[] data, RfInterface rfInterface);

    void readerReadNeonFileEvent(NeonFile neonFile, RfInterface rfInterface);

    void readerReadNeonSubFileEvent(NeonSubFile subFile, NeonFile neonFile, RfInterface rfInterface);

    void readerReceivedReaderFoundReportEvent(ReaderFoundReport readerFoundReport);

    void readerWriteNeonFileEvent(NeonFile neonFile, RfInterface rfInterface);

    void readerWriteNeonSubFileEvent(NeonSubFile subFile, NeonFile neonFile, RfInterface rfInterface);
}
