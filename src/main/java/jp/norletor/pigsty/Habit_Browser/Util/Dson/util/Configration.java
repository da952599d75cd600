/*
 * Holds named settings in a HashMap and also carries per-run state. The formatters raise and lower
 * Hierarchy as they enter and leave containers, so passes sharing one instance share one depth
 * counter.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.util;

import java.util.HashMap;

/**
 * 変換・解釈・文字列化の設定と、処理中の階層を持つクラス。<br>
 * 設定値はキー(ConvertorConfigKeys, DecodeConfigKeys, FormatterConfigKeys)で出し入れする。
 *
 */
public class Configration extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * 最大階層
	 */
	private static final int MAX_HIERARCHY = 64;

	/**
	 * 現在の階層。各コンバータ・フォーマッタが潜るときに増やし、戻るときに減らす。
	 */
	public int Hierarchy = 0;

	/**
	 * 値がnullのプロパティも取り込む・出力するかどうか
	 */
	public boolean isOutputNullValue = false;

	/**
	 * 改行・インデントなしで出力するかどうか
	 */
	public boolean isCompress = true;

	/**
	 * 最大階層に達しているかを返す。
	 * @return 達していたら真
	 */
	public boolean isMaxHierarchy() {
		// With the limit at 64, containers written at Hierarchy 0 through 63 are expanded, and
		// anything deeper is cut short by the formatters.
		return this.Hierarchy >= MAX_HIERARCHY;
	}
}
