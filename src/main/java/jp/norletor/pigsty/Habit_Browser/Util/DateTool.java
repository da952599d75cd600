package jp.norletor.pigsty.Habit_Browser.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日付取得系の処理
 */
public final class DateTool {

    // 時刻操作対象の日付(nullの場合は現在日時を使用)
    private static Date systemDate = null;

    /**
     * システム日付を指定する。nullの場合は現在日時を使用する。
     * @param date システム日付
     */
    public static void initSystemDate(Date date) {
        // Fixes "now" for every overload that has no date argument. Passing null restores the real
        // current time.
        systemDate = date;
    }

    /**
     * 指定された日付の指定フィールドに値を加算します。
     * @param date 処理対象日付
     * @param value 加算又は減算したい値
     * @param field Calendarのフィールド
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    protected static Date addDate(Date date, int value, int field) {
        // Uses the default time zone and locale, and a null date gives null. Calendar.add keeps
        // the day within the target month, e.g. 31 January plus one month gives the last day of
        // February.
        Date result = null;

        if (date != null) {
            Calendar calendar = new GregorianCalendar();

            try {
                calendar.setTime(date);
                calendar.add(field, value);
            }
            catch(Exception e) {
                return result;
            }
            result = calendar.getTime();
        }

        return result;
    }
    
    /**
     * 日付から日付要素を取得する
     * @param date 対象日付
     * @param field Calendarのフィールド
     * @return 日付要素の数値
     */
    protected static int getDateValue(Date date, int field) {
        // A null date or a failure gives 0, which getMonth turns into 1.
        int result = 0;
        
        if (date == null) {
        }
        else {
            Calendar calendar = new GregorianCalendar();
            
            try {
                calendar.setTime(date);
                result = calendar.get(field);
            }
            catch(Exception e) {
            }
        }
        
        return result;
    }

    /**
     * 指定された日付の各フィールドを最小値に設定した日付を取得する。
     * @param date 処理対象日付
     * @param fields Calendarのフィールド（先頭から順に設定）
     *              <ul><li>ミリ秒：Calendar.MILLISECOND</li>
     *                  <li>秒　　　：Calendar.SECOND</li>
     *                  <li>分　　　：Calendar.MINUTE</li>
     *                  <li>時　　　：Calendar.HOUR_OF_DAY</li>
     *                  <li>日　　　：Calendar.DATE</li>
     *                  <li>月　　　：Calendar.MONTH</li>
     *                  <li>年　　　：Calendar.YEAR</li></ul>
     * @return 設定された日付（エラー発生時、null を返します。）
     */
    protected static Date getStartDate(Date date, int[] fields) {
        // Fields are set in array order, and each minimum is taken from the calendar as already
        // changed by the earlier fields. A null date or null array gives null.
        Date result = null;

        if (date != null && fields != null) {
            Calendar calendar = new GregorianCalendar();
            try {
                calendar.setTime(date);
                for (int field : fields) {
                    calendar.set(field, calendar.getActualMinimum(field));
                }
            }
            catch(Exception e) {
                return result;
            }
            result = calendar.getTime();
        }

        return result;
    }

    /**
     * 指定された日付の各フィールドを最大値に設定した日付を取得する。
     * @param date 処理対象日付
     * @param fields Calendarのフィールド（先頭から順に設定）
     *              <ul><li>ミリ秒：Calendar.MILLISECOND</li>
     *                  <li>秒　　　：Calendar.SECOND</li>
     *                  <li>分　　　：Calendar.MINUTE</li>
     *                  <li>時　　　：Calendar.HOUR_OF_DAY</li>
     *                  <li>日　　　：Calendar.DATE</li>
     *                  <li>月　　　：Calendar.MONTH</li>
     *                  <li>年　　　：Calendar.YEAR</li></ul>
     * @return 設定された日付（エラー発生時、null を返します。）
     */
    protected static Date getEndDate(Date date, int[] fields) {
        // Follows the same ordering rule as getStartDate, and here it matters: the maximum of DATE
        // depends on the month, so MONTH must be set before DATE.
        Date result = null;

        if (date != null && fields != null) {
            Calendar calendar = new GregorianCalendar();
            try {
                calendar.setTime(date);
                for (int field : fields) {
                    calendar.set(field, calendar.getActualMaximum(field));
                }
            }
            catch(Exception e) {
                return result;
            }
            result = calendar.getTime();
        }

        return result;
    }
    
    /**
     * DateToolで管理されたシステム日付を取得する
     * @return システム日付
     */
    public static Date getDate() {
        // Returns the date fixed with initSystemDate if one was set, otherwise a new Date on each
        // call.
        return systemDate != null ? systemDate : new Date();
    }

