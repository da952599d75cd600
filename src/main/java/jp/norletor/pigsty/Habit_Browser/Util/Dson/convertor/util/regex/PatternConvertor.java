/*
 * Turns a source value into a compiled regex Pattern through the shared INSTANCE. Null gives null,
 * and an existing Pattern is returned as the same object. Anything else is turned into text by
 * PropertyUtil.toString and compiled.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.regex;

import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * Patternクラス コンバーター 
 */
public class PatternConvertor implements IConvertor<Pattern> {
    /** PatternConvertor Instance */
    public static final PatternConvertor INSTANCE = new PatternConvertor();
    
    @Override
    public Pattern convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
        Pattern pattern;
        if (obj == null) {
            pattern = null;
        } else if (obj instanceof Pattern) {
            pattern = (Pattern)obj;
        } else {
            // This stays null when toString or compile throws. For example, the text "(" has an
            // unclosed group, so the exception is discarded and the caller gets null.
            pattern = null;
            try {
                pattern = Pattern.compile(PropertyUtil.toString(obj));
            } catch (Exception e) { }
        }
        return pattern;
    }
}
