/*
 * Copies the properties of a JSPrototype, Map, Iterable or JavaBean into a new JSPrototype,
 * setting each value as is without converting it. String keys from JSPrototype and Map sources go
 * through PropertyUtil.createFieldName, bean properties keep the names from
 * PropertyUtil.getFieldNames, and Iterable elements are keyed by position. Like the other
 * container convertors it shares conf.Hierarchy and Convertor.CircularRef, returning null at the
 * depth limit or for a value already being converted, and undoes both after the copy.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.dialonet;

import java.util.List;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.prototype.JSPrototype;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * JavaオブジェクトからJSPrototypeへの変換クラス。
 *
 */
public class JSPrototypeConvertor implements IConvertor<JSPrototype> {
  public static final JSPrototypeConvertor INSTANCE = new JSPrototypeConvertor();

  @Override
  public JSPrototype convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
    if (obj == null) {
      return null;
    }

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

    JSPrototype res = new JSPrototype();

    // This test must come before the Iterable one, since a JSPrototype is iterated in a for-each
    // and would otherwise be keyed by index.
    if (obj instanceof JSPrototype) {
      JSPrototype js = (JSPrototype) obj;
      for (Object m : js) {
        Object v = js.prop(m).get();

        // nullを取り込まないのに、値がnullの場合は弾く。
        if (!conf.isOutputNullValue && v == null) {
          continue;
        }

        // Non-string keys are stored unchanged, bypassing the field-name strategy.
        if (m instanceof String) {
          res.prop(PropertyUtil.createFieldName((String) m, conf)).set(v);
        } else {
          res.prop(m).set(v);
        }
      }
    }
    // Iterableはインデックスをキーにする
    else if (obj instanceof Iterable) {
      // Keys run "0", "1", "2" in iteration order, and null elements are kept here whatever
      // isOutputNullValue says.
      int i = 0;
      Iterable<?> it = (Iterable<?>) obj;
      for (Object v : it) {
        res.prop(String.valueOf(i++)).set(v);
      }
    }
    // Mapはキーをそのままプロパティ名にする
    else if (obj instanceof Map) {
      Map<?, ?> map = (Map<?, ?>) obj;

      for (Map.Entry<?, ?> e : map.entrySet()) {
        Object key = e.getKey();
        Object v = e.getValue();

        // nullを取り込まないのに、値がnullの場合は弾く。
        if (!conf.isOutputNullValue && v == null) {
          continue;
        }

        // プロパティ生成ストラテジ
        if (key instanceof String) {
          res.prop(PropertyUtil.createFieldName((String) key, conf)).set(v);
        } else {
          res.prop(key).set(v);
        }
      }
    }
    // bean.
    else {
      // Any other object is read through the property list PropertyUtil.getFieldNames returns for
      // its class; a class with no listed properties gives an empty JSPrototype.
      List<PropertyUtil.MethodFieldInfo> names = PropertyUtil.getFieldNames(obj.getClass());
      // その他は全部JavaBean扱いなので・・・
      for (PropertyUtil.MethodFieldInfo info : names) {
        Object v = info.getProperty(obj);

        // nullを取り込まないのに、値がnullの場合は弾く。
        if (!conf.isOutputNullValue && v == null) {
          continue;
        }

        res.prop(info.getFieldName()).set(v);
      }
    }

    // 階層減らす
    --conf.Hierarchy;

    // 循環参照チェック用の登録を解除
    Convertor.CircularRef.remove(hash);

    return res;
  }
}
