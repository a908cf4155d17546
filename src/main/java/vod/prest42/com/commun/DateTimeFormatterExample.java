package vod.prest42.com.commun;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateTimeFormatterExample {

    public static String getCurrentDateTimeFormatted() {
        LocalDateTime now = LocalDateTime.now();
        // Définir le motif de date (année, mois, jour, heure, minutes)
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

        // Formater la date et l'heure actuelles
        return now.format(formatter);
    }

    public static void main(String[] args) {
        String formattedDateTime = getCurrentDateTimeFormatted();
        System.out.println("Date et heure actuelles formatées : " + formattedDateTime);
    }
}
