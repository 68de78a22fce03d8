/*
 * Runs a namespace-aware SAX parse of a feed stream and leaves what to build from it to
 * subclasses. parse calls initialize once per instance, then hands the stream to the handler from
 * createContentHandler, closes the stream and calls onParseFinished. The initialized and parsed
 * flags are shared state, and parsed stays false from the start of each parse until that parse
 * completes. getCallback, onParseFinished and onItemParsed do nothing by default.
 */
package com.dranerex.kitchensink.syndication;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses feed XML into memory using a SAX parser.
 */

public abstract class SaxFeedParser {

    public final String sourceName;
    public boolean initialized = false;
    public boolean parsed = false;
    public String encoding;

    public SaxFeedParser(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public abstract void initialize();

    public abstract ContentHandler createContentHandler();

    public SaxFeedParserCallback getCallback() {
        return null;
    }

    public void onParseFinished() {

    }

    public void onItemParsed() {

    }

    public void parse(InputStream is)
            throws IOException, ParserConfigurationException, SAXException {
        // Reset first, so if the parse throws, parsed stays false for the whole failed run.
        parsed = false;

        if (!initialized) {
            initialize();
            initialized = true;
        }

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // Feeds are untrusted input: do not resolve external entities.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = spf.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();

        ContentHandler contentHandler = createContentHandler();
        xmlReader.setContentHandler(contentHandler);

        InputSource inputSource = new InputSource(is);
        // With no encoding set, the SAX parser works out the encoding from the XML declaration or
        // byte order mark.
        if (encoding != null) {
            inputSource.setEncoding(encoding);
        }
        xmlReader.parse(inputSource);
        // The stream is closed only after a successful parse; if parse throws, the caller still
        // holds it open.
        is.close();
        onParseFinished();
        parsed = true;
    }

    public interface SaxFeedParserCallback {

    }
}
