/*
 * Formats a profile's fields for display. Each categorical field is a numeric code looked up in a
 * static table of SpinnerOption entries, while age, height and weight are computed or given a unit
 * suffix. An instance wraps one profile, and each text method reads one field, so the methods can
 * be called in any order. The labels and option tables are static and shared by all instances.
 * colorGenderText is a separate static helper that colours a leading gender symbol.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Calendar;

/**
 * Turns a PersonalsData into display strings, using the German labels and option tables below. Every
 * text method tolerates a null profile.
 */
public class ProfileFormatter {

    /**
     * Label only; the age itself is derived from the birth date by ageText.
     */
    public static String ageLabel = "Alter (wird aus Ihrem Geburtsdatum berechnet)";

    public static String heightLabel = "Größe";
    public static String weightLabel = "Gewicht";

    public static String genderLabel = "Geschlecht";
    /**
     * Each entry holds a numeric code and two texts, a phrase and a short name, such as "blaue
     * Augen" and "Blau" in the eye colour table; in this table the first text is the ♂ or ♀
     * symbol. The first entry of every table has code -1, an empty first text and "keine Angabe",
     * and it is the only one built with the extra true argument.
     */
    public static SpinnerOption[] genderOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(1, "♂", "Mann"),
            new SpinnerOption(2, "♀", "Frau")
    };

    public static String eyeColorLabel = "Augenfarbe";
    public static SpinnerOption[] eyeColorOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(1, "blaue Augen", "Blau"),
            new SpinnerOption(2, "grüne Augen", "Grün"),
            new SpinnerOption(3, "hellbraune Augen", "Hellbraun"),
            new SpinnerOption(4, "braune Augen", "Braun"),
            new SpinnerOption(5, "graue Augen", "Grau"),
            new SpinnerOption(6, "schwarze Augen", "Schwarz")
    };

    public static String hairColorLabel = "Haarfarbe";
    /**
     * Codes are not contiguous, with 90 and 99 following 7, so a code cannot serve as an index
     * into the array.
     */
    public static SpinnerOption[] hairColorOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(1, "blonde Haare", "Blond"),
            new SpinnerOption(2, "hellbraune Haare", "Hellbraun"),
            new SpinnerOption(3, "braune Haare", "Braun"),
            new SpinnerOption(4, "dunkelbraune Haare", "Dunkelbraun"),
            new SpinnerOption(5, "schwarze Haare", "Schwarz"),
            new SpinnerOption(6, "rote Haare", "Rot"),
            new SpinnerOption(7, "weiße Haare", "Weiß"),
            new SpinnerOption(90, "andere Haarfarbe", "Sonstige"),
            new SpinnerOption(99, "hat eine Glatze", "Glatze")
    };

    public static String hairLengthLabel = "Haarlänge";
    /**
     * Here 0 is a real answer (bald) and differs from -1 for no answer. The codes step 0, 1, 2, 4,
     * 10, 20, 30, roughly following the centimetre hints in the short names.
     */
    public static SpinnerOption[] hairLengthOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(0, "hat eine Glatze", "Glatze"),
            new SpinnerOption(1, "sehr kurze Haare", "Sehr kurz (bis 1cm)"),
            new SpinnerOption(2, "kurze Haare", "Kurz (ca. 2cm)"),
            new SpinnerOption(4, "mittellange Haare", "Mittel (ca. 4cm)"),
            new SpinnerOption(10, "halslange Haare", "Halslang"),
            new SpinnerOption(20, "schulterlange Haare", "Schulterlang"),
            new SpinnerOption(30, "über schulterlange Haare", "Über schulterlang")
    };

    public static String beardLabel = "Bart";
    /**
     * 0 means no beard and is a real answer, unlike -1.
     */
    public static SpinnerOption[] beardOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(0, "ohne Bart", "Nein"),
            new SpinnerOption(1, "Dreitagebart", "Dreitagebart"),
            new SpinnerOption(2, "Schnurrbart", "Schnurrbart"),
            new SpinnerOption(3, "Kinnbart", "Kinnbart"),
            new SpinnerOption(4, "Koteletten", "Koteletten"),
            new SpinnerOption(5, "Henriquatre", "Henriquatre"),
            new SpinnerOption(6, "Kaiser-Wilhelm-Bart", "Kaiser-Wilhelm-Bart"),
            new SpinnerOption(7, "Vollbart", "Vollbart")
    };

    public static String tattooLabel = "Tattoo";
    /**
     * Counts 0 to 4 are their own codes, and 99 stands for more than four.
     */
    public static SpinnerOption[] tattooOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(0, "ohne Tattoo", "Nein"),
            new SpinnerOption(1, "hat 1 Tattoo", "1 Tattoo"),
            new SpinnerOption(2, "hat 2 Tattoos", "2 Tattoos"),
            new SpinnerOption(3, "hat 3 Tattoos", "3 Tattoos"),
            new SpinnerOption(4, "hat 4 Tattoos", "4 Tattoos"),
            new SpinnerOption(99, "hat mehr als 4 Tattoos", "mehr als 4")
    };

    public static String piercingLabel = "Piercing";
    /**
     * Same code scheme as the tattoo table: counts 0 to 4, then 99 for more than four.
     */
    public static SpinnerOption[] piercingOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(0, "ohne Piercing", "Nein"),
            new SpinnerOption(1, "hat 1 Piercing", "1 Piercing"),
            new SpinnerOption(2, "hat 2 Piercings", "2 Piercings"),
            new SpinnerOption(3, "hat 3 Piercings", "3 Piercings"),
            new SpinnerOption(4, "hat 4 Piercings", "4 Piercings"),
            new SpinnerOption(99, "hat mehr als 4 Piercings", "mehr als 4")
    };

    public static String relationshipLabel = "Familienstand";
    public static SpinnerOption[] relationshipOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(1, "ist Single", "Single"),
            new SpinnerOption(2, "in einer offenen Beziehung", "Offene Beziehung"),
            new SpinnerOption(3, "in einer Partnerschaft", "Partnerschaft"),
            new SpinnerOption(4, "ist verheiratet", "Verheiratet"),
            new SpinnerOption(5, "lebt getrennt", "Getrennt lebend"),
            new SpinnerOption(6, "ist geschieden", "Geschieden"),
            new SpinnerOption(7, "ist verwitwet", "Verwitwet")
    };

    public static String livingLabel = "Wohnung";
    public static SpinnerOption[] livingOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(1, "wohnt alleine", "Alleine"),
            new SpinnerOption(2, "wohnt mit den Kindern", "Mit meinen Kindern"),
            new SpinnerOption(3, "wohnt im Studentenwohnheim", "Studentenwohnheim"),
            new SpinnerOption(4, "wohnt in einer WG", "Wohngemeinschaft"),
            new SpinnerOption(5, "wohnt mit dem Partner", "Mit meinem Partner"),
            new SpinnerOption(6, "wohnt bei den Eltern", "Bei meinen Eltern")
    };

    public static String childrenLabel = "Kinder";
    /**
     * Counts 0 to 5 are their own codes, and 99 covers more than five.
     */
    public static SpinnerOption[] childrenOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(0, "hat kein Kind", "Nein"),
            new SpinnerOption(1, "hat 1 Kind", "1 Kind"),
            new SpinnerOption(2, "hat 2 Kinder", "2 Kinder"),
            new SpinnerOption(3, "hat 3 Kinder", "3 Kinder"),
            new SpinnerOption(4, "hat 4 Kinder", "4 Kinder"),
            new SpinnerOption(5, "hat 5 Kinder", "5 Kinder"),
            new SpinnerOption(99, "hat mehr als 5 Kinder", "mehr als 5")
    };

    public static String orientationLabel = "Orientierung";
    public static SpinnerOption[] orientationOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(1, "ist heterosexuell", "Heterosexuell"),
            new SpinnerOption(2, "ist bisexuell", "Bisexuell"),
            new SpinnerOption(3, "ist homosexuell", "Homosexuell")
    };

    public static String smokingLabel = "Rauchen";
    /**
     * Code 1 means non-smoker here, not 0, and no entry uses 0.
     */
    public static SpinnerOption[] smokingOptions = {
            new SpinnerOption(-1, true, "", "keine Angabe"),
            new SpinnerOption(1, "raucht nicht", "Nein"),
            new SpinnerOption(2, "raucht gelegentlich", "Ja, gelegentlich"),
            new SpinnerOption(3, "raucht regelmäßig", "Ja, regelmäßig")
    };

    /**
     * Fixed at construction; a formatter cannot be pointed at another profile.
     */
    private final PersonalsData profile;

    public ProfileFormatter(PersonalsData profile) {
        this.profile = profile;
    }

    /**
     * Returns null, not an empty span, for null or empty input. Only the first character is
     * coloured, and only when it is ♂ (blue) or ♀ (pink); any other text comes back as an
     * uncoloured SpannableString.
     */
    public static SpannableString colorGenderText(String genderText) {
        if ((genderText == null) || (genderText.length() == 0)) {
            return null;
        }
        SpannableString s = new SpannableString(genderText);
        if (genderText.charAt(0) == '♂') {
            ForegroundColorSpan blue = new ForegroundColorSpan(Color.rgb(16,31,196));
            // The span runs from index 0 to 1, covering only the symbol. The inclusive flags let
            // text inserted at either edge take the colour too.
            s.setSpan(blue, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (genderText.charAt(0) == '♀') {
            ForegroundColorSpan pink = new ForegroundColorSpan(Color.rgb(238,3,152));
            s.setSpan(pink, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return s;
    }

    /**
     * The age is recomputed from the stored birth date on each call, so the shown age grows over
     * time without the profile changing. A missing birth date gives an empty string.
     */
    public String ageText() {
        if ((profile == null) || (profile.getBirthDate() == null)) {
            return "";
        }
        Calendar now = CalendarTools.now();
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(profile.getBirthDate());
        // The number is whatever CalendarTools.yearsBetween returns for now and the birthday,
        // followed by " Jahre".
        return CalendarTools.yearsBetween(now, birthday) + " Jahre";
    }

    public String heightText() {
        // Zero or negative means unknown and yields an empty string rather than "0 cm".
        if ((profile == null) || (profile.getHeight() <= 0)) {
            return "";
        }
        // The int cast drops any fraction, so a stored 180.7 would show as "180 cm".
        return ((int)profile.getHeight()) + " cm";
    }

    public String weightText() {
        // Same rule as height: 0 or below gives an empty string; otherwise the value is truncated
        // and given the suffix " kg".
        if ((profile == null) || (profile.getWeight() <= 0)) {
            return "";
        }
        return ((int)profile.getWeight()) + " kg";
    }

    public String genderText() {
        return SpinnerOption.labelFor((profile == null) ? 0 : profile.getGender(), genderOptions);
    }

    public String eyeColorText() {
        // With no profile the code -1 is passed, which is the "keine Angabe" entry of the table;
        // the lookups below follow the same pattern.
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getEyeColor(), eyeColorOptions);
    }

    public String hairColorText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getHairColor(), hairColorOptions);
    }

    public String hairLengthText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getHairLength(), hairLengthOptions);
    }

    public String beardText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getBeard(), beardOptions);
    }

    public String tattooText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getTattoo(), tattooOptions);
    }

    public String piercingText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getPiercing(), piercingOptions);
    }

    public String relationshipText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getRelationship(), relationshipOptions);
    }

    public String livingText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getLiving(), livingOptions);
    }

    public String childrenText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getChildren(), childrenOptions);
    }

    public String orientationText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getOrientation(), orientationOptions);
    }

    public String smokingText() {
        return SpinnerOption.labelFor((profile == null) ? -1 : profile.getSmoking(), smokingOptions);
    }
}
