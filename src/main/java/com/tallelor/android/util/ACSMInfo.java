/*
 * Holds one book's descriptive metadata, taken either from an XML document read from a stream or
 * from a local file path. The stream constructor fills fields in a single pass by matching element
 * names without regard to case. The path constructor stores the path, takes the format from the
 * extension and asks CoverGenerator for a cover. Title and creator are filled lazily from the
 * file's own metadata while still null, so the sort comparators that read them trigger those
 * lookups.
 */
package com.tallelor.android.util;

import android.graphics.Bitmap;
import android.util.Xml;

import gr.alverix.android.reader.CoverGenerator;
import gr.alverix.android.reader.DocumentMetadata;
import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.Util;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class ACSMInfo {
    /**
     * Element names matched by parse. UUID holds the name of the element whose text goes into
     * uuid.
     */
    private static String META = "metadata";
    private static String TITLE = "title";
    private static String CREATOR = "creator";
    private static String FORMAT = "format";
    private static String PUB = "publisher";
    private static String LANG = "language";
    private static String DESC = "description";
    private static String ID = "identifier";
    private static String THUMB = "thumbnailURL";
    private static String UUID = "resource";

    private String thumb;

    private String acsm;

    private Bitmap thumbnail;

    private String file;

    private String uuid;

    private String title;

    private String creator;
    
    private String format;

    private String publisher;

    private String language;

    private String description;

    private String identifier;

    private String thumbnailURL;
    
    

    private final boolean PREFETCH_METADATA = false; // prefetch metadata

    /**
     * True only for objects built from a stream; objects built from a path are false.
     */
    private boolean isACSM;

    public ACSMInfo(InputStream in) {

        parse(in);
        // Set after parse, which catches its own exceptions, so even a malformed stream yields an
        // object marked true, holding whatever fields were read before the failure.
        isACSM = true;
    }

    public ACSMInfo(String filenameUri) {

        setFile(filenameUri);
        // Takes the text after the last dot, so "books/a.epub" gives "epub". A path with no dot
        // gives the whole path, because lastIndexOf returns -1 and substring then starts at 0.
        setFormat(filenameUri.substring(filenameUri.lastIndexOf(".") + 1));
        isACSM = false;
        
        CoverGenerator.getCover(filenameUri);
    }

    /**
     * Uses the file's last-modified time. A path that does not exist gives 0, which is the epoch.
     * A file path is required, as set by the path constructor or setFile, because new File(null)
     * throws NullPointerException.
     */
    public Date getDate() {

        File file = new File(getFile());
        return new Date(file.lastModified());
    }

    public boolean isACSM() {

        return isACSM;
    }

    public String getAcsm() {

        return acsm;
    }

    public void setAcsm(String acsm) {

        this.acsm = acsm;
    }

    public String getThumb() {

        return thumb;
    }

    public void setThumb(String thumb) {

        this.thumb = thumb;
    }

    public Bitmap getThumbnail() {

        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {

        this.thumbnail = thumbnail;
    }

    public String getFile() {

        return file;
    }

    public void setFile(String file) {

        this.file = file;
    }

    public String getUuid() {

        return uuid;
    }

    public void setUuid(String resource) {

        this.uuid = resource;
    }

    public String getTitle() {

        if (title == null) {
            String t = DocumentMetadata.getTitle(getFile());

            if (t != null) {
                // Slashes are stripped from the metadata title, so "A/B" becomes "AB". Without a
                // metadata title, the name derived from the path is used instead.
                setTitle(t.replaceAll("/", ""));
            }
            else {
                setTitle(Util.getFilenameFromPath(getFile()));
            }
        }

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    /**
     * Read from the file's own metadata on first use, as getTitle fills the title; a file without
     * a creator keeps null.
     */
    public String getCreator() {

        if (creator == null) {
            setCreator(NativeCalls.getNativeCalls().getMetaNew(getFile(), "DC.creator"));
        }

        return creator;
    }

    public void setCreator(String creator) {

        this.creator = creator;
    }

    public String getFormat() {

        return format;
    }

    public void setFormat(String format) {

        this.format = format;
    }

    public boolean isPsichogios() {

        // True when the lowercased publisher contains either of two spellings given here, with and
        // without an accent; false when publisher is null.
        return (publisher != null &&
                (publisher.toLowerCase().contains("ψυχογιος") || publisher.toLowerCase()
                        .contains("ψυχογιός")));
    }

    public String getPublisher() {

        return publisher;
    }

    public void setPublisher(String publisher) {

        this.publisher = publisher;
    }

    public String getLanguage() {

        return language;
    }

    public void setLanguage(String language) {

        this.language = language;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public String getIdentifier() {

        return identifier;
    }

    public void setIdentifier(String identifier) {

        this.identifier = identifier;
    }

    public String getThumbnailURL() {

        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {

        this.thumbnailURL = thumbnailURL;
    }

    public String toString() {

        return "ACMSInfo[resource=" + uuid + ", creator=" + creator + ", description=" +
                description + ", format=" + format + ", identifier=" + identifier + ", language=" +
                language + ", publisher=" + publisher + ", thumbnailURL=" + thumbnailURL +
                ", title=" + title + " thumb=" + thumb + " ]";
    }

    public void parse(InputStream in) {

        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(in, null);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events. Only the START_TAG and END_TAG
                // branches use it, so those null names are never dereferenced.
                final String tag = parser.getName();

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tag.equalsIgnoreCase(UUID)) {
                        // nextText reads an element's text and leaves the parser on its end tag,
                        // which the following next call moves past. An element with child elements
                        // makes nextText throw, which ends the parse through the catch.
                        uuid = parser.nextText();
                    }
                    else if (tag.equalsIgnoreCase(META)) {
                    }
                    else if (tag.equalsIgnoreCase(TITLE)) {
                        title = parser.nextText();
                    }
                    else if (tag.equalsIgnoreCase(CREATOR)) {
                        creator = parser.nextText();
                    }
                    else if (tag.equalsIgnoreCase(FORMAT)) {
                        format = parser.nextText();
                    }
                    else if (tag.equalsIgnoreCase(PUB)) {
                        publisher = parser.nextText();
                    }
                    else if (tag.equalsIgnoreCase(LANG)) {
                        language = parser.nextText();
                    }
                    else if (tag.equalsIgnoreCase(DESC)) {
                        description = parser.nextText();
                    }
                    else if (tag.equalsIgnoreCase(ID)) {
                        identifier = parser.nextText();
                    }
                    else if (tag.equalsIgnoreCase(THUMB)) {
                        thumbnailURL = parser.nextText();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (tag.equalsIgnoreCase(META)) {
                    }
                    break;
                }

                eventType = parser.next();
            }
        }
        catch (Exception e) {
            // Any failure, I/O or malformed XML, is logged and swallowed, leaving the fields read
            // so far.
            Log.e(this, "parse.exception");
            e.printStackTrace();
        }
    }

}
