package com.zentenia.minecraft.api.date.format;

/**
 * A length of time given in calendar units, e.g. the cooldown of a present.
 * A year counts 365 days and a month 30 days.
 */
public class DateInterval {

	private final int years, months, weeks, days, hours, minutes, seconds;

	public DateInterval(int years, int months, int weeks, int days, int hours, int minutes, int seconds) {
		this.years = years;
		this.months = months;
		this.weeks = weeks;
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	/**
	 * @return the whole interval in milliseconds
	 */
	public long getMilliseconds() {
		// Each unit factor is a long, so every product is computed in long even though the fields
		// are int. For example, 1 year and 1 day give 366 × 86 400 000 = 31 622 400 000 ms.
		return years * configMillisecondsYear() + months * configMillisecondsMonth() + weeks * configMillisecondsWeeks()
				+ days * configMillisecondsDays() + hours * configMillisecondsHours()
				+ minutes * configMillisecondsMinutes() + seconds * configMillisecondsSeconds();
	}

	public static long configMillisecondsSeconds() {
		return 1000L;
	}

	public static long configMillisecondsMinutes() {
		return 60 * configMillisecondsSeconds();
	}

	public static long configMillisecondsHours() {
		return 60 * configMillisecondsMinutes();
	}

	public static long configMillisecondsDays() {
		return 24 * configMillisecondsHours();
	}

	public static long configMillisecondsWeeks() {
		return 7 * configMillisecondsDays();
	}

	public static long configMillisecondsMonth() {
		// A month is always 30 days, so 12 months (360 days) come to 5 days less than a year (365
		// days).
		return 30 * configMillisecondsDays();
	}

	public static long configMillisecondsYear() {
		return 365 * configMillisecondsDays();
	}
}
