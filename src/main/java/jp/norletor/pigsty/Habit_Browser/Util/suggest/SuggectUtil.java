/*
 * Declares an empty class with no fields or methods.
 */
package jp.norletor.pigsty.Habit_Browser.Util.suggest;

public class SuggectUtil
{
}
