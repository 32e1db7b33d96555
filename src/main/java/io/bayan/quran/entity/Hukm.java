/*
 * Adds a fixed list of hukm types to the hukm entity, and turns comma-separated character codes
 * stored in string fields into integer lists.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.HukmEntity;

import java.util.ArrayList;
import java.util.List;

import kit.base.common.log.ErrorLog;
import kit.base.quran.tajweed.type.HukmType;

public class Hukm extends HukmEntity {

    /**
     * Holds 28 hukm types in insertion order, filled by an instance initializer of an anonymous
     * ArrayList subclass.
     */
    public static final List<HukmType> defaultRules = new ArrayList<HukmType>() {{
        add(HukmType.QALQALAH_SUGHRAH);
        add(HukmType.QALQALAH_KUBRAH);
        add(HukmType.RAA_TAFKHEEM);
        add(HukmType.NOUN_IDTHHAR);
        add(HukmType.NOUN_IDGHAM);
        add(HukmType.NOUN_KALB);
        add(HukmType.NOUN_IKHFAA);
        add(HukmType.NOUN_MUSHADDADAH);
        add(HukmType.MEEM_IDTHHAR);
        add(HukmType.MEEM_IDGHAM);
        add(HukmType.MEEM_IKHFAA);
        add(HukmType.MEEM_MUSHADDADAH);
        add(HukmType.IDGHAM_KAMIL);
        add(HukmType.IDGHAM_NAQIS);
        add(HukmType.IDGHAM_MUTAJANIS);
        add(HukmType.IDGHAM_MUTAMATHIL);
        add(HukmType.MADD_TABEE3I);
        add(HukmType.MADD_BADAL);
        add(HukmType.MADD_3IWADH);
        add(HukmType.MADD_3ARIDHLISSUKOUN);
        add(HukmType.MADD_MUTTASIL);
        add(HukmType.MADD_MUNFASIL);
        add(HukmType.MADD_SILAHSUGHRAH);
        add(HukmType.MADD_SILAHKUBRAH);
        add(HukmType.MADD_LAZIM);
        add(HukmType.MADD_LEEN);
        add(HukmType.LAM_SHAMSIYYAH);
        add(HukmType.LA_YULFADTH);
    }};

    public List<Integer> parseLafdth2Characters() {
        // An unset lafdth2Characters field reads as null and so yields an empty list.
        return parseCharacterList(getString("lafdth2Characters", null));
    }

    /**
     * Parses a comma-separated list of character codes; empty entries are reported and skipped.
     */
    public final List<Integer> parseCharacterList(String characters) {
        ArrayList<Integer> list = new ArrayList<>();
        if (characters != null && !characters.isEmpty()) {
            // Example: "65,,66" gives [65, 66] and logs one error; trailing commas add nothing,
            // since split drops trailing empty strings.
            for (String character : characters.split(",")) {
                if (character.isEmpty()) {
                    ErrorLog.logError(null, "Empty character in characters list");
                } else {
                    // An entry that is not a plain decimal integer, such as " 66", makes parseInt
                    // throw NumberFormatException.
                    list.add(Integer.parseInt(character));
                }
            }
        }
        return list;
    }
}
