/*
 * Holds the error state shared by encoders. setError stores the exception and raises the flag, and
 * both stay set until clearError resets them.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.encoder;

/**
 * エンコーダー実装時のクラスです.
 */
public abstract class AbstractEncoder implements IEncoder {
private Exception	exception;
private boolean		error	= false;
/**
 * エンコードエラーが発生したかを返します.
 */
@Override
public boolean isError() {
	return this.error;
}
/**
 * エンコードエラーの例外を返します. エラーが発生していない場合、null.
 */
@Override
public Exception getErrorException() {
	return this.exception;
}
/**
 * エンコードエラーをクリアします.
 */
@Override
public void clearError() {
	this.error = false;
	this.exception = null;
}
protected void setError(Exception e) {
	this.exception = e;
	this.error = true;
}
}
