/*
 * Reads and writes LEB128 length prefixes, seven bits per byte with the high bit flagging that
 * another byte follows. decodeLeb combines a decoded count with MyWasmTypeDecoder's per-type byte
 * width. It returns the payload and the full prefix-plus-payload hex in a DecodeNext, which the
 * decoder uses both to build values and to step past them.
 */
package com.alipay.mychain.sdk.vm.wasm;

import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.utils.Numeric;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public final class Leb128Utils {

    private Leb128Utils() {
    }

    /**
     * Emits the low seven bits of n per byte, least significant group first, setting bit 7 while
     * bits remain; for example 300 gives bytes AC 02. The loop stops once n is not positive, so
     * zero or a negative n yields a single byte.
     */
    public static String leb128HexString(int n) {
        List<Byte> length = new ArrayList<>();
        do {
            byte b = (byte) (n & 0x7f);
            n >>= 7;
            int isContinue = n > 0 ? 1 : 0;
            b |= (isContinue << 7);
            length.add(b);
        } while (n > 0);
        return Numeric.toHexStringNoPrefix(
                ArrayUtils.toPrimitive(length.toArray(new Byte[length.size()])));
    }
    /**
     * get input header length bytes
     *
     * @param dataSource raw bytes starting with a LEB128 encoded length
     * @param decodeNext receives the decoded header length
     * @return the bytes of the LEB128 length prefix
     */
    public static byte[] getInputHeaderLengthBytes(byte[] dataSource, DecodeNext decodeNext) {

        if(decodeNext == null) {
            return new byte[0];
        }

        int i = 0;
        byte index7 = 0x7F;
        byte index8 = (byte) 0x80;
        int v = 0;
        byte by = 0;
        // Adds each byte's low seven bits at a shift that grows by 7 and stops after the first
        // byte whose high bit is clear; i is bumped before the break so it counts that byte.
        // Example: E5 8E 26 gives 0x65 + (0x0E << 7) + (0x26 << 14) = 624485 over 3 bytes. If no
        // byte ends the prefix, i ends at the array length and the whole input is taken as the
        // prefix.
        for (i = 0; i < dataSource.length; i++) {
            char b = (char) dataSource[i];
            byte v1 = (byte) (b & index7);
            v |= (v1 << by);
            by = (byte) (by + 7);
            byte v2 = (byte) (b & index8);
            if (v2 == 0) {
                ++i;
                break;
            }
        }

        byte[] headerLengthBytes = new byte[i];
        System.arraycopy(dataSource, 0, headerLengthBytes, 0, i);

        decodeNext.setHeaderLength(v);

        return headerLengthBytes;
    }

    /**
     * cuts the string according to the length to obtain the subsequent string
     *
     * @param input raw data
     * @param type decode type
     * @param <T> clazz type
     * @return decode result
     */
    public static <T extends Type> DecodeNext decodeLeb(String input, Class<T> type) {
        int singleByteLength = MyWasmTypeDecoder.getClassSingleByteLength(type, input);

        byte[] dataSource = ByteUtils.hexStringToBytes(input);

        DecodeNext decodeNext = new DecodeNext();

        byte[] headerLengthBytes = getInputHeaderLengthBytes(dataSource, decodeNext);

        // Empty input yields no prefix; the returned DecodeNext then keeps headerLength 0, a null
        // remainData and an empty cutString.
        if (ArrayUtils.isEmpty(headerLengthBytes)) {
            return decodeNext;
        }

        // Computed in long so a large count times a 16-byte width cannot wrap; a negative count,
        // or a payload longer than the bytes after the prefix, is rejected. Example: "03aabbcc"
        // with width 1 needs 3 of 3 bytes, giving the payload bytes aa bb cc as remainData and all
        // four bytes as cutString.
        long requiredLength = (long) decodeNext.getHeaderLength() * singleByteLength;
        int availableLength = dataSource.length - headerLengthBytes.length;
        if (requiredLength < 0 || requiredLength > availableLength) {
            throw new IndexOutOfBoundsException(
                    "data length " + requiredLength + " exceeds available length " + availableLength);
        }
        int dataLength = (int) requiredLength;

        byte[] data = new byte[dataLength];
        System.arraycopy(dataSource, headerLengthBytes.length, data, 0, dataLength);

        String cut = ByteUtils.toHexString(headerLengthBytes) + ByteUtils.toHexString(data);

        decodeNext.setRemainData(ByteUtils.toHexString(data));
        decodeNext.setCutString(cut);
        return decodeNext;
    }
}
