/*
 * Writes a flat list of bookmarks, linked by parent IDs, as nested Netscape bookmark HTML. create
 * first groups the entries by parent ID, keeping list order within each group. It then writes the
 * header and calls appendFolder for the root, which recurses into each folder by its ID. Entries
 * whose parent chain never reaches ID 0 are never written.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Creater;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;

/**
 *
 * HTML形式(Netscapeブックマークファイル)のブックマーク作成クラス
 * BookmarkHtmlParser で読み込める形で、フォルダの階層を保って書き出します。
 *
 */
public class BookmarkHtmlCreater {
	/** ルートフォルダのID */
	private static final long ROOT_ID = 0L;

	/**
	 * ブックマークの一覧からHTMLを作成します。
	 * ルート(親ID 0)から辿れる項目を、一覧の順に書き出します。
	 * @param list 親IDでつながったブックマークの一覧
	 * @return HTML
	 */
	public static String create(List<SerializeBookmarkInfo> list) {
		// 親IDごとの子の一覧
		Map<Long, List<SerializeBookmarkInfo>> children = new HashMap<Long, List<SerializeBookmarkInfo>>();
		for (SerializeBookmarkInfo info : list) {
			if (!children.containsKey(info.getParentId())) {
				children.put(info.getParentId(), new ArrayList<SerializeBookmarkInfo>());
			}
			children.get(info.getParentId()).add(info);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n");
		sb.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n");
		sb.append("<TITLE>Bookmarks</TITLE>\n");
		sb.append("<H1>Bookmarks</H1>\n");
		appendFolder(sb, children, ROOT_ID, "");
		return sb.toString();
	}

	/**
	 * フォルダの中身を &lt;DL&gt; として書き出します。
	 */
	private static void appendFolder(StringBuilder sb, Map<Long, List<SerializeBookmarkInfo>> children,
			long parentId, String indent) {
		sb.append(indent).append("<DL>\n");
		// A folder with no children has no map entry, so it still gets an empty DL pair.
		List<SerializeBookmarkInfo> items = children.get(parentId);
		if (items != null) {
			for (SerializeBookmarkInfo info : items) {
				if (info.isDirectory()) {
					sb.append(indent).append("    <DT><H3>").append(encode(info.getTitle())).append("</H3>\n");
					// The folder's DL follows its H3 header and is indented four more spaces for
					// each level.
					appendFolder(sb, children, info.getId(), indent + "    ");
				} else {
					sb.append(indent).append("    <DT><A HREF=\"").append(encode(info.getUrl())).append("\">")
							.append(encode(info.getTitle())).append("</A>\n");
				}
			}
		}
		sb.append(indent).append("</DL>\n");
	}

	private static String encode(String s) {
		// A null title or URL becomes empty text. Other text is escaped, so quotes, ampersands and
		// angle brackets cannot break the HREF attribute or the markup.
		return s == null ? "" : TextUtils.htmlEncode(s);
	}
}
