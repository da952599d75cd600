/*
 * Shows suggestion rows, and the item type decides their behavior. Type 0 is a keyword that has a
 * search icon and no URL line, type 1 uses the bookmark icon, and type 2 uses the history icon.
 * Tapping a row searches for the title on type 0 and opens the URL on any other type. The apply
 * panel instead copies text into an input box without navigating: the URL when setAddressbar(true)
 * was called, and the title otherwise. The target box is the tab manager's bar, unless the current
 * tab is the home link and the always-visible address bar setting is off. In that case the home
 * link's bar in the main activity is used.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Adapter.Bean.SuggestItem;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

/**
 * サジェストアダプタです。
 *
 */
public class SuggestAdapter extends ArrayAdapter<SuggestItem> {

	private List<SuggestItem> keywords = null;
	private LayoutInflater inflater = null;
	private Bitmap imageKeyword = null;
	private Bitmap imageBookmark = null;
	private Bitmap imageHistory = null;
	/**
	 * Set by setAddressbar. It chooses the URL or the title as the text the apply panel copies.
	 */
	private boolean isAddressbar = false;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param keywords 検索キーワード
	 */
	public SuggestAdapter (Context context, List<SuggestItem> keywords) {
		super(context, R.layout.main_suggest_row, keywords);
		this.keywords = keywords;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The three type icons are tinted once with the same fixed color value and reused for
		// every row.
		imageKeyword   = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_14, -14540254 );
		imageBookmark  = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_11, -14540254 );
		imageHistory   = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_22, -14540254 );
	}

	/**
	 * キーワードのリストを取得します。
	 * @return キーワードのリスト
	 */
	public List<SuggestItem> getKeywords () {
		// Returns the list the adapter displays, not a copy made here. A caller that changes it
		// must notify the adapter.
		return keywords;
	}

	/**
	 * サジェスト項目をアドレスバーからの項目をするかを設定します。
	 * @param addressbar アドレスバーからの検索の場合ここに<code>true</code>を指定します。
	 */
	public void setAddressbar (boolean addressbar) {
		this.isAddressbar = addressbar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_suggest_row, null);
		}

		ThemeInfo theme = AppStatus.getSelectTheme();

		final SuggestItem item = getItem(position);
		if (item != null) {

			// 行全体
			LinearLayout rowPanel = (LinearLayout) convertView.findViewById(R.id.SuggestRowPanel);

			rowPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only type 0 is treated as a search. Every other type, including unknown
					// ones, navigates to its URL.
					if (item.getItemType() == 0) {
						AppStatus.getTabManager().doAddressSearch(item.getTitle());
					} else {
						AppStatus.getTabManager().doAddress(item.getUrl());
					}
				}
			});

			// 行全体の背景を設定
			if (App.getBoolean("conf_view_inverted", false)) {
				rowPanel.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.selector_suggest_row_panel_dark));
			} else {
				rowPanel.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.selector_suggest_row_panel));
			}

			// 種別アイコン
			ImageView imageKind = (ImageView) convertView.findViewById(R.id.SuggestRowKindImage);

			// Cleared first so that a type outside 0 to 2 leaves the icon empty instead of keeping
			// one from a recycled row.
			imageKind.setImageDrawable(null);
			imageKind.setImageBitmap(null);

			if (item.getItemType() == 0) {
				imageKind.setImageBitmap(imageKeyword);
			} else if (item.getItemType() == 1) {
				imageKind.setImageBitmap(imageBookmark);
			} else if (item.getItemType() == 2) {
				imageKind.setImageBitmap(imageHistory);
			}

			// キーワードリンクボタン
			TextView text = (TextView) convertView.findViewById(R.id.SuggestRowText);
			text.setText(item.getTitle());

			// URL
			TextView textUrl = (TextView) convertView.findViewById(R.id.SuggestRowTextUrl);
			textUrl.setText(item.getUrl());
			textUrl.setTextColor(theme.getActivityHightlightTextColor());

			LinearLayout.LayoutParams urlTextLayoutParam = (LinearLayout.LayoutParams) textUrl.getLayoutParams();
			// Keyword rows hide the URL line with zero height and GONE, and other rows restore
			// WRAP_CONTENT and VISIBLE. Both branches are needed because rows are recycled across
			// types.
			if (item.getItemType() == 0) {
				urlTextLayoutParam.height = 0;
				textUrl.setVisibility(View.GONE);
			} else {
				urlTextLayoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				textUrl.setVisibility(View.VISIBLE);
			}
			textUrl.setLayoutParams(urlTextLayoutParam);

			// 適用ボタン
			final FrameLayout apply = (FrameLayout) convertView.findViewById(R.id.SuggestRowApplyPanel);
			apply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (isAddressbar) {

						// The tab manager's bar is used when the current tab is not the home link,
						// or when the setting keeps the address bar visible. Otherwise the home
						// link screen's own bar receives the text.
						if (!AppStatus.getTabManager().getNowTab().isHomelink() || App.getBoolean("conf_general_addressbar_always_visible", false)) {
							// アドレスバー
							if (AppStatus.getTabManager().getAddressText() != null) {
								AppStatus.getTabManager().getAddressText().setText(item.getUrl());
								// Moves the cursor to the end of the inserted URL so typing
								// continues after it.
								AppStatus.getTabManager().getAddressText().setSelection(item.getUrl().length());
							}
						} else {
							// ホームリンク
							if (AppStatus.getMainActivity() != null) {
								EditText text = (EditText) AppStatus.getMainActivity().findViewByIdExt(R.id.HomeLinkAddressBar);
								text.setText(item.getUrl());
								text.setSelection(item.getUrl().length());
							}
						}
					} else {

						// Same target choice as the address bar case, but for the search bar, and
						// the title is copied instead of the URL.
						if (!AppStatus.getTabManager().getNowTab().isHomelink() || App.getBoolean("conf_general_addressbar_always_visible", false)) {
							// アドレス検索バー
							if (AppStatus.getTabManager().getAddressSearchText() != null) {
								AppStatus.getTabManager().getAddressSearchText().setText(item.getTitle());
								AppStatus.getTabManager().getAddressSearchText().setSelection(item.getTitle().length());
							}
						} else {
							// ホームリンク
							if (AppStatus.getMainActivity() != null) {
								EditText text = (EditText) AppStatus.getMainActivity().findViewByIdExt(R.id.HomeLinkAddressSearchBar);
								text.setText(item.getTitle());
								text.setSelection(item.getTitle().length());
							}
						}
					}
				}
			});

		}

		return convertView;
	}

}
