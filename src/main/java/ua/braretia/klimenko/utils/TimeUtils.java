/*
 * Turns a span of seconds into a localized Russian phrase such as "2 дня 3 часа", measured from
 * the current time. For each requested Calendar field, largest first, dateDiff steps a calendar
 * unit by unit and leaves it advanced by the whole units counted, so each smaller field counts
 * only what remains. At most three nonzero parts are shown, and getName picks the plural form for
 * each.
 */
package ua.braretia.klimenko.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ua.braretia.klimenko.modules.locale.Locale;

public class TimeUtils {

	private static final int maxYears = 10;

	/**
	 * Each array holds the singular, few and many forms, in that order, read from Locale with
	 * Russian fallbacks when the class loads.
	 */
	private static String[] year = {
			Locale.getOrDef("год", "год"),
			Locale.getOrDef("года", "года"),
			Locale.getOrDef("лет", "лет")};
	private static String[] month = {
			Locale.getOrDef("месяц", "месяц"),
			Locale.getOrDef("месяца", "месяца"),
			Locale.getOrDef("месяцев", "месяцев")};
	private static String[] day = {
			Locale.getOrDef("день", "день"),
			Locale.getOrDef("дня", "дня"),
			Locale.getOrDef("дней", "дней")};
	private static String[] hour = {
			Locale.getOrDef("час", "час"),
			Locale.getOrDef("часа", "часа"),
			Locale.getOrDef("часов", "часов")};
	private static String[] minute = {
			Locale.getOrDef("минута", "минута"),
			Locale.getOrDef("минуты", "минуты"),
			Locale.getOrDef("минут", "минут")};
	private static String[] second = {
			Locale.getOrDef("секунда", "секунда"),
			Locale.getOrDef("секунды", "секунды"),
			Locale.getOrDef("секунд", "секунд")};

	/**
	 * Считает, сколько целых единиц указанного типа помещается между датами.
	 * fromDate сдвигается на посчитанное количество единиц.
	 * @param type поле Calendar
	 * @param fromDate начальная дата
	 * @param toDate конечная дата
	 * @param future true - toDate в будущем, иначе в прошлом
	 * @return разница
	 */
	private static int dateDiff(int type, Calendar fromDate, Calendar toDate, boolean future) {
		int fromYear = fromDate.get(Calendar.YEAR);
		int toYear = toDate.get(Calendar.YEAR);
		// When the years differ by more than ten, the target year is moved to ten years from
		// fromDate, so the count tops out near ten years and the stepping loop stays short.
		if (Math.abs(fromYear - toYear) > maxYears) {
			toDate.set(Calendar.YEAR, fromYear + (future ? maxYears : -maxYears));
		}

		int diff = 0;
		long savedDate = fromDate.getTimeInMillis();
		while ((future && !fromDate.after(toDate)) || (!future && !fromDate.before(toDate))) {
			savedDate = fromDate.getTimeInMillis();
			fromDate.add(type, future ? 1 : -1);
			diff++;
		}
		// The loop steps once past toDate. Example for MINUTE from 10:00:00 to 10:02:30: the steps
		// reach 10:01, 10:02 and 10:03, so diff is 3; taking one off and restoring 10:02 gives 2.
		diff--;
		fromDate.setTimeInMillis(savedDate);
		return diff;
	}
	private static int[] allTimeTypes = new int[] {
			Calendar.YEAR, Calendar.MONTH,
			Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

	public static String formatDateDiff(long seconds) {
		return formatDateDiff(seconds, allTimeTypes);
	}

	public static String formatDateDiff(long seconds, int... timeTypes) {
		Calendar now = new GregorianCalendar();
		Calendar c = new GregorianCalendar();
		// Negative seconds give a date in the past. Both dates come from one clock reading.
		c.setTimeInMillis(now.getTimeInMillis() + seconds * 1000);
		return formatDateDiff(now, c, timeTypes);
	}

	private static String formatDateDiff(Calendar fromDate, Calendar toDate, int... timeTypes) {
		boolean future = false;
		// Zero seconds ends here, because both calendars come from the same clock reading.
		if (toDate.equals(fromDate)) {
			return Locale.getOrDef("сейчас", "меньше секунды");
		}
		if (toDate.after(fromDate)) {
			future = true;
		}

		StringBuilder sb = new StringBuilder();
		int accuracy = 0;

		// The order of the fields matters: if SECOND came first, it would use up the whole span
		// and every larger field would count 0.
		for (int type : timeTypes) {
			if (accuracy > 2) {
				break;
			}
			int diff = dateDiff(type, fromDate, toDate, future);
			if (diff > 0) {
				accuracy++;
				sb.append(" ").append(diff).append(" ").append(getName(type, diff));
			}
		}
		// Nothing counted, e.g. 30 seconds formatted with MINUTE only.
		if (sb.length() == 0) {
			return Locale.getOrDef("сейчас", "меньше секунды");
		}
		return sb.toString().trim();
	}

	private static String getName(int type, int diff) {
		String diff_str = String.valueOf(diff);
		switch (type) {
			case Calendar.YEAR: {
				return getName(year, diff_str);
			}
			case Calendar.MONTH: {
				return getName(month, diff_str);
			}
			case Calendar.DAY_OF_WEEK_IN_MONTH:
			case Calendar.DAY_OF_MONTH:
			case Calendar.DAY_OF_WEEK:
			case Calendar.DAY_OF_YEAR: {
				return getName(day, diff_str);
			}
			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY: {
				return getName(hour, diff_str);
			}
			case Calendar.MINUTE: {
				return getName(minute, diff_str);
			}
			case Calendar.SECOND: {
				return getName(second, diff_str);
			}
			default: {
				return null;
			}
		}
	}

	private static String getName(String[] name, String diff_str) {
		// The Russian plural rule: a number ending in 0, in 5–9 or in 11–19 takes the many form
		// (12 gives "лет"), one ending in 1 takes the singular (21 gives "год"), and 2–4 takes the
		// few form (3 gives "года").
		if ((diff_str.endsWith("0") || diff_str.matches(".*[5-9]$") || diff_str.matches(".*1[1-9]$"))) {
			return name[2];
		}else if (diff_str.endsWith("1")) {
			return name[0];
		}
		return name[1];
	}

}
