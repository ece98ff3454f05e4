package com.evrifen.mychain.baas.tool.utils;

/**
 * Parameter and return types of WASM contracts, named as they appear in a method signature or a
 * type list. VOID marks a method that returns nothing.
 */
public enum WasmParaType {

    INT8("int8"),
    INT16("int16"),
    INT32("int32"),
    INT64("int64"),
    INT128("int128"),
    UINT8("uint8"),
    UINT16("uint16"),
    UINT32("uint32"),
    UINT64("uint64"),
    UINT128("uint128"),
    BOOL("bool"),
    STRING("string"),
    BYTES("bytes"),
    IDENTITY("identity"),
    FLOAT32("float32"),
    FLOAT64("float64"),
    INT8_ARRAY("int8[]"),
    INT16_ARRAY("int16[]"),
    INT32_ARRAY("int32[]"),
    INT64_ARRAY("int64[]"),
    INT128_ARRAY("int128[]"),
    UINT8_ARRAY("uint8[]"),
    UINT16_ARRAY("uint16[]"),
    UINT32_ARRAY("uint32[]"),
    UINT64_ARRAY("uint64[]"),
    UINT128_ARRAY("uint128[]"),
    BOOL_ARRAY("bool[]"),
    STRING_ARRAY("string[]"),
    IDENTITY_ARRAY("identity[]"),
    FLOAT32_ARRAY("float32[]"),
    FLOAT64_ARRAY("float64[]"),
    VOID("void");

    /**
     * The signature spelling, for example "uint64[]" for UINT64_ARRAY. name() gives the constant
     * instead, so use getName when matching text.
     */
    private final String name;

    WasmParaType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Finds the type of a name; the match is exact.
     *
     * @param name type name
     * @return the type, null for an unknown name
     */
    public static WasmParaType fromName(String name) {
        // Names must stay unique, because the first match wins.
        for (WasmParaType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        // Unlike SolidityVarType.fromCode, this returns null, also for a null name, so callers
        // must check the result before switching on it.
        return null;
    }
}
