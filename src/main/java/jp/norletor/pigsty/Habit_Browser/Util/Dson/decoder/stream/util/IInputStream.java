package jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.util;

/**
 * JSON入力ストリーム.
 */
public interface IInputStream {
/**
 * 1文字読み込む.ストリーム終端の場合、-1.
 */
public int readInt();
/**
 * 1文字分戻す.
 */
public void returnPos();
}
