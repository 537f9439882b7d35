/*
 * Gives static access to the message codec, which always starts as a ProtobufCodec instance.
 */
package unnamed;

public class CodecHolder {

    private static WsMessageCodec defaultCodec = new ProtobufCodec();

    private static WsMessageCodec codec = defaultCodec;

    public static WsMessageCodec getCodec() {
        return codec;
    }

}
