// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.AddressingMode;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.RfInterfaceState;

/**
 * RF interface activation and radio state changes.
 */
public interface SdkEventListener extends BaseEventListener {
    void rfInterfaceActivatedEvent(long id, AddressingMode addressingMode, RfInterface rfInterface);

    void rfInterfaceDeactivatedEvent(long id, AddressingMode addressingMode, RfInterface rfInterface);

    void rfInterfaceChangeEvent(RfInterface rfInterface, RfInterfaceState state);
}
