/*
 * Parses small XML fragments into model values: combobox key/text pairs, spinner min/max bounds, a
 * text color, and the text of a named tag. The pull-parser readers share one pattern. The parser
 * starts on a start tag, each loop steps to the next child start tag, known children are read with
 * readText and unknown ones go to skip, and the loop ends at the matching end tag. Public entry
 * points catch parse errors instead of throwing them, and null input to getColorHex gives fixed
 * black.
 */
package com.daldeto.doctoreleks.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.daldeto.doctoreleks.model.ComboboxEntry;
import com.daldeto.doctoreleks.model.SpinnerEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {

    public static final String TAG = XmlUtils.class.getSimpleName();

    public static ComboboxEntry[] getComboboxValuesFromXml(String xml) {
        ComboboxEntry[] items = null;
        // xml must be non-null. getBytes uses the platform default charset, and the null encoding
        // passed to setInput lets the parser detect the encoding from the bytes.
        InputStream stream = new ByteArrayInputStream(xml.getBytes());
        try {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                // nextTag moves to the root start tag, which readComboboxItems requires to be
                // named data.
                parser.nextTag();
                items = readComboboxItems(parser);
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return items;
    }

    public static String getColorHex(String xml) {
        String color = null;
        if (xml == null) {
            color = "#000000";
        } else {
            InputStream stream = new ByteArrayInputStream(xml.getBytes());
            try {
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(stream, null);
                    parser.nextTag();
                    // Only direct children of the root are examined; a textcolor element nested
                    // deeper is skipped, and without one the result stays null.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String name = parser.getName();
                        if (name.equals("textcolor")) {
                            color = readText(parser, "textcolor");
                        } else {
                            skip(parser);
                        }
                    }
                } catch (XmlPullParserException | IOException e) {
                    Utils.exception(TAG, e);
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return color;
    }

    public static String GetTagFromXml(String actionXml, String tag) {
        String value = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(actionXml));
            Document doc = db.parse(inStream);
            // The search covers every depth and takes the first match in document order. When the
            // tag is absent, item(0) is null, getCharacterDataFromElement then throws, and the
            // catch turns that into a null result.
            Element element = (Element) doc.getElementsByTagName(tag).item(0);
            value = getCharacterDataFromElement(element);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        String res = null;
        // Only the first child counts: "<a>red</a>" gives "red", while "<a><b/>red</a>" or an
        // empty element gives null. CDATA sections and comments are CharacterData too, so a
        // leading comment's text would be returned.
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            res = cd.getData();
        }
        return res;

    }

    private static ComboboxEntry[] readComboboxItems(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<ComboboxEntry> entries = new ArrayList<ComboboxEntry>();

        parser.require(XmlPullParser.START_TAG, null, "data");
        // After readText or skip the parser sits on that child's end tag, so the next END_TAG seen
        // here can only be the one that closes data.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("item")) {
                ComboboxEntry entry = readEntry(parser);
                if (entry != null) {
                    entries.add(entry);
                }
            } else {
                skip(parser);
            }
        }
        // When no item is usable the result is null, not an empty array.
        return entries.size() > 0 ? entries.toArray(new ComboboxEntry[entries.size()]) : null;
    }

    private static ComboboxEntry readEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        String key = null;
        String text = null;
        parser.require(XmlPullParser.START_TAG, null, "item");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("key")) {
                key = readText(parser, "key");
            } else if (name.equals("text")) {
                text = readText(parser, "text");
            } else {
                skip(parser);
            }
        }
        // An item needs a key element with text and a non-empty text element;
        // "<item><key>1</key><text/></item>" is dropped.
        if (key == null || TextUtils.isEmpty(text)) {
            return null;
        }
        return new ComboboxEntry(key, text);
    }

    private static String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        String text = readTextValue(parser);
        parser.require(XmlPullParser.END_TAG, null, tag);
        return text;
    }

    private static String readTextValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = null;
        // For an empty element such as "<key/>" the next event is END_TAG, so null is returned
        // with the parser already where readText expects it. Otherwise nextTag moves past the
        // text, and readText's end-tag check throws if a child element follows.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counting skips the whole subtree. For "<a><b/></a>" starting on a, b's start makes
        // 2, its end 1 and a's end 0, leaving the parser on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public static SpinnerEntry getSpinnerValuesFromXml(String xml) {
        SpinnerEntry entry = null;
        InputStream stream = new ByteArrayInputStream(xml.getBytes());
        try {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                parser.nextTag();
                // The root must be data; parse errors are printed and null is returned.
                entry = readSpinnerEntry(parser);
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return entry;
    }

    private static SpinnerEntry readSpinnerEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        int minValue = Constants.XmlUtils.INVALID_KEY_VALUE;
        int maxValue = Constants.XmlUtils.INVALID_KEY_VALUE;
        parser.require(XmlPullParser.START_TAG, null, "data");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("min")) {
                String value = readText(parser, "min");
                try {
                    // A missing or non-numeric value makes parseInt throw NumberFormatException
                    // (null included), and the bound keeps the INVALID_KEY_VALUE start value.
                    minValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                }
            } else if (name.equals("max")) {
                String value = readText(parser, "max");
                try {
                    maxValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                }
            } else {
                skip(parser);
            }
        }
        // Accepts only min >= 0 and max >= 1, with no check that min <= max. For example, min "0"
        // with max "10" gives SpinnerEntry(0, 10), while max "0" gives null.
        if (minValue < 0 || maxValue <= 0) {
            return null;
        }
        return new SpinnerEntry(minValue, maxValue);
    }
}
