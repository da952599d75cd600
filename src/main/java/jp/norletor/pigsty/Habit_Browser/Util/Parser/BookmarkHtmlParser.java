/*
 * Converts a bookmark export in HTML into a flat list of folder and bookmark records whose parent
 * ids rebuild the tree. parse cleans the HTML into well-formed XML, makes sure there is an html
 * root, and feeds the text to a SAX handler. The handler follows nesting through dl elements,
 * makes a folder from each h3 and a bookmark from each a, and uses each element's own text as its
 * title.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Parser;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleXmlSerializer;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XmlSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * HTML形式のブックマーク解析クラス
 *
 */
public class BookmarkHtmlParser {

	/**
	 * A failure before or after parsing gives an empty list. A SAX error partway through is
	 * ignored, so the records gathered before it are still returned.
	 */
	public static List<SerializeBookmarkInfo> parse(long parentId, Reader stringReader) {
		List<SerializeBookmarkInfo> infolist = new ArrayList<SerializeBookmarkInfo>();

		try {

			HtmlCleaner cleaner = new HtmlCleaner();

			CleanerProperties props = cleaner.getProperties();
			TagNode node = cleaner.clean(stringReader);

			XmlSerializer serializer = new SimpleXmlSerializer(props);
			StringWriter writer = new StringWriter();

			serializer.write(node, writer, "UTF-8", true);

			StringBuilder src = new StringBuilder(writer.toString());
			Util.close(writer);

			// The html start tag is inserted before the head start tag, so the text must then
			// contain one. Otherwise insert throws and the empty list is returned.
			if (src.indexOf("</html>") == -1) {
				src.append("</html>");
				int index = src.indexOf("<head>");
				src.insert(index, "<html>");
			}

			// SAX生成
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(src.toString()));
			BookmarkXmlHandler convXmlHandler = new BookmarkXmlHandler(parentId);

			// SAXパーサー・ファクトリの取得
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 外部エンティティは読み込まない
			try {
				// If the factory rejects either feature, the exception is ignored and parsing goes
				// on.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			// SAXパーサー・オブジェクトの取得
			SAXParser sp = spf.newSAXParser();

			// パースの実行
			try {
				sp.parse(is, convXmlHandler);
			} catch (Exception e) {
			}

			infolist = convXmlHandler.getResult();
		} catch (Exception e) {
		}

		return infolist;
	}

	/**
	 * SAXハンドラー
	 * <p>
	 */
	static class BookmarkXmlHandler extends DefaultHandler {

		private List<SerializeBookmarkInfo> res = new ArrayList<SerializeBookmarkInfo>();
		/**
		 * Ids count up from the current time in milliseconds, one per record in document order, so
		 * they differ within one parse.
		 */
		private long id = System.currentTimeMillis();
		private SerializeBookmarkInfo item = null;
		private StringBuffer buffer = null;
		private Stack<StringBuffer> textStack = new Stack<StringBuffer>();
		/**
		 * Stack of folder ids indexed by hierarchy, with parentId at entry 0. Example: a dl holds
		 * an h3 F and then a nested dl with a link. The first dl sets hierarchy 0, so F gets
		 * parentId and F's id is pushed. The inner dl sets hierarchy 1, so the link gets F as
		 * parent, and each closing dl pops one id.
		 */
		private List<Long> folderList = new ArrayList<Long>();

		int hierarchy = -1;

		/**
		 * コンストラクタ
		 */
		BookmarkXmlHandler(long parentId) {
			super();
			folderList.add(parentId);
		}

		/**
		 * 解析後の結果を取得する
		 *
		 * @return	解析後の結果を保持した項目リスト
		 */
		public List<SerializeBookmarkInfo> getResult()
		{
			return res;
		}

		protected void startElement(String tagName, Attributes attributes){


			if ("dl".equals(tagName.toLowerCase())) {
				hierarchy++;
			}

			if ("h3".equals(tagName.toLowerCase())) {

				item = new SerializeBookmarkInfo();
				item.setDirectory(true);
				item.setParentId(folderList.get(hierarchy));
				item.setId(++id);
				res.add(item);

				folderList.add(item.getId());

			}

			if ("a".equals(tagName.toLowerCase())) {

				item = new SerializeBookmarkInfo();
				item.setParentId(folderList.get(hierarchy));
				item.setId(++id);
				item.setUrl(attributes.getValue("href"));
				res.add(item);
			}
		}

		protected void endElement(String tagName, String text) {

			if ("dl".equals(tagName.toLowerCase())) {

				hierarchy--;
				folderList.remove(folderList.size() - 1);
			}

			if ("h3".equals(tagName.toLowerCase())) {

				item.setTitle(text);
			}

			if ("a".equals(tagName.toLowerCase())) {

				item.setTitle(text);
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// Each element gets a fresh buffer and the enclosing buffer is saved, so characters go
			// only to the innermost open element. A title therefore holds only its element's
			// direct text, and the pop in endElement restores the parent's buffer.
			textStack.push(buffer);
			buffer = new StringBuffer();

			startElement(qName, attributes);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			String s = new String(ch, start, length);

			buffer.append(s);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {

			String text = buffer.toString();

			endElement(qName, text);

			buffer = textStack.pop();

		}
	}
}
