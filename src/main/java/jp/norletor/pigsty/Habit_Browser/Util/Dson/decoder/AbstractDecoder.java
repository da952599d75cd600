/*
 * Holds the error state that decoders share: a flag and the exception behind it. Subclasses record
 * a failure with setError, and callers read it through isError and getErrorException. clearError
 * resets both fields before reuse, and a second setError overwrites the earlier exception.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder;

/**
 * デコーダーの共通抽象クラス
 */
public abstract class AbstractDecoder implements IDecoder {
    /** エラーフラグ */
    private boolean error = false;
    /** Exception */
    private Exception exception;
    
    /**
     * コンストラクタ
     */
    public AbstractDecoder() {
    }
    
    @Override
    public boolean isError() {
        return this.error;
    }
    
    @Override
    public Exception getErrorException() {
        return this.exception;
    }
    
    @Override
    public void clearError() {
        this.error = false;
        this.exception = null;
    }
    
    /**
     * エラーフラグを真にする
     * @param e エラー例外
     */
    protected void setError(Exception e) {
        this.exception = e;
        this.error = true;
    }
}
