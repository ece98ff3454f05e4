package com.evrifen.mychain.baas.tool.utils;

/**
 * Parameter and return types that the contract utilities understand, named as they appear in a
 * method signature or a type list. EVM calls use the Solidity names ("int" and "int256" are the
 * same type); native contracts also use int64, encodedbytes and bytes[].
 */
public enum SolidityVarType {

    /**
     * Every name may appear in only one constant, because fromCode returns the first constant that
     * lists it.
     */
    INT("int", "int256"),
    INT64("int64"),
    INT_ARRAY("int[]", "int256[]"),
    INT64_ARRAY("int64[]"),
    UINT("uint", "uint256"),
    UINT_ARRAY("uint[]", "uint256[]"),
    BOOL("bool"),
    BOOL_ARRAY("bool[]"),
    IDENTITY("identity"),
    IDENTITY_ARRAY("identity[]"),
    STRING("string"),
    BYTES("bytes"),
    /**
     * Bytes that are already RLP encoded; a native contract takes them as they are.
     */
    ENCODEDBYTES("encodedbytes"),
    /**
     * A list of byte strings, each RLP encoded as one element.
     */
    BYTES_LIST("bytes[]"),
    /**
     * Any type name that matches none of the others. Callers reject it in their default branch.
     */
    UNSUPPORTED();

    /**
     * UNSUPPORTED has an empty array, so no name ever matches it directly. Even "" falls through
     * to the final return.
     */
    private final String[] codes;

    SolidityVarType(String... codes) {
        this.codes = codes;
    }

    /**
     * Finds the type of a name. The match is exact, so " int" or "Int" give UNSUPPORTED. Never
     * returns null, because callers switch on the result.
     *
     * @param code type name
     * @return the type, UNSUPPORTED for an unknown name
     */
    public static SolidityVarType fromCode(String code) {
        // A null name gives UNSUPPORTED instead of a NullPointerException.
        if (code != null) {
            for (SolidityVarType type : values()) {
                for (String c : type.codes) {
                    if (c.equals(code)) {
                        return type;
                    }
                }
            }
        }
        return UNSUPPORTED;
    }
}
