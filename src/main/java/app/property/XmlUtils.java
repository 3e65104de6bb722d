/*
 * Extracts one rate value from an XML document by walking a fixed path with a pull parser. Under
 * the root, a "section" element holds an element with code "HFRNZ", which must be a "subsection".
 * That holds an element with code "HFRNZ1I", which must be a "baserate", and the text of its
 * "ratevalue" child is returned. Each read method loops over the children of the element it starts
 * on, and either descends into a child or skips it whole, so the first END_TAG its loop sees
 * closes that element. Encoding, parse and I/O errors are printed, and "" is returned.
 */
package app.property;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
    public static String parseBaseRate(String xmlStr) {
        String baseRate = "";
        final String charset = "UTF-8";

        XmlPullParser parser = Xml.newPullParser();
        try {
            // The string is encoded as UTF-8; passing null lets the parser detect the encoding
            // itself.
            parser.setInput(new ByteArrayInputStream(xmlStr.getBytes(charset)), null);
            // Moves to the root start tag, past any declaration or whitespace, so readSections
            // walks the root's children.
            parser.nextTag();
            baseRate = readSections(parser);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseRate;
    }

    private static String readSections(XmlPullParser parser) throws IOException, XmlPullParserException {
        String baseRate = "";
        // Each later section overwrites the value, so with several sections the last one decides,
        // even if it yields "".
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the section tag
            if (name != null && name.equals("section")) {
                baseRate = readSection(parser);
            } else {
                skipElement(parser);
            }
        }
        return baseRate;
    }

    private static String readSection(XmlPullParser parser) throws IOException, XmlPullParserException {
        String baseRate = "";
        // Throws XmlPullParserException, caught in parseBaseRate, unless the parser is on a
        // section start tag.
        parser.require(XmlPullParser.START_TAG, null, "section");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String code = parser.getAttributeValue(null, "code");
            // Children are matched by their code attribute, but readSubsection then requires the
            // name "subsection". A matching element with another name therefore ends the whole
            // parse with "".
            if (code != null && code.equals("HFRNZ")) {
                baseRate = readSubsection(parser);
            } else {
                skipElement(parser);
            }
        }
        return baseRate;
    }

    private static String readSubsection(XmlPullParser parser) throws IOException, XmlPullParserException {
        String baseRate = "";

        parser.require(XmlPullParser.START_TAG, null, "subsection");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String code = parser.getAttributeValue(null, "code");
            // Any other child, including one without a code attribute, is skipped together with
            // its whole subtree.
            if (code != null && code.equals("HFRNZ1I")) {
                baseRate = readBaseRate(parser);
            } else {
                skipElement(parser);
            }
        }
        return baseRate;
    }

    private static String readBaseRate(XmlPullParser parser) throws IOException, XmlPullParserException {
        String baserate = "";
        parser.require(XmlPullParser.START_TAG, null, "baserate");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("ratevalue")) {
                baserate = readRateValue(parser);
            } else {
                skipElement(parser);
            }
        }
        return baserate;
    }

    /**
     * For <ratevalue>5.25</ratevalue>, returns "5.25" and moves to the closing tag with nextTag.
     * An empty <ratevalue/> gives "" and leaves the parser on its END_TAG, so the caller's loop
     * continues correctly in both cases.
     */
    private static String readRateValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Must start on a START_TAG. It counts nested starts and ends and returns on the element's own
     * END_TAG; for example, <a><b/></a> takes the depth through 1, 2, 1, 0.
     */
    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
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
}
