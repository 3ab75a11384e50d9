/*
 * Orders replay names by the date written in parentheses, newest first. Names without a readable
 * date sort before dated ones, and among themselves they sort alphabetically.
 */
package com.prideto.rts.appFramework;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ReplayNameComparator implements Comparator
{    
	// the date of a replay is the part of its name in parentheses
	Pattern pattern = Pattern.compile(".*\\((.*)\\).*");

    public int compare(Object paramObject1, Object paramObject2) {
		return compareByDate((String)paramObject1, (String)paramObject2);
	}

	public int compareByDate(String paramString1, String paramString2) {
		Date localDate1 = parseDate(paramString1);
		Date localDate2 = parseDate(paramString2);
		if ((localDate1 == null) && (localDate2 == null))
			return paramString1.compareTo(paramString2);
		if ((localDate1 != null) && (localDate2 != null))
			return localDate2.compareTo(localDate1);
		if ((localDate1 == null) && (localDate2 != null))
			return -1;
		if ((localDate1 != null) && (localDate2 == null)) {
			return 1;
		}
		return 0;
	}

	public Date parseDate(String paramString) {
		Matcher localMatcher = this.pattern.matcher(paramString);
		Date localDate;
		// Returns null when the name has no parenthesized part or when neither format parses it.
		if (localMatcher.matches()) {
			String str = localMatcher.group(1);
			try {
				// Two formats are tried: one with dots between hours, minutes and seconds, then
				// one with colons. The English locale lets month abbreviations parse whatever the
				// device language.
				SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("d MMM yyyy HH.mm.ss",Locale.ENGLISH);
				localDate = localSimpleDateFormat.parse(str);
				return localDate;
			} catch (ParseException localParseException1) {
			}
			try {
				SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss",Locale.ENGLISH);
				localDate = localSimpleDateFormat.parse(str);
				return localDate;
			} catch (ParseException localParseException2) {
			}
		}

		return null;
	}
}
