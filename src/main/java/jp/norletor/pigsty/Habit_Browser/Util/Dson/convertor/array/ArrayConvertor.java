/*
 * Builds a Java array from a JSPrototype, Iterable, Map, array or single value, converting each
 * element with Convertor.convert against the target component type. The array is sized by getSize
 * and allocated before anything else, so every early return still yields an array of the right
 * length with default slots. Nesting depth is shared through conf.Hierarchy, and values in
 * progress are tracked by identity hash in Convertor.CircularRef; both are raised before the
 * element loop and undone after it, so sibling branches may visit the same object again.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.array;

import java.lang.reflect.Array;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.prototype.JSPrototype;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * IterableやJSPrototypeやMapやobject[]をobject[]に変換する。
 *
 */
public class ArrayConvertor implements IConvertor<Object> {

  public static final ArrayConvertor INSTANCE = new ArrayConvertor();

  @Override
  public Object convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
    if (obj == null) {
      return null;
    }

    Object res;

    // 配列の要素型を決める
    Class<?> componentCls;
    // destClasses[0], when given, is read as the target array type such as String[].class; with no
    // argument the result is an Object[].
    if (destClasses.length > 0) {
      componentCls = destClasses[0].getComponentType();
    } else {
      componentCls = Object.class;
    }

    // A three-element list gives a length-3 array here even if the depth limit or a cycle stops
    // the elements from being filled.
    res = Array.newInstance(componentCls, getSize(obj));

    // 最大階層に達していたら早期リターンする。
    if (conf.isMaxHierarchy()) {
      return res;
    }

    // 循環参照を検出するため識別ハッシュを登録する
    int hash = System.identityHashCode(obj);

    // 既に処理中の値（循環参照）の場合は要素を変換せずに返す
    if (!Convertor.CircularRef.put(hash)) {
      return res;
    }

    // インクリメント
    ++conf.Hierarchy;

    // Element target handed to Convertor.convert for each slot, falling back to Object when no
    // component type is known.
    Class<?>[] args;
    if (destClasses.length > 0) {
      Class<?> elementCls = destClasses[0].getComponentType();
      args = new Class[] { elementCls != null ? elementCls : Object.class };
    } else {
      args = new Class[] { Object.class };
    }

    int index = 0;

    // プロトタイプ
    if (obj instanceof JSPrototype) {
      JSPrototype js = (JSPrototype) obj;

      for (Object prop : js) {
        Array.set(res, index++, Convertor.convert(conf, js.prop(prop).get(), args));
      }
    }
    // イテレータ
    else if (obj instanceof Iterable<?>) {
      for (Object o : (Iterable) obj) {
        Array.set(res, index++, Convertor.convert(conf, o, args));
      }
    }
    // マップ
    else if (obj instanceof Map) {
      for (Object o : ((Map) obj).values()) {
        Array.set(res, index++, Convertor.convert(conf, o, args));
      }
    }
    // 配列なはず
    else if (obj.getClass().isArray()) {
      for (int i = 0; i < getSize(obj); i++) {
        Array.set(res, i, Convertor.convert(conf, Array.get(obj, i), args));
      }
    }
    // それ以外の値が来た場合
    else {
      // getSize counts a plain value as 1, so it becomes the only element, e.g. 5 becomes a
      // one-element array.
      Array.set(res, 0, Convertor.convert(conf, obj, args));
    }
    // 階層減らす
    --conf.Hierarchy;

    // 循環参照チェック用の登録を解除
    Convertor.CircularRef.remove(hash);
    return res;
  }

  /**
   * サイズ取得ロジック
   * @param obj 配列サイズを計算したい値
   * @return サイズ
   */
  public static int getSize(Object obj) {
    int res = 0;
    // An Iterable is walked once to count it because it has no size method; a Map or JSPrototype
    // reports its own size, an array its length, and anything else counts as 1.
    if (obj instanceof Iterable) {
      for (Object o : (Iterable<?>) obj) {
        ++res;
      }
    } else if (obj instanceof Map) {
      res = ((Map<?, ?>) obj).size();
    } else if (obj instanceof JSPrototype) {
      res = ((JSPrototype) obj).size();
    } else if (obj.getClass().isArray()) {
      res = Array.getLength(obj);
    } else {
      res = 1;
    }
    return res;
  }
}