    /**
     * 現在時間から指定された日数を加算する。
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addDay(int value) {
        return addDate(getDate(), value, Calendar.DATE);
    }

    /**
     * 指定された日付に指定された日数を加算します。
     * @param date 処理対象日付
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addDay(Date date, int value) {
        return addDate(date, value, Calendar.DATE);
    }

    /**
     * 現在時間から指定された時間を加算する。
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addHour(int value) {
        // When used with add, Calendar.HOUR adds whole hours, the same as HOUR_OF_DAY.
        return addDate(getDate(), value, Calendar.HOUR);
    }

    /**
     * 指定された日付に指定された時間を加算する。
     * @param date 処理対象日付
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addHour(Date date, int value) {
        return addDate(date, value, Calendar.HOUR);
    }

    /**
     * 現在時間から指定された分を加算する。
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addMinute(int value) {
        return addDate(getDate(), value, Calendar.MINUTE);
    }

    /**
     * 指定された日付に指定された分を加算する。
     * @param date 処理対象日付
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addMinute(Date date, int value) {
        return addDate(date, value, Calendar.MINUTE);
    }

    /**
     * 現在時間から指定された月を加算する。
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addMonth(int value) {
        return addDate(getDate(), value, Calendar.MONTH);
    }

    /**
     * 指定された日付に指定された月を加算する。
     * @param date 処理対象日付
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addMonth(Date date, int value) {
        return addDate(date, value, Calendar.MONTH);
    }

    /**
     * 現在時間から指定された秒を加算する。
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addSecond(int value) {
        return addDate(getDate(), value, Calendar.SECOND);
    }

    /**
     * 指定された日付に指定された秒を加算する。
     * @param date 処理対象日付
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addSecond(Date date, int value) {
        return addDate(date, value, Calendar.SECOND);
    }

    /**
     * 現在時間から指定された年を加算する。
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addYear(int value) {
        return addDate(getDate(), value, Calendar.YEAR);
    }

    /**
     * 指定された日付に指定された年を加算する。
     * @param date 処理対象日付
     * @param value 加算又は減算したい値
     * @return 計算された日付（エラー発生時、nullを返します。）
     */
    public static Date addYear(Date date, int value) {
        return addDate(date, value, Calendar.YEAR);
    }

    /**
     * 現在日付から「yyyy/MM/dd」形式文字列を返します
     * @return 現在の日付をフォーマットにあった文字列で取得
     */
    public static String format() {
        return format("yyyy/MM/dd", getDate());
    }

    /**
     * 指定されたフォーマットで、現在日付から文字列を作成します。
     * @param pattern 日付を表すパターン
     * @return 現在日付のフォーマット文字列
     */
    public static String format(String pattern) {
        return format(pattern, getDate());
    }

    /**
     * 日付から「yyyy/MM/dd」形式文字列を返します
     * @param date 処理対象日付
     * @return 処理対象日付のフォーマット文字列（nullの場合、""を返します。）
     */
    public static String format(Date date) {
        return format("yyyy/MM/dd", date);
    }

    /**
     * 指定されたフォーマットで、指定された日付から文字列を作成します。
     * @param pattern 日付を表すパターン
     * @param date 処理対象日付
     * @return 処理対象日付のフォーマット文字列（nullの場合、""を返します。）
     */
    public static String format(String pattern, Date date) {
        String result = "";

        if (pattern != null && date != null) {
            // An invalid pattern is not caught: the SimpleDateFormat constructor throws
            // IllegalArgumentException to the caller. The default locale and time zone are used.
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            formatter.setLenient(false);
            result = formatter.format(date);
        }

        return result;
    }

    /**
     * 日付文字列を別のフォーマットの文字列に変換します。
     * @param srcPattern date のフォーマットを表すパターン
     * @param destPattern 日付をフォーマットしたい文字列パターン
     * @param date 日付
     * @return 処理対象日付のフォーマット文字列（解析できない場合、""を返します。）
     */
    public static String format(String srcPattern, String destPattern, String date) {
        // If srcPattern does not match date, getDate returns null and the result is "".
        return format(destPattern, getDate(srcPattern, date));
    }

    /**
     * 指定された値を元にDateインスタンスを作成します。
     * @param year 年
     * @param month 月
     * @param day 日
     * @return 引数を元にした日付（エラー発生時、nullを返します。）
     */
    public static Date getDate(int year, int month, int day) {
        // The values are turned into text and parsed strictly, so month runs from 1 to 12 and
        // out-of-range values give null, e.g. month 2 with day 30.
        return getDate("y/M/d", year + "/" + month + "/" + day);
    }

