/*
 * Reads MessageFactory's private registries by reflection and uses them to drive both tests. The
 * round-trip test takes each registered type through several steps: create it, set the header
 * fields, and fill any empty fields. It then completes transaction requests, encodes to RLP and
 * JSON, and decodes each into a fresh instance. The fill, sampleOf and sample helpers call one
 * another recursively. They share one identity set and a depth count, which stop them revisiting
 * an object or descending more than five levels.
 */
package com.alipay.mychain.sdk.message;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Walks every type MessageFactory registers: builds it, fills it, encodes it to RLP and JSON,
 * decodes both into a fresh instance of the type and checks that the copies encode to the same
 * bytes and text; then answers every request type through getResponse.
 */
class MessageFactoryTest {

    /**
     * A 20-byte group id set on every request and response; checkBase compares each decoded copy's
     * group id against these bytes.
     */
    private static final Fixed20ByteArray GROUP = Fixed20ByteArray.valueOf("0102030405060708090a0b0c0d0e0f1011121314");

    /**
     * Needs real keys to complete (it signs inside complete()); its envelope job is tested apart.
     */
    private static final Set<MessageType> NOT_COMPLETED = Collections.singleton(MessageType.MSG_TYPE_TX_REQ_DEPOSIT_ENVELOPE);

    /**
     * Carry only the base transaction request: their complete() sets no transaction type.
     */
    private static final Set<MessageType> UNTYPED = new HashSet<>(Arrays.asList(
            MessageType.MSG_TYPE_TX_REQ_GET_CONTRACT_ACL, MessageType.MSG_TYPE_TX_REQ_SET_CONTRACT_ACL));

    /**
     * Reads a private static field of MessageFactory by name; the cast is unchecked, so naming the
     * wrong field or expecting the wrong map type fails only where the result is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T registry(String name) throws Exception {
        Field field = MessageFactory.class.getDeclaredField(name);
        // setAccessible lets the test read the private field, and get(null) works because the
        // field is static.
        field.setAccessible(true);
        return (T) field.get(null);
    }

    /**
     * The registry maps each type to a triple whose right element is the implementing class.
     */
    @Test
    void everyRegisteredTypeSurvivesRlpAndJson() throws Exception {
        Map<MessageType, Triple<String, String, Class<?>>> types = registry("MSG_TYPE_LIST");
        // A floor on the registry size, so the loop cannot pass by iterating an empty or wrong
        // map.
        assertTrue(types.size() > 170, "registered types: " + types.size());
        List<String> failures = new ArrayList<>();
        // Starts at 0x100000000 (2^32), so every sequence id needs more than 32 bits and a codec
        // that cut it to an int would fail the sequence id check in checkBase.
        long sequenceId = 0x100000000L;
        for (Map.Entry<MessageType, Triple<String, String, Class<?>>> entry : types.entrySet()) {
            MessageType type = entry.getKey();
            Class<?> theClass = entry.getValue().getRight();
            // Name lookup must round trip in both directions for every registered type, abstract
            // ones included.
            assertEquals(type, MessageFactory.stringToMsgType(MessageFactory.msgTypeToString(type)));
            // An abstract class cannot be instantiated, so createMessage must give null for its
            // type.
            if (Modifier.isAbstract(theClass.getModifiers())) {
                // MSG_TYPE_TX_REQ_LOCAL names the abstract transaction request: nothing to build.
                assertNull(MessageFactory.createMessage(type), type.name());
                continue;
            }
            // Failures are collected with type and class instead of thrown, so one run lists every
            // broken type; catching Throwable also collects assertion errors raised inside
            // roundTrip.
            try {
                roundTrip(type, theClass, ++sequenceId);
            } catch (Throwable e) {
                failures.add(type + " (" + theClass.getSimpleName() + "): " + e);
            }
        }
        assertTrue(failures.isEmpty(), failures.size() + " types failed:\n" + String.join("\n", failures));
        // MSG_TYPE_INVALID must also yield no message.
        assertNull(MessageFactory.createMessage(MessageType.MSG_TYPE_INVALID));
    }

