/*
 * Text helpers for numeric display: they strip or insert thousands separators, decode URL-encoded
 * text and map exam type codes to string resources. The number formatters share one US-style
 * symbol set, so grouping is "," and the decimal mark is "." on every device. formatNumber and
 * formatDecimal return the input unchanged when it does not parse.
 */
package valderia.android.hanb.com.valderia.Helper;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

import valderia.android.hanb.com.valderia.R;

public class TextFormatter {

	// "," groups and "." marks decimals whatever the device's locale, as the quizzes compare texts
	private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

	/**
	 * Matches one character in the Hangul compatibility jamo range or the Hangul syllables block.
	 */
	static Pattern cho_hangul = Pattern.compile("[\u3131-\u314e\u314f-\u3163\uac00-\ud7a3]");


    public int parseIntSafe(String arg){
        int result = 0;
        try{
            // Commas are dropped first, so "1,234" gives 1234; any failure, including a null or
            // non-numeric argument, leaves the result at 0.
            result = Integer.parseInt(arg.replace(",", ""));
        }catch(Exception e){
        }
        return result;
    }

	public static String formatNumber(String str, boolean zeroToChange)
	{
		if(str.length()==0)
			return "";
		
		try
		{
			// With a dot, only the part before it is grouped and the fraction is appended as
			// written: "1234567.50" gives "1,234,567.50". An empty integer part, as in ".5", fails
			// to parse, and the input comes back unchanged.
			if(str.indexOf(".") >= 0)
			{
				int startIndex = str.indexOf(".") + 1;
				String intStr = str.substring(0, startIndex-1);
				String floatStr = str.substring(startIndex);

				double intNumber = Double.parseDouble(intStr);
					
				DecimalFormat formatter = new DecimalFormat("###,###", SYMBOLS);
				return formatter.format(intNumber)+"."+floatStr;
			}
			
			long number = Long.parseLong(str);
			DecimalFormat formatter = new DecimalFormat("###,###", SYMBOLS);
			return formatter.format(number);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return str;
	}
	
	public static String urlDecode(String encodeStr)
	{
		try {
			// Plus signs become spaces and %XX escapes are read as UTF-8 bytes: "a+b%20c" gives "a
			// b c".
			return URLDecoder.decode(encodeStr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

    public String examTypeLabel(Context context, String examType) {
        int id;
        if(examType.equals("ga")) {
            id = R.string.exam_ga;
        } else if(examType.equals("fl")) {
            id = R.string.exam_fl;
        } else if(examType.equals("su")) {
            id = R.string.exam_su;
        } else if(examType.equals("je")) {
            id = R.string.exam_je;
        } else {
            // Any code other than the four above gives an empty string rather than a resource
            // lookup.
            return "";
        }
        return context.getString(id);
    }

	public String formatDecimal(String str, boolean zeroToChange)
	{
		if(str.length()==0)
			return "";
		
		try
		{
			if(str.indexOf(".") >= 0)
			{
				double doubleTest = Double.parseDouble(str);
				// 0 값은 .00이 표시되는 현상을 블록하기 위해서 zeroToChange 가 true 값일때 처리.
				if((zeroToChange)&&(doubleTest==0))
					return "";


				int startIndex = str.indexOf(".") + 1;
				String intStr = str.substring(0, startIndex-1);
				String floatStr = str.substring(startIndex);

				// One optional digit per fraction digit of the input: "1234.50" yields the pattern
				// ###,###.## and the output "1,234.5", since # drops the trailing zero.
				String floatPattern="";
				if(floatStr.length()>0)
				{
					for(int i=0;i<floatStr.length();i++)
					{
						floatPattern += (i==0)? ".":""; // 첫자리는 . 찍어줌
						floatPattern+="#";
					}
				}
				else
				{
					// A trailing dot, as in "5.", leaves no fraction pattern and the output is
					// "5".
					floatPattern="";
				}


				double intNumber = Double.parseDouble(str);

				DecimalFormat formatter = new DecimalFormat("###,###"+floatPattern, SYMBOLS);
				return formatter.format(intNumber);
			}
			else
			{
				long number = Long.parseLong(str);
				// 0 값은 0이 표시되는 현상을 블록하기 위해서 zeroToChange 가 true 값일때 처리.
				if((zeroToChange)&&(number==0))
					return "";
				
				DecimalFormat formatter = new DecimalFormat("###,###", SYMBOLS);
				return formatter.format(number);

			}
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return str;
	}

    public String formatWithCommas(String test) {
        String str = test;
        if(str.length()==0)
            return "";

        String floatPart = "";
        if(str.contains(","))
        {
            str=str.replaceAll(",", "");
        }
        // Only the first dot splits: the integer part is regrouped and the fraction reattached as
        // is, so "1234567.89" gives "1,234,567.89" and "1,234" stays "1,234".
        if (str.contains("."))
        {
            int whereDot = str.indexOf(".");
            floatPart = str.substring(whereDot + 1);
            str = str.substring(0, whereDot);
        }
        // There is no try here: a non-numeric or empty integer part, as in ".5", throws
        // NumberFormatException to the caller.
        long number = Long.parseLong(str);
        DecimalFormat formatter = new DecimalFormat("###,###", SYMBOLS);
        String result = formatter.format(number);
        if (floatPart.length() != 0) {
            result = result + "." + floatPart;
        }
        return result;
    }
}
