/*
 * Holds one store as the API returns it, including two open and close slots per weekday stored as
 * time strings. setIsOpen uses createTimesList to turn those strings into LocalTime pairs,
 * compares them with the device clock, and overwrites offen and status. isOpen and
 * stillOpenOrOpensIn then read those two fields back, so their answers depend on whether setIsOpen
 * ran after the data arrived. The two comparators sort stores by short name or by numeric
 * distance.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalTime;

public class FilialeDAO {

	public long id;
	public String staat;
	public String plz;
	public String ort;
	public String lname;
	public String sname;
	public String adresse;
	public String strasse;
	public String nr;
	public String telefon;
	public String fax;
	public double latitude;
	public double longitude;
	public String offen;
	public String status;
	public String url;
	public String urlcode;
	public String monauf1;
	public String monzu1;
	public String monauf2;
	public String monzu2;
	public String diauf1;
	public String dizu1;
	public String diauf2;
	public String dizu2;
	public String mizu1;

	public String mizu2;
	public String miauf1;
	public String miauf2;
	public String doauf1;
	public String dozu1;
	public String doauf2;

	public String dozu2;
	public String frauf1;
	public String frzu1;
	public String frauf2;
	public String frzu2;
	public String saauf1;
	public String sazu1;
	public String saauf2;
	public String sazu2;
	public String soauf1;
	public String sozu1;
	public String soauf2;
	public String sozu2;
	public String entfernung;
	public String zeit;
	public String offenstatus;




	/**
	 * Requires a non-null sname on both sides. String.compareTo is case-sensitive, so "Zoo" sorts
	 * before "apple".
	 */
	public static Comparator<FilialeDAO> sComparatorName = new Comparator<FilialeDAO>() {
		@Override
		public int compare(FilialeDAO lhs, FilialeDAO rhs) {
			return lhs.sname.compareTo(rhs.sname);
		}
	};

	public static Comparator<FilialeDAO> sComparatorDistance = new Comparator<FilialeDAO>() {
		@Override
		public int compare(FilialeDAO lhs, FilialeDAO rhs) {
			// If either distance is missing, empty or not numeric, the pair compares as equal (0).
			// Otherwise the values are compared as numbers, so "9" comes before "10", although
			// string order would put "10" first.
			if (lhs.entfernung == null || lhs.entfernung.isEmpty() || rhs.entfernung == null || rhs.entfernung.isEmpty()) {
				return 0;
			} else {
				try {
					return Double.compare(Double.parseDouble(lhs.entfernung), Double.parseDouble(rhs.entfernung));
				} catch (Exception e) {
					return 0;
				}
			}
		}
	};


	/**
	 * Parses an HH:mm string into a LocalTime. "24:00" is mapped to 23:59 because hour 24 is
	 * outside LocalTime's range. Null, empty or unparsable text returns null, and the caller then
	 * drops that slot.
	 */
	private static LocalTime parseTime(String timeString) {
		try {
			if (timeString != null && timeString.equals("24:00")) timeString = "23:59";
			if (timeString != null && !timeString.isEmpty()) {
				return LocalTime.parse(timeString);
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns -1 when status is null or "unbekannt". Otherwise it returns 1 only if offen is
	 * exactly "1", and 0 for any other value, so offen must be non-null whenever status is set.
	 */
	public int isOpen() {
		if (status == null || status.equals("unbekannt")) {
			return -1;
		} else {
			// -1 -> noch keine Ahnung
			// 0 -> geschlossen
			// 1 -> offen

			return offen.equals("1") ? 1 : 0;
		}
	}




	/**
	 * One weekday, numbered the Joda way (Monday 1 to Sunday 7), with its parsed intervals;
	 * createTimesList adds at most two.
	 */
	private static class DayHelper {
		int day;
		final List<TimeHelper> times = new ArrayList<>();
	}

	private static class TimeHelper {
		LocalTime timeOpen = null;
		LocalTime timeClose = null;
	}



	/**
	 * Builds one DayHelper per weekday from Monday to Sunday. A slot is kept only when both its
	 * open and close strings parse, so monauf1 "08:00" with an empty monzu1 drops slot one. Days
	 * with no kept slot are left out, so an empty result means no usable hours at all.
	 */
	private List<DayHelper> createTimesList() {
		List<DayHelper> list = new ArrayList<>();

		for (int i = DateTimeConstants.MONDAY; i <= DateTimeConstants.SUNDAY; i++) {
			LocalTime timeOpen1 = null;
			LocalTime timeClose1 = null;
			LocalTime timeOpen2 = null;
			LocalTime timeClose2 = null;

			switch (i) {
				case DateTimeConstants.MONDAY:
					timeOpen1 = FilialeDAO.parseTime(monauf1);
					timeClose1 = FilialeDAO.parseTime(monzu1);
					timeOpen2 = FilialeDAO.parseTime(monauf2);
					timeClose2 = FilialeDAO.parseTime(monzu2);
					break;
				case DateTimeConstants.TUESDAY:
					timeOpen1 = FilialeDAO.parseTime(diauf1);
					timeClose1 = FilialeDAO.parseTime(dizu1);
					timeOpen2 = FilialeDAO.parseTime(diauf2);
					timeClose2 = FilialeDAO.parseTime(dizu2);
					break;
				case DateTimeConstants.WEDNESDAY:
					timeOpen1 = FilialeDAO.parseTime(miauf1);
					timeClose1 = FilialeDAO.parseTime(mizu1);
					timeOpen2 = FilialeDAO.parseTime(miauf2);
					timeClose2 = FilialeDAO.parseTime(mizu2);
					break;
				case DateTimeConstants.THURSDAY:
					timeOpen1 = FilialeDAO.parseTime(doauf1);
					timeClose1 = FilialeDAO.parseTime(dozu1);
					timeOpen2 = FilialeDAO.parseTime(doauf2);
					timeClose2 = FilialeDAO.parseTime(dozu2);
					break;
				case DateTimeConstants.FRIDAY:
					timeOpen1 = FilialeDAO.parseTime(frauf1);
					timeClose1 = FilialeDAO.parseTime(frzu1);
					timeOpen2 = FilialeDAO.parseTime(frauf2);
					timeClose2 = FilialeDAO.parseTime(frzu2);
					break;
				case DateTimeConstants.SATURDAY:
					timeOpen1 = FilialeDAO.parseTime(saauf1);
					timeClose1 = FilialeDAO.parseTime(sazu1);
					timeOpen2 = FilialeDAO.parseTime(saauf2);
					timeClose2 = FilialeDAO.parseTime(sazu2);
					break;
				case DateTimeConstants.SUNDAY:
					timeOpen1 = FilialeDAO.parseTime(soauf1);
					timeClose1 = FilialeDAO.parseTime(sozu1);
					timeOpen2 = FilialeDAO.parseTime(soauf2);
					timeClose2 = FilialeDAO.parseTime(sozu2);
					break;
			}

			DayHelper dayHelper = new DayHelper();
			dayHelper.day = i;
			if (timeOpen1 != null && timeClose1 != null) {
				TimeHelper timeHelper = new TimeHelper();
				timeHelper.timeOpen = timeOpen1;
				timeHelper.timeClose = timeClose1;
				dayHelper.times.add(timeHelper);
			}
			if (timeOpen2 != null && timeClose2 != null) {
				TimeHelper timeHelper = new TimeHelper();
				timeHelper.timeOpen = timeOpen2;
				timeHelper.timeClose = timeClose2;
				dayHelper.times.add(timeHelper);
			}

			if (dayHelper.times.size() > 0) list.add(dayHelper);
		}

		return list;
	}




	/**
	 * Recomputes offen and status from the weekly hours and the device clock. When open, offen
	 * becomes "1" and status holds the minutes until closing as text. When closed, offen becomes
	 * "0" and status is empty. With no usable hours, status becomes "unbekannt" and offen keeps
	 * its previous value.
	 */
	public void setIsOpen() {

		List<DayHelper> calendar = createTimesList();

		if (calendar.size() == 0) {

			// Keine Zeiten
			status = "unbekannt";
			return;
		}

		// Day of week of today and the day before, and the current minute of the day.
		int currentDay = DateTime.now().dayOfWeek().get();
		int previousDay = DateTime.now().minusDays(1).dayOfWeek().get();
		int currentTime = DateTime.now().minuteOfDay().get();

		// These change only on a match. The labelled break leaves both loops, so the first
		// matching interval in Monday-to-Sunday order wins.
		int newMinutes = 0;
		boolean isOpen = false;

		MAIN:
		for (DayHelper day : calendar) {

			for (TimeHelper time : day.times) {

				long openM = (time.timeOpen.getHourOfDay() * 60) + time.timeOpen.getMinuteOfHour();
				long closeM = (time.timeClose.getHourOfDay() * 60) + time.timeClose.getMinuteOfHour();

				// A same-day interval counts as open only strictly between its open and close
				// minutes, so the exact opening or closing minute counts as closed. For
				// 08:00–18:00 at 17:30, currentTime is 1050 and closeM is 1080, so 30 minutes
				// remain. An interval whose open equals its close matches neither branch and never
				// counts as open.
				if (openM < closeM) {

					if (day.day == currentDay && currentTime < closeM && currentTime > openM) {

						isOpen = true;
						newMinutes = (int) (closeM - currentTime);
						break MAIN;
					}

				} else if (openM > closeM) {

					// Oeffnungszeit ueber Mitternacht: schon geoeffnet, Minuten bis zum Schliessen nach 00:00 Uhr
					if ((currentTime < 1440) && day.day == currentDay && currentTime > openM) {

						// Still on the opening day, the time left is the rest of today plus
						// closeM. For 22:00–02:00 at 23:00, that is 1440 - 1380 + 120 = 180
						// minutes.
						isOpen = true;
						newMinutes = (int) ((24 * 60) - currentTime + closeM);
						break MAIN;
					}

					// After midnight, the interval listed for yesterday applies. For 22:00–02:00
					// at 01:00, that leaves 120 - 60 = 60 minutes. At minute 0 exactly, this
					// branch does not match.
					if (day.day == previousDay && currentTime < closeM && currentTime > 0) {

						isOpen = true;
						newMinutes = (int) (closeM - currentTime);
						break MAIN;
					}
				}
			}
		}

		// Overwrites the same fields the server fills, so any server-supplied offen and status are
		// replaced.
		if (isOpen) {

			offen = "1";
			status = Integer.toString(newMinutes);

		} else {

			offen = "0";
			status = "";
		}
	}


	/**
	 * Returns status as last set, either by the server or by setIsOpen. After setIsOpen it holds
	 * minutes until closing, an empty string, or "unbekannt".
	 */
	public String stillOpenOrOpensIn() {
		return status;
	}
}
