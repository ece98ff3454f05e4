package com.alipay.mychain.sdk.domain.account;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alipay.mychain.sdk.crypto.hash.Hash;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * An account or contract id: a 32-byte hash. In JSON it is its hex text.
 */
@JSONType(serializer = Identity.JsonCodec.class, deserializer = Identity.JsonCodec.class)
public class Identity extends Hash {

    /**
     * 32 zero bytes.
     */
    public static final Identity ZERO = new Identity();

    static {
        // JSONArray.getObject(i, Identity.class) casts a string through the deserializers already
        // registered, without reading the JSONType annotation, so the codec is registered as soon
        // as the class is in use.
        ParserConfig.getGlobalInstance().putDeserializer(Identity.class, new JsonCodec());
    }

    /**
     * Instantiates an identity of 32 zero bytes.
     */
    public Identity() {
        super();
    }

    /**
     * Instantiates an identity over the given bytes.
     *
     * @param value the bytes
     */
    public Identity(byte[] value) {
        super(value);
    }

    /**
     * Instantiates an identity from hex text (an optional 0x prefix is accepted).
     *
     * @param hex the hex text
     */
    public Identity(String hex) {
        super(hex);
    }

    /**
     * Writes an identity as its hex text and reads it back from hex text.
     */
    public static class JsonCodec implements ObjectSerializer, ObjectDeserializer {

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features)
            throws IOException {
            // A null identity is written as JSON null, not as an empty string.
            if (object == null) {
                serializer.writeNull();
                return;
            }
            serializer.write(((Identity) object).hexStrValue());
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            // Any JSON value is accepted. Its text is then handed to the hex constructor.
            Object raw = parser.parse(fieldName);
            if (raw == null) {
                return null;
            }
            return (T) new Identity(raw.toString());
        }

        @Override
        public int getFastMatchToken() {
            // Tells fastjson to expect a string token for this type.
            return JSONToken.LITERAL_STRING;
        }
    }
}
