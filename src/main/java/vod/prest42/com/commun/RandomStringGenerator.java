/*
 * Builds strings of a given length from 62 ASCII letters and digits, each character drawn
 * independently with java.util.Random; a length of 0 or less gives an empty string, and main
 * prints one 20-character sample.
 */
package vod.prest42.com.commun;

import java.util.Random;

public class RandomStringGenerator {

    public static String generateRandomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < length; i++) {
            int index = random.nextInt(chars.length());
            sb.append(chars.charAt(index));
        }

        return sb.toString();
    }

    public static void main(String[] args) {
        String randomString = generateRandomString(20); // Générer une chaîne aléatoire de 20 caractères
        System.out.println("Chaîne aléatoire : " + randomString);
    }
}
