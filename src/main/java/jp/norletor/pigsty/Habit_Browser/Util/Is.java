package jp.norletor.pigsty.Habit_Browser.Util;

import java.util.Arrays;

public class Is {

	/**
	 * 引数の文字列がブランクか否か
	 *
	 * @param str 評価対象の文字列
	 * @return  true:ブランク / false:値あり
	 */
	public static boolean isBlank(String str){
		return str == null || str.isEmpty();
	}
	/**
	 * 引数の文字列のいずれかがブランクか否か
	 *
	 * @param str 評価対象の文字列
	 * @return  true:いずれかがブランク / false:全て値あり
	 */
	public static boolean isBlank(String... str){
		// A null or empty argument list counts as blank and returns true.
		boolean ans = true;
		if(str != null && str.length != 0){
			for (String s : str) {
				if (isBlank(s)){
					return ans;
				}
			}
			ans = false;
		}
		return ans;
	}
	/**
	 * バイト配列の比較
	 * 引数のバイト配列が同じかどうか比較する。
	 *
	 * <b>＜負荷軽減について＞</b>
	 * 配列の比較処理では、比較対象の長さや内容が同じになると負荷が高くなる
	 * 5箇所から１つ取り出してまずは比較するようにして幾分負荷を軽減している。
	 *
	 * @param b1 比較対象1
	 * @param b2 比較対象2
	 * @return true:同じ / false:not 同じ
	 */
	public static boolean isEqBytes(byte[] b1, byte[] b2){
		// 尺が違ったらだめよ
		boolean ans = false;
		// Either array being null throws a NullPointerException here.
		int lenB1 = b1.length;
		int lenB2 = b2.length;
		if(lenB1 == lenB2){
			// 尺が同じ〜
			if(lenB1 >= 5 && lenB2 >= 5){
				// 全部比較すると負荷が凄いので
				// 基本は5箇所取り出して比較
				boolean next = true;
				int ss = 1;
				while(next && ss <= 5){
					// Samples index len/ss-1 for ss = 1..5; for length 10 these are 9, 4, 2, 1, 1.
					// The lengths are equal, so both arrays are read at the same positions.
					if(b1[lenB1/ss-1] != b2[lenB2/ss-1]) {
						next = false;
					}
					ss++;
				}
				// 5箇所が一致した場合のみ全体を比較
				if(next){
					ans = Arrays.equals(b1, b2);
				}
			}else{
				ans = Arrays.equals(b1, b2);
			}
		}
		return ans;
	}
}