    /**
     * 指定された値を元にDateインスタンスを作成します。
     * @param year 年
     * @param month 月
     * @param day 日
     * @param hour 時
     * @param minute 分
     * @param second 秒
     * @return 引数を元にした日付（エラー発生時、nullを返します。）
     */
    public static Date getDate(int year, int month, int day, int hour, int minute, int second) {
        // H means a 24-hour clock (0 to 23), so an hour of 24 gives null.
        return getDate("y/M/d H:m:s", year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second);
    }

    /**
     * 指定された値を元にDateインスタンスを作成します。
     * @param year 年
     * @param month 月
     * @param day 日
     * @param hour 時
     * @param minute 分
     * @param second 秒
     * @param msecond ミリ秒
     * @return 引数を元にした日付（エラー発生時、null を返します。）
     */
    public static Date getDate(int year, int month, int day, int hour, int minute, int second, int msecond) {
        // S is parsed as a plain count of milliseconds, so 5 means 5 ms, not 500.
        return getDate("y/M/d H:m:s.S", year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second + "." + msecond);
    }

    /**
     * 指定されたフォーマットで、指定された文字列からDateオブジェクトを作成します。
     * @param pattern 日付を表すパターン
     * @param date 日付の文字列
     * @return Dateを作成します（エラー発生時、nullを返します。）
     */
    public static Date getDate(String pattern, String date) {
        Date result = null;

        if (pattern != null && date != null) {
            // Strict parsing rejects values such as day 32. Parsing starts at the beginning and
            // may stop before the end, so trailing text is ignored. Only ParseException is caught;
            // an invalid pattern throws IllegalArgumentException.
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            formatter.setLenient(false);

            try {
                result = formatter.parse(date);
            }
            catch (ParseException e) {
            }
        }

        return result;
    }

    /**
     * 指定された3引数の値を元にDateインスタンスを作成します。
     * @param year 年
     * @param month 月
     * @param day 日
     * @return Dateを作成します（エラー発生時、nullを返します。）
     */
    public static Date getDate(String year, String month, String day) {
        // The time is set to 00:00:00. Non-numeric text in any part gives null.
        return getDate(year, month, day, "0", "0", "0");
    }

    /**
     * 指定された6引数の値を元にDateインスタンスを作成します。
     * @param year 年
     * @param month 月
     * @param day 日
     * @param hour 時
     * @param minute 分
     * @param second 秒
     * @return Dateを作成します（エラー発生時、nullを返します。）
     */
    public static Date getDate(String year, String month, String day, String hour, String minute, String second) {
        return getDate("y/M/d H:m:s", year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second);
    }

    /**
     * 現在日付から年を取得
     * @return 年（エラー発生時、0を返します。）
     */
    public static int getYear() {
        return getDateValue(getDate(), Calendar.YEAR);
    }

    /**
     * 年を取得
     * @param date 処理対象日付
     * @return 年（エラー発生時、0を返します。）
     */
    public static int getYear(Date date) {
        return getDateValue(date, Calendar.YEAR);
    }

    /**
     * 現在日付から月を取得
     * @return 月（エラー発生時、1を返します。）
     */
    public static int getMonth() {
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        return getDateValue(getDate(), Calendar.MONTH) + 1;
    }

    /**
     * 月を取得
     * @param date 処理対象日付
     * @return 月（エラー発生時、1を返します。）
     */
    public static int getMonth(Date date) {
        return getDateValue(date, Calendar.MONTH) + 1;
    }

    /**
     * 現在日付から日を取得
     * @return 日（エラー発生時、0を返します。）
     */
    public static int getDay() {
        // Calendar.DATE is the day of the month, 1 to 31.
        return getDateValue(getDate(), Calendar.DATE);
    }

    /**
     * 日を取得
     * @param date 処理対象日付
     * @return 日（エラー発生時、0を返します。）
     */
    public static int getDay(Date date) {
        return getDateValue(date, Calendar.DATE);
    }

    /**
     * 現在日付から時間を取得
     * @return 時間（エラー発生時、0を返します。）
     */
    public static int getHour() {
        // HOUR_OF_DAY uses the 24-hour clock, 0 to 23.
        return getDateValue(getDate(), Calendar.HOUR_OF_DAY);
    }

    /**
     * 時間を取得
     * @param date 処理対象日付
     * @return 時間（エラー発生時、0を返します。）
     */
    public static int getHour(Date date) {
        return getDateValue(date, Calendar.HOUR_OF_DAY);
    }

    /**
     * 現在日付から分を取得
     * @return 分（エラー発生時、0を返します。）
     */
    public static int getMinute() {
        return getDateValue(getDate(), Calendar.MINUTE);
    }

