package app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.enums.EnumLabels;

/**
 * Maps the codes of one logging enum onto another: a tile's type (TileTypeV2) onto the element
 * code that its events are logged under (Element), and a viewer's age against a minimum age onto
 * the MinimumAgeEligibility code.
 */
public final class TypeMapper {

    /** Element code of a tile type with no element of its own. */
    public static final int UNKNOWN_ELEMENT = 0;

    private static final Pattern VERSIONED = Pattern.compile("(.*)(V\\d+)$");

    private static Map<Integer, Integer> elementByTileType;

    private TypeMapper() {
    }

    /**
     * The element code logged for a tile of the given TileTypeV2 code: the element named after the
     * tile type ("TileTypeV2Product" -> "ElementProductTile", "TileTypeV2ScanV3" ->
     * "ElementScanTileV3"); promo tile types share the promo tile element. A null or unknown type
     * gives UNKNOWN_ELEMENT.
     */
    public static int mapTypeToCode(Integer tileType) {
        if (tileType == null) {
            return UNKNOWN_ELEMENT;
        }
        Integer element = elementsByTileType().get(tileType);
        return element != null ? element : UNKNOWN_ELEMENT;
    }

    /**
     * MinimumAgeEligibility code of a viewer whose age is {@code age} (negative when not known) for
     * content that earns kicks only from {@code minimumAge} on: 0 no minimum age, 1 meets it,
     * 2 under it, 999 undetermined.
     */
    public static int checkAgeStatus(Integer minimumAge, int age) {
        if (minimumAge == null || minimumAge <= 0) {
            return 0;
        }
        if (age < 0) {
            return 999;
        }
        return age >= minimumAge ? 1 : 2;
    }

    private static synchronized Map<Integer, Integer> elementsByTileType() {
        if (elementByTileType != null) {
            return elementByTileType;
        }
        Map<Integer, String> tileTypes = EnumLabels.labelsByEnum.get("TileTypeV2");
        Map<Integer, String> elements = EnumLabels.labelsByEnum.get("Element");
        Map<String, Integer> elementCodes = new HashMap<>();
        if (elements != null) {
            for (Map.Entry<Integer, String> e : elements.entrySet()) {
                elementCodes.put(e.getValue(), e.getKey());
            }
        }
        Map<Integer, Integer> map = new HashMap<>();
        if (tileTypes != null) {
            for (Map.Entry<Integer, String> t : tileTypes.entrySet()) {
                String name = t.getValue().substring("TileTypeV2".length());
                Integer code = elementCodes.get("Element" + name + "Tile");
                if (code == null) {
                    Matcher m = VERSIONED.matcher(name);
                    if (m.matches()) {
                        code = elementCodes.get("Element" + m.group(1) + "Tile" + m.group(2));
                    }
                }
                if (code == null) {
                    code = elementCodes.get("Element" + name);
                }
                if (code == null && name.startsWith("Promo")) {
                    code = elementCodes.get("ElementPromoTile");
                }
                if (code != null) {
                    map.put(t.getKey(), code);
                }
            }
        }
        elementByTileType = map;
        return map;
    }
}
