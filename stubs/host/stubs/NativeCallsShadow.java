// Stands in for the native renderer and DRM library "book2png" behind gr.alverix.android.reader.NativeCalls.
package stubs;

import android.graphics.Bitmap;

import com.tallelor.android.Settings;

import gr.alverix.android.reader.NativeCalls;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an EPUB as text (java.util.zip), lays its words out in pages and draws them into the
 * caller's Bitmap with the font, colours, alignment, margins and line height of the style sheet it
 * asks the app for (res:///userStyle.css, through NativeCalls.getAssetBytes, as the library did).
 * A PDF's pages are drawn by PDFBox, or in reflow mode its words are laid out like an EPUB's.
 * A position is "#pos(word,page,0)": the word's index in the book, the 1-based page it was on.
 * An Adobe-protected EPUB or PDF cannot be read. Activation, deactivation and fulfilment go to a
 * licence server that refuses every request.
 */
@Implements(NativeCalls.class)
public class NativeCallsShadow {

	private static final Pattern POS = Pattern.compile("#pos\\((\\d+),");
	private static final Map<String, Book> books = new HashMap<String, Book>();
	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	@RealObject
	private NativeCalls real;

	private Book book;
	private Layout layout;
	private int page;
	private boolean fixed; // a PDF shown as its pages, not reflowed
	private boolean night;
	private int hitStart = -1, hitEnd = -1;
	private final List<int[]> highlights = new ArrayList<int[]>(); // start, end (inclusive), colour
	private final List<String> highlightStarts = new ArrayList<String>();

	/** One word of the book's text, with where it sits on its page once laid out. */
	static class Word {
		String text, link;
		boolean paragraph, chapter;
		int page, x, y, w, h;
		int pdfPage; // where a PDF word sits on its page, in points from the top left
		float px, py, pw, ph;
	}

	static class Book {
		String title = "", creator = "";
		boolean protectedByDrm;
		final List<Word> words = new ArrayList<Word>();
		final Map<String, Integer> anchors = new HashMap<String, Integer>();
		final List<String[]> toc = new ArrayList<String[]>();
		byte[] cover;
		PDDocument pdf;
	}

	/** The pages of one book at one size, zoom and style. */
	static class Layout {
		String key;
		List<Integer> pageStarts = new ArrayList<Integer>();
		int width, height, background = 0xffffffff, color = 0xff000000;
		Font font;
	}

	// ---- the book file ----

	static Book load(String filename) {
		File f = new File(filename);
		String key = filename + "@" + f.lastModified();
		if (books.containsKey(key))
			return books.get(key);
		Book b = null;
		if (filename.toLowerCase(Locale.US).endsWith(".epub") && f.isFile()) {
			try (ZipFile zip = new ZipFile(f)) {
				b = parseEpub(zip);
			} catch (Exception e) {
				b = null;
			}
		} else if (filename.toLowerCase(Locale.US).endsWith(".pdf") && f.isFile()) {
			try {
				b = parsePdf(f);
			} catch (Exception e) { // an Adobe-protected PDF has a security handler PDFBox lacks
				b = null;
			}
		}
		books.put(key, b);
		return b;
	}

	private static Book parseEpub(ZipFile zip) throws Exception {
		Book b = new Book();
		String enc = text(zip, "META-INF/encryption.xml");
		b.protectedByDrm = zip.getEntry("META-INF/rights.xml") != null || (enc != null && enc.contains("xmlenc#aes"));
		Matcher m = Pattern.compile("full-path=\"([^\"]+)\"").matcher(text(zip, "META-INF/container.xml"));
		m.find();
		String opfPath = m.group(1);
		Document opf = xml(text(zip, opfPath));
		b.title = first(opf, "title");
		b.creator = first(opf, "creator");
		Map<String, String> hrefs = new HashMap<String, String>();
		String nav = null, cover = null, coverId = null;
		NodeList items = opf.getElementsByTagNameNS("*", "item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			String href = resolve(opfPath, item.getAttribute("href"));
			hrefs.put(item.getAttribute("id"), href);
			if (item.getAttribute("properties").contains("nav"))
				nav = href;
			if (item.getAttribute("properties").contains("cover-image"))
				cover = href;
		}
		NodeList metas = opf.getElementsByTagNameNS("*", "meta");
		for (int i = 0; i < metas.getLength(); i++)
			if ("cover".equals(((Element) metas.item(i)).getAttribute("name")))
				coverId = ((Element) metas.item(i)).getAttribute("content");
		if (cover == null && coverId != null)
			cover = hrefs.get(coverId);
		if (cover != null)
			b.cover = bytes(zip, cover);
		Element spine = (Element) opf.getElementsByTagNameNS("*", "spine").item(0);
		NodeList refs = spine.getElementsByTagNameNS("*", "itemref");
		for (int i = 0; i < refs.getLength(); i++) {
			String href = hrefs.get(((Element) refs.item(i)).getAttribute("idref"));
			int first = b.words.size();
			b.anchors.put(href, first);
			readContent(b, href, text(zip, href));
			if (b.words.size() > first)
				b.words.get(first).chapter = true;
		}
		String ncx = hrefs.get(spine.getAttribute("toc"));
		if (ncx != null) {
			NodeList points = xml(text(zip, ncx)).getElementsByTagNameNS("*", "navPoint");
			for (int i = 0; i < points.getLength(); i++) {
				Element p = (Element) points.item(i);
				b.toc.add(new String[] { first(p, "text"),
						resolve(ncx, ((Element) p.getElementsByTagNameNS("*", "content").item(0)).getAttribute("src")) });
			}
		} else if (nav != null) {
			Matcher a = Pattern.compile("<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(text(zip, nav));
			while (a.find())
				b.toc.add(new String[] { decode(a.group(2).replaceAll("<[^>]*>", "")).trim(), resolve(nav, a.group(1)) });
		}
		return b;
	}

	private static Book parsePdf(File f) throws IOException {
		final Book b = new Book();
		b.pdf = Loader.loadPDF(f);
		PDDocumentInformation info = b.pdf.getDocumentInformation();
		b.title = info.getTitle() == null ? "" : info.getTitle();
		b.creator = info.getAuthor() == null ? "" : info.getAuthor();
		PDFTextStripper words = new PDFTextStripper() {
			boolean paragraph = true;

			@Override
			protected void writeParagraphStart() {
				paragraph = true;
			}

			@Override
			protected void writeString(String text, List<TextPosition> positions) {
				if (text.trim().isEmpty())
					return;
				TextPosition first = positions.get(0), last = positions.get(positions.size() - 1);
				Word w = new Word();
				w.text = text.trim();
				w.paragraph = paragraph;
				paragraph = false;
				w.pdfPage = getCurrentPageNo() - 1;
				w.px = first.getXDirAdj();
				w.py = first.getYDirAdj() - first.getHeightDir() * 1.5f;
				w.pw = last.getXDirAdj() + last.getWidthDirAdj() - w.px;
				w.ph = first.getHeightDir() * 2f;
				b.words.add(w);
			}
		};
		words.setSortByPosition(true);
		words.getText(b.pdf);
		for (int p = 0, i = 0; p < b.pdf.getNumberOfPages(); p++) {
			while (i < b.words.size() && b.words.get(i).pdfPage < p)
				i++;
			b.anchors.put("page:" + p, i);
			PDPage page = b.pdf.getPage(p);
			for (PDAnnotation a : page.getAnnotations()) {
				if (!(a instanceof PDAnnotationLink))
					continue;
				PDAction action = ((PDAnnotationLink) a).getAction();
				String link = action instanceof PDActionURI ? ((PDActionURI) action).getURI()
						: action instanceof PDActionGoTo ? target(b.pdf, ((PDActionGoTo) action).getDestination()) : null;
				PDRectangle r = a.getRectangle();
				float top = page.getMediaBox().getHeight() - r.getUpperRightY();
				for (Word w : b.words)
					if (w.pdfPage == p && w.px + w.pw / 2 > r.getLowerLeftX() && w.px + w.pw / 2 < r.getUpperRightX()
							&& w.py + w.ph / 2 > top && w.py + w.ph / 2 < top + r.getHeight())
						w.link = link;
			}
		}
		PDDocumentOutline outline = b.pdf.getDocumentCatalog().getDocumentOutline();
		for (PDOutlineItem item = outline == null ? null : outline.getFirstChild(); item != null; item = item.getNextSibling())
			b.toc.add(new String[] { item.getTitle(), target(b.pdf, item.getDestination()) });
		return b;
	}

	private static String target(PDDocument doc, PDDestination d) {
		return d instanceof PDPageDestination ? "page:" + Math.max(0, ((PDPageDestination) d).retrievePageNumber()) : null;
	}

	private static final Pattern TOKEN = Pattern.compile("<!--.*?-->|<(/?)(\\w+)([^>]*)>|([^<]+)", Pattern.DOTALL);
	private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	/** Adds a content document's words; block elements start paragraphs, a elements carry links. */
	private static void readContent(Book b, String path, String xhtml) {
		String link = null;
		boolean paragraph = true, inBody = false, skip = false;
		Matcher t = TOKEN.matcher(xhtml);
		while (t.find()) {
			if (t.group(4) != null) {
				if (!inBody || skip)
					continue;
				for (String w : decode(t.group(4)).trim().split("\\s+")) {
					if (w.isEmpty())
						continue;
					Word word = new Word();
					word.text = w;
					word.link = link;
					word.paragraph = paragraph;
					paragraph = false;
					b.words.add(word);
				}
			} else if (t.group(2) != null) {
				String tag = t.group(2).toLowerCase(Locale.US);
				boolean end = !t.group(1).isEmpty();
				if (tag.equals("body"))
					inBody = !end;
				else if (tag.equals("script") || tag.equals("style"))
					skip = !end;
				else if (tag.matches("p|div|h\\d|li|br|tr|blockquote|section"))
					paragraph = true;
				Matcher a = ATTR.matcher(t.group(3));
				while (a.find()) {
					if (a.group(1).equals("id"))
						b.anchors.put(path + "#" + a.group(2), b.words.size());
					if (a.group(1).equals("href") && tag.equals("a"))
						link = a.group(2).matches("(?i)(https?|mailto):.*") ? a.group(2) : resolve(path, a.group(2));
				}
				if (tag.equals("a") && end)
					link = null;
			}
		}
	}

	private static String resolve(String base, String href) {
		try {
			return URI.create(base).resolve(href).toString();
		} catch (Exception e) {
			return href;
		}
	}

	private static String decode(String s) {
		Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(
					String.valueOf((char) Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16))));
		m.appendTail(sb);
		return sb.toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	private static Document xml(String text) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	private static String first(Object node, String name) {
		NodeList l = node instanceof Document ? ((Document) node).getElementsByTagNameNS("*", name)
				: ((Element) node).getElementsByTagNameNS("*", name);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	private static byte[] bytes(ZipFile zip, String path) throws IOException {
		ZipEntry e = zip.getEntry(path);
		return e == null ? null : Http.read(zip.getInputStream(e));
	}

	private static String text(ZipFile zip, String path) throws IOException {
		byte[] b = bytes(zip, path);
		return b == null ? null : new String(b, "UTF-8");
	}

	// ---- opening, layout and drawing ----

	/** Makes filename the open book; false when it cannot be read. */
	private boolean open(String filename) {
		Book b = load(filename);
		// A book flagged as DRM-protected never opens here, so every call on it gives -1 or
		// nothing, unlike the real DRM library, which opens such books.
		if (b == null || b.protectedByDrm)
			return false;
		if (b != book) {
			book = b;
			layout = null;
			page = 0;
			fixed = b.pdf != null;
			hitStart = hitEnd = -1;
			highlights.clear();
			highlightStarts.clear();
		}
		return true;
	}

	/**
	 * Lays the open book out in a page of w x h layout units drawn at scale f, with the style sheet
	 * the app hands out, keeping the first word of the shown page on screen.
	 */
	private void layOut(int w, int h, double f) {
		String css = asset("res:///userStyle.css");
		String key = w + "x" + h + "@" + f + css + fixed;
		if (layout != null && layout.key.equals(key))
			return;
		int firstWord = layout == null ? 0 : start(page);
		Layout l = new Layout();
		l.key = key;
		if (fixed) { // a PDF page drawn to fit w x h pixels
			l.width = w;
			l.height = h;
			for (int p = 0; p < book.pdf.getNumberOfPages(); p++)
				l.pageStarts.add(book.anchors.get("page:" + p));
			for (Word word : book.words) {
				PDRectangle box = book.pdf.getPage(word.pdfPage).getMediaBox();
				float scale = Math.min(w / box.getWidth(), h / box.getHeight());
				word.page = word.pdfPage;
				word.x = (int) (word.px * scale);
				word.y = (int) (word.py * scale);
				word.w = (int) Math.ceil(word.pw * scale);
				word.h = (int) Math.ceil(word.ph * scale);
			}
			layout = l;
			page = pageOf(firstWord);
			return;
		}
		l.width = (int) Math.round(w * f);
		l.height = (int) Math.round(h * f);
		l.background = cssColor(css, "background-color", 0xffffffff);
		l.color = cssColor(css, "(?<![-\\w])color", 0xff000000);
		Matcher font = Pattern.compile("url\\('(res:///[^']+)'\\)").matcher(css);
		l.font = font(font.find() ? font.group(1) : "res:///fonts/times.ttf", (float) (16 * f));
		String align = cssValue(css, "text-align", "left");
		double lineHeight = l.font.getSize2D() * Integer.parseInt(cssValue(css, "line-height", "120").replace("%", "")) / 100.0;
		int margin = (int) (l.width * Integer.parseInt(cssValue(css, "margin-left", "0").replace("%", "")) / 100.0);
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(l.font);
		int space = fm.charWidth(' '), lineWidth = l.width - 2 * margin, y = 0, i = 0;
		List<Word> words = book.words;
		l.pageStarts.add(0);
		while (i < words.size()) {
			int end = i, width = 0;
			do {
				width += (end > i ? space : 0) + fm.stringWidth(words.get(end).text);
				end++;
			} while (end < words.size() && !words.get(end).paragraph
					&& width + space + fm.stringWidth(words.get(end).text) <= lineWidth);
			if (y > 0 && (y + lineHeight > l.height || words.get(i).chapter)) {
				l.pageStarts.add(i);
				y = 0;
			}
			int gap = space, x = margin;
			if (align.equals("right"))
				x += lineWidth - width;
			else if (align.equals("center"))
				x += (lineWidth - width) / 2;
			else if (align.equals("justify") && end < words.size() && !words.get(end).paragraph && end - i > 1)
				gap += (lineWidth - width) / (end - i - 1);
			for (int k = i; k < end; k++) {
				Word word = words.get(k);
				word.page = l.pageStarts.size() - 1;
				word.x = x;
				word.y = y;
				word.w = fm.stringWidth(word.text);
				word.h = (int) Math.ceil(lineHeight);
				x += word.w + gap;
			}
			y += (int) Math.ceil(lineHeight);
			i = end;
		}
		layout = l;
		page = pageOf(firstWord);
	}

	private void draw(Object bitmap) {
		Bitmap bmp = (Bitmap) bitmap;
		int w = bmp.getWidth(), h = bmp.getHeight();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(night && !fixed ? 0xff000000 : fixed ? 0xffffffff : layout.background, true));
		g.fillRect(0, 0, w, h);
		if (fixed)
			drawPdfPage(book, g, page, w, h);
		int ascent = fixed ? 0 : g.getFontMetrics(layout.font).getAscent();
		g.setFont(layout.font);
		for (int i = start(page); i < start(page + 1); i++) {
			Word word = book.words.get(i);
			int mark = i >= hitStart && i <= hitEnd ? 0xff80c0ff : 0;
			for (int[] hl : highlights)
				if (i >= hl[0] && i <= hl[1])
					mark = new int[] { 0xffffb060, 0xffffff60, 0xff90f090, 0xff80d0ff, 0xffffa0d0 }[hl[2]];
			if (mark != 0) {
				g.setColor(new Color(fixed ? mark & 0x80ffffff : mark, true)); // see-through over a drawn PDF page
				g.fillRect(word.x, word.y, word.w, word.h);
			}
			g.setColor(new Color(night ? 0xffe0e0e0 : layout.color, true));
			if (!fixed)
				g.drawString(word.text, word.x, word.y + ascent);
		}
		int[] pixels = new int[w * h];
		img.getRGB(0, 0, w, h, pixels, 0, w);
		for (int i = 0; fixed && night && i < pixels.length; i++)
			pixels[i] ^= 0x00ffffff;
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** Draws PDF page p scaled to fit w x h. */
	private static void drawPdfPage(Book book, Graphics2D g, int p, int w, int h) {
		PDRectangle box = book.pdf.getPage(p).getMediaBox();
		try {
			g.drawImage(new PDFRenderer(book.pdf).renderImage(p, Math.min(w / box.getWidth(), h / box.getHeight())), 0, 0, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Font font(String name, float size) {
		if (!fonts.containsKey(name)) {
			try {
				fonts.put(name, Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(real.getAssetBytes(name))));
			} catch (Exception e) {
				fonts.put(name, name.endsWith("times.ttf") ? new Font(Font.SERIF, Font.PLAIN, 1) : font("res:///fonts/times.ttf", 1));
			}
		}
		return fonts.get(name).deriveFont(size);
	}

	private String asset(String name) {
		try {
			byte[] b = real.getAssetBytes(name);
			return b == null ? "" : new String(b, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String cssValue(String css, String property, String otherwise) {
		Matcher m = Pattern.compile(property + "\\s*:\\s*([#%\\w]+)\\s*;").matcher(css);
		return m.find() ? m.group(1) : otherwise;
	}

	private static int cssColor(String css, String property, int otherwise) {
		String v = cssValue(css, property, "");
		return v.matches("#[0-9a-fA-F]{6}") ? 0xff000000 | Integer.parseInt(v.substring(1), 16) : otherwise;
	}

	private int start(int p) {
		return p < layout.pageStarts.size() ? layout.pageStarts.get(p) : book.words.size();
	}

	private int pageOf(int word) {
		int p = 0;
		while (p + 1 < layout.pageStarts.size() && layout.pageStarts.get(p + 1) <= word)
			p++;
		return p;
	}

	private String pos(int word) {
		return String.format(Locale.US, "#pos(%06d,%d,0)", word, pageNumber(word) + 1);
	}

	/** The page a word is on: a PDF's own page, otherwise the laid out page. */
	private int pageNumber(int word) {
		if (book.pdf != null)
			return word < book.words.size() ? book.words.get(word).pdfPage : book.pdf.getNumberOfPages() - 1;
		return pageOf(word);
	}

	private static int word(String position) {
		Matcher m = position == null ? null : POS.matcher(position);
		return m != null && m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	/** The word of the shown page under the point, or -1. */
	private int wordAt(double x, double y) {
		if (layout == null)
			return -1;
		for (int i = start(page); i < start(page + 1); i++) {
			Word w = book.words.get(i);
			if (x >= w.x && x < w.x + w.w && y >= w.y && y < w.y + w.h)
				return i;
		}
		return -1;
	}

	/** The word of the shown page nearest to the point in reading order. */
	private int nearestWord(double x, double y) {
		int best = start(page);
		for (int i = start(page); i < start(page + 1); i++) {
			Word w = book.words.get(i);
			if (w.y <= y && (w.y + w.h <= y || w.x <= x))
				best = i;
		}
		return best;
	}

	/** Mode 0 shows page pageNo, 1 and -1 the next and previous page, -3 the same page again. */
	private int render(int w, int h, String zoom, String filename, Object bmp, int mode, int pageNo, int isNight, int isReflow) {
		if (!open(filename) || book.words.isEmpty() && book.pdf == null)
			return -1;
		night = isNight == 1;
		fixed = book.pdf != null && isReflow == 0;
		layOut(w, h, Double.parseDouble(zoom));
		if (mode == 0 && book.pdf != null && !fixed)
			page = pageOf(book.anchors.getOrDefault("page:" + pageNo, 0));
		else if (mode == 0)
			page = pageNo;
		else if (mode == 1 || mode == -1)
			page += mode;
		else if (mode == 2)
			page = pageOf(pageNo);
		page = Math.max(0, Math.min(page, layout.pageStarts.size() - 1));
		draw(bmp);
		return 0;
	}

	// ---- the native methods ----

	@Implementation
	public int getpagessize(int h, int w, String dpi, String filename) {
		if (!open(filename) || book.words.isEmpty() && book.pdf == null)
			return -1;
		if (layout == null || book.pdf == null)
			layOut(w, h, Double.parseDouble(dpi));
		return book.pdf != null ? book.pdf.getNumberOfPages() : layout.pageStarts.size();
	}

	@Implementation
	public int getPage(int pageNo, int mode, int isPdf, int isReflow, int isNight, int h, int w, String zoom,
			String filename, Object bmp) {
		return render(w, h, zoom, filename, bmp, mode, pageNo, isNight, isReflow);
	}

	@Implementation
	public int getBookmark(int pageNo, int isPdf, int isReflow, int isNight, int h, int w, String zoom,
			String filename, Object bmp, String bookmark) {
		return word(bookmark) < 0 ? -1 : render(w, h, zoom, filename, bmp, 2, word(bookmark), isNight, isReflow);
	}

	@Implementation
	public int getCover(int h, int w, String filename, Object bitmap) {
		Book b = load(filename);
		if (b == null || b.protectedByDrm)
			return -1;
		Bitmap bmp = (Bitmap) bitmap;
		BufferedImage img = new BufferedImage(bmp.getWidth(), bmp.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		try {
			if (b.pdf != null)
				drawPdfPage(b, g, 0, img.getWidth(), img.getHeight());
			else
				g.drawImage(ImageIO.read(new ByteArrayInputStream(b.cover)), 0, 0, img.getWidth(), img.getHeight(), null);
		} catch (Exception noImage) {
			if (b.pdf != null)
				return -1;
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setColor(Color.BLACK);
			g.setFont(font("res:///fonts/times.ttf", img.getWidth() / 12f));
			g.drawString(b.title, img.getWidth() / 10, img.getHeight() / 3);
			g.drawString(b.creator, img.getWidth() / 10, img.getHeight() / 2);
		}
		int[] pixels = new int[img.getWidth() * img.getHeight()];
		img.getRGB(0, 0, img.getWidth(), img.getHeight(), pixels, 0, img.getWidth());
		boolean blank = true;
		for (int i = 0; blank && i < pixels.length; i++)
			blank = pixels[i] == 0xffffffff;
		if (blank) // nothing to show: the app shows its own "no cover" picture
			return -1;
		bmp.setPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return 0;
	}

	@Implementation
	public String getMeta(String filename, String key) {
		Book b = load(filename);
		if (b == null)
			return null;
		String value = key.equals("DC.title") ? b.title : key.equals("DC.creator") ? b.creator : "";
		return value.isEmpty() ? null : key + "=" + value + "}";
	}

	@Implementation
	public int getpagenumber() {
		return layout == null ? 0 : book.pdf != null ? pageNumber(start(page)) : page;
	}

	@Implementation
	public String getCurrentPosition() {
		return layout == null ? "" : pos(start(page));
	}

	@Implementation
	public int isFirstPage() {
		return layout == null || page == 0 ? 0 : 1;
	}

	@Implementation
	public int isLastPage() {
		return layout == null || page == layout.pageStarts.size() - 1 ? 0 : 1;
	}

	@Implementation
	public String getPageRects() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = layout == null ? 0 : start(page); layout != null && i < start(page + 1); i++) {
			Word w = book.words.get(i);
			sb.append('(').append(w.x).append(',').append(w.y).append(',').append(w.w).append(',').append(w.h).append(')');
		}
		return sb.append('}').toString();
	}

	@Implementation
	public String getBookmarkPositionFromPoint(double x, double y) {
		return layout == null ? "" : pos(nearestWord(x, y));
	}

	@Implementation
	public String getText(double sx, double sy, double ex, double ey) {
		if (layout == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = nearestWord(sx, sy); i <= nearestWord(ex, ey); i++)
			sb.append(sb.length() > 0 ? " " : "").append(book.words.get(i).text);
		return sb.toString();
	}

	@Implementation
	public String getTextBefore(double x, double y) {
		int hit = wordAt(x, y);
		return hit < 0 ? "" : text(start(page), hit) + " ";
	}

	@Implementation
	public String getTextAfter(double x, double y) {
		int hit = wordAt(x, y);
		return hit < 0 ? "" : text(hit, start(page + 1));
	}

	private String text(int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++)
			sb.append(i > from ? " " : "").append(book.words.get(i).text);
		return sb.toString();
	}

	@Implementation
	public String getLink(double x, double y) {
		int hit = wordAt(x, y);
		String link = hit < 0 ? null : book.words.get(hit).link;
		if (link == null || link.matches("(?i)(https?|mailto):.*"))
			return link;
		Integer target = book.anchors.get(link);
		return target == null ? null : pos(target);
	}

	@Implementation
	public int addHighlights(String[] args) {
		highlights.clear();
		highlightStarts.clear();
		for (int i = 0; i + 1 < args.length; i += 2) {
			highlightStarts.add(args[i]);
			int colour = args[i + 1].contains("&") ? args[i + 1].charAt(args[i + 1].indexOf('&') + 1) - '0' : 4;
			highlights.add(new int[] { word(args[i]), word(args[i + 1]), Math.max(0, Math.min(colour, 4)) });
		}
		return 0;
	}

	@Implementation
	public String getHighlight(double x, double y) {
		int hit = wordAt(x, y);
		for (int i = 0; i < highlights.size(); i++)
			if (hit >= highlights.get(i)[0] && hit <= highlights.get(i)[1])
				return highlightStarts.get(i);
		return "";
	}

	@Implementation
	public int findAndHighlight(String text, Object bmp, int isNight) {
		return find(text, bmp, isNight, 1);
	}

	@Implementation
	public int findAndHighlightBackwards(String text, Object bmp, int isNight) {
		return find(text, bmp, isNight, -1);
	}

	/** Finds the words of text from the last hit on the shown page, or from that page's edge. */
	private int find(String text, Object bmp, int isNight, int step) {
		String[] wanted = text.trim().toLowerCase(Locale.US).split("\\s+");
		if (layout == null || wanted[0].isEmpty())
			return -1;
		boolean fromHit = hitStart >= start(page) && hitStart < start(page + 1);
		int from = fromHit ? hitStart + step : step > 0 ? start(page) : start(page + 1) - 1;
		for (int i = from; i >= 0 && i + wanted.length <= book.words.size(); i += step) {
			int k = 0;
			while (k < wanted.length && book.words.get(i + k).text.toLowerCase(Locale.US).contains(wanted[k]))
				k++;
			if (k == wanted.length) {
				hitStart = i;
				hitEnd = i + k - 1;
				page = pageOf(i);
				night = isNight == 1;
				draw(bmp);
				return 0;
			}
		}
		return -1;
	}

	/** The licence and command interface: results go to the two SDK log files. */
	@Implementation
	public int go(String[] args) {
		String out = "", err = "";
		String command = args.length > 0 ? args[0] : "";
		// Sign-in, deactivation and fulfilment always fail here with a fixed error, whatever the
		// other arguments, and nothing is sent to any server. The real library contacts the
		// licence server for these.
		if (command.equals("-auth")) {
			out = "Workflow DW_AUTH_SIGN_IN started";
			err = "DW_AUTH_SIGN_IN ERROR E_AUTH_FAILED the licence server refused the sign-in";
		} else if (command.equals("-deactivate")) {
			err = "DW_DEACTIVATE ERROR E_ACT_NOT_ACTIVATED the licence server refused the deactivation";
		} else if (command.equals("-fulfill")) {
			out = "Workflow DW_FULFILL started";
			err = "DW_FULFILL ERROR E_ACT_NOT_READY the licence server refused the fulfilment";
		} else if (command.equals("-query-toc") && open(args[1])) {
			StringBuilder sb = new StringBuilder();
			for (String[] item : book.toc) {
				Integer target = book.anchors.get(item[1]);
				if (target != null && layout != null)
					sb.append("_TOCITEM_S_caption: ").append(item[0]).append(" bookmark: ").append(pos(target))
							.append(" _TOCITEM_E_\n");
			}
			out = sb.toString();
		}
		write(Settings.RMSDK_OUT_LOG, out);
		write(Settings.RMSDK_ERR_LOG, err);
		return err.isEmpty() ? 0 : -1;
	}

	private static void write(String path, String text) {
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
