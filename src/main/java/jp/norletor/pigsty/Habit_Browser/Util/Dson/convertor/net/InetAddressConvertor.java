/*
 * Converts a value loosely to InetAddress: null and InetAddress pass through, and any other value
 * is resolved with InetAddress.getByName on its string form, giving null when that fails.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.net;

import java.net.InetAddress;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * InetAddress型弱変換
 */
public class InetAddressConvertor implements IConvertor<InetAddress> {
	
	/** InetAddress型弱変換 */
	public static final InetAddressConvertor INSTANCE = new InetAddressConvertor();
	
	/**
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public InetAddress convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		if (obj == null) {
			return null;
		} else if (obj instanceof InetAddress) {
			return (InetAddress)obj;
		} else {
			InetAddress addr = null;
			// getByName accepts an IP literal or a host name; a host name needs a DNS lookup,
			// which can block, and an unknown host makes the result null.
			try {
				// toStringパースでInetAddress.getByName
				addr = InetAddress.getByName(PropertyUtil.toString(obj));
			} catch (Exception e) {
				// エラー場合はとりあえずnull
			}
			return addr;
		}
	}
}
