/*
 * Fills the time placeholders of a template string with the parts of a millisecond difference
 * between two timestamps. Either constructor sets the difference and then runs calculateDateTime
 * once. Each placeholder found, from %years down to %minutes, takes the whole count of its unit
 * and leaves the remainder for the smaller units. %seconds is always worked out last. The results
 * are read through the two getters.
 */
package com.zentenia.minecraft.api.date.format;

import java.util.Date;

/**
 * Converts a String like "Test %years and %months and %weeks and %days and %hours and %minutes and %seconds" into a time String
 */
public class DateString {
	
	/**
	 * Milliseconds still to be split up; shrinks as each unit present in the template takes its
	 * share.
	 */
	private long difference;
	private String dateString;
	
	/**
	 * @param dateString The dateTimeString 
	 * @param firstTimeStamp first Time Stamp
	 * @param secondTimeStamp second Time Stamp
	 */
	public DateString(String dateString, long firstTimeStamp, long secondTimeStamp) {
		// First minus second, so an earlier first timestamp gives a negative difference; Java's
		// truncating / and % then give zero or negative counts.
		difference = Long.sum(firstTimeStamp, secondTimeStamp * -1);
		calculateDateTime(dateString);
	}

	/**
	 * @param lastClaimedTime Long time stamp
	 */
	public DateString(String dateString, long lastClaimedTime) {
		Date startDate = new Date();
		// The stored time minus the current time, so a time in the future gives a positive
		// difference.
		this.difference = Long.sum(lastClaimedTime, startDate.getTime() * -1);
		calculateDateTime(dateString);
	}

	/**
	 * Units are taken largest first, and the template is only changed for placeholders it holds.
	 * An absent unit is left in the difference for the next smaller unit present.
	 */
	private void calculateDateTime(String dateString){
		String str = "ReplaceString";
		long elapsedTime = this.difference % DateInterval.configMillisecondsYear();
		if(dateString.contains("%years")){
			// A remainder equal to the difference means the difference is smaller than one unit,
			// so the count is "0" and the difference stays as it is.
			if (elapsedTime == this.difference) {
				str = "0";
			} else {
				long longTime = this.difference / DateInterval.configMillisecondsYear();
				str = String.valueOf(longTime);
				if (str.contains(".")) {
					str = str.substring(0, str.indexOf(".") - 1);
				}
				// For a difference of 2.5 units, "2" is written and half a unit is carried on.
				this.difference = elapsedTime;
			}
			dateString = dateString.replace("%years", str);
		}
		
		if(dateString.contains("%months")){
			elapsedTime %= DateInterval.configMillisecondsMonth();
			if (elapsedTime == this.difference) {
				str = "0";
			} else {
				long longTime = this.difference / DateInterval.configMillisecondsMonth();
				str = String.valueOf(longTime);
				if (str.contains(".")) {
					str = str.substring(0, str.indexOf(".") - 1);
				}
				this.difference = elapsedTime;
			}
			dateString = dateString.replace("%months", str);
		}
		
		if(dateString.contains("%weeks")){
			elapsedTime %= DateInterval.configMillisecondsWeeks();
			if (elapsedTime == this.difference) {
				str = "0";
			} else {
				long longTime = this.difference / DateInterval.configMillisecondsWeeks();
				str = String.valueOf(longTime);
				if (str.contains(".")) {
					str = str.substring(0, str.indexOf(".") - 1);
				}
				this.difference = elapsedTime;
			}
			dateString = dateString.replace("%weeks", str);
		}
		
		if(dateString.contains("%days")){
			elapsedTime %= DateInterval.configMillisecondsDays();
			if (elapsedTime == this.difference) {
				str = "0";
			} else {
				long longTime = this.difference / DateInterval.configMillisecondsDays();
				str = String.valueOf(longTime);
				if (str.contains(".")) {
					str = str.substring(0, str.indexOf(".") - 1);
				}
				this.difference = elapsedTime;
			}
			dateString = dateString.replace("%days", str);
		}
		
		if(dateString.contains("%hours")){
			elapsedTime %= DateInterval.configMillisecondsHours();
			if (elapsedTime == this.difference) {
				str = "0";
			} else {
				long longTime = this.difference / DateInterval.configMillisecondsHours();
				str = String.valueOf(longTime);
				if (str.contains(".")) {
					str = str.substring(0, str.indexOf(".") - 1);
				}
				this.difference = elapsedTime;
			}
			dateString = dateString.replace("%hours", str);
		}
		
		if(dateString.contains("%minutes")){
			elapsedTime %= DateInterval.configMillisecondsMinutes();
			if (elapsedTime == this.difference) {
				str = "0";
			} else {
				long longTime = this.difference / DateInterval.configMillisecondsMinutes();
				str = String.valueOf(longTime);
				if (str.contains(".")) {
					str = str.substring(0, str.indexOf(".") - 1);
				}
				this.difference = elapsedTime;
			}
			dateString = dateString.replace("%minutes", str);
		}
		
		// Runs whether or not %seconds is present and does not shrink the difference.
		elapsedTime %= DateInterval.configMillisecondsSeconds();
		if (elapsedTime == this.difference) {
			str = "0";
		} else {
			long longTime = this.difference / DateInterval.configMillisecondsSeconds();
			str = String.valueOf(longTime);
			if (str.contains(".")) {
				str = str.substring(0, str.indexOf(".") - 1);
			}
		}
		
		this.dateString = dateString.replace("%seconds", str);
	}
	
	/**
	 * @return the remaining difference after the calculation
	 */
	public long getDifference() {
		// The remainder after the last unit above seconds that took a count; the seconds step
		// leaves it unchanged.
		return difference;
	}

	/**
	 * @return the Datestring replaced by the %
	 */
	public String getDateString() {
		return dateString;
	}
}
