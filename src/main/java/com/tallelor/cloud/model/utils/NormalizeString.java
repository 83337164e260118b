package com.tallelor.cloud.model.utils;

/**
 * Helpers that turn text into a form for searching and comparing.
 */
public class NormalizeString {


	
	private static final String orig="áàäãâåéèëêíìïîóòöõôøúùüûýÿαβγδεζηθικλμνξοπρσςτυφχψω\u03ac\u03ad\u03ae\u03af\u03cc\u03cd\u03ce\u03ca\u03cb\u0390\u03b0";
	/**
	 * Matched to orig by position, so both strings must keep the same length and order when either
	 * one changes.
	 */
	private static final String tran="aaaaaaeeeeiiiioooooouuuuyyabgdezhuiklmnjoprsstyfxcwaehioywiyiy";

	/**
	 * Make a string ready for searching.
	 * 
	 * @return The lower-cased string with accented and Greek letters transliterated
	 */
	public static String convert (String oldString)
	{
		String ret;
		if (oldString == null)
		{
			return null;	
		}
		if ("".equals(oldString))
		{
			return oldString;
		}
		ret = "";
		// Lower-cased before the lookup, so orig only has to list small letters.
		String tmpStr = new String(oldString);
		tmpStr = tmpStr.toLowerCase();
		// Replace UML with non-UML 
		for (int i = 0; i< tmpStr.length();i++)
		{
			String ostr = tmpStr.substring(i,i+1);
			// Each character is looked up on its own; any character not in orig is copied
			// unchanged.
			int pos = orig.indexOf(ostr);
			if (pos <0 )
			{
			    ret = ret + ostr;	
			}
			else
			{
				ret = ret + tran.substring(pos, pos+1);
			}

		}
		
		return ret;
	}
	
	/**
	 * Cleanup a string, reducing it only to characters that are needed to be contained in as string.
	 * 
	 */
	
	public static String cleanup (String oldString, String whattoclean)
	{
		String thestring = oldString;
		if (thestring != null)
		{
			int size = thestring.length();
			StringBuffer buf = new StringBuffer(size);
			for (int i=0; i<size; i++)
			{
				// Keeps only the characters not listed in whattoclean, so "a-b" with "-" gives
				// "ab"; a null whattoclean throws once the string has a character.
				if (whattoclean.indexOf(thestring.charAt(i)) == -1)
				{
					buf.append(thestring.charAt(i));
				}
			}
			return buf.toString();		
		}
		return null;
	}
	/**
	 * Removes any HTML tag of a string
	 * 
	 */
	
	public static String cleanHTML (String oldstring)
	{
		if (oldstring == null)
		{
			return null;
		}
		
		// The lazy .*? stops at the first closing bracket, so "<b>x</b>" gives "x" and a tag is
		// never merged with text after it.
		return oldstring.replaceAll("\\<.*?>","");		
	}
	
	/**
	 * Make a uid ready for comparison
	 * 
	 */
	
	public static String cleanUID (String oldstring)
	{
		if (oldstring == null)
		{
			return null;
		}
		oldstring = convert(oldstring);
		// After normalizing, this strips hyphens, braces, brackets, parentheses, slashes,
		// backslashes and dots, so "{A-1.b}" becomes "a1b".
		oldstring = oldstring.replaceAll("[\\-\\{\\(\\)\\}\\[\\]\\/\\\\\\.]", "");	
		return oldstring;
	}
	
	public static void main(String[] args)
	{
		System.out.println (cleanup ("this is a test 123 -_/!.$*", "*$/ _-!+."));
		System.out.println(cleanUID("{Hello.There-12AB-c-d/file\\hello-5{a}"));
	}
}
