package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * JSONの値変換を行うインターフェース。基本的には各クラス実装してね。
 *
 *
 */
public interface IConvertor<T> {
  /**
   * 値の変換を行う。
   * @param config コンフィグレーション情報。階層などの情報もこいつで持って変える。
   * @param value 変換元の値。nullの場合もある。
   * @param destClasses 可変長のクラス。ほとんど使わないケースが多いけど、配列の中身とかのときに使う。
   * @return 変換後の値。Integer等のラッパークラスとしての戻り値を期待する。変換できないときはnull
   * @throws Exception 内部エラーが発生したときの例外。
   */
  public T convert(Configration config, Object value, Class<?>... destClasses) throws Exception;
}
