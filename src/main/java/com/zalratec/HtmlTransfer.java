/*
 * Decodes HTML character references in a string, both numeric ones such as "&#60;" and named ones
 * such as "&lt;". HtmlTransfer scans the text once and copies ordinary characters as they are. It
 * passes each reference body it recognises to gethtmlChar for numbers or to gethtmlChar2 for
 * names. Both lookups share two static maps that are filled on first use: inithtmlChar fills the
 * numeric map and then calls inithtmlChar2, which fills the name map and only then sets the flag.
 * Malformed references are copied as text, while well-formed names that are not in the map are
 * dropped.
 */
package com.zalratec;

import com.ts.ysdw.utility;

import java.util.HashMap;

/**
 * Every member is static. HtmlTransfer(String) declares a return type, so it is a static method
 * and not a constructor, and callers write HtmlTransfer.HtmlTransfer(text).
 */
public class HtmlTransfer {
	/**
	 * Keyed by decimal code strings exactly as written between "&#" and ';'. "&#060;" gives the
	 * key "060", which is not found, so it falls through to the numeric parse in gethtmlChar and
	 * still yields '<'.
	 */
	static HashMap<String, String> mmapHtmlChars = new HashMap<String, String>();  
	/**
	 * Keyed by entity names. Lookups are case-sensitive, so "AElig" and "aelig" are separate
	 * entries.
	 */
	static HashMap<String, String> mmapHtmlChars2 = new HashMap<String, String>();  
	/**
	 * Becomes true only at the end of inithtmlChar2, after both maps are filled, and nothing
	 * resets it.
	 */
	static boolean sbIsInit=false;
	/**
	 * Returns null for null input, and "" for "". Trace of "a&lt;b&#62;": at i=1 the ';' sits at
	 * i+3, so "lt" gives "<" and i becomes 4. At i=6 the ';' sits at i+4, so "62" gives ">". The
	 * result is "a<b>".
	 */
	public static String HtmlTransfer(String strText) {  
		// "&amp;" is collapsed before scanning, so an escaped entity is decoded twice. For
		// example, "&amp;lt;" first becomes "&lt;" and then "<". A literal "&" produced here can
		// also start a new entity match below.
		String strData=strText == null ? null : strText.replace("&amp;", "&");
        // strData is null only when the input was null.
        if (strData != null) {  
            StringBuffer buffer = new StringBuffer();  
            // Every offset check below compares against this length, which keeps each charAt and
            // substring inside the string after the "&amp;" replacement.
            int nMaxLen=strData.length();
            // Inside the body, i is moved onto the closing ';' of a matched reference, so the
            // loop's own i++ resumes just past it.
            for(int i = 0; i < strData.length(); i++){
            	// A '&' in the last position fails this test and every offset test in the named
            	// branch, so it is copied as is.
            	if(i+1<nMaxLen && strData.charAt(i) == '&' && strData.charAt(i+1) == '#'){
            		String strCharCode = "";
            		// Saved so that a failed match can rewind i to the '&'.
            		int nAmpPos = i;
            		// Only decimal codes of 2 to 4 characters are recognised, and the nearest ';'
            		// wins. "&#60;" has ';' at i+4 and gives "60". "&#8194;" has ';' at i+6 and
            		// gives "8194". A 5-digit code is not matched.
            		if( i+4<nMaxLen && strData.charAt(i+4) == ';'){
            			// The body starts at i+2, which skips "&#", and ends just before the ';'.
            			strCharCode = strData.substring(i+2,i+4);
            			// i now points at the ';'.
            			i+=4;
            		}else if( i+5<nMaxLen && strData.charAt(i+5) == ';'){
            			strCharCode = strData.substring(i+2,i+5);
            			i+=5;
            		}else if( i+6<nMaxLen && strData.charAt(i+6) == ';'){
            			strCharCode = strData.substring(i+2,i+6);
            			i+=6;
            		}
            		// strCharCode is empty when no ';' was found at the tried offsets.
            		if(strCharCode.matches("[0-9]+|[xX][0-9A-Fa-f]+")){
            			utility.Log("","HtmlTransfer1 "+strCharCode);
            			// A code that is not in the map, decimal or hex like "&#x3C;" (code "x3C"),
            			// is decoded as it stands.
            			buffer.append(gethtmlChar(strCharCode));
                	}else{
            			// With no terminator found, or no number before it, only the '&' is copied
            			// and scanning resumes at '#', so the rest of the text passes through unchanged.
            			i = nAmpPos;
            			buffer.append(strData.charAt(i));
            		}
                }else if(strData.charAt(i) == '&'){
            		String strCharCode = "";
            		int nAmpPos = i;
                	// Names of 2 to 7 characters are tried, shortest first. "&lt;" has ';' at i+3,
                	// and "&frac34;" has ';' at i+7. A ';' further on in ordinary text, such as "a
                	// & b;", gives a name that is not letters and digits, and is left as text.
                	if( i+3<nMaxLen && strData.charAt(i+3) == ';'){
            			// The body starts at i+1, which skips the '&'.
            			strCharCode = strData.substring(i+1,i+3);
            			i+=3;
            		}else if( i+4<nMaxLen && strData.charAt(i+4) == ';'){
            			strCharCode = strData.substring(i+1,i+4);
            			i+=4;
            		}else if( i+5<nMaxLen && strData.charAt(i+5) == ';'){
            			strCharCode = strData.substring(i+1,i+5);
            			i+=5;
            		}else if( i+6<nMaxLen && strData.charAt(i+6) == ';'){
            			strCharCode = strData.substring(i+1,i+6);
            			i+=6;
            		}else if( i+7<nMaxLen && strData.charAt(i+7) == ';'){
            			strCharCode = strData.substring(i+1,i+7);
            			i+=7;
            		}else if( i+8<nMaxLen && strData.charAt(i+8) == ';'){
            			strCharCode = strData.substring(i+1,i+8);
            			i+=8;
            		}
                	// Names that contain digits, such as "frac34" or "sup1", pass this test as
                	// well.
                	if(strCharCode.matches("[A-Za-z0-9]+")){
            			utility.Log("","HtmlTransfer2 "+strCharCode);
            			// The lookup is case-sensitive, so "&LT;" is not found and the reference
            			// is removed.
            			buffer.append(gethtmlChar2(strCharCode));
                	}else{
            			// A lone '&' with no nearby ';', or with no entity name before it, is kept as
            			// is and scanning resumes after it.
            			i = nAmpPos;
            			buffer.append(strData.charAt(i));
            		}
                }else{
                	buffer.append(strData.charAt(i));
                }
            }
            // Logs the output length next to the input length as it was after the "&amp;"
            // replacement.
            utility.Log("","HtmlTransfer "+buffer.length()+" strText:"+strData.length());
            return buffer.toString();
        }
        return null;  
	} 
    /**
     * Maps a decimal code string, or "x" and a hex one, to its replacement. A code that is not in
     * the map gives the character of that number.
     */
    static String gethtmlChar(String strCharCode){
    	// Whichever lookup runs first fills both maps.
    	if(!sbIsInit)
    		inithtmlChar();
    	if(mmapHtmlChars.containsKey(strCharCode)){
    		return mmapHtmlChars.get(strCharCode);
	    }else{
	    	// The caller passes only codes that match the digit-or-hex pattern, so the first
	    	// character is a digit or 'x'/'X'. "x3C" skips the 'x' and gives parseInt("3C", 16) =
	    	// 60, which is '<'. A string that is not numeric would make parseInt throw
	    	// NumberFormatException.
	    	return String.valueOf((char)(Character.isDigit(strCharCode.charAt(0)) ? Integer.parseInt(strCharCode) : Integer.parseInt(strCharCode.substring(1), 16)));
	    }
    }
    /**
     * Same as gethtmlChar, but keyed by entity name; an unknown name gives "".
     */
    static String gethtmlChar2(String strCharCode){
    	if(!sbIsInit)
    		inithtmlChar();
    	// "&LT;" looks up "LT", which is absent, so the reference yields "".
    	if(mmapHtmlChars2.containsKey(strCharCode)){
    		return mmapHtmlChars2.get(strCharCode);
	    }else{
	    	return "";
	    }
    }
    /**
     * Must stay the entry point for initialisation. The flag is set inside inithtmlChar2, so
     * calling inithtmlChar2 alone would mark the numeric map ready while it is empty, and every
     * number would then go through the plain parse.
     */
    static void inithtmlChar(){
    	
    	// Several keys are put more than once, for example "62", "169", "215" and "247". HashMap
    	// keeps the last put, so editing only the earlier copy has no effect.
    	mmapHtmlChars.put("8194", " ");
    	mmapHtmlChars.put("8195", " ");
    	mmapHtmlChars.put("160", " ");
    	mmapHtmlChars.put("60", "<");
    	mmapHtmlChars.put("62", ">");
    	mmapHtmlChars.put("38", "&");
    	mmapHtmlChars.put("34", "\"");
    	mmapHtmlChars.put("62", ">");
    	mmapHtmlChars.put("169", "©");
    	mmapHtmlChars.put("174", "®");
    	mmapHtmlChars.put("8482", "™");
    	mmapHtmlChars.put("215", "×");
    	mmapHtmlChars.put("247", "÷");
    	mmapHtmlChars.put("165", "￥");
    	mmapHtmlChars.put("170", "ª");
    	mmapHtmlChars.put("175", "¯");
    	mmapHtmlChars.put("180", "´");
    	mmapHtmlChars.put("185", "¹");
    	mmapHtmlChars.put("190", "¾");
    	mmapHtmlChars.put("195", "Ã");
    	mmapHtmlChars.put("200", "È");
    	mmapHtmlChars.put("205", "Í");
    	mmapHtmlChars.put("210", "Ò");
    	mmapHtmlChars.put("215", "×");
    	mmapHtmlChars.put("220", "Ü");
    	mmapHtmlChars.put("225", "á");
    	mmapHtmlChars.put("230", "æ");
    	mmapHtmlChars.put("235", "ë");
    	mmapHtmlChars.put("240", "ð");
    	mmapHtmlChars.put("245", "õ");
    	mmapHtmlChars.put("250", "ú");
    	mmapHtmlChars.put("255", "ÿ");
    	mmapHtmlChars.put("161", "¡");
    	mmapHtmlChars.put("166", "¦");
    	mmapHtmlChars.put("171", "«");
    	mmapHtmlChars.put("176", "°");
    	mmapHtmlChars.put("181", "µ");
    	mmapHtmlChars.put("186", "º");
    	mmapHtmlChars.put("191", "¿");
    	mmapHtmlChars.put("196", "Ä");
    	mmapHtmlChars.put("201", "É");
    	mmapHtmlChars.put("206", "Î");
    	mmapHtmlChars.put("211", "Ó");
    	mmapHtmlChars.put("216", "Ø");
    	mmapHtmlChars.put("221", "Ý");
    	mmapHtmlChars.put("226", "â");
    	mmapHtmlChars.put("231", "ç");
    	mmapHtmlChars.put("236", "ì");
    	mmapHtmlChars.put("241", "ñ");
    	mmapHtmlChars.put("246", "ö");
    	mmapHtmlChars.put("251", "û");
    	mmapHtmlChars.put("162", "￠");
    	mmapHtmlChars.put("167", "§");
    	mmapHtmlChars.put("172", "¬");
    	mmapHtmlChars.put("177", "±");
    	mmapHtmlChars.put("182", "¶");
    	mmapHtmlChars.put("187", "»");
    	mmapHtmlChars.put("192", "À");
    	mmapHtmlChars.put("197", "Å");
    	mmapHtmlChars.put("202", "Ê");
    	mmapHtmlChars.put("207", "Ï");
    	mmapHtmlChars.put("212", "Ô");
    	mmapHtmlChars.put("217", "Ù");
    	mmapHtmlChars.put("222", "Þ");
    	mmapHtmlChars.put("227", "ã");
    	mmapHtmlChars.put("232", "è");
    	mmapHtmlChars.put("237", "í");
    	mmapHtmlChars.put("242", "ò");
    	mmapHtmlChars.put("247", "÷");
    	mmapHtmlChars.put("252", "ü");
    	mmapHtmlChars.put("163", "£");
    	mmapHtmlChars.put("168", "¨");
    	// A map entry wins over the numeric parse, so "&#173;" gives "-" (code 45) and not the
    	// character numbered 173.
    	mmapHtmlChars.put("173", "-");
    	mmapHtmlChars.put("178", "²");
    	mmapHtmlChars.put("183", "·");
    	mmapHtmlChars.put("188", "¼");
    	mmapHtmlChars.put("193", "Á");
    	mmapHtmlChars.put("198", "Æ");
    	mmapHtmlChars.put("203", "Ë");
    	mmapHtmlChars.put("208", "Ð");
    	mmapHtmlChars.put("213", "Õ");
    	mmapHtmlChars.put("218", "Ú");
    	mmapHtmlChars.put("223", "ß");
    	mmapHtmlChars.put("228", "ä");
    	mmapHtmlChars.put("233", "é");
    	mmapHtmlChars.put("238", "î");
    	mmapHtmlChars.put("243", "ó");
    	mmapHtmlChars.put("248", "ø");
    	mmapHtmlChars.put("253", "ý");
    	mmapHtmlChars.put("164", "¤");
    	mmapHtmlChars.put("169", "©");
    	mmapHtmlChars.put("174", "®");
    	mmapHtmlChars.put("179", "³");
    	mmapHtmlChars.put("184", "¸");
    	mmapHtmlChars.put("189", "½");
    	mmapHtmlChars.put("194", "Â");
    	mmapHtmlChars.put("199", "Ç");
    	mmapHtmlChars.put("204", "Ì");
    	mmapHtmlChars.put("209", "Ñ");
    	mmapHtmlChars.put("214", "Ö");
    	mmapHtmlChars.put("219", "Û");
    	mmapHtmlChars.put("224", "à");
    	mmapHtmlChars.put("229", "å");
    	mmapHtmlChars.put("234", "ê");
    	mmapHtmlChars.put("239", "ï");
    	mmapHtmlChars.put("244", "ô");
    	mmapHtmlChars.put("249", "ù");
    	mmapHtmlChars.put("254", "þ");
    	
    	// This block repeats keys from above ("34", "38", "60", "62", "8194" and "8195") with
    	// equal values, and these later puts are the ones kept.
    	mmapHtmlChars.put("34", "\"");
    	mmapHtmlChars.put("339", "œ");
    	mmapHtmlChars.put("732", "˜");
    	// Codes that map to "" are removed from the output, so "&#8205;" leaves nothing behind.
    	mmapHtmlChars.put("8205", "");
    	mmapHtmlChars.put("8216", "‘");
    	mmapHtmlChars.put("8222", "„");
    	mmapHtmlChars.put("8250", "›");
    	mmapHtmlChars.put("38", "&");
    	mmapHtmlChars.put("352", "Š");
    	mmapHtmlChars.put("8194", " ");
    	mmapHtmlChars.put("8206", "");
    	mmapHtmlChars.put("8217", "’");
    	mmapHtmlChars.put("8224", "†");
    	mmapHtmlChars.put("8364", "€");
    	mmapHtmlChars.put("60", "<");
    	mmapHtmlChars.put("353", "š");
    	mmapHtmlChars.put("8195", " ");
    	mmapHtmlChars.put("8207", "");
    	mmapHtmlChars.put("8218", "‚");
    	mmapHtmlChars.put("8225", "‡");
    	mmapHtmlChars.put("62", ">");
    	mmapHtmlChars.put("376", "Ÿ");
    	mmapHtmlChars.put("8201", " ");
    	mmapHtmlChars.put("8211", "-");
    	mmapHtmlChars.put("8220", "“");
    	mmapHtmlChars.put("8240", "‰");
    	mmapHtmlChars.put("338", "Œ");
    	mmapHtmlChars.put("710", "ˆ");
    	mmapHtmlChars.put("8204", "");
    	mmapHtmlChars.put("8212", "—");
    	mmapHtmlChars.put("8221", "”");
    	mmapHtmlChars.put("8249", "‹");

    	
    	// Called last, so the shared flag is set only after the numeric map is complete.
    	inithtmlChar2();
    	
    }
    /**
     * Filled independently of the numeric map, so a character can come out differently by name and
     * by number. "&ordf;" gives "a" while "&#170;" gives "ª".
     */
    static void inithtmlChar2(){
    	mmapHtmlChars2.put("ensp"," ");
    	mmapHtmlChars2.put("emsp"," ");
    	mmapHtmlChars2.put("nbsp"," ");
    	mmapHtmlChars2.put("lt","<");
    	mmapHtmlChars2.put("gt",">");
    	mmapHtmlChars2.put("amp","&");
    	mmapHtmlChars2.put("quot","\"");
    	mmapHtmlChars2.put("copy","©");
    	mmapHtmlChars2.put("reg","®");
    	// "times" is put again further down with the same value. As with the numeric map, the
    	// later put is the one kept.
    	mmapHtmlChars2.put("times","×");
    	mmapHtmlChars2.put("divide","÷");
    	mmapHtmlChars2.put("yen","￥");
    	// The value here is the plain letter "a", which is not the same string as the "ª" stored
    	// for "170".
    	mmapHtmlChars2.put("ordf","a");
    	mmapHtmlChars2.put("macr","ˉ");
    	mmapHtmlChars2.put("acute","′");
    	mmapHtmlChars2.put("sup1","¹");
    	mmapHtmlChars2.put("frac34","¾");
    	mmapHtmlChars2.put("Atilde","Ã");
    	mmapHtmlChars2.put("Egrave","È");
    	mmapHtmlChars2.put("Iacute","Í");
    	mmapHtmlChars2.put("Ograve","Ò");
    	mmapHtmlChars2.put("times","×");
    	mmapHtmlChars2.put("Uuml","Ü");
    	mmapHtmlChars2.put("aacute","á");
    	mmapHtmlChars2.put("aelig","æ");
    	mmapHtmlChars2.put("euml","ë");
    	mmapHtmlChars2.put("eth","ð");
    	mmapHtmlChars2.put("otilde","õ");
    	mmapHtmlChars2.put("uacute","ú");
    	mmapHtmlChars2.put("yuml","ÿ");
    	mmapHtmlChars2.put("iexcl","¡");
    	mmapHtmlChars2.put("brvbar","¦");
    	mmapHtmlChars2.put("laquo","«");
    	mmapHtmlChars2.put("deg","°");
    	mmapHtmlChars2.put("micro","μ");
    	// The value here is the plain letter "o", which is not the same string as the "º" stored
    	// for "186".
    	mmapHtmlChars2.put("ordm","o");
    	mmapHtmlChars2.put("iquest","¿");
    	mmapHtmlChars2.put("Auml","Ä");
    	mmapHtmlChars2.put("Eacute","É");
    	mmapHtmlChars2.put("Icirc","Î");
    	mmapHtmlChars2.put("Oacute","Ó");
    	mmapHtmlChars2.put("Oslash","Ø");
    	mmapHtmlChars2.put("Yacute","Ý");
    	mmapHtmlChars2.put("acirc","â");
    	mmapHtmlChars2.put("ccedil","ç");
    	mmapHtmlChars2.put("igrave","ì");
    	mmapHtmlChars2.put("ntilde","ñ");
    	mmapHtmlChars2.put("ouml","ö");
    	mmapHtmlChars2.put("ucirc","û");
    	mmapHtmlChars2.put("cent","¢");
    	mmapHtmlChars2.put("sect","§");
    	mmapHtmlChars2.put("not","¬");
    	mmapHtmlChars2.put("plusmn","±");
    	mmapHtmlChars2.put("para","¶");
    	mmapHtmlChars2.put("raquo","»");
    	mmapHtmlChars2.put("Agrave","À");
    	mmapHtmlChars2.put("Aring","Å");
    	mmapHtmlChars2.put("Ecirc","Ê");
    	mmapHtmlChars2.put("Iuml","Ï");
    	mmapHtmlChars2.put("Ocirc","Ô");
    	mmapHtmlChars2.put("Ugrave","Ù");
    	mmapHtmlChars2.put("THORN","Þ");
    	mmapHtmlChars2.put("atilde","ã");
    	mmapHtmlChars2.put("egrave","è");
    	mmapHtmlChars2.put("iacute","í");
    	mmapHtmlChars2.put("ograve","ò");
    	mmapHtmlChars2.put("divide","÷");
    	mmapHtmlChars2.put("uuml","ü");
    	mmapHtmlChars2.put("pound","￡");
    	mmapHtmlChars2.put("uml","¨");
    	mmapHtmlChars2.put("shy","-");
    	mmapHtmlChars2.put("sup2","²");
    	mmapHtmlChars2.put("middot","·");
    	mmapHtmlChars2.put("frac14","¼");
    	mmapHtmlChars2.put("Aacute","Á");
    	mmapHtmlChars2.put("AElig","Æ");
    	mmapHtmlChars2.put("Euml","Ë");
    	mmapHtmlChars2.put("ETH","Ð");
    	mmapHtmlChars2.put("Otilde","Õ");
    	mmapHtmlChars2.put("Uacute","Ú");
    	mmapHtmlChars2.put("szlig","ß");
    	mmapHtmlChars2.put("auml","ä");
    	mmapHtmlChars2.put("eacute","é");
    	mmapHtmlChars2.put("icirc","î");
    	mmapHtmlChars2.put("oacute","ó");
    	mmapHtmlChars2.put("oslash","ø");
    	mmapHtmlChars2.put("yacute","ý");
    	mmapHtmlChars2.put("curren","¤");
    	mmapHtmlChars2.put("copy","©");
    	mmapHtmlChars2.put("reg","®");
    	mmapHtmlChars2.put("sup3","³");
    	mmapHtmlChars2.put("cedil","¸");
    	mmapHtmlChars2.put("frac12","½");
    	mmapHtmlChars2.put("Acirc","Â");
    	mmapHtmlChars2.put("Ccedil","Ç");
    	mmapHtmlChars2.put("Igrave","Ì");
    	mmapHtmlChars2.put("Ntilde","Ñ");
    	mmapHtmlChars2.put("Ouml","Ö");
    	mmapHtmlChars2.put("Ucirc","Û");
    	mmapHtmlChars2.put("agrave","à");
    	mmapHtmlChars2.put("aring","å");
    	mmapHtmlChars2.put("ecirc","ê");
    	mmapHtmlChars2.put("iuml","ï");
    	mmapHtmlChars2.put("ocirc","ô");
    	mmapHtmlChars2.put("ugrave","ù");
    	mmapHtmlChars2.put("thorn","þ");
    	mmapHtmlChars2.put("quot","\"");
    	mmapHtmlChars2.put("oelig","œ");
    	mmapHtmlChars2.put("tilde","˜");
    	// Names that map to "", such as "zwj", "zwnj", "lrm" and "rlm", are removed from the
    	// output.
    	mmapHtmlChars2.put("zwj","");
    	mmapHtmlChars2.put("lsquo","‘");
    	mmapHtmlChars2.put("bdquo","„");
    	mmapHtmlChars2.put("rsaquo","›");
    	mmapHtmlChars2.put("Scaron","Š");
    	// A repeat of "ensp" with an equal value, so the stored value does not change.
    	mmapHtmlChars2.put("ensp"," ");
    	mmapHtmlChars2.put("lrm","");
    	mmapHtmlChars2.put("rsquo","’");
    	mmapHtmlChars2.put("dagger","†");
    	mmapHtmlChars2.put("euro","€");
    	mmapHtmlChars2.put("lt","<");
    	mmapHtmlChars2.put("scaron","š");
    	mmapHtmlChars2.put("emsp"," ");
    	mmapHtmlChars2.put("rlm","");
    	mmapHtmlChars2.put("sbquo","‚");
    	mmapHtmlChars2.put("Dagger","‡");
    	mmapHtmlChars2.put("gt",">");
    	mmapHtmlChars2.put("Yuml","Ÿ");
    	mmapHtmlChars2.put("thinsp"," ");
    	mmapHtmlChars2.put("ndash","-");
    	mmapHtmlChars2.put("ldquo","“");
    	mmapHtmlChars2.put("permil","‰");
    	mmapHtmlChars2.put("OElig","Œ");
    	mmapHtmlChars2.put("circ","ˆ");
    	mmapHtmlChars2.put("zwnj","");
    	mmapHtmlChars2.put("mdash","—");
    	mmapHtmlChars2.put("rdquo","”");
    	mmapHtmlChars2.put("lsaquo","‹");

    	
    	// Set only here, after both maps hold their entries, so later lookups skip initialisation.
    	sbIsInit=true;
    	
    }
    
    
}
