// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * One typed metadata value of a neon file. Only the getter of the value's own type answers it;
 * the others give null (or 0).
 */
public final class NeonFileMetaValue {
    private final NeonFileMetaValueType type;
    private final String text;
    private final long number;

    private NeonFileMetaValue(NeonFileMetaValueType type, String text, long number) {
        this.type = type;
        this.text = text;
        this.number = number;
    }

    public static NeonFileMetaValue ofString(String value) {
        return new NeonFileMetaValue(NeonFileMetaValueType.stringValue, value, 0L);
    }

    public static NeonFileMetaValue ofLong(long value) {
        return new NeonFileMetaValue(NeonFileMetaValueType.longValue, null, value);
    }

    public static NeonFileMetaValue ofBase64(String value) {
        return new NeonFileMetaValue(NeonFileMetaValueType.base64Value, value, 0L);
    }

    public NeonFileMetaValueType getType() {
        return type;
    }

    public String getStringValue() {
        return type == NeonFileMetaValueType.stringValue ? text : null;
    }

    public long getLongValue() {
        return number;
    }

    public String getBase64binaryValue() {
        return type == NeonFileMetaValueType.base64Value ? text : null;
    }
}
