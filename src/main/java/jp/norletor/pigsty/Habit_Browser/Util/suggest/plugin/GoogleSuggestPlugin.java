/*
 * Fetches query suggestions over HTTP on a new thread and hands them to the listener. Each request
 * builds a URL from the language and the query, then parses the XML reply with a SAX handler that
 * collects the data attribute of every suggestion element. The id is checked after connecting and
 * again after parsing, so a reply overtaken by a newer suggest call is dropped. The listener is
 * called on the background thread.
 */
package jp.norletor.pigsty.Habit_Browser.Util.suggest.plugin;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.norletor.pigsty.Habit_Browser.Util.LocaleUtil;
import jp.norletor.pigsty.Habit_Browser.Util.suggest.listener.ISuggestListener;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GoogleSuggestPlugin extends AbstractSuggestPlugin
{
	/**
	 * The first %s takes the language and the second the query, both URL-encoded as UTF-8.
	 */
	private static final String BASE_URL = "http://google.com/complete/search?output=toolbar&oe=utf8&hl=%s&qu=%s";

	@Override
	protected void doSuggest(final long id, final String query, final ISuggestListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpURLConnection con = null;
				try
				{
					// Connect
					String lang = LocaleUtil.getLanguage();
					URL url =new URL(String.format(BASE_URL,
														URLEncoder.encode(lang, "UTF-8"),
														URLEncoder.encode(query, "UTF-8")));
					con = (HttpURLConnection) url.openConnection();
					con.setRequestProperty("Connection", "close");
					con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.7 (KHTML, like Gecko) Chrome/16.0.912.75 Safari/535.7");
					con.setRequestMethod("GET");
					con.setInstanceFollowRedirects(false);
					con.connect();

					// A newer request has started, so this one jumps to the catch, where the isId
					// check keeps it from calling back at all.
					if (!isId(id))
					{
						throw new Exception();
					}
					//  Get
					InputStream is = con.getInputStream();
					SAXParserFactory spf = SAXParserFactory.newInstance();
			        SAXParser sp = spf.newSAXParser();

			        SuggestXmlDataHandler handler = new SuggestXmlDataHandler();
			        sp.parse(is, handler);

			        if (!isId(id))
					{
						throw new Exception();
					}
					listener.onCallback(handler.getResult());
				}
				catch (Exception e)
				{
					// Only the current request reports a failure, and it does so with an empty
					// list; stale requests end without any callback.
					if (isId(id))
					{
						listener.onCallback(new ArrayList<String>());
					}
				}
				finally
				{
					if (con != null)
					{
						try
						{
							con.disconnect();
						}
						catch (Exception e)
						{
							//nothing
						}
					}
				}
			}
		}).start();
	}

	static class SuggestXmlDataHandler extends DefaultHandler
	{
		/**
		 * Keeps the text buffer of each enclosing element while a child is open; endElement pops
		 * it back, so characters go to the innermost element.
		 */
		private Stack<StringBuffer> textStack = new Stack<StringBuffer>();
		private StringBuffer buffer = null;
		private boolean isNames = false;
		private boolean isCodes = false;
		private List<String> result = new ArrayList<String>();

		public List<String> getResult()
		{
			return this.result;
		}

		// 外部エンティティは読み込まず空として扱う
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException
		{
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			this.textStack.push(this.buffer);
			this.buffer = new StringBuffer();
			// Tag names are upper-cased before matching, so "suggestion" and "Suggestion" both map
			// to SUGGESTION.
			TagTypes type = getType(qName.toUpperCase());
			switch (type)
			{
				case SUGGESTION :
					String value = attributes.getValue("data");
					// Missing or empty data attributes are skipped, so the result holds only
					// non-empty strings in document order.
					if (!(value == null || value.isEmpty()))
					{
						this.result.add(value);
					}
					break;
			}
		}

		@Override
		public void characters(char[] ch, int offset, int length) throws SAXException
		{
			this.buffer.append(new String(ch, offset, length));
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			String text = this.buffer.toString();
			TagTypes type = getType(qName.toUpperCase());
			this.buffer = this.textStack.pop();
		}

		private TagTypes getType(String type)
		{
			TagTypes types;
			try
			{
				types = TagTypes.valueOf(type);
			}
			catch (IllegalArgumentException e)
			{
				// Any tag without a matching constant maps to UNKNOWN, which the switch ignores.
				types = TagTypes.UNKNOWN;
			}
			return types;
		}

		private enum TagTypes
		{
			SUGGESTION,
			UNKNOWN
		}
	}
}
