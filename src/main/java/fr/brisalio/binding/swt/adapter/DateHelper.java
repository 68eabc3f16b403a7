/*
 * Defines a conversion from text to Date, with one implementation that reads day, month and year
 * in that order, separated by slashes.
 */
package fr.brisalio.binding.swt.adapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public interface DateHelper {
    DateHelper FRENCH = new DateHelper() {

        // Starts from the current date and time and overwrites the day, then the month, then the
        // year for each token present. A missing or non-numeric token keeps the current value, and
        // empty text returns null. For "14/7/24", the day is 14, month 7 is stored as Calendar
        // index 6, and year 24 becomes 2024.
        public Date geDateFromString(String textDate) {
            if (textDate.length() == 0) {
                return null;
            }
            GregorianCalendar gc = new GregorianCalendar();

            StringTokenizer st = new StringTokenizer(textDate, "/");
            if (st.hasMoreTokens()) {
                try {
                    int dayValue = Integer.valueOf(st.nextToken()).intValue();
                    gc.set(Calendar.DAY_OF_MONTH, dayValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    // rien, on reste sur le jour en cours
                }
            }
            if (st.hasMoreTokens()) {
                try {
                    int monthValue = Integer.valueOf(st.nextToken()).intValue() - 1;
                    gc.set(Calendar.MONTH, monthValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    // rien, on reste sur le mois en cours
                }
            }
            if (st.hasMoreTokens()) {
                try {
                    int yearValue = Integer.valueOf(st.nextToken()).intValue();
                    // Years up to 100 get 2000 added, so 99 becomes 2099 while 101 is used as is.
                    if (yearValue <= 100) {
                        yearValue += 2000;
                    }
                    gc.set(Calendar.YEAR, yearValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    // rien, on reste sur lannee en cours
                }
            }
            return gc.getTime();

        }
    };

    Date geDateFromString(String textDate);
}
