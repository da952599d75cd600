/*
 * Creates an instance of destClasses[0] and fills it from a Map, a JSPrototype or another bean,
 * passing each value with conf to PropertyUtil.setProperty. Array targets go to ArrayConvertor
 * with the same destClasses, so its component type drives element conversion there. Other targets
 * follow the shared container protocol: null at the depth limit or for a value already in
 * Convertor.CircularRef, otherwise conf.Hierarchy is raised around the copy and the identity hash
 * released afterwards.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import java.util.List;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.array.ArrayConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.prototype.JSPrototype;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * MapやJSPrototype、その他のBeanから指定クラスのBeanへの変換を行う。<br>
 * 配列が指定された場合はArrayConvertorに任せる。<br>
 * 循環参照は識別ハッシュで検出して弾く。
 *
 *
 */
public class BeanConvertor<E> implements IConvertor<E> {

  public static final BeanConvertor<Object> INSTANCE = new BeanConvertor<>();

  @SuppressWarnings("unchecked")
  @Override
  public E convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {

    Object res = null;

    if (obj == null) {
      return null;
    }

    // destClasses must hold at least one class and only the first is read; the array branch skips
    // the depth and cycle checks here because ArrayConvertor runs its own.
    if (destClasses[0].isArray()) {
      res = ArrayConvertor.INSTANCE.convert(conf, obj, destClasses);
    } else {

      // 最大階層に達していたら早期リターンする。
      if (conf.isMaxHierarchy()) {
        return null;
      }

      // 循環参照を検出するため識別ハッシュを登録する
      int hash = System.identityHashCode(obj);

      // 既に処理中の値（循環参照）の場合は何もせずに帰る
      if (!Convertor.CircularRef.put(hash)) {
        return null;
      }

      // インクリメント
      ++conf.Hierarchy;

      // destclassのインスタンスに最初に代入
      res = PropertyUtil.newInstance(destClasses[0]);

      // Mapのキーをプロパティ名として設定する
      if (obj instanceof Map) {
        final Map<?, ?> map = (Map<?, ?>) obj;
        for (final Object k : map.keySet()) {
          Object v = map.get(k);

          // nullを取り込まないのに、値がnullの場合は弾く。
          if (!conf.isOutputNullValue && v == null) {
            continue;
          }

          // Keys are stringified and then passed through createFieldName, so a Map key 1 is named
          // from the text "1"; null values are dropped first unless isOutputNullValue is set.
          PropertyUtil.setProperty(conf, res, PropertyUtil.createFieldName(PropertyUtil.toString(k), conf), v);
        }
      }
      // JSPrototype
      else if (obj instanceof JSPrototype) {
        JSPrototype js = (JSPrototype) obj;
        for (Object k : js) {
          Object v = js.prop(k).get();
          // nullを取り込まないのに、値がnullの場合は弾く。
          if (!conf.isOutputNullValue && v == null) {
            continue;
          }
          PropertyUtil.setProperty(conf, res, PropertyUtil.createFieldName(PropertyUtil.toString(k), conf), v);
        }
      }
      // JavaBeanのリフレクト
      else {

        List<PropertyUtil.MethodFieldInfo> list = PropertyUtil.getFieldNames(obj.getClass());

        // その他は全部JavaBean扱いなので・・・
        for (PropertyUtil.MethodFieldInfo info : list) {
          Object v = info.getProperty(obj);
          // nullを取り込まないのに、値がnullの場合は弾く。
          if (!conf.isOutputNullValue && v == null) {
            continue;
          }
          // Bean sources use the names from getFieldNames directly, without the createFieldName
          // strategy.
          PropertyUtil.setProperty(conf, res, info.getFieldName(), v);
        }
      }

      // 階層減らす
      --conf.Hierarchy;

      // 循環参照チェック用の登録を解除
      Convertor.CircularRef.remove(hash);
    }

    return (E) res;
  }
}
