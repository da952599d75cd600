/*
 * Decodes JSON text from a String, Reader, InputStream or File by wrapping each source in an
 * IInputStream and passing it to one private decode. String input uses CharacterInputStream; the
 * others use FileSeekInputStream. The private decode skips text up to the first '{' or '[' and
 * hands the stream, positioned just past it, to ObjectStreamParser or ArrayStreamParser.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.ArrayStreamParser;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.ObjectStreamParser;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.util.CharacterInputStream;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.util.FileSeekInputStream;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.util.IInputStream;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * ストリーム形式でJSONテキストを解釈するデコーダー
 */
public class StreamDecoder extends AbstractDecoder {
    /**
     * コンストラクタ
     */
    public StreamDecoder() {
    }
    
    @Override
    public Object decode(Configration conf, String value) {
        return decode(conf, new CharacterInputStream(value));
    }
    
    @Override
    public Object decode(Configration conf, Reader reader) {
        return decode(conf, new FileSeekInputStream(reader));
    }
    
    @Override
    public Object decode(Configration conf, InputStream stream, Charset charset) throws Exception {
        return decode(conf, new FileSeekInputStream(stream, charset));
    }
    
    @Override
    public Object decode(Configration conf, File file, Charset charset) throws Exception {
        // The File overload opens its own stream, and it is the only overload here that calls
        // close.
        FileSeekInputStream stream = new FileSeekInputStream(file, charset);
        Object res = decode(conf, stream);
        stream.close();
        return res;
    }
    
    /**
     * 文字列を解釈する
     * 最初に現れた '{' または '[' から解釈し、それ以外の文字は読み飛ばす
     * @param conf 設定
     * @param stream 入力ストリーム
     * @return 解釈後オブジェクト
     */
    private static Object decode(Configration conf, IInputStream stream) {
        Object o = null;
        int val;
        // readInt returns -1 at end of input, so if no '{' or '[' appears, o stays null. For "x =
        // [1,2]", the characters x, space, = and space are skipped.
        while ((val = stream.readInt()) != -1) {
            if (val == '{') {
                o = ObjectStreamParser.INSTANCE.parse(conf, stream);
                // After the parser returns, this method reads nothing further, so only the first
                // top-level value is returned.
                break;
            } else if (val == '[') {
                o = ArrayStreamParser.INSTANCE.parse(conf, stream);
                break;
            }
        }
        return o;
    }
}