    /**
     * Order matters: the header fields are set first, and fill, bounded at Message.class, then
     * finds the group id already set and leaves it. complete() runs after fill so it sees filled
     * fields, and encoding comes last.
     */
    private static void roundTrip(MessageType type, Class<?> theClass, long sequenceId) throws Exception {
        Message message = MessageFactory.createMessage(type);
        assertNotNull(message, "createMessage");
        // The factory must return exactly the registered class, not a subclass of it.
        assertSame(theClass, message.getClass());
        assertEquals(type, message.getMessageType(), "type set by the no-argument constructor");

        message.setSequenceId(sequenceId);
        if (message instanceof Request) {
            ((Request) message).setGroupId(GROUP);
        }
        // Responses carry both the group id and the error code TX_IS_NULL, and checkBase compares
        // both after each decode.
        if (message instanceof Response) {
            ((Response) message).setGroupId(GROUP);
            ((Response) message).setErrorCode(ErrorCode.TX_IS_NULL);
        }
        // The identity set starts empty for each message; fields declared on Message itself are
        // excluded by the stopAt bound.
        fill(message, Message.class, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
        // complete() is skipped for the deposit envelope type, and the transaction type check is
        // skipped for the two types in UNTYPED.
        if (message instanceof AbstractTransactionRequest && !NOT_COMPLETED.contains(type)) {
            ((AbstractTransactionRequest) message).complete();
            if (!UNTYPED.contains(type)) {
                assertNotEquals(TransactionType.TX_UNKNOWN, ((AbstractTransactionRequest) message).getTransaction().getTxType(),
                        "complete() sets the transaction type");
            }
        }

        byte[] rlp = message.toRlp();
        Message fromRlp = MessageFactory.createMessage(type);
        // decode2 returns a list wrapping everything it read; the message's own list is its first
        // item, which is what fromRlp takes.
        fromRlp.fromRlp((RlpList) Rlp.decode2(rlp).get(0));
        checkBase(message, fromRlp);
        // The copy must re-encode to exactly the same bytes, which catches any field lost or
        // reordered in either direction.
        assertArrayEquals(rlp, fromRlp.toRlp(), "RLP re-encoding");

        JSONObject json = new JSONObject();
        message.toJson(json);
        // The JSON passes through text, so the copy is decoded from parsed values rather than the
        // objects toJson put in.
        String text = json.toJSONString();
        Message fromJson = MessageFactory.createMessage(type);
        fromJson.fromJson(JSONObject.parseObject(text));
        checkBase(message, fromJson);
        JSONObject again = new JSONObject();
        fromJson.toJson(again);
        // Both sides are parsed again and compared as objects, so key order in the text does not
        // matter but every key and value does.
        assertEquals(JSONObject.parseObject(text), JSONObject.parseObject(again.toJSONString()), "JSON re-encoding");
    }

    /**
     * Checks only the header fields roundTrip set; the body is covered by the re-encoding
     * comparisons. Group ids are compared by byte content.
     */
    private static void checkBase(Message sent, Message copy) {
        assertEquals(sent.getMessageType(), copy.getMessageType());
        assertEquals(sent.getSequenceId(), copy.getSequenceId());
        if (sent instanceof Request) {
            assertArrayEquals(GROUP.getData(), ((Request) copy).getGroupId().getData());
        }
        if (sent instanceof Response) {
            assertEquals(ErrorCode.TX_IS_NULL, ((Response) copy).getErrorCode());
            assertArrayEquals(GROUP.getData(), ((Response) copy).getGroupId().getData());
        }
    }

    /**
     * REQ_RESP_LIST maps each request type to the response type expected back, and the expected
     * response class is looked up in MSG_TYPE_LIST.
     */
    @Test
    void getResponseAnswersEachRequestWithItsRegisteredType() throws Exception {
        Map<MessageType, Triple<String, String, Class<?>>> types = registry("MSG_TYPE_LIST");
        Map<MessageType, MessageType> pairs = registry("REQ_RESP_LIST");
        // Incremented before use, so the first request gets 78 and each response is matched to its
        // own request's id.
        long sequenceId = 77;
        for (Map.Entry<MessageType, MessageType> pair : pairs.entrySet()) {
            Request request = MessageFactory.createMessage(pair.getKey());
            if (pair.getKey() == MessageType.MSG_TYPE_TX_REQ_LOCAL) {
                // The abstract local request: any transaction request marked local stands for it.
                request = new CallContractRequest(new Identity(bytes(0x11)), new Identity(bytes(0x22)),
                        () -> new byte[] {1}, BigInteger.ONE, VMTypeEnum.WASM);
                ((CallContractRequest) request).setLocal();
            }
            // In the local case this check passes only if setLocal changed the call request's
            // message type to MSG_TYPE_TX_REQ_LOCAL.
            assertNotNull(request, pair.getKey().name());
            assertEquals(pair.getKey(), request.getMessageType());
            request.setSequenceId(++sequenceId);

            // getResponse chooses the response type from the request's type, copies the request's
            // sequence id and takes the given error code.
            Response response = MessageFactory.getResponse(request, ErrorCode.SERVICE_QUERY_NO_RESULT);
            assertNotNull(response, pair.getKey().name());
            assertSame(types.get(pair.getValue()).getRight(), response.getClass(), pair.getKey().name());
            assertEquals(pair.getValue(), response.getMessageType());
            assertEquals(sequenceId, response.getSequenceId());
            assertEquals(ErrorCode.SERVICE_QUERY_NO_RESULT, response.getErrorCode());
        }
        // The overload that names the response type builds a TransactionReceiptResponse; given
        // SUCCESS, isSuccess must be true.
        TransactionReceiptResponse local = MessageFactory.getResponse(MessageType.MSG_TYPE_TX_RESP_LOCAL,
                new Request(MessageType.MSG_TYPE_TX_REQ_LOCAL), ErrorCode.SUCCESS);
        assertTrue(local.isSuccess());
        // A request type with no registered answer gives no response.
        assertNull(MessageFactory.getResponse(new Request(MessageType.MSG_TYPE_INVALID), ErrorCode.SUCCESS));
        assertNull(MessageFactory.getResponse(MessageType.MSG_TYPE_INVALID, new Request(MessageType.MSG_TYPE_INVALID),
                ErrorCode.SUCCESS));
    }

    /**
     * A 32-byte array of one repeated value, used for the Identity and Hash samples.
     */
    private static byte[] bytes(int fill) {
        byte[] value = new byte[32];
        Arrays.fill(value, (byte) fill);
        return value;
    }

    /**
     * Gives every null field of the object (below stopAt) a small non-null value, and fills the
     * SDK objects it holds the same way, so that classes which cannot encode empty fields encode.
     */
    @SuppressWarnings("unchecked")
    private static void fill(Object object, Class<?> stopAt, Set<Object> seen, int depth) throws Exception {
        // Stops on null, beyond five nested levels, or on an object already seen; the identity set
        // breaks reference cycles regardless of how classes define equals.
        if (object == null || depth > 5 || !seen.add(object)) {
            return;
        }
        // Walks from the runtime class up through superclasses, stopping before stopAt or Object,
        // so inherited private fields are filled too.
        for (Class<?> c = object.getClass(); c != null && c != stopAt && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Primitives can never be null, and statics belong to the class rather than this
                // object, so neither is touched.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                if (value == null) {
                    // When sample has nothing for the field's type, the field stays null and the
                    // loop moves on.
                    value = sample(field.getType());
                    if (value == null) {
                        continue;
                    }
                    field.set(object, value);
                }
                // Only empty collections get an element; a list or map that already holds values
                // is kept as it is.
                if (value instanceof List && ((List<?>) value).isEmpty()) {
                    Object element = sampleOf(field.getGenericType(), 0, seen, depth);
                    if (element != null) {
                        ((List<Object>) value).add(element);
                    }
                } else if (value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
                    Object key = sampleOf(field.getGenericType(), 0, seen, depth);
                    // Index 0 is the map's key type and 1 its value type; an entry is added only
                    // when both give a sample.
                    Object mapped = sampleOf(field.getGenericType(), 1, seen, depth);
                    if (key != null && mapped != null) {
                        ((Map<Object, Object>) value).put(key, mapped);
                    }
                } else if (value.getClass().getName().startsWith("com.alipay.mychain.sdk.domain")
                        && !value.getClass().isEnum()) {
                    // Non-enum objects from the SDK domain package are filled recursively, one
                    // level deeper, with Object as the bound.
                    fill(value, Object.class, seen, depth + 1);
                }
            }
        }
    }

    /**
     * A filled sample of the index-th type argument of a generic field type (a list's element, a
     * map's key or value), or null when that argument is not a plain class.
     */
    private static Object sampleOf(Type genericType, int index, Set<Object> seen, int depth) throws Exception {
        // A raw List or Map field has no type arguments, so no element can be made.
        if (!(genericType instanceof ParameterizedType)) {
            return null;
        }
        Type[] arguments = ((ParameterizedType) genericType).getActualTypeArguments();
        // Wildcards, type variables and nested generic arguments such as List<List<X>> are not
        // Class instances and give null.
        if (arguments.length <= index || !(arguments[index] instanceof Class)) {
            return null;
        }
        Object sample = sample((Class<?>) arguments[index]);
        // Domain samples are filled before they go into the collection, sharing the caller's seen
        // set.
        if (sample != null && sample.getClass().getName().startsWith("com.alipay.mychain.sdk.domain")
                && !sample.getClass().isEnum()) {
            fill(sample, Object.class, seen, depth + 1);
        }
        return sample;
    }

    /**
     * Tests cases in order, so the exact-class matches come before the enum and SDK-constructor
     * fallbacks; an unmatched type gives null and the field stays null.
     */
    private static Object sample(Class<?> type) throws Exception {
        if (type == byte[].class) {
            return new byte[] {1, 2, 3};
        } else if (type == String.class) {
            return "s1";
        } else if (type == BigInteger.class) {
            return BigInteger.valueOf(5);
        } else if (type == Long.class) {
            return 6L;
        } else if (type == Integer.class) {
            return 7;
        } else if (type == Boolean.class) {
            return Boolean.FALSE;
        } else if (type == Identity.class) {
            return new Identity(bytes(0x33));
        } else if (type == Hash.class) {
            return new Hash(bytes(0x44));
        } else if (type == PublicKey.class) {
            return new PublicKey(new byte[] {4, 5, 6});
        } else if (type == Fixed20ByteArray.class) {
            return Fixed20ByteArray.defaultValue();
        } else if (type == BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.class) {
            return BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO;
        } else if (type == Parameters.class) {
            // Built from a lambda returning fixed bytes, which works only because Parameters has a
            // single abstract method.
            return (Parameters) () -> new byte[] {9, 8, 7};
        } else if (type.isEnum()) {
            return type.getEnumConstants()[0];
        } else if (type == List.class || type == Collection.class || type == ArrayList.class) {
            // Collections start empty; fill then adds one element taken from the field's type
            // argument.
            return new ArrayList<>();
        } else if (type == Map.class || type == HashMap.class) {
            return new HashMap<>();
        } else if (type.getName().startsWith("com.alipay.mychain.sdk") && !type.isInterface()
                && !Modifier.isAbstract(type.getModifiers())) {
            try {
                return type.getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
        return null;
    }
}
