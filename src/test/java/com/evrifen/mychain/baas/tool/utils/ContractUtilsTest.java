/*
 * Builds EVM, WASM and native contract parameters from a type list and a JSON array of values,
 * then checks the encoded bytes. EVM and WASM parameter data is base64-encoded and fed to
 * ContractOutputParserUtils as if it were call output, so each value must survive a full round
 * trip with the same type list. Native parameters are decoded directly as RLP, with the method
 * name first and the arguments in order. Confidential deposit sealing is checked by opening the
 * result with the matching private key and failing with another key. The last test gathers the
 * refusals: unsupported types in each encoder and parser, and a VM the parser does not handle.
 */
package com.evrifen.mychain.baas.tool.utils;

import com.alibaba.fastjson.JSONArray;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.envelope.EccK1EnvelopeSGX;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.EVMOutput;
import com.alipay.mychain.sdk.vm.EVMParameter;
import com.alipay.mychain.sdk.vm.NativeCallParameters;
import com.alipay.mychain.sdk.vm.WASMParameter;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Contract parameters built from JSON input, read back through the output parsers.
 */
class ContractUtilsTest {

    /**
     * Bob's identity as a hex string, the form identity values take in the JSON input and in
     * parsed output.
     */
    private static final String ID = Utils.getIdentityByName("bob").hexStrValue();
    /**
     * One parser instance is shared by every test.
     */
    private static final ContractOutputParserUtils PARSER = new ContractOutputParserUtils();

    /**
     * The parser takes output as base64, so encoded parameter data passes through here first.
     */
    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Turns longs into a BigInteger list, the form integer arrays take in parsed output.
     */
    private static List<BigInteger> big(long... values) {
        BigInteger[] list = new BigInteger[values.length];
        for (int i = 0; i < values.length; i++) {
            list[i] = BigInteger.valueOf(values[i]);
        }
        return Arrays.asList(list);
    }

