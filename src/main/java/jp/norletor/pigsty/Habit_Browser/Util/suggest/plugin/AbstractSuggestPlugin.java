/*
 * Runs suggestion lookups and tags each one with an id, so subclasses can tell whether a result
 * belongs to the latest request.
 */
package jp.norletor.pigsty.Habit_Browser.Util.suggest.plugin;

import jp.norletor.pigsty.Habit_Browser.Util.suggest.listener.ISuggestListener;

/**
 * サジェストのプラグイン
 *
 */
public abstract class AbstractSuggestPlugin
{
	private long id = 0L;

	private long getId()
	{
		return this.id;
	}

	private void setId(long id)
	{
		this.id = id;
	}

	protected boolean isId(long id)
	{
		return (id == getId());
	}

	public void suggest(String query, ISuggestListener listener)
	{
		// The id is the start time in milliseconds, and a newer call replaces it, so isId turns
		// false for older requests.
		setId(System.currentTimeMillis());
		doSuggest(getId(),query,listener);
	};

	/**
	 * サジェスト
	 *
	 * @param id			結果のID
	 * @param query			サジェストで調べる値
	 * @param listener		結果を返すリスナー
	 */
	protected abstract void doSuggest(final long id, final String query, final ISuggestListener listener);
}
