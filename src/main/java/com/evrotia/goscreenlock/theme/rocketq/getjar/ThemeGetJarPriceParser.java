/*
 * Walks the parser to its end, putting each country element's code attribute and integer price
 * into the caller's map. Returns false on any read or number error, with the entries read before
 * it left in the map. The parser is closed in every case.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * Reads a price table of res/xml: each country element maps its code to a gold price.
 */
public class ThemeGetJarPriceParser {
	private static final String TAG_COUNTRY = "country";

	public boolean parserThemeXml(XmlResourceParser parser, HashMap<String, Integer> prices) {
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && TAG_COUNTRY.equals(parser.getName())) {
					// For a repeated code, the last price wins. A missing price makes parseInt
					// throw, so the method returns false.
					prices.put(parser.getAttributeValue(null, "code"),
							Integer.parseInt(parser.getAttributeValue(null, "price")));
				}
				event = parser.next();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			parser.close();
		}
	}
}