    /**
     * 分を取得
     * @param date 処理対象日付
     * @return 分（エラー発生時、0を返します。）
     */
    public static int getMinute(Date date) {
        return getDateValue(date, Calendar.MINUTE);
    }

    /**
     * 現在日付から秒を取得
     * @return 秒（エラー発生時、0を返します。）
     */
    public static int getSecond() {
        return getDateValue(getDate(), Calendar.SECOND);
    }

    /**
     * 秒を取得
     * @param date 処理対象日付
     * @return 秒（エラー発生時、0を返します。）
     */
    public static int getSecond(Date date) {
        return getDateValue(date, Calendar.SECOND);
    }

    /**
     * 現在日付からミリ秒を取得
     * @return ミリ秒（エラー発生時、0を返します。）
     */
    public static int getMilliSecond() {
        return getDateValue(getDate(), Calendar.MILLISECOND);
    }

    /**
     * ミリ秒を取得
     * @param date 処理対象日付
     * @return ミリ秒（エラー発生時、0を返します。）
     */
    public static int getMilliSecond(Date date) {
        return getDateValue(date, Calendar.MILLISECOND);
    }

    /**
     * 指定された日付から一年の始まりの日付を取得する。
     * @param date 処理対象日付
     * @return 設定された日付（エラー発生時、null を返します。）
     */
    public static Date getStartMonthOfYear(Date date) {
        // MONTH is set to January before DATE is set to 1, giving 1 January 00:00:00.000 of the
        // same year.
        return getStartDate(date, new int[] {
            Calendar.MILLISECOND,
            Calendar.SECOND,
            Calendar.MINUTE,
            Calendar.HOUR_OF_DAY,
            Calendar.MONTH,
            Calendar.DATE
        });
    }

    /**
     * 指定された日付から月の始まりの日付を取得する。
     * @param date 処理対象日付
     * @return 設定された日付（エラー発生時、null を返します。）
     */
    public static Date getStartDayOfMonth(Date date) {
        // Gives the 1st of the same month at 00:00:00.000.
        return getStartDate(date, new int[] {
            Calendar.MILLISECOND,
            Calendar.SECOND,
            Calendar.MINUTE,
            Calendar.HOUR_OF_DAY,
            Calendar.DATE
        });
    }

    /**
     * 指定された日付からその日の始まりの日付を取得する。
     * @param date 処理対象日付
     * @return 設定された日付（エラー発生時、null を返します。）
     */
    public static Date getStartTimeOfDay(Date date) {
        // Gives 00:00:00.000 of the same day in the default time zone.
        return getStartDate(date, new int[] {
            Calendar.MILLISECOND,
            Calendar.SECOND,
            Calendar.MINUTE,
            Calendar.HOUR_OF_DAY
        });
    }

    /**
     * 指定された日付から一年の終わりの日付を取得する。
     * @param date 処理対象日付
     * @return 設定された日付（エラー発生時、null を返します。）
     */
    public static Date getEndMonthOfYear(Date date) {
        // MONTH is set to December first, so the DATE maximum is 31. Any day maps to 31 December
        // 23:59:59.999 of its year.
        return getEndDate(date, new int[] {
            Calendar.MILLISECOND,
            Calendar.SECOND,
            Calendar.MINUTE,
            Calendar.HOUR_OF_DAY,
            Calendar.MONTH,
            Calendar.DATE
        });
    }

    /**
     * 指定された日付から月の終わりの日付を取得する。
     * @param date 処理対象日付
     * @return 設定された日付（エラー発生時、null を返します。）
     */
    public static Date getEndDayOfMonth(Date date) {
        // The last day follows the month, e.g. 29 in February of a leap year and 30 in April.
        return getEndDate(date, new int[] {
            Calendar.MILLISECOND,
            Calendar.SECOND,
            Calendar.MINUTE,
            Calendar.HOUR_OF_DAY,
            Calendar.DATE
        });
    }

    /**
     * 指定された日付からその日の終わりの日付を取得する。
     * @param date 処理対象日付
     * @return 設定された日付（エラー発生時、null を返します。）
     */
    public static Date getEndTimeOfDay(Date date) {
        // Gives 23:59:59.999 of the same day.
        return getEndDate(date, new int[] {
            Calendar.MILLISECOND,
            Calendar.SECOND,
            Calendar.MINUTE,
            Calendar.HOUR_OF_DAY
        });
    }

    /**
     * コンストラクタ<br>
     * このクラスはインスタンスを生成してはいけません。<br>
     * 全てのメソッドはstaticで呼び出してください。
     */
    private DateTool() {
    }
}
