package unnamed;

@Deprecated
public interface BufferedHeader extends Header2 {
    CharArrayBuffer getBuffer();
}