    @Test
    void evmParametersFromJsonParseBackAsOutput() {
        String types = "int,uint,bool,identity,string,bytes,int[],uint[],bool[]";
        EVMParameter parameter = new EVMParameter("");
        // The type list is wrapped in parentheses like a method signature. The value
        // 12345678901234567890 is larger than a long, and the bytes value given in base64 must
        // come back as {1, 2, 3}.
        ContractParameterUtils.addParameter4Contract(parameter, "(" + types + ")",
                "[-5,12345678901234567890,true,\"" + ID + "\",\"text\",\"AQID\",[-1,2],[3,4],[true,false]]");
        // The parser wants the types as a JSON array of strings, split from the same list.
        String abi = JSONArray.toJSONString(types.split(","));

        List<Object> values = PARSER.parse(VMTypeEnum.EVM, base64(parameter.getData()), abi);
        assertEquals(BigInteger.valueOf(-5), values.get(0));
        assertEquals(new BigInteger("12345678901234567890"), values.get(1));
        assertEquals(true, values.get(2));
        assertEquals(ID, values.get(3));
        assertEquals("text", values.get(4));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) values.get(5));
        assertEquals(big(-1, 2), values.get(6));
        assertEquals("[3,4]", values.get(7));
        assertEquals(Arrays.asList(true, false), values.get(8));

        // Signatures are the name plus the comma-joined types in parentheses. A null or empty type
        // list gives empty parentheses.
        assertEquals("set(uint,string)", ContractParameterUtils.genarateMethodSignature("set", "[\"uint\",\"string\"]"));
        assertEquals("get()", ContractParameterUtils.genarateMethodSignature("get", null));
        assertEquals("get()", ContractParameterUtils.genarateMethodSignature("get", "[]"));
    }

    @Test
    void wasmParametersFromJsonParseBackAsOutput() {
        // Twelve types, ending with void.
        String[] types = {"int8", "uint64", "int128", "bool", "string", "bytes", "identity", "float64",
                "int32[]", "string[]", "identity[]", "void"};
        WASMParameter parameter = new WASMParameter();
        // The values test range edges: 2^64-1 for uint64, -2^127 for int128, and a non-ASCII
        // string. Only the first eleven types are used for encoding.
        WasmParaUtils.addParameter4Wasm(parameter, JSONArray.parseArray("[-7,18446744073709551615,-170141183460469231731687303715884105728,"
                + "true,\"héllo\",\"AQID\",\"" + ID + "\",2.5,[-1,0,1],[\"a\",\"b\"],[\"" + ID + "\"]]"),
                Arrays.copyOf(types, types.length - 1));

        // The parser gets all twelve types but returns eleven values, so a trailing void adds no
        // value.
        List<Object> values = PARSER.parse(VMTypeEnum.WASM, base64(parameter.getData()), JSONArray.toJSONString(types));
        assertEquals(11, values.size());
        assertEquals(BigInteger.valueOf(-7), values.get(0));
        assertEquals(BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE), values.get(1));
        assertEquals(BigInteger.ONE.shiftLeft(127).negate(), values.get(2));
        assertEquals(true, values.get(3));
        assertEquals("héllo", values.get(4));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) values.get(5));
        assertEquals(ID, values.get(6));
        assertEquals(2.5, values.get(7));
        assertEquals(big(-1, 0, 1), values.get(8));
        assertEquals(Arrays.asList("a", "b"), values.get(9));
        assertEquals(Collections.singletonList(ID), values.get(10));
    }

    @Test
    void nativeParametersAreAnRlpListAfterTheMethodName() {
        NativeCallParameters parameters = new NativeCallParameters();
        NativeContractParameterUtils.addParameter4Contract(parameters,
                "pay(int,int64,string,identity,int[],bytes,encodedbytes,bytes[])",
                "[3,5000000000,\"memo\",\"bob\",[1,2],\"AQID\",\"" + base64(Rlp.encodeString("pre")) + "\",[\"AQ==\",\"Ag==\"]]");
        // The data decodes to one RLP list. Its first item is the method name, followed by the
        // arguments in signature order.
        RlpList args = (RlpList) Rlp.decode2(parameters.getData()).get(0);
        assertEquals("pay", ByteUtils.byteArrayToString(args.get(0).getRlpData()));
        assertEquals(3, ByteUtils.byteArrayToInt(args.get(1).getRlpData()));
        // 5000000000 does not fit in an int, so int64 must keep all eight bytes.
        assertEquals(5000000000L, ByteUtils.byteArrayToLong(args.get(2).getRlpData()));
        assertEquals("memo", ByteUtils.byteArrayToString(args.get(3).getRlpData()));
        // The identity argument is given as the name "bob" and encodes to that name's identity
        // bytes.
        assertArrayEquals(Utils.getIdentityByName("bob").getValue(), args.get(4).getRlpData());
        RlpList ints = (RlpList) args.get(5);
        assertEquals(2, ByteUtils.byteArrayToInt(ints.get(1).getRlpData()));
        assertArrayEquals(new byte[] {1, 2, 3}, args.get(6).getRlpData());
        // The encodedbytes argument is already RLP, so it is inserted as-is and decodes as the
        // string "pre" at its position.
        assertEquals("pre", ByteUtils.byteArrayToString(args.get(7).getRlpData()));
        assertArrayEquals(new byte[] {2}, ((RlpList) args.get(8)).get(1).getRlpData());

        // The template types are applied to each inner array. Two rows give a list of two structs.
        RlpList structs = (RlpList) Rlp.decode2(NativeContractParameterUtils.rlpEncodeTemplate("int,string", "[[1,\"a\"],[2,\"b\"]]")).get(0);
        assertEquals(2, structs.size());
        assertEquals("b", ByteUtils.byteArrayToString(((RlpList) structs.get(1)).get(1).getRlpData()));
    }

    @Test
    void confidentialContentOpensWithTheTeeKeyOnly() throws Exception {
        Keypair tee = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);
        String teePublicKey = base64(tee.getPubkeyEncoded());
        // With a null user secret, the content comes back unchanged.
        assertEquals("plain", ConfidentialDepositUtils.confidentialDepositContent("plain", teePublicKey, null));

        // With a secret, the content is sealed for the TEE public key and returned as base64.
        String sealed = ConfidentialDepositUtils.confidentialDepositContent("机密 content", teePublicKey, "user-secret");
        EccK1EnvelopeSGX opener = new EccK1EnvelopeSGX();
        opener.setPrivkey(tee);
        assertEquals("机密 content", ByteUtils.byteArrayToString(opener.envelopeOpen(Base64.getDecoder().decode(sealed), null)));

        EccK1EnvelopeSGX stranger = new EccK1EnvelopeSGX();
        stranger.setPrivkey(new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8));
        // Opening with any other private key must throw.
        assertThrows(RuntimeException.class, () -> stranger.envelopeOpen(Base64.getDecoder().decode(sealed), null));
    }

    @Test
    void unknownTypesAndVmsAreRefused() {
        // The error message names the unsupported type.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ContractParameterUtils.addParameter4Contract(new EVMParameter("f(uint7)"), "f(uint7)", "[1]"));
        assertTrue(e.getMessage().contains("uint7"));
        assertThrows(RuntimeException.class,
                () -> ContractParameterUtils.getEVMOutput(new EVMOutput("00"), Collections.singletonList("address")));
        assertThrows(RuntimeException.class,
                () -> WasmParaUtils.addParameter4Wasm(new WASMParameter("f"), "f(int256)", "[1]"));
        assertThrows(RuntimeException.class,
                () -> PARSER.parse(VMTypeEnum.WASM, "AA==", "[\"char\"]"));
        // The parser refuses the NATIVE VM type, and its message names it.
        e = assertThrows(RuntimeException.class, () -> PARSER.parse(VMTypeEnum.NATIVE, "AA==", "[\"int\"]"));
        assertTrue(e.getMessage().contains("NATIVE"));
        assertThrows(RuntimeException.class, () -> NativeContractParameterUtils.rlpEncodeTemplate("bool", "[true]"));
        assertThrows(RuntimeException.class, () -> NativeContractParameterUtils.addParameter4Contract(
                new NativeCallParameters(), "f(float)", "[1.5]"));
    }
}
